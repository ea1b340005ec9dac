/*
 * Click handler that opens the dialog for a purchase offer in the current city's market. Without
 * inGrid it posts a new offer: it charges twice the item price per unit up front, refunds the
 * charge if an offer for the same id and strength already exists, and otherwise adds a tile to the
 * grid whose clicks open this class in grid mode. In grid mode the update button charges or
 * refunds the change in quantity, and the delete button removes the offer and refunds it. All
 * money moves through company 1.
 */
package com.peltalor.xianmenlu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

public class QiuGouUI extends ItemUI{
    boolean inGrid;
    public QiuGouUI(MainActivity self,Role role,saveItem item,boolean inGrid) {
        super(self,role,item);
        this.inGrid = inGrid;
    }
    /**
     * Type 0 items use the equipment price. An offer pays twice this amount per unit.
     */
    int getPrice(){
        return item.getType() == 0 ? item.getEquipmentPrice() : item.getPrice();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        TextView priceView = self.getAutoTextView();
        // Inserted at index count-2, so it lands before the window's last two children.
        window.addView(priceView,window.getChildCount() - 2);
        self.setLwithWidth(priceView,0.61,0.05,0.02,0);
        priceView.setTextColor(self.getTextColor());
        // The picker is reused while set; the dismiss listener clears it so the next opening
        // builds a new one.
        if (picker == null){
            picker = new ItemSeekBarView(self,999);
            window.addView(picker,window.getChildCount() - 2);
        }
        self.setLwithWidth(picker,0.61,0.06,0.02,0.01);
        picker.setText(priceView,getPrice() * 2);


        if (inGrid){
            picker.setMax(999);
            // The picker starts at no less than 1, even when the offer's count is 0.
            picker.setNum(Math.max(item.getNumber(),1));

            bt1.setText("更新");
            bt1.setOnClickListener(_view -> {
                // delta is the change in wanted count. Example: price 50, raised from 10 to 15, gives
                // delta=5 and a charge of 500; a negative delta refunds through addNotMoney.
                int delta = picker.getNum() - item.getNumber();
                if (Resources.playerSave.addNotMoney(-(long) getPrice() * delta * 2,self,1)){
                    dialog.dismiss();
                    // The new count goes into the item's a[4], and the offer's t moves by the same
                    // delta that was paid for.
                    item.a[4] = picker.getNum();
                    ((BuyItemView)v).item.t += delta;
                    v.invalidate();
                    Toast.makeText(self, "更新成功", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
                }
            });

            bt3.setText("删除");
            bt3.setOnClickListener(_view -> {
                dialog.dismiss();
                saleItem offer = ((BuyItemView)v).item;
                // A refund is made only if the offer was still in the list: p times the count,
                // where p is twice the price set when posting. Example: p 100 and count 5 refund
                // 500.
                if (Resources.playerSave.getCity().buyItems.remove(offer)){
                    Resources.playerSave.addNotMoney((long) offer.p * this.item.getNumber(),self,1);
                    ((ViewGroup)v.getParent()).removeView(v);
                }
            });
        }else {
            bt1.setText("收购");
            bt1.setOnClickListener(_view -> {

                // The cast to long comes before the multiplication, so large prices and counts
                // cannot overflow an int.
                long cost = (long) getPrice() * picker.getNum() * 2;
                if (Resources.playerSave.addMoney(-cost,self,1)){
                    dialog.dismiss();

                    saleItem offer = new saleItem(getPrice() * 2,picker.getNum(),-1,new saveItem(item.getId(),item.getStrength(),picker.getNum()),null);

                    synchronized (Resources.playerSave.getCity().buyItems){
                        for (saleItem other : Resources.playerSave.getCity().buyItems){
                            if (other.item.getId() == item.getId() && other.item.getStrength() == item.getStrength()){
                                // The money was taken before the duplicate check, so here it is
                                // put back through addNotMoney.
                                Resources.playerSave.addNotMoney(cost,self,1);
                                Toast.makeText(self, "已存在该收购信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Resources.playerSave.getCity().buyItems.add(offer);


                        // Each tile is 30% of the screen width square, with a margin of 1.5%.
                        int size = (int) (self.Width * 0.3),margin = (int) (self.Width * 0.015);

                        BuyItemView buyItemView = new BuyItemView(self.getBaseContext(),offer,self.getDialogDrawable());
                        self.gridLayout.addView(buyItemView);
                        GridLayout.LayoutParams p = (GridLayout.LayoutParams) buyItemView.getLayoutParams();
                        p.width = size;
                        p.height = size;
                        p.leftMargin = margin;
                        p.topMargin = margin;
                        buyItemView.setOnTouchListener(new OnItemTouch());
                        // Grid mode is given the offer's own item, so later updates change the
                        // count stored in the offer.
                        buyItemView.setOnClickListener(new QiuGouUI(self,null,offer.item,true));
                        Toast.makeText(self, "发布成功", Toast.LENGTH_SHORT).show();

                    }
                }else {
                    Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
                }

            });
        }



        // Resets the shared picker and isShow so the dialog can open again.
        dialog.setOnDismissListener(dialogInterface -> {
            picker = null;
            isShow = false;
        });

    }
}
