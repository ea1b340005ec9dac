/*
 * Data record whose getInfo fills {v} in info with attribute[0][1] × (grade + 1), shown without
 * decimals when whole. So 2.5 at grade 1 gives 5, and 1.5 at grade 0 gives 1.5.
 */
package com.peltalor.xianmenlu;

/** Effect from effect.json; rows scale with the aptitude grade + 1. */
public class Effect {
    static int[][] List;
    int id;
    String name, info;
    double[][] attribute = new double[0][];

    public String getInfo(int grade) {
        if (info == null) return "";
        if (attribute.length == 0) return info;
        double v = attribute[0][1] * (grade + 1);
        return info.replace("{v}", v == (long) v ? String.valueOf((long) v) : String.valueOf(v));
    }
}
