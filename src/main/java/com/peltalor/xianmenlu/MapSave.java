package com.peltalor.xianmenlu;

import java.util.ArrayList;

/** Map-side save (mapsaveN beside the slot): role lists of the map, sized by the gang level. */
public class MapSave {
    ArrayList<Role>[] roleLists;
    /** Slot file this map save belongs to (not saved). */
    transient String path;

    @SuppressWarnings("unchecked")
    MapSave(int n) {
        roleLists = new ArrayList[Math.max(1, n)];
        for (int i = 0; i < roleLists.length; i++) roleLists[i] = new ArrayList<>();
    }

    MapSave() {
        this(1);
    }
}
