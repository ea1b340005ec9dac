package com.peltalor.xianmenlu;

/** Routine (功法) from routine.json; type 0 内功 1 外功 2 身法 3 辅修; attribute rows scale with the routine level. */
public class Routine {
    int id, type, quality, exp = 100, skill = -1;
    int maxLevel = 9;
    String name, info;
    double[][] attribute = new double[0][];
}
