/*
 * Stops its parents from intercepting touches while a gesture is in progress, so a vertically
 * scrolling ancestor cannot take over a sideways drag.
 */
package com.peltalor.xianmenlu;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that keeps its drag from the vertical scroll view it sits in.
 */
public class myHorizontalScrollView extends HorizontalScrollView {
    public myHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (getParent() != null) {
            int action = e.getActionMasked();
            // The parent is barred on every event except UP and CANCEL, so it can intercept again
            // once the gesture ends.
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(e);
    }
}
