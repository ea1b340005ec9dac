/*
 * Builds a framed content layout with two buttons near the top: 确定 (t1) and 关闭, both of which
 * dismiss by default. Callers can give t1 a new click listener to act on confirm. onCreate must
 * run before show, since show sets the layout as the dialog content.
 */
package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Cost dialog frame: `layout` holds the content, the top band holds the confirm button t1 and 关闭.
 */
public class CostDialog extends JavaDialog {
    public FrameLayout layout;
    public TextView t1;

    public CostDialog(MainActivity self) {
        super(self);
    }

    public void onCreate() {
        layout = new FrameLayout(self.getBaseContext());
        layout.setBackground(self.getDialogDrawable());
        t1 = button("确定", 0.04);
        t1.setOnClickListener(v -> dialog.dismiss());
        button("关闭", 0.32).setOnClickListener(v -> dialog.dismiss());
    }

    TextView button(String text, double left) {
        TextView tv = self.getAutoTextView();
        layout.addView(tv);
        self.setFral(tv, 0.14, 0.07, left, 0.03);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(self.getTextColor());
        tv.setBackground(self.getButtonDrawable());
        tv.setText(text);
        tv.setOnTouchListener(new ButtonOnTouch(self));
        return tv;
    }

    @Override
    public Dialog show() {
        Dialog d = super.show();
        // The layout is attached only once, so showing again reuses it.
        if (layout.getParent() == null)
            d.setContentView(layout);
        return d;
    }
}
