/*
 * Shows a read-only cost sheet in a dialog: a description, the money cost, and one row per
 * required item with its name and a required/owned count. Tapping an item name opens that item's
 * detail view. The required number is coloured by whether the player holds enough.
 */
package com.peltalor.xianmenlu;

import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CostItemDialog extends CostDialog {

    public CostItemDialog(MainActivity self) {
        super(self);
    }

    /**
     * Each entry of costs is {itemId, requiredCount}. money and s are only displayed here; nothing
     * is charged.
     */
    public void onCreate(int[][] costs, int money, String s) {
        super.onCreate();

        LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
        layout.addView(linearLayout);
        self.setFral(linearLayout, 0.48, 0.50, 0.01, 0.15);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        TextView tv = self.getAutoTextView();
        linearLayout.addView(tv);
        tv.setTextColor(self.getTextColor());
        tv.setText(s);
        self.setLwithWidth(tv, 0.48, 0, 0);
        TextView tv1 = self.getAutoTextView();
        linearLayout.addView(tv1);
        self.setLwithWidth(tv1, 0.48, 0.05, 0, 0);

        tv1.setTextColor(self.getTextColor());
        tv1.setText(Html.fromHtml("金钱消耗：" + Resources.getMoneyText(money), Html.FROM_HTML_MODE_LEGACY));

        getBarTextView(linearLayout, "物品消耗", 0.2, 0.05, 0.01, 0.01);

        // Each row is a horizontal pair: the name, coloured by item quality, then required/owned.
        for (int[] a : costs) {

            LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
            linearLayout1.setBaselineAligned(false);
            linearLayout.addView(linearLayout1);
            self.setLwithWidth(linearLayout1, 0.6, 0.05, 0.02, 0.01);
            TextView tvitem = self.getAutoTextView();
            linearLayout1.addView(tvitem);
            tvitem.setTextColor(Resources.getItemTextColor(Resources.getItemData(a[0]).quality));
            tvitem.setText(Resources.getItemData(a[0]).name + " ");
            tvitem.setOnTouchListener(new OnItemTouch());
            // Tapping the name opens an ItemUI for a fresh saveItem of that id, with no role
            // attached.
            tvitem.setOnClickListener(new ItemUI(self, null, new saveItem(a[0])));

            TextView tvnum = self.getAutoTextView();
            linearLayout1.addView(tvnum);

            // Owned count is read live from the player save when the dialog is built, so it is not
            // refreshed while open.
            int has = Resources.playerSave.getItemNum(a[0], 1);
            // Only the required number is coloured. For example, need 3 and have 5 shows a green 3
            // followed by /5; need 3 and have 1 shows a red 3 and /1.
            String color = has >= a[1] ? "#00FF00" : "#FF0000";
            tvnum.setTextColor(self.getTextColor());
            tvnum.setText(Html.fromHtml(Resources.getColor(String.valueOf(a[1]), color) + "/" + has, Html.FROM_HTML_MODE_LEGACY));

        }
        super.show();
        super.setDialogSizewithWidth(0.5, 0.7);
    }
}
