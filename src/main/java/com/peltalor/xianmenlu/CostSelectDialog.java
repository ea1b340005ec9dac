/*
 * Lets the player pick an upgrade for an equipment workshop or a dan room from candidate groups,
 * and pay for it. A radio group lists the candidates' keys; choosing one rebuilds the detail panel
 * and rebinds the confirm button t1 to that group. Confirming charges money, then items, refunding
 * what was taken if a later check fails. It then moves one unit from slot no to the chosen group's
 * slot in the city's makeEquipments or makeDans counters. If a role is given, its running job is
 * also retargeted.
 */
package com.peltalor.xianmenlu;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CostSelectDialog extends CostDialog {


    public CostSelectDialog(MainActivity self) {
        super(self);
    }


    /**
     * Appends one line of text in the given colour to linearLayout; used for each bonus above
     * zero.
     */
    public void getText(String s, int color, LinearLayout linearLayout) {
        TextView tv1 = self.getAutoTextView();
        linearLayout.addView(tv1);
        self.setLwithWidth(tv1, 0.48, 0.05, 0, 0);

        tv1.setTextColor(color);
        tv1.setText(s);

    }

    /**
     * a holds indices into the equipment group table, and no is the slot the unit is taken from.
     * When role is not null, it is the role whose crafting job follows the upgrade.
     */
    public void onCreateEquipment(int[] a, int no, Role role) {
        super.onCreate();
        final equipmentGroup items[] = Resources.getEquipmentGroupJson();

        // Radio labels are the groups' keys, in the order of a.
        String keys[] = new String[a.length];
        for (int i = 0; i < a.length; i++)
            keys[i] = items[a[i]].key;

        LinearLayout linearLayout = new LinearLayout(self.getBaseContext());


        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // On each selection the panel is cleared and rebuilt, so switching options never stacks
        // old views.
        myRadioGroup myRadioGroup = new myRadioGroup(self, keys, s -> {
            for (equipmentGroup item : items) {
                if (s.equals(item.key)) {
                    linearLayout.removeAllViews();
                    getBarTextView(linearLayout, "器房属性", 0.2, 0.05, 0.01, 0.01);
                    // Only bonuses above zero get a line.
                    if (item.speed > 0)
                        getText("炼器效率提升" + item.speed + "%", (int) item.color, linearLayout);
                    if (item.success > 0)
                        getText("成功率提升" + item.success + "%", (int) item.color, linearLayout);
                    if (item.fine > 0)
                        getText("极品率提升" + item.fine + "%", (int) item.color, linearLayout);
                    if (item.more_kong_down > 0)
                        getText("装备孔数下限提升" + item.more_kong_down, (int) item.color, linearLayout);
                    if (item.more_kong_up > 0)
                        getText("装备孔数上限提升" + item.more_kong_up, (int) item.color, linearLayout);
                    getBarTextView(linearLayout, "物品消耗", 0.2, 0.05, 0.01, 0.01);
                    TextView tv = self.getAutoTextView();
                    linearLayout.addView(tv);
                    self.setLwithWidth(tv, 0.48, 0.05, 0, 0);

                    tv.setTextColor(self.getTextColor());
                    tv.setText(Html.fromHtml("金钱消耗：" + Resources.getMoneyText(item.costMoney), Html.FROM_HTML_MODE_LEGACY));
                    // Only the first cost list, costItem[0], is shown, and it is the same list the
                    // confirm button charges.
                    for (int[] cost : item.costItem[0]) {
                        LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
                        linearLayout1.setBaselineAligned(false);
                        linearLayout.addView(linearLayout1);
                        self.setLwithWidth(linearLayout1, 0.6, 0.05, 0.02, 0.01);
                        TextView tvitem = self.getAutoTextView();

                        linearLayout1.addView(tvitem);
                        tvitem.setTextColor(Resources.getItemTextColor(Resources.getItemData(cost[0]).quality));
                        tvitem.setText(Resources.getItemData(cost[0]).name + " ");
                        tvitem.setOnTouchListener(new OnItemTouch());
                        tvitem.setOnClickListener(new ItemUI(self, null, new saveItem(cost[0])));

                        TextView tvnum = self.getAutoTextView();
                        linearLayout1.addView(tvnum);

                        int has = Resources.playerSave.getItemNum(cost[0], 1);
                        // Required count is green when owned is at least required, red otherwise;
                        // for example, need 2 and have 1 shows a red 2 then /1.
                        String color = has >= cost[1] ? "#00FF00" : "#FF0000";
                        tvnum.setTextColor(self.getTextColor());
                        tvnum.setText(Html.fromHtml(Resources.getColor(String.valueOf(cost[1]), color) + "/" + has, Html.FROM_HTML_MODE_LEGACY));
                    }
                    // Because t1 is rebound on every selection, confirm always acts on the group
                    // shown last.
                    t1.setOnClickListener(view -> {
                        if (role != null) {
                            MakeDanData makeEquipment = role.makeEquipment;
                            // A role whose job has less than 2 time left is refused before
                            // anything is charged.
                            if (makeEquipment != null && makeEquipment.time < 2) {
                                dialog.dismiss();
                                Toast.makeText(self, "响应超时", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Money is taken before items, so an item failure below has to refund the
                        // money.
                        if (Resources.playerSave.addMoney(-item.costMoney, self, 1)) {
                            if (Resources.playerSave.costItemList(item.costItem[0], 1)) {
                                // The slot check and refund run under the shared Resources.color
                                // lock. For example, with no role, max 2 and min 2 on slot no is
                                // refused, while max 3 and min 2 goes on.
                                synchronized (Resources.color) {
                                    // No free slot of this kind left: refund items and money
                                    if (role == null && Resources.playerSave.getCity().makeEquipments[no].max <= Resources.playerSave.getCity().makeEquipments[no].min) {
                                        // Each cost entry is {itemId, count}; refunded items come
                                        // back with strength 0.
                                        for (int x = 0; x < item.costItem[0].length; x++)
                                            Resources.playerSave.addItem(item.costItem[0][x][0], 0, item.costItem[0][x][1], Resources.self, 1);
                                        Resources.playerSave.addMoney(item.costMoney, self, 1);
                                        Toast.makeText(self, "响应超时", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                // One unit leaves slot no; the matching unit is added to the
                                // chosen group's slot further down.
                                Resources.playerSave.getCity().makeEquipments[no].max--;
                                dialog.dismiss();
                                if (role != null) {
                                    synchronized (role) {
                                        MakeDanData makeEquipment = role.makeEquipment;
                                        // Only a role in state 4 with a live job is retargeted.
                                        // Its useId becomes the new group, slot no is lowered
                                        // through add(-1), and the target slot's min rises.
                                        if (role.state == 4 && makeEquipment != null) {
                                            makeEquipment.useId = item.id;
                                            Resources.playerSave.getCity().makeEquipments[no].add(-1);
                                            Resources.playerSave.getCity().makeEquipments[item.id].min++;
                                        }
                                    }
                                }
                                // Reached on every successful upgrade, so the chosen group's max
                                // grows by one whether or not a role was retargeted.
                                Resources.playerSave.getCity().makeEquipments[item.id].max++;

                                Toast.makeText(self, "升级成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Resources.playerSave.addMoney(item.costMoney, self, 1);
                                Toast.makeText(self, "物品数量不足", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
                        }

                    });
                    // Stops at the first group whose key matches.
                    break;
                }
            }
        });
        layout.addView(myRadioGroup);
        self.setFral(myRadioGroup, 0.46, 0.07, 0.02, 0.14);
        layout.addView(linearLayout);
        self.setFral(linearLayout, 0.48, 0.60, 0.01, 0.22);
        super.show();
        super.setDialogSizewithWidth(0.5, 0.85);
        // Clicking the first option at once fills the panel and binds t1 before the user touches
        // anything.
        myRadioGroup.getChildAt(0).callOnClick();
    }

    /**
     * Same flow as onCreateEquipment, but for dan rooms: groups come from the dan table, and
     * counters live in makeDans. The role's job is makeDanData, and retargeting needs state 3.
     */
    public void onCreateDan(int[] a, int no, Role role) {
        super.onCreate();
        final danGroup items[] = Resources.getDanGroupJson();

        String keys[] = new String[a.length];
        for (int i = 0; i < a.length; i++)
            keys[i] = items[a[i]].key;

        LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        myRadioGroup myRadioGroup = new myRadioGroup(self, keys, s -> {
            for (danGroup item : items) {
                if (s.equals(item.key)) {
                    linearLayout.removeAllViews();
                    getBarTextView(linearLayout, "丹房属性", 0.2, 0.05, 0.01, 0.01);
                    if (item.speed > 0)
                        getText("炼丹效率提升" + item.speed + "%", (int) item.color, linearLayout);
                    if (item.success > 0)
                        getText("成功率提升" + item.success + "%", (int) item.color, linearLayout);
                    if (item.fine > 0)
                        getText("极品率提升" + item.fine + "%", (int) item.color, linearLayout);
                    // Unlike the equipment version, these two bonuses are shown with a percent
                    // sign.
                    if (item.more_down > 0)
                        getText("出丹率下限提升" + item.more_down + "%", (int) item.color, linearLayout);
                    if (item.more_up > 0)
                        getText("出丹率上限提升" + item.more_up + "%", (int) item.color, linearLayout);
                    getBarTextView(linearLayout, "物品消耗", 0.2, 0.05, 0.01, 0.01);
                    TextView tv = self.getAutoTextView();
                    linearLayout.addView(tv);
                    self.setLwithWidth(tv, 0.48, 0.05, 0, 0);

                    tv.setTextColor(self.getTextColor());
                    tv.setText(Html.fromHtml("金钱消耗：" + Resources.getMoneyText(item.costMoney), Html.FROM_HTML_MODE_LEGACY));
                    for (int[] cost : item.costItem[0]) {
                        LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
                        linearLayout1.setBaselineAligned(false);
                        linearLayout.addView(linearLayout1);
                        self.setLwithWidth(linearLayout1, 0.6, 0.05, 0.02, 0.01);
                        TextView tvitem = self.getAutoTextView();
                        linearLayout1.addView(tvitem);
                        tvitem.setTextColor(Resources.getItemTextColor(Resources.getItemData(cost[0]).quality));
                        tvitem.setText(Resources.getItemData(cost[0]).name + " ");
                        tvitem.setOnTouchListener(new OnItemTouch());
                        tvitem.setOnClickListener(new ItemUI(self, null, new saveItem(cost[0])));

                        TextView tvnum = self.getAutoTextView();
                        linearLayout1.addView(tvnum);

                        int has = Resources.playerSave.getItemNum(cost[0], 1);
                        String color = has >= cost[1] ? "#00FF00" : "#FF0000";
                        tvnum.setTextColor(self.getTextColor());
                        tvnum.setText(Html.fromHtml(Resources.getColor(String.valueOf(cost[1]), color) + "/" + has, Html.FROM_HTML_MODE_LEGACY));
                    }
                    t1.setOnClickListener(view -> {
                        if (role != null) {
                            MakeDanData makeDanData = role.makeDanData;
                            // Refused when the role's dan job has less than 2 time left, before
                            // any charge.
                            if (makeDanData != null && makeDanData.time < 2) {
                                dialog.dismiss();
                                Toast.makeText(self, "响应超时", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (Resources.playerSave.addMoney(-item.costMoney, self, 1)) {
                            if (Resources.playerSave.costItemList(item.costItem[0], 1)) {
                                // With no role, a slot no whose max is not above min refunds both
                                // items and money and stops; for example, max 1 and min 1.
                                synchronized (Resources.color) {
                                    // No free slot of this kind left: refund items and money
                                    if (role == null && Resources.playerSave.getCity().makeDans[no].max <= Resources.playerSave.getCity().makeDans[no].min) {
                                        for (int x = 0; x < item.costItem[0].length; x++)
                                            Resources.playerSave.addItem(item.costItem[0][x][0], 0, item.costItem[0][x][1], Resources.self, 1);
                                        Resources.playerSave.addMoney(item.costMoney, self, 1);
                                        Toast.makeText(self, "响应超时", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                // Here the dialog closes before the counters change; the counter
                                // updates that follow match the equipment flow.
                                dialog.dismiss();

                                Resources.playerSave.getCity().makeDans[no].max--;
                                if (role != null) {
                                    synchronized (role) {
                                        MakeDanData makeDanData = role.makeDanData;
                                        // Retargets the running dan job only in state 3, pointing
                                        // its useId at the chosen group.
                                        if (role.state == 3 && makeDanData != null) {
                                            makeDanData.useId = item.id;
                                            Resources.playerSave.getCity().makeDans[no].add(-1);
                                            Resources.playerSave.getCity().makeDans[item.id].min++;
                                        }
                                    }
                                }
                                // Once reached, the chosen group's max gains the unit taken from
                                // slot no.
                                Resources.playerSave.getCity().makeDans[item.id].max++;

                                Toast.makeText(self, "升级成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Resources.playerSave.addMoney(item.costMoney, self, 1);
                                Toast.makeText(self, "物品数量不足", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
                        }

                    });
                    break;
                }
            }
        });
        layout.addView(myRadioGroup);
        self.setFral(myRadioGroup, 0.46, 0.07, 0.02, 0.14);
        layout.addView(linearLayout);
        self.setFral(linearLayout, 0.48, 0.60, 0.01, 0.22);
        super.show();
        super.setDialogSizewithWidth(0.5, 0.85);
        // Clicks the first option so the panel and the t1 binding exist as soon as the dialog
        // opens.
        myRadioGroup.getChildAt(0).callOnClick();
    }
}
