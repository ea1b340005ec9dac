/*
 * Reuses the confirm dialog and hides 取消 with GONE, so 确定 alone takes the weighted width of the
 * bar.
 */
package com.peltalor.xianmenlu;

import android.view.View;

/**
 * Message dialog: title, message and one 确定 button that closes it. Shown when built.
 */
public class toastDialog extends selectDialog {
    public toastDialog(MainActivity self, double w, double h) {
        super(self, w, h);
        cancel.setVisibility(View.GONE);
    }
}
