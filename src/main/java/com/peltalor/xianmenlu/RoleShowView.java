/*
 * Builds a member row that inserts itself into the given list while it is constructed. The row
 * holds three equal-weight text cells for name, level and state. update() refills them from the
 * Role and colours the name by its ability level; it must be called again when the role changes. A
 * tap goes to the caller's listener when one is given, otherwise to a RoleDialog for the role.
 */
package com.peltalor.xianmenlu;

import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One member row (name, level, state) that adds itself to `list`. A tap opens the member (RoleDialog),
 * or runs the 4th argument instead when that is a View.OnClickListener.
 */
public class RoleShowView extends LinearLayout {
    /**
     * Shared background for every row once it is set; while it is null, each row builds its own
     * from Resources.getItemDrawable.
     */
    public static LayerDrawable layerDrawable;
    final MainActivity self;
    final Role role;
    final TextView name, level, state;

    public RoleShowView(MainActivity self, Role role, LinearLayout list, Object click) {
        super(self.getBaseContext());
        this.self = self;
        this.role = role;
        setBaselineAligned(false);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(layerDrawable != null ? layerDrawable : Resources.getItemDrawable(self, 0.004));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, self.getWidth(0.09));
        int m = self.getWidth(0.01);
        // Each row has a gap of 1% of the screen width at the sides and top and none below, so
        // stacked rows are one gap apart.
        lp.setMargins(m, m, m, 0);
        list.addView(this, lp);
        name = cell(3);
        level = cell(3);
        state = cell(3);
        // update() needs the three cells, so it can only run after cell() has created them.
        update();
        setOnTouchListener(new OnItemTouch());
        setOnClickListener(click instanceof View.OnClickListener ? (View.OnClickListener) click : new RoleDialog(self, role));
    }

    /**
     * Adds one cell of width 0 plus a weight, so the cells share the row evenly; each is 6% of the
     * screen width tall, centred, and in the default text colour.
     */
    TextView cell(float weight) {
        TextView tv = self.getAutoTextView();
        LayoutParams lp = new LayoutParams(0, self.getWidth(0.06), weight);
        int m = self.getWidth(0.01);
        lp.setMargins(m, 0, m, 0);
        addView(tv, lp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(self.getTextColor());
        return tv;
    }

    public void update() {
        name.setTextColor(Resources.AbilityTextColor[role.getabilitylevel()]);
        name.setText(role.name);
        level.setText(role.getLevelText());
        state.setText(role.getStateText());
    }
}
