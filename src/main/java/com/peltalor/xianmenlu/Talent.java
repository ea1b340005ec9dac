/*
 * Talent data from talent.json, together with static lookup tables shared by all talents.
 */
package com.peltalor.xianmenlu;

import java.util.ArrayList;

/** Talent from talent.json; level 1..5. */
public class Talent {
    static int[] addList;
    /** Talent ids by level - 1, filled by Resources.loadTalentJson. */
    static ArrayList<Integer>[] splitTalent;
    int id, level;
    String name, info;
    double[][] attribute = new double[0][];
}
