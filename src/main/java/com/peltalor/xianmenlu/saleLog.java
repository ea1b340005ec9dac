/*
 * Class with no fields and only a no-argument constructor.
 */
package com.peltalor.xianmenlu;

/**
 * City.buyLog; only constructed.
 */
public class saleLog {
    public saleLog() {
    }
}
