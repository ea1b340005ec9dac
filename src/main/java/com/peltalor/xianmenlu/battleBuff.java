/*
 * Keeps a role's timed battle modifiers in a fixed array of slots, and its static helpers change
 * that array in place. add places a new buff or replaces an old one, find and sum read the array,
 * and tick counts every buff down after an action and empties the spent slots. A positive and a
 * negative buff of the same kind sit side by side, because every match compares the sign of value
 * as well as kind.
 */
package com.peltalor.xianmenlu;

/**
 * One battle buff in Role.buff (20 slots). kind is an attribute code of the data (2 攻击, 3 防御,
 * 4 速度, 5..12 the percent attributes) and value is added to that attribute while turns last; kind 0
 * and 1 give value HP / MP at each of the owner's actions. turns counts the owner's actions left.
 */
public class battleBuff {
    int kind, value, turns;

    battleBuff(int kind, int value, int turns) {
        this.kind = kind;
        this.value = value;
        this.turns = turns;
    }

    static String text(int kind, int value) {
        String[] names = Resources.attrName;
        // Falls back to 属性 when the name table is missing, the kind is outside its range or the
        // entry is null, so an unknown kind still prints.
        String name = names != null && kind >= 0 && kind < names.length && names[kind] != null ? names[kind] : "属性";
        // Only non-negative values get a plus, since negative ones already carry their minus:
        // value 5 prints as the name then +5, value -5 as -5, and zero as +0.
        return name + (value < 0 ? "" : "+") + value;
    }

    static battleBuff find(battleBuff[] b, int kind, int value) {
        if (b != null) {
            for (battleBuff f : b) {
                // A match needs the same kind and the same sign, and the first match in slot order
                // is returned.
                if (f != null && f.kind == kind && (f.value < 0) == (value < 0)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A buff of the same kind and sign is replaced, else the first free slot is used. */
    static void add(battleBuff[] b, int kind, int value, int turns) {
        // A zero value or a turn count of zero or less is dropped. An array that is full with no
        // match also leaves the call doing nothing.
        if (b == null || turns <= 0 || value == 0) {
            return;
        }
        for (int i = 0; i < b.length; i++) {
            if (b[i] != null && b[i].kind == kind && (b[i].value < 0) == (value < 0)) {
                // The old buff is replaced outright, not stacked, so both value and turns come
                // from this call.
                b[i] = new battleBuff(kind, value, turns);
                return;
            }
        }
        for (int i = 0; i < b.length; i++) {
            if (b[i] == null) {
                b[i] = new battleBuff(kind, value, turns);
                return;
            }
        }
    }

    /**
     * Both signs are added together, so +10 and -4 of one kind give 6. A null array or one with no
     * such kind gives 0.
     */
    static int sum(battleBuff[] b, int kind) {
        int s = 0;
        if (b != null) {
            for (battleBuff f : b) {
                if (f != null && f.kind == kind) {
                    s += f.value;
                }
            }
        }
        return s;
    }

    /** Counts every buff down by one action; spent ones leave their slot. */
    static void tick(battleBuff[] b) {
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                // The count drops before it is tested, so a buff with turns 1 is cleared on this
                // tick and turns 3 lasts exactly three ticks.
                if (b[i] != null && --b[i].turns <= 0) {
                    b[i] = null;
                }
            }
        }
    }
}
