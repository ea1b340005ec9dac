/*
 * Draws a market tile as three centred lines, built from the saleItem at draw time: the item name
 * in its quality colour, a count line and the unit price. HomePage sets sale for sale and recycle
 * listings; otherwise the count line shows the count still wanted.
 */
package com.peltalor.xianmenlu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Market tile: the item, then for a buy request the count still wanted (item.t), for a sale or
 * recycle listing the count on sale, and the unit price. Drawn from the saleItem each time, so
 * invalidate() shows changes.
 */
public class BuyItemView extends View {
    public saleItem item;
    boolean sale;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BuyItemView(Context context, saleItem item, LayerDrawable drawable) {
        super(context);
        this.item = item;
        setBackground(drawable);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        String name = String.valueOf(item.item.getName());
        paint.setColor(item.item.getTextColor());
        // The text size fits both height and width. A 200 px wide tile with a 5-character name
        // gets at most 34 px (200 × 0.85 / 5).
        paint.setTextSize(Math.min(h * 0.16f, w * 0.85f / Math.max(1, name.length())));
        canvas.drawText(name, w / 2, h * 0.32f, paint);
        // Uses the shared activity's text colour when there is one, white otherwise.
        paint.setColor(Resources.self != null ? Resources.self.getTextColor() : Color.WHITE);
        String count = sale ? "数量：" + item.item.getNumber() : "求购：" + item.t, price = "单价：" + item.p;
        // Both lines share one size, fitted to the longer of them.
        paint.setTextSize(Math.min(h * 0.12f, w * 0.85f / Math.max(count.length(), price.length())));
        canvas.drawText(count, w / 2, h * 0.58f, paint);
        canvas.drawText(price, w / 2, h * 0.8f, paint);
    }
}
