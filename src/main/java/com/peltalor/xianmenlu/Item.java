/*
 * Holds one item's definition fields; part defaults to -1 and attribute starts empty.
 */
package com.peltalor.xianmenlu;

/** Item definition from item.json; type 0..5 = 装备 功法 丹药 附魔 材料 其他. */
public class Item {
    int id, type, quality, cType, price, level, kong;
    int part = -1;
    String name, info;
    double[][] attribute = new double[0][];
}
