/*
 * Data holder. costItem starts as one empty group, so costItem[0] exists from construction.
 */
package com.peltalor.xianmenlu;

/** Gear room type; costItem[0] = {itemId, count} rows of the conversion cost. */
public class equipmentGroup {
    int id, speed, success, fine, more_kong_down, more_kong_up, costMoney;
    String key;
    long color;
    int[][][] costItem = {{}};
}
