/*
 * Thread that types text into a new, full-size, centred view added to the container at
 * construction. run() posts each longer prefix to the UI thread every 150 ms and then calls
 * `after`, so a ten-character text takes about 1.5 s.
 */
package com.peltalor.xianmenlu;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Writes `text` into a new line of `container` one character at a time, then runs `after` on this thread.
 */
public class TextSlow extends Thread {
    final MainActivity self;
    final String text;
    final Runnable after;
    final TextView view;

    public TextSlow(MainActivity self, LinearLayout container, String text, Runnable after) {
        this.self = self;
        this.text = text;
        this.after = after;
        view = new TextView(self.getBaseContext());
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(self.getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.Width * 0.08f);
        if (self.font != null)
            view.setTypeface(self.font);
    }

    @Override
    public void run() {
        try {
            for (int i = 1; i <= text.length(); i++) {
                Thread.sleep(150);
                // Each lambda captures its own prefix, so a UI post that runs late still shows the
                // right step.
                String part = text.substring(0, i);
                self.UIrun(() -> view.setText(part));
            }
        } catch (InterruptedException e) {
            // An interrupt stops the typing and skips `after`.
            return;
        }
        // `after` runs on this worker thread, not on the UI thread.
        if (after != null)
            after.run();
    }
}
