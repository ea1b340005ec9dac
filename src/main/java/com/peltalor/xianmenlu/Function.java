/*
 * Small static helpers: joining two strings, a percent roll using the shared random (p of 0 or
 * less never, 100 or more always), and colour formatting, where 0xFF12AB34 becomes #12AB34 once
 * the alpha byte is dropped.
 */
package com.peltalor.xianmenlu;

public class Function {
    public static String StringConnect(String a, String b) {
        return a + b;
    }

    /** True with probability p percent. */
    public static boolean Probability(int p) {
        return myArray.random.nextInt(100) < p;
    }

    public static String toColorString(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
