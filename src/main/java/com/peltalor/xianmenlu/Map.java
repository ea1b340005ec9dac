package com.peltalor.xianmenlu;

/** City map; id equals its position in map.json. */
public class Map {
    int id, level, company;
    String key;
    int[] crole = new int[0], other = new int[0];
}
