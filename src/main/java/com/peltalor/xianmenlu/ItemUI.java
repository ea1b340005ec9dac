package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Item window. Its last two children are the button row and a bottom spacer; subclasses insert
 * above them and rebind bt1-bt3 after super.onClick.
 */
public class ItemUI implements View.OnClickListener {
    static final String[] typeText = {"装备", "功法", "丹药", "附魔", "材料", "其他"};
    MainActivity self;
    Role role;
    saveItem item;
    // The item whose enchant slot this window belongs to (fumoItemUI), or the target of 附魔.
    saveItem fumoItem;
    ItemSeekBarView picker;
    LinearLayout window;
    Dialog dialog;
    TextView bt1, bt2, bt3;
    boolean isShow;
    // isEquip: worn by role (卸下). isOwn: a stack of the player or role, so actions and enchant
    // slots are live. fromRole: the stack lies in role's bag, else in the warehouse.
    // shangci: 赏赐 to role. inDialog: opened from itemDialog, which closes after the action.
    boolean isEquip, isOwn, fromRole, shangci, inDialog;
    private boolean ownPicker;
    private LinearLayout fumoView;

    public ItemUI(MainActivity self, Role role, saveItem item) {
        this.self = self;
        this.role = role;
        this.item = item;
        fromRole = role != null;
    }

    public ItemUI(MainActivity self, Role role, saveItem item, boolean isEquip, boolean isOwn) {
        this(self, role, item);
        this.isEquip = isEquip;
        this.isOwn = isOwn;
    }

