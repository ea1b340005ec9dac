/*
 * Touch listener that scales a view to 95% and 70% opacity on press and restores it on release or
 * cancel, changing only its look.
 */
package com.peltalor.xianmenlu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for buttons: shrinks and dims while held. Returns false so the click still fires.
 */
public class ButtonOnTouch implements View.OnTouchListener {
    final MainActivity self;

    public ButtonOnTouch(MainActivity self) {
        this.self = self;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Moves and other actions leave the look unchanged.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                v.setAlpha(0.7f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
