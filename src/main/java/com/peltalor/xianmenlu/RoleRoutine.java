/*
 * Holds one learned routine's progress and derives its caps and effects from the Routine data,
 * which it looks up by id on every call. When that lookup gives null, the routine counts as
 * already at max level and has no exp target.
 */
package com.peltalor.xianmenlu;

/**
 * A routine (功法) a role has learned: routine id, level 1..maxLevel and exp toward the next level
 * (level n needs Routine.exp × n).
 */
public class RoleRoutine {
    int id, level, exp;

    public RoleRoutine(int id, int level) {
        this.id = id;
        this.level = level;
    }

    Routine data() {
        return Resources.getRoutineData(id);
    }

    int getMaxLevel() {
        Routine r = data();
        return r == null ? level : r.maxLevel;
    }

    int getMaxExp() {
        Routine r = data();
        return r == null ? 0 : r.exp * Math.max(1, level);
    }

    /** Adds exp; true when the routine reached a new level. Full routines gain nothing. */
    public synchronized boolean addExp(int n) {
        if (level >= getMaxLevel() || n <= 0)
            return false;
        exp += n;
        boolean up = false;
        // Carries exp over several levels. With Routine.exp 100 at level 1, adding 350 gives 350 ≥
        // 100 → level 2 with 250 left, 250 ≥ 200 → level 3 with 50 left, and 50 < 300 stops.
        while (level < getMaxLevel() && exp >= getMaxExp()) {
            exp -= getMaxExp();
            level++;
            up = true;
        }
        // Leftover exp is dropped once the cap is hit, so a full routine always holds 0.
        if (level >= getMaxLevel())
            exp = 0;
        return up;
    }

    /** Attribute rows scaled by the routine level. */
    double[][] getAttribute() {
        Routine r = data();
        if (r == null)
            return new double[0][];
        double[][] l = new double[r.attribute.length][];
        for (int i = 0; i < l.length; i++) {
            l[i] = r.attribute[i].clone();
            // Column 1 of each row is the per-level value; the clone keeps the shared Routine rows
            // unscaled.
            l[i][1] *= level;
        }
        return l;
    }

    public int getTextColor() {
        Routine r = data();
        return Resources.getItemTextColor(r == null ? 0 : r.quality);
    }

    public CharSequence getName() {
        Routine r = data();
        return r == null ? "?" : r.name;
    }
}
