/*
 * Single-line, auto-sized label with a rounded outline whose text, stroke and colour follow
 * isCheck. setCheck is the only way the shown state changes, and a tap doesn't flip it, so callers
 * toggle it in their own click listener, as HomePage.recycle does.
 */
package com.peltalor.xianmenlu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Toggle label: "✔" and green while ticked, grey otherwise.
 */
public class GCTextView extends TextView {
    public boolean isCheck;
    final String label;
    final GradientDrawable back = new GradientDrawable();

    public GCTextView(Context context, String label) {
        super(context);
        this.label = label;
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        back.setCornerRadius(8);
        setBackground(back);
        setCheck(false);
    }

    public void setCheck(boolean check) {
        isCheck = check;
        int color = check ? Color.GREEN : Color.GRAY;
        back.setStroke(3, color);
        setTextColor(color);
        setText(check ? "✔" + label : label);
    }
}
