package com.peltalor.xianmenlu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Dialog for a buy request. Offers are posted at twice the item price, and the full cost is held
 * back from money up front.
 */
public class QiuGouUI extends ItemUI{
    boolean inGrid;
    public QiuGouUI(MainActivity context,Role role,saveItem item,boolean inGrid) {
        super(context,role,item);
        this.inGrid = inGrid;
    }
    /**
     * Type-0 items are priced with their equipment price.
     */
    int getPrice(){
        return item.getType() == 0 ? item.getEquipmentPrice() : item.getPrice();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        TextView view1 = self.getAutoTextView();
        // Inserted before the window's last two children so they stay below them.
        window.addView(view1,window.getChildCount() - 2);
        self.setLwithWidth(view1,0.61,0.05,0.02,0);
        view1.setTextColor(self.getTextColor());
        if (it == null){
            it = new ItemSeekBarView(self,999);
            window.addView(it,window.getChildCount() - 2);
        }
        self.setLwithWidth(it,0.61,0.06,0.02,0.01);
        it.setText(view1,getPrice() * 2);


        if (inGrid){
            it.setMax(999);
            it.setNum(Math.max(item.getNumber(),1));

            bt1.setText("更新");
            bt1.setOnClickListener(_view -> {
                // l is the change in wanted count. Example: price 50, raised from 10 to 15, gives
                // l=5 and a charge of 500; a negative l refunds through addNotMoney.
                int l = it.getNum() - item.getNumber();
                if (Resources.playerSave.addNotMoney(-(long) getPrice() * l * 2,self,1)){
                    dialog.dismiss();
                    item.a[4] = it.getNum();
                    ((BuyItemView)v).item.t += l;
                    v.invalidate();
                    Toast.makeText(self, "更新成功", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
                }
            });

            bt3.setText("删除");
            bt3.setOnClickListener(_view -> {
                dialog.dismiss();
                saleItem item = ((BuyItemView)v).item;
                // The refund happens only if the offer was actually removed, so a stale tile
                // cannot refund twice.
                if (Resources.playerSave.getCity().buyItems.remove(item)){
                    Resources.playerSave.addNotMoney((long) item.p * this.item.getNumber(),self,1);
                    ((ViewGroup)v.getParent()).removeView(v);
                }
            });
        }else {
            bt1.setText("收购");
            bt1.setOnClickListener(_view -> {

                // long, because price × count × 2 can exceed int range.
                long l = (long) getPrice() * it.getNum() * 2;
                if (Resources.playerSave.addMoney(-l,self,1)){
                    dialog.dismiss();

                    saleItem item1 = new saleItem(getPrice() * 2,it.getNum(),-1,new saveItem(item.getId(),item.getStrength(),it.getNum()),null);

                    synchronized (Resources.playerSave.getCity().buyItems){
                        for (saleItem idx : Resources.playerSave.getCity().buyItems){
                            if (idx.item.getId() == item.getId() && idx.item.getStrength() == item.getStrength()){
                                // The money was already charged, so a duplicate id and strength
                                // gets refunded without counting as earnings.
                                Resources.playerSave.addNotMoney(l,self,1);
                                Toast.makeText(self, "已存在该收购信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Resources.playerSave.getCity().buyItems.add(item1);


                        // Tiles are 30% of the screen width with a 1.5% margin.
                        int Width = (int) (self.Width * 0.3),margin = (int) (self.Width * 0.015);

                        BuyItemView buyItemView = new BuyItemView(self.getBaseContext(),item1,self.getDialogDrawable());
                        self.gridLayout.addView(buyItemView);
                        GridLayout.LayoutParams p = (GridLayout.LayoutParams) buyItemView.getLayoutParams();
                        p.width = Width;
                        p.height = Width;
                        p.leftMargin = margin;
                        p.topMargin = margin;
                        buyItemView.setOnTouchListener(new OnItemTouch());
                        buyItemView.setOnClickListener(new QiuGouUI(self,null,item1.item,true));
                        Toast.makeText(self, "发布成功", Toast.LENGTH_SHORT).show();

                    }
                }else {
                    Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
                }

            });
        }



        dialog.setOnDismissListener(v12 -> {
            // Cleared so the next open builds a fresh seek bar.
            it = null;
            isShow = false;
        });

    }
}
