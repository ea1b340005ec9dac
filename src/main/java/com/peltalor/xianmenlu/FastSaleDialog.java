/*
 * Opens a one-tap sale dialog in which the player ticks category-and-quality boxes; on confirm,
 * every matching item moves out of company slot 1's inventory into the current city's sale list.
 * Tick state lives in a local grid that each box and the confirm button capture, so it resets to
 * all unchecked on every open.
 */
package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FastSaleDialog extends ShowMenu implements View.OnClickListener {
    public FastSaleDialog(MainActivity self) {
        super(self);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while the dialog is already showing, so a second copy is not stacked.
        if (isShow)
            return;
        show();
        setDialogSizewithWidth(0.8, 1.2);
        title.setText("\u4E00\u952E\u51FA\u552E");
        TextView view = getTextViewDemo(0.78, 0.1, 0.01, 0.01);
        view.setText("*勾选以下选项后，点击确认后将自动过滤符合条件的物品以标准价格上架");
        String[] strings = {"\u88C5\u5907", "\u529F\u6CD5", "\u4E39\u836F", "\u9644\u9B54", "\u6750\u6599", "\u5176\u4ED6"};
        // Rows are indexed by category (six of them) and columns by quality, but both sizes use
        // itemQualityText.length, so that table needs at least six entries and item.getType() must
        // stay below it.
        boolean[][] checked = new boolean[Resources.itemQualityText.length][Resources.itemQualityText.length];
        for (int x = 0; x < strings.length; x++) {
            String s = strings[x];
            getBarTextView(s, 0.2, 0.06, 0.02, 0.01);
            GridLayout layout = new GridLayout(self.getBaseContext());
            layout.setColumnCount(4);
            window.addView(layout);
            for (int y = 0; y < Resources.itemQualityText.length; y++) {
                String quality = Resources.itemQualityText[y];
                GCTextView gcView = new GCTextView(self.getBaseContext(), quality);
                layout.addView(gcView);
                self.setG(gcView, 0.19, 0.05, 0.009, 0.01);
                gcView.setCheck(checked[x][y]);
                int finalX = x;
                int finalY = y;
                gcView.setOnClickListener(v1 -> {
                    gcView.setCheck(!gcView.isCheck);
                    checked[finalX][finalY] = gcView.isCheck;
                });
            }
        }
        LinearLayout bottomLayout = new LinearLayout(self.getBaseContext());
        bottomLayout.setBaselineAligned(false);
        window.addView(bottomLayout);
        TextView text = getBarTextView("\u786E\u8BA4", 0.16, 0.06, 0.02, 0, bottomLayout);
        text.setOnTouchListener(new OnItemTouch());
        text.setOnClickListener(v1 -> {
            dialog.dismiss();
            for (int i = 0; i < Resources.playerSave.companies.get(1).items.size(); i++) {
                saveItem item = Resources.playerSave.companies.get(1).items.get(i);
                if (checked[item.getType()][item.getQuality()]) {
                    // Listed at twice getPrice; the other arguments are fixed values 999999999, -1
                    // and null.
                    saleItem saleItem=new saleItem(item.getPrice()*2,999999999,-1,item,null);
                    Resources.playerSave.getCity().saleItems.add(saleItem);
                    Resources.playerSave.companies.get(1).items.remove(i);
                    // Steps back after removal so the element shifted into slot i is still
                    // checked: with [A,B], removing A moves B to index 0 and i returns to 0.
                    i--;
                }
            }
        });
        text = getBarTextView("\u53D6\u6D88", 0.16, 0.06, 0.44, 0, bottomLayout);
        text.setOnTouchListener(new OnItemTouch());
        text.setOnClickListener(v1 -> dialog.dismiss());
        getTextViewDemo(0.01, 0.02);

    }
}
