/*
 * Dialog base for the other menus. show() opens the JavaDialog and lays out a titled root whose
 * remaining height is a scroll view holding `window`. The helper methods add text views or buttons
 * to that window, sized as fractions of the screen width. Callers must call show() first and check
 * it for null, then size the dialog and add rows, because window only exists after show().
 */
package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Menu dialog: a header `title` above a vertical `window` inside a scroll view.
 */
public class ShowMenu extends JavaDialog {
    public TextView title;
    public LinearLayout window;

    public ShowMenu(MainActivity self) {
        super(self);
    }

    /** Builds and shows the menu; null when it is already showing. */
    @Override
    public Dialog show() {
        // Only a dialog that is both flagged and really showing blocks a new one.
        if (isShow && dialog != null && dialog.isShowing())
            return null;
        // Clears a flag left over from a dialog that is no longer showing before the base class
        // opens a new one.
        isShow = false;
        super.show();
        LinearLayout root = new LinearLayout(self.getBaseContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(self.getDialogDrawable());
        title = JavaDialog.addTitle(self, root);
        ScrollView scroll = new ScrollView(self.getBaseContext());
        scroll.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 gives the scroll view all the space left under the title.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        window = new LinearLayout(self.getBaseContext());
        window.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        return dialog;
    }

    /** Width only; the height follows the content. */
    public void setDialogSizewithWidth(double w) {
        // WRAP_CONTENT lets the height follow the rows that are added afterward.
        setSize(self.getWidth(w), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TextView getBarTextView(String text, double w, double h, double l, double t) {
        return getBarTextView(text, w, h, l, t, window);
    }

    public TextView getBarTextView(String text, double w, double h, double l, double t, LinearLayout parent) {
        return getBarTextView(parent, text, w, h, l, t);
    }

    public TextView getTextViewDemo(double w, double h, double l, double t) {
        TextView tv = self.getAutoTextView();
        window.addView(tv);
        self.setLwithWidth(tv, w, h, l, t);
        tv.setTextColor(self.getTextColor());
        return tv;
    }

    /** Empty view used as a margin (left, top). */
    public TextView getTextViewDemo(double l, double t) {
        // A TextView with no text, used only for spacing; callers pass (0, 0.02) to leave a gap
        // under the last row.
        TextView tv = new TextView(self.getBaseContext());
        window.addView(tv);
        self.setLwithWidth(tv, l, t);
        return tv;
    }
}
