package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the game's dialogs: a borderless Dialog whose content the caller sets after show().
 */
public class JavaDialog {
    public MainActivity self;
    public Dialog dialog;
    public boolean isShow;

    public JavaDialog(MainActivity self) {
        this.self = self;
    }

    /** Opens a new dialog (or returns the one still showing). */
    public Dialog show() {
        if (isShow && dialog != null && dialog.isShowing())
            return dialog;
        dialog = new Dialog(self);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(d -> isShow = false);
        dialog.show();
        isShow = true;
        return dialog;
    }

    /** Window size as fractions of the screen width; call after show(). */
    public void setDialogSizewithWidth(double w, double h) {
        setSize(self.getWidth(w), self.getWidth(h));
    }

    void setSize(int w, int h) {
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = w;
        p.height = h;
        dialog.getWindow().setAttributes(p);
    }

    /** A labelled bar added to parent at (l, t), sized w × h, all fractions of the screen width. */
    public TextView getBarTextView(LinearLayout parent, String text, double w, double h, double l, double t) {
        TextView tv = self.getAutoTextView();
        parent.addView(tv);
        self.setLwithWidth(tv, w, h, l, t);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(self.getTextColor());
        tv.setBackground(Resources.getTAGDrawable(self, 0.015, 0.003));
        tv.setText(text);
        return tv;
    }

    /** The title bar at the top of a dialog's vertical root. */
    static TextView addTitle(MainActivity self, LinearLayout root) {
        TextView title = self.getAutoTextView();
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, self.getWidth(0.08)));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(self.getTextColor());
        title.setBackground(Resources.getTAGDrawable(self, 0.015, 0.004));
        return title;
    }
}
