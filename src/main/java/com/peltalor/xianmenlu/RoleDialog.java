/*
 * Click handler that opens a member's RoleUI card: it shows a JavaDialog, sizes it, wraps a new
 * RoleUI in a scroll view with no scroll bar and the dialog background, and sets that as the
 * content. On dismiss it clears the dialog's shown flag, and it clears MainActivity.roleUI only if
 * that still points at this card.
 */
package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.view.View;
import android.widget.ScrollView;

/**
 * Opens a member's RoleUI card in a dialog.
 */
public class RoleDialog implements View.OnClickListener {
    final MainActivity self;
    final Role role;

    public RoleDialog(MainActivity self, Role role) {
        this.self = self;
        this.role = role;
    }

    @Override
    public void onClick(View v) {
        try {
            JavaDialog jd = new JavaDialog(self);
            Dialog d = jd.show();
            jd.setDialogSizewithWidth(0.8, 1.2);
            RoleUI u = new RoleUI(self, role, 0.8, d);
            ScrollView sv = new ScrollView(self.getBaseContext());
            sv.setVerticalScrollBarEnabled(false);
            sv.setBackground(self.getDialogDrawable());
            sv.addView(u);
            u.update();
            d.setContentView(sv);
            d.setOnDismissListener(x -> {
                jd.isShow = false;
                if (self.roleUI == u)
                    self.roleUI = null;
            });
        } catch (Exception e) {
            // Any failure while building the card ends in a debug dialog instead of a crash.
            Resources.makeDebugDialog(e);
        }
    }
}
