package com.peltalor.xianmenlu;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that keeps its drag from the scroll view it sits in (RoleUI's item list).
 */
public class myScrollView extends ScrollView {
    public myScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (getParent() != null) {
            int action = e.getActionMasked();
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(e);
    }
}
