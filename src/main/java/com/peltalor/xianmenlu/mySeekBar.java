package com.peltalor.xianmenlu;

import android.content.Context;
import android.text.Html;
import android.widget.SeekBar;

/**
 * Seek bar of ItemSeekBarView; isMoney shows its value as money.
 */
public class mySeekBar extends SeekBar {
    public boolean isMoney;

    public mySeekBar(Context context) {
        super(context);
    }

    CharSequence getValueText() {
        return isMoney ? Html.fromHtml(Resources.getMoneyText(getProgress()), 0) : String.valueOf(getProgress());
    }
}
