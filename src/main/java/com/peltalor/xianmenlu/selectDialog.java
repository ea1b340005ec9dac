/*
 * Builds a dialog layout in code: a title, a weighted message area that fills the spare height,
 * and a bar with 确定 and 取消, both of which dismiss the dialog by default. setOnClickWithButton
 * replaces 确定's listener entirely, so a caller's listener has to dismiss the dialog itself if it
 * should close. The window size comes from the fractions w and h, both scaled by getWidth.
 */
package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog: title, message, 确定 (listener from setOnClickWithButton) and 取消.
 * It is shown as soon as it is built (several callers never call show()).
 */
public class selectDialog {
    public Dialog dialog;
    MainActivity self;
    TextView title, message, confirm, cancel;

    public selectDialog(MainActivity self, double w, double h) {
        this.self = self;
        LinearLayout root = new LinearLayout(self.getBaseContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(self.getDialogDrawable());
        title = JavaDialog.addTitle(self, root);
        message = self.getAutoTextView(8, 20);
        // Height 0 with weight 1 gives the message whatever height the title and bar leave.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        int m = self.getWidth(0.02);
        lp.setMargins(m, m, m, m);
        root.addView(message, lp);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(self.getTextColor());
        LinearLayout bar = new LinearLayout(self.getBaseContext());
        bar.setGravity(Gravity.CENTER);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, self.getWidth(0.08)));
        confirm = button(bar, "确定");
        cancel = button(bar, "取消");
        confirm.setOnClickListener(v -> dialog.dismiss());
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(self);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the root's own drawable visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(root);
        dialog.show();
        // Sizing happens after show, on the attributes of the window that is already showing.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = self.getWidth(w);
        // Height is also scaled by getWidth, so w 0.6 and h 0.4 give a window whose height is two
        // thirds of its width.
        p.height = self.getWidth(h);
        dialog.getWindow().setAttributes(p);
    }

    TextView button(LinearLayout bar, String text) {
        TextView tv = self.getAutoTextView();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, self.getWidth(0.06), 1f);
        int m = self.getWidth(0.02);
        lp.setMargins(m, 0, m, 0);
        bar.addView(tv, lp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(self.getTextColor());
        tv.setBackground(self.getButtonDrawable());
        tv.setText(text);
        tv.setOnTouchListener(new ButtonOnTouch(self));
        return tv;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Plain or HTML (Spanned) message. */
    public void setMassage(CharSequence text) {
        message.setText(text);
    }

    public void setOnClickWithButton(View.OnClickListener l) {
        confirm.setOnClickListener(l);
    }

    public void show() {
        // Guarded by isShowing because the constructor has already shown the dialog.
        if (!dialog.isShowing())
            dialog.show();
    }
}
