/*
 * Plain data for one entry; the paragraph array starts empty rather than null.
 */
package com.peltalor.xianmenlu;

/** Story entry from story.json. */
public class Story {
    int id;
    String title;
    String[] text = new String[0];
}
