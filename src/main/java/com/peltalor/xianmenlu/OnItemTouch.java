package com.peltalor.xianmenlu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for tiles and labels: dims while held. Returns false so the click still fires.
 */
public class OnItemTouch implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
