/*
 * Holds the hotel's upgrade tables and a set of room groups, each tracking occupancy against
 * capacity.
 */
package com.peltalor.xianmenlu;

public class Hotel {
    static int[] cost = {0, 80, 200, 500, 1200};
    static int[] otherCost = {0, 80, 200, 500, 1200};
    static int[] addSleep = {1, 2, 3, 4};
    static String[] name = {"\u6742\u7269\u95F4", "\u4EBA\u5B57\u53F7", "\u5730\u5B57\u53F7", "\u5929\u5B57\u53F7", "\u81F3\u5C0A\u5305\u53A2"};
    static String[] studyName = {"\u4FEE\u70BC\u77F3\u6D1E", "\u95ED\u5173\u77F3\u5BA4", "\u7075\u6C14\u77F3\u5BA4", "\u7075\u6C32\u5C0F\u5C4B", "\u81F3\u5C0A\u5305\u53A2"};
    static int[] costMoney = {2000, 10000, 50000, 300000};
    static int[][][] costItem = {{{63, 20}, {64, 20}}, {{63, 50}, {64, 50}, {145, 20}, {146, 20}}, {{145, 50}, {146, 50}, {147, 20}, {148, 20}}, {{147, 50}, {148, 50}, {149, 20}, {150, 20}}};
    static boolean isMax, studyMax;

    static class House {
        int max;

        public synchronized boolean add(int count) {
            // Accepts negative counts to free space and clamps at zero: with max 5 and min 4,
            // add(1) fills to 5, a second add(1) fails, and add(-7) leaves 0.
            if (min + count <= max) {
                min += count;
                if (min < 0)
                    min = 0;
                return true;
            }
            return false;
        }

        public void OnCreate() {
            max++;
        }

        int min;
    }

    House[] houses;

    Hotel() {
        // Only the first group starts with capacity 5; the others start at 0 and refuse positive
        // adds until OnCreate raises max.
        houses = new House[]{new House(), new House(), new House(), new House()};
        houses[0].max = 5;
    }


}