    @Override
    public void onClick(View v) {
        if (isShow) return;
        ShowMenu menu = new ShowMenu(self);
        if (menu.show() == null) return;
        isShow = true;
        dialog = menu.dialog;
        window = menu.window;
        menu.setDialogSizewithWidth(0.65);
        menu.title.setText("物品信息");
        Item data = Resources.getItemData(item.getId());
        int type = item.getType(), q = item.getQuality();
        line(Resources.getColor(item.getName().toString(), Resources.getQualityTextColor(q)));
        line("品质：" + Resources.getColor(Resources.itemQualityText[q], Resources.getQualityTextColor(q)) + "&nbsp;&nbsp;类型：" + typeText[type]);
        if (isOwn || item.getNumber() > 1)
            line("数量：" + item.getNumber());
        if (data != null && data.level > 0)
            line("需求：" + Resources.getLevelHtmlText(data.level));
        line("价值：" + Resources.getMoneyText(type == 0 ? item.getEquipmentPrice() : item.getPrice()));
        double[][] attr = item.getAttribute();
        if (attr != null)
            for (double[] d : attr) {
                if ((int) d[0] == 37) {
                    Routine r = Resources.getRoutineData((int) d[2]);
                    if (r != null)
                        line("可习得：" + Resources.getColor(r.name, Resources.getQualityTextColor(r.quality)));
                } else line(Resources.getAttrText(d, 1));
            }
        fumoView = null;
        if (item.getfumo() != null && item.getfumo().length > 0) {
            line("附魔：");
            fumoView = new LinearLayout(self.getBaseContext());
            fumoView.setBaselineAligned(false);
            window.addView(fumoView);
            self.setLwithWidth(fumoView, 0.61, 0.1, 0.02, 0.01);
            updatefumo();
        }
        if (data != null && data.info != null && !data.info.isEmpty()) {
            TextView info = new TextView(self.getBaseContext());
            window.addView(info);
            self.setLwithWidth(info, 0.61, 0.02, 0.01);
            info.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, self.Width * 0.03f);
            info.setTextColor(self.getTextColor());
            info.setText(data.info);
        }
        // A picker a subclass made stays and moves to the new window; one made here is rebuilt.
        if (picker != null && ownPicker) picker = null;
        ownPicker = false;
        if (picker != null) {
            if (picker.getParent() != null) ((ViewGroup) picker.getParent()).removeView(picker);
            window.addView(picker);
        } else if (item.getNumber() > 1 && (!isOwn || shangci || (role == null && fumoItem == null))) {
            picker = new ItemSeekBarView(self, item.getNumber());
            ownPicker = true;
            window.addView(picker);
            self.setLwithWidth(picker, 0.61, 0.06, 0.02, 0.01);
        }
        LinearLayout row = new LinearLayout(self.getBaseContext());
        row.setBaselineAligned(false);
        window.addView(row);
        self.setLwithWidth(row, 0.61, 0.06, 0.02, 0.02);
        bt1 = button(row, Gravity.START);
        bt2 = button(row, Gravity.CENTER);
        bt3 = button(row, Gravity.END);
        menu.getTextViewDemo(0, 0.02);
        bt3.setText("关闭");
        bt3.setOnClickListener(x -> dialog.dismiss());
        if (isOwn) setActions();
        if (fumoItem == null) self.itemUI = this;
        Dialog d = dialog;
        dialog.setOnDismissListener(x -> {
            if (dialog != d) return;
            isShow = false;
            if (self.itemUI == this) self.itemUI = null;
        });
    }

    private void line(String html) {
        TextView t = self.getAutoTextView();
        window.addView(t);
        self.setLwithWidth(t, 0.61, 0.05, 0.02, 0.005);
        t.setTextColor(self.getTextColor());
        t.setText(Html.fromHtml(html, 0));
    }

    private TextView button(LinearLayout row, int gravity) {
        TextView t = self.getAutoTextView();
        row.addView(t);
        self.setLwithWidth(t, 0.19, 0.06, 0.01, 0);
        t.setGravity(gravity | Gravity.CENTER_VERTICAL);
        t.setTextColor(self.getTextColor());
        t.setOnTouchListener(new ButtonOnTouch(self));
        return t;
    }

    private void setActions() {
        if (isEquip) {
            bt1.setText("卸下");
            bt1.setOnClickListener(x -> {
                dialog.dismiss();
                role.removeEquip(item, self);
                done("卸下成功");
            });
        } else if (fumoItem != null) {
            if (item.getType() != 3) return;
            bt1.setText("附魔");
            bt1.setOnClickListener(x -> putFumo());
        } else if (shangci && role != null) {
            bt1.setText("赏赐");
            bt1.setOnClickListener(x -> {
                int n = picker == null ? 1 : picker.getNum();
                if (n <= 0) return;
                dialog.dismiss();
                // The whole stack moves as it is (keeping its enchants); a part is split off.
                if (n >= item.getNumber()) {
                    if (!Resources.playerSave.costItem(item, self, true, item.getNumber(), 1)) return;
                    role.addItem(item, self);
                } else {
                    if (!Resources.playerSave.costItem(item, self, true, n, 1)) return;
                    role.addItem(item.getId(), item.getStrength(), n, self);
                }
                done("赏赐成功");
            });
        } else if (role != null) {
            switch (item.getType()) {
                case 0:
                    bt1.setText("装备");
                    bt1.setOnClickListener(x -> {
                        dialog.dismiss();
                        if (Resources.playerSave.equipMentWithRole(role, item, self, fromRole, true, 1))
                            close();
                    });
                    break;
                case 1:
                    bt1.setText("学习");
                    bt1.setOnClickListener(x -> {
                        dialog.dismiss();
                        int before = count();
                        Resources.playerSave.learnRoutine(role, item, self, true);
                        // A learnt routine uses up one copy of the book.
                        if (count() > before) {
                            takeOne();
                            close();
                        }
                    });
                    break;
                case 2:
                    bt1.setText("使用");
                    bt1.setOnClickListener(x -> {
                        dialog.dismiss();
                        if (role.useItem(item, self)) {
                            takeOne();
                            done("使用成功");
                        }
                    });
                    break;
            }
        } else {
            bt1.setText("出售");
            bt1.setOnClickListener(x -> {
                int n = picker == null ? 1 : picker.getNum();
                if (n <= 0) return;
                // The whole stack is listed as it is (keeping its enchants); a part is split off.
                boolean part = n < item.getNumber();
                if (!Resources.playerSave.costItem(item, self, true, part ? n : item.getNumber(), 1)) return;
                dialog.dismiss();
                saveItem s = part ? new saveItem(item.getId(), item.getStrength(), n) : item;
                // The player's own listing, as FastSaleDialog makes them.
                PlayerSave.City city = Resources.playerSave.getCity();
                synchronized (city.saleItems) {
                    city.saleItems.add(new saleItem(s.getPrice() * 2, 999999999, -1, s, null));
                }
                Toast.makeText(self, "上架成功", Toast.LENGTH_SHORT).show();
            });
        }
    }

    private void putFumo() {
        int[][] f = fumoItem.getfumo();
        int slot = -1;
        for (int i = 0; f != null && i < f.length; i++)
            if (f[i] == null) {
                slot = i;
                break;
            }
        if (slot < 0) {
            Toast.makeText(self, "没有空余的附魔位", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean ok = fromRole ? role.costItem(item.getId(), item.getStrength(), self, true, 1)
                : Resources.playerSave.costItem(item.getId(), item.getStrength(), self, true, 1, 1);
        if (!ok) return;
        dialog.dismiss();
        f[slot] = new int[]{item.getId(), item.getStrength()};
        if (role != null) role.getAttribute(self);
        if (self.itemUI != null && self.itemUI.item == fumoItem) self.itemUI.updatefumo();
        close();
        Toast.makeText(self, "附魔成功", Toast.LENGTH_SHORT).show();
    }

    private int count() {
        int n = 0;
        for (RoleRoutine r : role.getRoutine())
            if (r != null) n++;
        return n;
    }

    private void takeOne() {
        if (fromRole) role.costItem(item, self, false, 1);
        else Resources.playerSave.costItem(item, self, false, 1, 1);
    }

    // After an action from itemDialog's slot modes the list has served its purpose.
    private void close() {
        if (inDialog && self.itemDialog != null) self.itemDialog.dialog.dismiss();
        done(null);
    }

    private void done(String toast) {
        if (self.roleUI != null && self.roleUI.role == role) self.roleUI.update();
        if (self.itemDialog != null && self.itemDialog.itemList != null && self.itemDialog.isShow)
            self.itemDialog.itemList.update(self.itemDialog.itemList.updataType);
        if (toast != null) Toast.makeText(self, toast, Toast.LENGTH_SHORT).show();
    }

    /** Rebuilds the enchant slot tiles of this window. */
    public void updatefumo() {
        if (fumoView == null) return;
        fumoView.removeAllViews();
        int[][] f = item.getfumo();
        double w = Math.min(0.14, 0.6 / f.length - 0.01);
        for (int i = 0; i < f.length; i++) {
            int[] slot = f[i];
            TextView t = self.getAutoTextView(8, 14);
            fumoView.addView(t);
            self.setLwithWidth(t, w, 0.09, 0.01, 0);
            t.setGravity(Gravity.CENTER);
            t.setBackground(Resources.getItemDrawable(self, 0.003));
            t.setOnTouchListener(new OnItemTouch());
            if (slot != null) {
                Item d = Resources.getItemData(slot[0]);
                t.setTextColor(Resources.getItemTextColor(d.quality));
                t.setText(d.name + "\nlv" + (slot[1] + 1));
                if (isOwn)
                    t.setOnClickListener(x -> {
                        fumoItemUI ui = new fumoItemUI(self, role, new saveItem(slot[0], slot[1], 1));
                        ui.fumoItem = item;
                        ui.onClick(x);
                    });
            } else {
                t.setTextColor(0xff616161);
                t.setText("空");
                if (isOwn)
                    t.setOnClickListener(new itemDialog(self, role, 3, item, false));
            }
        }
    }
}
