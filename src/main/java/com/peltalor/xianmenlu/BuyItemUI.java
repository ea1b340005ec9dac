/*
 * Turns a market item tile into a purchase action, or into a take-back action for a listing whose
 * id is -1. Buying debits the player first, then calls buy to shrink or drop the listing, and only
 * then pays the seller and hands over the goods. If buy fails, the debit is refunded. The listing
 * object is shared with the city's saleItems and gcItems lists, which both paths change.
 */
package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.Toast;

public class BuyItemUI extends ItemUI {
    public BuyItemUI(MainActivity self, Role role, saleItem saleItem) {
        super(self, role, saleItem.item);
        this.saleItem = saleItem;
    }

    saleItem saleItem;

    /**
     * Removes num units and returns whether that worked. When the item's price equals the listing
     * price p, the listing is taken from gcItems; otherwise it is taken from saleItems. Buying the
     * whole stack removes the listing; a partial buy only lowers the count.
     */
    public boolean buy(int num) {
        if (item.getPrice() == saleItem.p) {
            if (num == item.getNumber()) {
                return Resources.playerSave.getCity().gcItems.remove(saleItem);

            } else {
                return item.addNumber(-num);
            }
        } else {
            if (num == item.getNumber()) {
                return Resources.playerSave.getCity().saleItems.remove(saleItem);
            } else {
                return item.addNumber(-num);

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // bt2 is cleared so only the buy button acts in this dialog.
        bt2.setText(null);
        bt2.setOnClickListener(null);
        bt2.setOnTouchListener(null);
        bt1.setText("购买");
        bt1.setOnClickListener(view -> {
            try {

                // Without a quantity picker, exactly one unit is bought.
                int num = 1;

                if (picker == null) {

                } else {
                    num = picker.getNum();
                }

                // Negative so addMoney debits; for example, p = 50 and num = 3 gives -150.
                int needPrice = -saleItem.p * num;

                if (saleItem.id != -1) {
                    if (Resources.playerSave.addMoney(needPrice, self, 1)) {

                        dialog.dismiss();

                        if (buy(num)) {

                            // The tile v is dropped once the picker's maximum is bought; otherwise
                            // it is only redrawn to show the new count.
                            if (picker == null || num >= picker.seekBar.getMax())
                                self.gridLayout.removeView(v);
                            else
                                v.invalidate();
                            if (saleItem.id == -1) {
                                Resources.playerSave.addMoney(saleItem.p * num, self, 1);
                            } else {
                                Role seller = saleItem.getRole();
                                if (seller != null)
                                    seller.addMoney(saleItem.p * num, self);
                            }

                            // With no picker the item object itself is given; otherwise a new
                            // stack of num is built from id and strength.
                            if (picker == null)
                                Resources.playerSave.addItem(item, self, 1);
                            else
                                Resources.playerSave.addItem(item.getId(), item.getStrength(), num, self, 1);

                            Toast.makeText(self, "购买成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // Gives back the debit, for example 150 in the case above.
                            Resources.playerSave.addMoney(-needPrice, self, 1);
                            Toast.makeText(self, "物品数量不足", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Take-back path: saleItems is tried first, then gcItems, and the item returns
                    // only from the list that held it.
                    if (Resources.playerSave.getCity().saleItems.remove(saleItem)) {
                        Resources.playerSave.addItem(saleItem.item, self, 1);
                        Toast.makeText(self, "收回成功", Toast.LENGTH_SHORT).show();
                    } else if (Resources.playerSave.getCity().gcItems.remove(saleItem)) {
                        Resources.playerSave.addItem(saleItem.item, self, 1);
                        Toast.makeText(self, "收回成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(self, "物品不存在", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Resources.makeDebugDialog(e);
            }
        });
    }
}
