/*
 * Menu that shows one Story. onCreate opens the dialog, titles it and fills one large text view
 * with the paragraphs, then adds a close button and a bottom gap.
 */
package com.peltalor.xianmenlu;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows one story entry: its title and paragraphs, with 关闭.
 */
public class StoryDialog extends ShowMenu {
    public StoryDialog(MainActivity self) {
        super(self);
    }

    public void onCreate(Story story) {
        // Nothing opens for a null story, or when a menu is already on screen.
        if (story == null || show() == null)
            return;
        setDialogSizewithWidth(0.8, 1.0);
        title.setText(story.title);
        TextView text = new TextView(self.getBaseContext());
        window.addView(text);
        self.setLwithWidth(text, 0.74, 0.03, 0.02);
        text.setTextColor(self.getTextColor());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.Width * 0.036f);
        text.setLineSpacing(0, 1.3f);
        // Each paragraph starts with two full-width spaces as an indent and ends at a newline; a
        // null array gives empty text.
        text.setText(story.text == null ? "" : "\u3000\u3000" + String.join("\n\u3000\u3000", story.text));
        TextView close = getBarTextView("关闭", 0.2, 0.06, 0.3, 0.03);
        close.setOnTouchListener(new ButtonOnTouch(self));
        close.setOnClickListener(v -> dialog.dismiss());
        getTextViewDemo(0, 0.02);
        text.setGravity(Gravity.START);
    }
}
