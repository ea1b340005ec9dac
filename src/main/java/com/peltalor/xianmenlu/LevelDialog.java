/*
 * Shows the upgrade dialog for the player's current level and performs the upgrade on confirm. The
 * level indexes two tables: money gives the cost, and ints gives a list of {threshold, count}
 * pairs that are checked through playerSave.getMoreNum. On success the level rises by one and the
 * map save's roleLists array is resized to the new level.
 */
package com.peltalor.xianmenlu;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LevelDialog extends JavaDialog implements View.OnClickListener {
    /**
     * Cost per current level from 0 to 4; the largest value still fits in an int.
     */
    int[] money = {100000, 1000000, 10000000, 100000000, 1000000000};
    /**
     * Each entry holds the requirements for leaving that level; at level 1 the player needs
     * getMoreNum(4) of at least 20 and getMoreNum(8) of at least 3.
     */
    int[][][] ints = {
            {
                    {4, 10}
            },
            {
                    {4, 20},
                    {8, 3}
            },
            {
                    {4, 80},
                    {8, 20}
            },
            {
                    {8, 50},
                    {12, 3}
            },
            {
                    {8, 200},
                    {12, 40},
                    {15, 5}
            }
    };

    public LevelDialog(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        // The tables have five levels, so level 5 or above opens nothing; HomePage.text,
        // AbilityHtmlTextColor and max are read at level + 1 and so need six entries.
        if (Resources.playerSave.level >= 5)
            return;
        show();
        LinearLayout root = new LinearLayout(self.getBaseContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView textView = self.getAutoTextView();
        root.addView(textView);
        self.setLwithWidth(textView, 0.5, 0.08, 0, 0);
        textView.setBackground(Resources.getTAGDrawable(self, 0.015, 0.004));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(self.getTextColor());
        textView.setText("\u5E2E\u6D3E\u5347\u7EA7");

        textView = self.getAutoTextView();
        root.addView(textView);
        self.setLwithWidth(textView, 0.48, 0.01, 0.01);
        textView.setTextColor(self.getTextColor());
        textView.setText(Html.fromHtml("\u5E2E\u6D3E\u5347\u7EA7\u5230" + Resources.getColor(HomePage.text[Resources.playerSave.level + 1], Resources.AbilityHtmlTextColor[Resources.playerSave.level + 1]) + "\u9700\u8981\uff1a", Html.FROM_HTML_MODE_LEGACY));

        textView = self.getAutoTextView();
        root.addView(textView);
        self.setLwithWidth(textView, 0.48, 0.05, 0.01, 0.01);
        textView.setTextColor(self.getTextColor());
        textView.setText(Html.fromHtml("\u91D1\u94B1\u6D88\u8017\uff1a" + Resources.getMoneyText(money[Resources.playerSave.level]), Html.FROM_HTML_MODE_LEGACY));
        // Captured once when the dialog opens; the confirm rechecks these same pairs against live
        // counts.
        final int[][] conditions = ints[Resources.playerSave.level];
        for (int[] arr : conditions) {
            int count = Resources.playerSave.getMoreNum(arr[0]);
            textView = self.getAutoTextView();
            root.addView(textView);
            self.setLwithWidth(textView, 0.48, 0.05, 0.01, 0);
            textView.setTextColor(self.getTextColor());
            // A count below its target is wrapped in red, so 12 of 20 shows a red 12 followed by
            // ->20.
            textView.setText(Html.fromHtml(Resources.getLevelHtmlText(arr[0]) + "\u4EE5\u4E0A\u6210\u5458\uff1a" + (count < arr[1] ? Resources.getColor(count + "", "#FF0000") : count) + "->" + arr[1], Html.FROM_HTML_MODE_LEGACY));
        }
        textView = self.getAutoTextView();
        root.addView(textView);
        self.setLwithWidth(textView, 0.48, 0.05, 0.01, 0);
        textView.setTextColor(self.getTextColor());
        textView.setText("\u6210\u5458\u4E0A\u9650\u63D0\u5347\uFF1A" + HomePage.max[Resources.playerSave.level] + "->" + HomePage.max[Resources.playerSave.level + 1]);

        textView = self.getAutoTextView();
        root.addView(textView);
        self.setLwithWidth(textView, 0.48, 0.05, 0.01, 0);
        textView.setTextColor(self.getTextColor());
        // Tax is shown as level + 5 percent rising by one, so level 0 reads 5%->6%.
        textView.setText("\u6210\u5458\u4EA4\u6613\u7A0E\uFF1A" + (Resources.playerSave.level + 5) + "%" + "->" + (Resources.playerSave.level + 5 + 1) + "%");

        LinearLayout bottomLayout = new LinearLayout(self.getBaseContext());
        root.addView(bottomLayout);
        self.setLwithWidth(bottomLayout, 0.48, 0.06, 0.01, 0.02);
        textView = self.getAutoTextView();
        bottomLayout.addView(textView);
        self.setLwithWidth(textView, 0.12, 0.05, 0, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(self.getTextColor());
        textView.setText("\u786E\u5B9A");
        textView.setOnClickListener(v1 -> {
            // Rechecked on confirm because members may change while the dialog is open; the first
            // unmet pair stops with a toast before any money is spent.
            for (int[] arr : conditions) {
                if (Resources.playerSave.getMoreNum(arr[0]) < arr[1]) {
                    Toast.makeText(self, "条件不足", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Calling addMoney with the negated cost is both the affordability check and the
            // charge; a false result leaves the level untouched.
            if (Resources.playerSave.addMoney(-money[Resources.playerSave.level], self, 1)) {
                try {
                    dialog.dismiss();
                    // Incremented before the resize so the new array length equals the new level.
                    Resources.playerSave.level++;

                    // resize the role lists to the new level
                    ArrayList<Role>[] lists = Resources.getMapSave().roleLists;
                    if (lists != null) {
                        ArrayList<Role>[] arrayLists = new ArrayList[Resources.playerSave.level];
                        int deep = Math.min(lists.length, Resources.playerSave.level);
                        // Copies at most the old length: going from level 2 to 3 keeps two lists
                        // and leaves slot 2 null, while a longer old array is truncated.
                        System.arraycopy(lists, 0, arrayLists, 0, deep);
                        Resources.getMapSave().roleLists = arrayLists;
                    } else {
                        // Without an existing array, every slot starts null.
                        Resources.getMapSave().roleLists = new ArrayList[Resources.playerSave.level];
                    }

                    HomePage.I.update();
                    Toast.makeText(self, "升级成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any exception from the resize or the refresh is shown in a debug dialog; the
                    // dismiss and level increment before it are not undone.
                    Resources.makeDebugDialog(e);
                }

            } else {
                Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
            }
        });

        textView = self.getAutoTextView();
        bottomLayout.addView(textView);
        self.setLwithWidth(textView, 0.12, 0.05, 0.24, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(self.getTextColor());
        textView.setText("\u5173\u95ED");
        textView.setOnTouchListener(new ButtonOnTouch(self));
        textView.setOnClickListener(v1 -> dialog.dismiss());

        root.setBackground(self.getDialogDrawable());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is half the screen width and is set on the window attributes before the
        // content view.
        params.width = (int) (self.Width * 0.5);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(root);
    }
}
