/*
 * Builds a horizontal row of equal-width text tabs from the labels and keeps the marked one in
 * checked. A click marks its tab first and then passes the label to the callback, which may be
 * null. check restyles every child, so only one tab looks marked at a time.
 */
package com.peltalor.xianmenlu;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per label in order; tapping one marks it and calls back with its label.
 * The first tab starts marked (without a call back).
 */
public class myRadioGroup extends LinearLayout {
    public interface CallBack {
        void onChecked(String s);
    }

    final MainActivity self;
    /**
     * Stays -1 until the constructor's check(0) runs. After that it holds the index of the marked
     * tab.
     */
    int checked = -1;

    public myRadioGroup(MainActivity self, String[] labels, CallBack callBack) {
        super(self.getBaseContext());
        this.self = self;
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        int m = self.getWidth(0.003);
        for (int i = 0; i < labels.length; i++) {
            TextView tv = self.getAutoTextView();
            // Width 0 with weight 1 splits the row evenly among the tabs.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            lp.setMargins(m, m, m, m);
            addView(tv, lp);
            tv.setGravity(Gravity.CENTER);
            tv.setText(labels[i]);
            tv.setOnTouchListener(new OnItemTouch());
            final int index = i;
            // index is captured per tab, so each click marks and reports its own label.
            tv.setOnClickListener(v -> {
                check(index);
                if (callBack != null)
                    callBack.onChecked(labels[index]);
            });
        }
        // Marks the first tab without calling back. With an empty labels array nothing is marked,
        // although checked still becomes 0.
        check(0);
    }

    void check(int index) {
        checked = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            if (i == index) {
                tv.setTextColor(self.getTextColor());
                tv.setBackground(Resources.getTAGDrawable(self, 0.01, 0.003));
            } else {
                tv.setTextColor(Color.GRAY);
                tv.setBackground(null);
            }
        }
    }
}
