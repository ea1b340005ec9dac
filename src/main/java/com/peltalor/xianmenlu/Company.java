/*
 * Plain data holder with a level starting at 0, a city int array, a name and a long money balance.
 */
package com.peltalor.xianmenlu;

public class Company {
    int level = 0;
    int[] city;
    String name;
    long money;
}
