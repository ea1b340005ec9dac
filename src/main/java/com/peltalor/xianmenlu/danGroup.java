/*
 * Data holder. costItem starts as one empty group, so costItem[0] exists from construction.
 */
package com.peltalor.xianmenlu;

/** Pill room type; costItem[0] = {itemId, count} rows of the conversion cost. */
public class danGroup {
    int id, speed, success, fine, more_down, more_up, costMoney;
    String key;
    long color;
    int[][][] costItem = {{}};
}
