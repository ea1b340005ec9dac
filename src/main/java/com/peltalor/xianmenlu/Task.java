/*
 * Plain data for one task template; the level range defaults to 0..5 and items to an empty array.
 */
package com.peltalor.xianmenlu;

/** Task: shown while lv[0] <= gang level <= lv[1], appears with probability %, fought on explore map `explore`. */
public class Task {
    int[] lv = {0, 5};
    int probability, explore, money, exp, prestige;
    int[][] items = new int[0][];
    String name, info;
}
