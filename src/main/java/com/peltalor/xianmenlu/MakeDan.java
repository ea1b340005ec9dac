package com.peltalor.xianmenlu;

/**
 * Rooms of one pill or gear room type in a city: max rooms, min of them in use.
 */
public class MakeDan {
    int max;
    int min;

    public MakeDan() {
    }

    /**
     * Refuses to go past max; a release never drops min below 0.
     */
    public synchronized boolean add(int count) {
        if (min + count <= max) {
            min += count;
            if (min < 0)
                min = 0;
            return true;
        }
        return false;
    }
}
