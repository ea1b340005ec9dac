/*
 * Turns the item popup into a shop purchase: clicking adds a price line at twice the item's price
 * and relabels the first button to buy. Buying charges the player, then either moves the item out
 * of the shop or adds a bought stack to the inventory.
 */
package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class shopItemUI extends ItemUI {
    public shopItemUI(MainActivity self, Role role, saveItem item) {
        super(self, role, item);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        TextView textView = self.getAutoTextView();
        // Inserted before the last two children of window.
        window.addView(textView, window.getChildCount() - 2);
        self.setLwithWidth(textView, 0.61, 0.05, 0.02,0);
        textView.setTextColor(self.getTextColor());
        textView.setText("价格："+ Resources.getMoneyText(item.getPrice()*2));
        if (picker != null) {
            picker.setText(textView,item.getPrice()*2);
        }
        bt1.setText("购买");
        bt1.setOnClickListener(view1 -> {
            // Without a picker, one unit is bought.
            int num = (picker == null ? 1 : picker.getNum());
            // Charge is price times two times count, so price 50 and count 3 deducts 300; a false
            // result shows the toast.
            if (Resources.playerSave.addMoney(-item.getPrice() * 2 * num, self, 1)) {
                dialog.dismiss();
                // On false, the item object itself leaves the shop and its drawn entry; otherwise
                // a new stack with its id and strength is added.
                if (!item.addNumber(-num)) {
                    Resources.playerSave.shopItem.remove(item);
                    Resources.playerSave.addItem(item, self, 1);
                    ((PurItemList) view).drawViews.removeIf(drawView -> drawView.item == item);
                } else {
                    Resources.playerSave.addItem(item.getId(), item.getStrength(), num, self, 1);
                }
                view.invalidate();
            } else {
                Toast.makeText(self,"金钱不足",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
