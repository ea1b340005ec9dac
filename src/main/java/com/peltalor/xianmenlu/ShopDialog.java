/*
 * Shows the shop as a single open ShowMenu, tracked in the static shopDialog. show() builds the
 * header and an empty box, registers itself, and then fills the box through update(). update() can
 * be called again later to rebuild every entry from a copy of PlayerSave.shopItem and to refresh
 * the restock time.
 */
package com.peltalor.xianmenlu;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The shop: PlayerSave.shopItem in a PurItemList; an entry opens shopItemUI. AIRunnable keeps
 * textView's countdown current and calls update() after a restock.
 */
public class ShopDialog {
    // The open shop, null when closed.
    static ShopDialog shopDialog;
    final MainActivity self;
    TextView textView;
    private ShowMenu menu;
    private LinearLayout box;

    public ShopDialog(MainActivity self) {
        this.self = self;
    }

    public void show() {
        // No second shop opens while the registered one is still on screen.
        if (shopDialog != null && shopDialog.menu.dialog.isShowing()) return;
        menu = new ShowMenu(self);
        if (menu.show() == null) return;
        menu.setDialogSizewithWidth(0.8, 1.2);
        menu.title.setText("商店");
        textView = menu.getTextViewDemo(0.76, 0.05, 0.02, 0.01);
        textView.setText("刷新时间：" + Resources.getTimeText(Resources.playerSave.shopTime));
        box = new LinearLayout(self.getBaseContext());
        box.setOrientation(LinearLayout.VERTICAL);
        menu.window.addView(box);
        menu.getTextViewDemo(0, 0.02);
        // Registered before the first update() so that later restocks reach this instance.
        shopDialog = this;
        menu.dialog.setOnDismissListener(d -> {
            menu.isShow = false;
            // Clears the static only if no newer shop has replaced this one.
            if (shopDialog == this) shopDialog = null;
        });
        update();
    }

    /** Redraws the entries from PlayerSave.shopItem. */
    public void update() {
        // Before show() has built the box there is nothing to redraw.
        if (box == null) return;
        box.removeAllViews();
        // Five entries per row; cell size and gap are fractions of the screen width.
        PurItemList list = new PurItemList(self.getBaseContext(), self.Width * 0.15f, self.Width * 0.05f / 6f, 5, box);
        ArrayList<saveItem> items;
        // The list is copied under its own lock, so the entries can be built without holding it.
        synchronized (Resources.playerSave.shopItem) {
            items = new ArrayList<>(Resources.playerSave.shopItem);
        }
        // An entry shows name × stock; shopItemUI gets the list and drops a sold-out entry.
        for (saveItem s : items)
            list.addChild(s, new shopItemUI(self, null, s));
        textView.setText("刷新时间：" + Resources.getTimeText(Resources.playerSave.shopTime));
    }
}
