/*
 * Opens a half-width dialog that lists each aptitude value of a role, one line per entry. Each
 * line takes its label from names by position and its number coloured by grade, and a close button
 * sits below the list.
 */
package com.peltalor.xianmenlu;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * [查看]: the role's aptitude values, each coloured by its grade.
 */
public class AbilityDialog implements View.OnClickListener {
    static final String[] names = {"根骨", "悟性", "身法", "体魄", "神识", "机缘"};
    final MainActivity self;
    final int[] ability;

    public AbilityDialog(MainActivity self, int[] ability) {
        this.self = self;
        this.ability = ability;
    }

    @Override
    public void onClick(View v) {
        ShowMenu menu = new ShowMenu(self);
        if (menu.show() == null)
            return;
        menu.setDialogSizewithWidth(0.5);
        menu.title.setText("资质详情");
        // A null array shows no lines, leaving only the title and the close button.
        int[] a = ability == null ? new int[0] : ability;
        for (int i = 0; i < a.length; i++) {
            // Grades are 0 below 30, then 1, 2 and 3 for each further band of 20, and 4 from 90
            // up. For example, 65 gives grade 2, which picks the colour from AbilityHtmlTextColor.
            int n = a[i], grade = n < 30 ? 0 : n < 50 ? 1 : n < 70 ? 2 : n < 90 ? 3 : 4;
            TextView t = menu.getTextViewDemo(0.46, 0.06, 0.02, 0.01);
            // Values past the six names get a numbered label, so index 6 shows 资质7.
            t.setText(Html.fromHtml((i < names.length ? names[i] : "资质" + (i + 1)) + "："
                    + Resources.getColor(String.valueOf(a[i]), Resources.AbilityHtmlTextColor[grade]), 0));
        }
        TextView close = menu.getBarTextView("关闭", 0.2, 0.06, 0.15, 0.03);
        close.setOnTouchListener(new ButtonOnTouch(self));
        close.setOnClickListener(x -> menu.dialog.dismiss());
        menu.getTextViewDemo(0, 0.02);
    }
}
