/*
 * Data for one explore map: its level limits, chance, cost, rewards and drop index, plus the enemy
 * groups it can produce. A Data entry defaults to one enemy with no skill.
 */
package com.peltalor.xianmenlu;

/** Explore map; data[k] is one possible enemy group, drop indexes Resources.dropLists. */
public class explore {
    int id, roleNumber, levelMin, levelMax, probability, cost, exp, money, drop;
    String name, info;
    boolean isBoss;
    Data[][] data;

    /** number enemies of role level `level` named `name`; skill -1 = none. */
    static class Data {
        String name;
        int level, number = 1;
        int skill = -1;
    }
}
