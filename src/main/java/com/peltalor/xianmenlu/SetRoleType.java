/*
 * Click handler that lists every RoleUI.type in a menu, with the role's current one in green.
 * Picking an entry sets role.type, closes the menu, and refreshes the type text of the open RoleUI
 * card when that card shows this same role.
 */
package com.peltalor.xianmenlu;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * 模板 [更改]: pick one of RoleUI.type for the role.
 */
public class SetRoleType implements View.OnClickListener {
    final Role role;

    public SetRoleType(Role role) {
        this.role = role;
    }

    @Override
    public void onClick(View v) {
        MainActivity self = Resources.self;
        ShowMenu menu = new ShowMenu(self);
        if (menu.show() == null)
            return;
        menu.setDialogSizewithWidth(0.5);
        menu.title.setText("模板选择");
        for (int i = 0; i < RoleUI.type.length; i++) {
            TextView t = menu.getBarTextView(RoleUI.type[i], 0.4, 0.07, 0.05, 0.02);
            // role.type is an index into RoleUI.type.
            if (i == role.type)
                t.setTextColor(Color.GREEN);
            t.setOnTouchListener(new OnItemTouch());
            // Copied into a final local so each entry's lambda keeps its own index.
            final int type = i;
            t.setOnClickListener(x -> {
                role.type = type;
                menu.dialog.dismiss();
                if (self.roleUI != null && self.roleUI.role == role)
                    self.roleUI.setTypeTextView();
            });
        }
        menu.getTextViewDemo(0, 0.02);
    }
}
