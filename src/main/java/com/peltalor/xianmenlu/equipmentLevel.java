/*
 * Data holder whose arrays start at length zero until filled.
 */
package com.peltalor.xianmenlu;

/** Gear-making level; fine/success are % per product quality. */
public class equipmentLevel {
    int[] fine = new int[0], success = new int[0];
    String name;
    long color;
    int exp;
}
