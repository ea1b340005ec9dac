/*
 * Plain data record for drop entries; number starts at 1 unless the data sets it.
 */
package com.peltalor.xianmenlu;

/** One drop entry: item id at strength `level`, `number` pieces, when the 0..10000 roll >= probability. */
public class DropList {
    int probability, id, level, number = 1;
}
