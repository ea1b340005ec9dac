/*
 * Data holder whose arrays start empty, so their lengths are zero until filled.
 */
package com.peltalor.xianmenlu;

/** Pill-making level; fine/more/success are % per product quality. */
public class danLevel {
    int[] fine = new int[0], more = new int[0], success = new int[0];
    String name;
    long color;
    int exp;
}
