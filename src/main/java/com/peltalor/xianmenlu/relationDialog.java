/*
 * Click handler that opens a menu listing a role's spouse, children and faction as text lines,
 * with a close button. If show returns null, the click ends without building anything.
 */
package com.peltalor.xianmenlu;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 人物关系: spouse, children and company of a role.
 */
public class relationDialog implements View.OnClickListener {
    final MainActivity self;
    final Role role;

    public relationDialog(MainActivity self, Role role) {
        this.self = self;
        this.role = role;
    }

    @Override
    public void onClick(View v) {
        ShowMenu menu = new ShowMenu(self);
        if (menu.show() == null)
            return;
        menu.setDialogSizewithWidth(0.6);
        menu.title.setText("人物关系");
        line(menu, "道侣：" + (role.wifeRole != null ? role.wifeRole.name : "无"));
        StringBuilder names = new StringBuilder();
        ArrayList<Role> children = role.getChildRoles();
        for (Role child : children)
            names.append(names.length() > 0 ? "、" : "").append(child.name);
        line(menu, "子女：" + (names.length() > 0 ? names : "无"));
        // company 0 or less shows 散修. 1 shows the save's name when a save is loaded. Any other
        // value n shows 敌人 followed by n-1, so 3 gives 敌人2, and 1 with no save gives 敌人0.
        String company = role.company > 0 ? (role.company == 1 && Resources.playerSave != null ? Resources.playerSave.name : "敌人" + (role.company - 1)) : "散修";
        line(menu, "势力：" + company);
        TextView close = menu.getBarTextView("关闭", 0.2, 0.06, 0.2, 0.03);
        close.setOnTouchListener(new ButtonOnTouch(self));
        close.setOnClickListener(x -> menu.dialog.dismiss());
        menu.getTextViewDemo(0, 0.02);
    }

    /**
     * Each call appends one line of text to the menu window, sized to the dialog's width.
     */
    void line(ShowMenu menu, String text) {
        TextView tv = new TextView(self.getBaseContext());
        menu.window.addView(tv);
        self.setLwithWidth(tv, 0.56, 0.02, 0.02);
        tv.setTextColor(self.getTextColor());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.Width * 0.04f);
        tv.setText(text);
    }
}
