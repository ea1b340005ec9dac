/*
 * Plain data for the turntable: for each row, a list of entries with a probability and an id.
 */
package com.peltalor.xianmenlu;

/** Turntable rows 0..2; cost[row] is the item id paid per exchange. */
public class TurnTable {
    ItList[][] itemList;
    int[] cost;

    static class ItList {
        int probability, id;
    }
}
