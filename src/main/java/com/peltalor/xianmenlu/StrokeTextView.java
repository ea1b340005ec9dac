/*
 * Draws outlined text by painting the same layout twice with the view's own paint: first as a
 * stroke with round joins in outColor, then filled in the current text colour. onDraw repeats
 * TextView's vertical placement and padding offsets itself instead of calling super, so gravity
 * and padding still apply.
 */
package com.peltalor.xianmenlu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose text is drawn first as an outline (setoutTextColor) and then filled in the text colour.
 */
public class StrokeTextView extends TextView {
    int strokeWidth;
    int outColor = Color.BLACK;

    public StrokeTextView(Context context, int strokeWidth) {
        super(context);
        this.strokeWidth = strokeWidth;
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
        if (context instanceof MainActivity && ((MainActivity) context).font != null)
            setTypeface(((MainActivity) context).font);
    }

    public void setoutTextColor(int color) {
        outColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before layout there is nothing to outline, so the normal drawing runs.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        int top = getExtendedPaddingTop();
        int box = getHeight() - top - getExtendedPaddingBottom();
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        // Text shorter than its box is moved by gravity. With a box of 100 and a layout of 60, it
        // moves down 40 for bottom gravity, 20 when centred, and 0 at the top.
        if (layout.getHeight() < box) {
            if (gravity == Gravity.BOTTOM)
                top += box - layout.getHeight();
            else if (gravity == Gravity.CENTER_VERTICAL)
                top += (box - layout.getHeight()) / 2;
        }
        TextPaint paint = getPaint();
        int fill = getCurrentTextColor();
        canvas.save();
        // Moves the origin to the start of the content, minus any scroll.
        canvas.translate(getCompoundPaddingLeft() - getScrollX(), top - getScrollY());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(outColor);
        layout.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // The paint ends in fill mode with the text colour, so drawing the text again afterwards
        // shows the fill and not the outline.
        paint.setColor(fill);
        layout.draw(canvas);
        canvas.restore();
    }
}
