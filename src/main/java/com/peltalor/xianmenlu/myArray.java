/*
 * Holds one shared Random instance for code that needs random numbers.
 */
package com.peltalor.xianmenlu;

import java.util.Random;

public class myArray {
    static Random random = new Random();
}
