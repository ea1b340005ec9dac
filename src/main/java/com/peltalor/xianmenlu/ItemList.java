/*
 * Builds a grid of tappable item tiles from a saved-item list, optionally filtered by type. It
 * also tracks which list the activity treats as maxItemList. update copies the list under its
 * lock, rebuilds every tile, and passes the list's mode flags to a new ItemUI for each tap. Tiles
 * are sized only after Width is set, via onChildSizeChanged. On leaving the window, the list hands
 * maxItemList back to the one it displaced and rebuilds that one.
 */
package com.peltalor.xianmenlu;

import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid of item tiles (name in its quality colour, count). A tile opens the item's ItemUI, whose
 * action follows the list's mode (set by itemDialog before OnCreate(int)).
 */
public class ItemList extends GridLayout {
    final MainActivity self;
    final Role role;
    final int columns;
    ArrayList<saveItem> items;
    // -1 = all, else the category 0..5 last shown
    int updataType = -1;
    boolean isRoleUse, shangci;
    saveItem fumoItem;
    int Width;
    // false: a plain bag/warehouse; true: built by itemDialog.OnCreate(int) for one of its modes
    private boolean inDialog;
    private final LayerDrawable drawable;
    // the list PlayerSave refreshed before this one took over; it is shown anew and refreshed again when this one closes
    private ItemList previous;
    private boolean closed;

    public ItemList(MainActivity self, ArrayList<saveItem> items, Role role, int columns) {
        super(self.getBaseContext());
        this.self = self;
        this.items = items;
        this.role = role;
        this.columns = columns;
        setColumnCount(columns);
        drawable = Resources.getItemDrawable(self, 0.003);
    }

    public ItemList(MainActivity self, ArrayList<saveItem> items, Role role, int columns, boolean isBuy) {
        this(self, items, role, columns);
    }

    public void OnCreate() {
        update();
    }

    /** type: itemDialog's mode (-1, 0 equipment slot, 1 routine slot, 3 enchant slot). */
    public void OnCreate(int type) {
        // inDialog is set before the tiles are built so each tile's ItemUI receives it.
        inDialog = true;
        update(type);
    }

    public void update() {
        update(-1);
    }

    public void update(int type) {
        updataType = type;
        removeAllViews();
        // While it shows the gang's warehouse, and its window is open, this is the list PlayerSave refreshes.
        if (!closed && Resources.playerSave != null && Resources.playerSave.companies.size() > 1 && items == Resources.playerSave.companies.get(1).items) {
            // Only a different list is remembered as previous, so repeated updates of this list
            // never make it its own predecessor.
            if (self.maxItemList != this) previous = self.maxItemList;
            self.maxItemList = this;
        } else if (self.maxItemList == this)
            self.maxItemList = previous;
        if (items == null) return;
        ArrayList<saveItem> list;
        // The copy taken under the lock lets the tiles be built from a fixed snapshot without
        // holding the lock.
        synchronized (items) {
            list = new ArrayList<>(items);
        }
        // Type -1 keeps every item; type 3 keeps only items whose getType is 3.
        for (saveItem s : list)
            if (type < 0 || s.getType() == type) addTile(s);
    }

    private void addTile(saveItem s) {
        TextView t = self.getAutoTextView(8, 14);
        addView(t);
        size(t);
        t.setGravity(Gravity.CENTER);
        t.setBackground(drawable);
        t.setTextColor(s.getTextColor());
        t.setText(s.getNumber() > 1 ? s.getName() + "\n" + s.getNumber() : s.getName());
        t.setOnTouchListener(new OnItemTouch());
        t.setOnClickListener(v -> {
            ItemUI ui = new ItemUI(self, role, s, false, true);
            // fromRole needs a role, isRoleUse set and shangci off; ui.shangci in turn needs a
            // role.
            ui.fromRole = role != null && isRoleUse && !shangci;
            ui.shangci = shangci && role != null;
            ui.fumoItem = fumoItem;
            ui.inDialog = inDialog;
            ui.onClick(v);
        });
    }

    private void size(View v) {
        if (Width <= 0) return;
        // Width 720 with 4 columns gives cell 180 and margin 9, so each tile is 162 square and
        // tiles plus margins fill the width exactly.
        int cell = Width / columns, m = cell / 20;
        GridLayout.LayoutParams p = (GridLayout.LayoutParams) v.getLayoutParams();
        p.width = cell - 2 * m;
        p.height = cell - 2 * m;
        p.setMargins(m, m, m, m);
        v.setLayoutParams(p);
    }

    /** Sizes the tiles from Width; called once the list sits in its scroll view. */
    public void onChildSizeChanged() {
        for (int i = 0; i < getChildCount(); i++)
            size(getChildAt(i));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // closed stops a later update from making this list maxItemList again.
        closed = true;
        if (self.maxItemList == this) {
            self.maxItemList = previous;
            // The restored list is rebuilt with its own last filter type.
            if (previous != null) previous.update(previous.updataType);
        }
    }
}
