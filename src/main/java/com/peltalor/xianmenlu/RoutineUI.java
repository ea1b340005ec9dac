/*
 * Click handler that builds a ShowMenu describing one learned routine from its Routine data and
 * the learner's study speed. Opening it sets isShow and registers it as MainActivity.routineUI.
 * Dismissing clears isShow, and clears routineUI only if that still points here. While it is
 * registered, expTextView is the line that other code refreshes through getExpText.
 */
package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * The window of one learned routine: name, quality, type, level, exp line (AIRunnable keeps
 * expTextView current while this is MainActivity.routineUI), what it gives and its skill.
 */
public class RoutineUI implements View.OnClickListener {
    /**
     * Indexed by Routine.type; any type outside 0..3 is shown as 其他.
     */
    static final String[] TYPE = {"内功", "外功", "身法", "辅修"};
    MainActivity self;
    RoleRoutine roleRoutine;
    Role role;
    Dialog dialog;
    boolean isShow;
    TextView expTextView;

    public RoutineUI(MainActivity self, RoleRoutine roleRoutine, Role role) {
        this.self = self;
        this.roleRoutine = roleRoutine;
        this.role = role;
    }

    /**
     * At max level this returns the full marker; otherwise it returns exp over target plus the
     * gain per second, e.g. 50/300(+5/秒).
     */
    public CharSequence getExpText(int speed) {
        if (roleRoutine.level >= roleRoutine.getMaxLevel())
            return "修炼进度：已满级";
        return "修炼进度：" + roleRoutine.exp + "/" + roleRoutine.getMaxExp() + "(+" + speed + "/秒)";
    }

    TextView line(ShowMenu menu, CharSequence text, double h) {
        TextView tv = menu.getTextViewDemo(0.56, h, 0.02, 0.005);
        tv.setTextColor(self.getTextColor());
        tv.setText(text);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // A second tap while the window is open does nothing, so only one copy is shown.
        if (isShow)
            return;
        Routine r = roleRoutine.data();
        if (r == null)
            return;
        ShowMenu menu = new ShowMenu(self);
        dialog = menu.show();
        // A null dialog means a menu is already on screen, so nothing is registered.
        if (dialog == null)
            return;
        isShow = true;
        self.routineUI = this;
        menu.setDialogSizewithWidth(0.6);
        menu.title.setText(r.name);
        // Falls back to the raw quality number when the text table is missing or too short for
        // this quality.
        String qualityText = Resources.itemQualityText != null && r.quality < Resources.itemQualityText.length ? Resources.itemQualityText[r.quality] : String.valueOf(r.quality);
        line(menu, Html.fromHtml("品质：" + Resources.getColor(qualityText, Resources.getQualityTextColor(r.quality)), 0), 0.05);
        line(menu, "类型：" + (r.type >= 0 && r.type < TYPE.length ? TYPE[r.type] : "其他"), 0.05);
        line(menu, "等级：" + roleRoutine.level + "/" + roleRoutine.getMaxLevel(), 0.05);
        // With no role, the speed shown is 0.
        expTextView = line(menu, getExpText(role == null ? 0 : role.getStudyRoutinespeed()), 0.05);
        StringBuilder b = new StringBuilder("当前效果：");
        for (double[] row : r.attribute)
            b.append(Resources.getAttrText(row, roleRoutine.level)).append(" ");
        line(menu, b.toString(), 0.1);
        // A skill id of 0 or less means the routine has no skill line.
        Resources.Skill skill = r.skill > 0 ? Resources.getSkillData(r.skill) : null;
        if (skill != null)
            line(menu, "武技：" + skill.name + "(" + skill.info + "，消耗法力" + skill.mp + ")", 0.1);
        if (r.info != null)
            line(menu, "介绍：" + r.info, 0.1);
        TextView close = menu.getBarTextView("关闭", 0.16, 0.06, 0.22, 0.02);
        close.setOnTouchListener(new ButtonOnTouch(self));
        close.setOnClickListener(x -> dialog.dismiss());
        menu.getTextViewDemo(0.01, 0.02);
        dialog.setOnDismissListener(d -> {
            isShow = false;
            if (self.routineUI == this)
                self.routineUI = null;
        });
    }
}
