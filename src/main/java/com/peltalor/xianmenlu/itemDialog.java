/*
 * Builds and shows an item list dialog when its view is clicked, in one of three modes. With a
 * role and no shangci flag, it lists the role's items, and tabs switch the same ItemList between
 * those items and the list in companies index 1. Without a role, that shared list is shown alone.
 * With shangci, the shared list gets category filter tabs. Each mode then sets the same fields on
 * the ItemList, calls OnCreate(type) and wraps the list in a ScrollView.
 */
package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.ScrollView;

public class itemDialog extends ShowMenu implements View.OnClickListener
{
    final Role role;
	final int type;
	final saveItem item;
	ItemList itemList;
	boolean shangci;
	boolean isBuy;
	public itemDialog(MainActivity self, Role role, int type, saveItem item, boolean shangci) {
		super(self);
		this.role = role;
		this.type = type;
		this.item = item;
		this.shangci = shangci;
	}
    /**
     * Role and item stay null and type is -1, so onClick never takes the role-storage branch.
     */
    public itemDialog(MainActivity self,boolean shangci,boolean isBuy) {
        super(self);
		this.shangci = shangci;
        this.role = null;
        this.type = -1;
        this.item = null;
		this.isBuy = isBuy;
    }
	@Override
	public void onClick(View v) {
		try {
			// If the base dialog could not be shown, the method returns before anything is built.
			if (super.show() == null) return;
			// Publishes the open dialog on the activity; the dismiss listener clears it again.
			self.itemDialog = this;
			title.setText("物品列表");
			super.setDialogSizewithWidth(0.65);
			if (!shangci) {
				if (role != null) {
					itemList = new ItemList(self, role.getItemList(), role, 5);
					// switch between the role's own storage and the shared warehouse
					myRadioGroup tabs = new myRadioGroup(self, new String[]{"储物", "仓库"}, (s) -> {
						if (s.equals("储物")) {
							itemList.items = role.getItemList();
							itemList.isRoleUse = true;
							itemList.update(type);
						} else {
							itemList.items = Resources.playerSave.companies.get(1).items;
							itemList.isRoleUse = false;
							itemList.update(type);
						}
					});
					window.addView(tabs);
					self.setLwithWidth(tabs, 0.61, 0.065, 0.02, 0.01);
				} else itemList = new ItemList(self, Resources.playerSave.companies.get(1).items, null, 5, isBuy);
			} else {
				itemList = new ItemList(self, Resources.playerSave.companies.get(1).items, role, 5, isBuy);
				// filter the warehouse by item category
				myRadioGroup tabs = new myRadioGroup(self, new String[]{"全部", "装备", "功法", "丹药", "附魔", "材料", "其他"}, new myRadioGroup.CallBack() {
					@Override
					public void onChecked(String s) {
						// Maps each label to a category index from 0 to 5; "全部" calls update()
						// with no index.
						switch (s) {
							case "全部":
								itemList.update();
								break;
							case "装备":
								itemList.update(0);
								break;
							case "功法":
								itemList.update(1);
								break;
							case "丹药":
								itemList.update(2);
								break;
							case "附魔":
								itemList.update(3);
								break;
							case "材料":
								itemList.update(4);
								break;
							case "其他":
								itemList.update(5);
								break;
						}
					}
				});
				window.addView(tabs);
				self.setLwithWidth(tabs, 0.61, 0.065, 0.02, 0.01);
			}
			itemList.fumoItem = item;
			// Applied after the tab setup, so any non-null role starts in role-use mode whatever
			// branch ran.
			if (role != null) itemList.isRoleUse = true;
			itemList.shangci = shangci;
			itemList.OnCreate(type);
			ScrollView itemScroll = new ScrollView(self.getBaseContext());
			window.addView(itemScroll);
			self.setLwithWidth(itemScroll, 0.61, 0.61, 0.02, 0.01);
			itemScroll.addView(itemList);
			itemList.Width = self.getWidth(0.61);
			itemList.onChildSizeChanged();
			getTextViewDemo(0, 0.02);
			// On dismiss, resets the activity reference and isShow so the next click can open a
			// new dialog.
			this.dialog.setOnDismissListener(di -> {
				self.itemDialog = null;
				isShow = false;
			});
		} catch (Exception e) {
			Resources.makeDebugDialog(e);
		}
	}
}
