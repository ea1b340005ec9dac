/*
 * Opens a large dialog that lists every item definition by name in its quality colour. Tapping one
 * runs AddItemUI for a fresh saveItem of that id, with the list passed as the clicked view.
 */
package com.peltalor.xianmenlu;

import android.view.View;

/**
 * Editor entry 物品添加: every item of the data; an entry opens AddItemUI.
 */
public class AddItemDialog implements View.OnClickListener {
    final MainActivity self;

    public AddItemDialog(MainActivity self) {
        this.self = self;
    }

    @Override
    public void onClick(View v) {
        ShowMenu menu = new ShowMenu(self);
        if (menu.show() == null) return;
        menu.setDialogSizewithWidth(0.8, 1.2);
        menu.title.setText("物品添加");
        PurItemList list = new PurItemList(self.getBaseContext(), self.Width * 0.15f, self.Width * 0.05f / 6f, 5, menu.window);
        for (Item data : Resources.getItemJson()) {
            // Null slots in the item data are skipped.
            if (data == null) continue;
            list.addChild(data.name, Resources.getItemTextColor(data.quality), () -> new AddItemUI(self, null, new saveItem(data.id)).onClick(list));
        }
    }
}
