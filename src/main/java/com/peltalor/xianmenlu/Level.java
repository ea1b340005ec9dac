/*
 * Describes a tier of generated roles and collects the routines and equipment whose quality falls
 * inside its inclusive min-to-max range.
 */
package com.peltalor.xianmenlu;

import java.util.ArrayList;

public class Level {
    /**
     * Both lists are transient, so serialization leaves them out and they are filled only by the
     * split methods.
     */
    transient ArrayList<RoleRoutine> routines = new ArrayList<>();
    transient ArrayList<Item> equipments = new ArrayList<>();
    double mian = 1;
    long color = -1;
    int MaxHp, MaxMp, MaxSp, attack, speed, defence, critical, hit_rate, dodge;
    int sb;
    int probability, addProbability;
    int age = 100, maxQuality, minQuality, exp, money;
    String key;

    public void splitRoutine() {
        for (Routine routine : Resources.routines) {
            if (routine.quality >= minQuality && routine.quality <= maxQuality) {
                // Appends without clearing, each routine at 9, so calling this twice duplicates
                // entries.
                routines.add(new RoleRoutine(routine.id, 9));
            }
        }
    }

    public void splitEquipment() {
        for (Item item : Resources.items) {
            if (item.type == 0 && item.quality >= minQuality && item.quality <= maxQuality) {
                equipments.add(item);
            }
        }
    }
}
