/*
 * A GridLayout subclass that adds only a constructor taking a Context, for building in code.
 */
package com.peltalor.xianmenlu;

import android.content.Context;
import android.widget.GridLayout;

/**
 * Grid of market tiles (MainActivity.gridLayout).
 */
public class cGridLayout extends GridLayout {
    public cGridLayout(Context context) {
        super(context);
    }
}
