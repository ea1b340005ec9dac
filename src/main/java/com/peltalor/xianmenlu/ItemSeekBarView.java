package com.peltalor.xianmenlu;

import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Quantity picker: [-] seek bar [+] amount. Child 1 is the mySeekBar. setText binds a price label
 * that shows amount × unit price.
 */
public class ItemSeekBarView extends LinearLayout {
    final MainActivity self;
    final mySeekBar seekBar;
    final TextView numView;
    TextView priceView;
    int price;

    public ItemSeekBarView(MainActivity self, int max) {
        super(self.getBaseContext());
        this.self = self;
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        setGravity(Gravity.CENTER_VERTICAL);
        step("-", -1);
        seekBar = new mySeekBar(self.getBaseContext());
        addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 6f));
        step("+", 1);
        numView = self.getAutoTextView();
        addView(numView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
        numView.setGravity(Gravity.CENTER);
        numView.setTextColor(self.getTextColor());
        seekBar.setMax(Math.max(0, max));
        seekBar.setMin(max > 0 ? 1 : 0);
        seekBar.setProgress(seekBar.getMin());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                refresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        refresh();
    }

    TextView step(String text, int delta) {
        TextView tv = self.getAutoTextView();
        addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(self.getTextColor());
        tv.setText(text);
        tv.setOnTouchListener(new OnItemTouch());
        tv.setOnClickListener(v -> setNum(getNum() + delta));
        return tv;
    }

    void refresh() {
        numView.setText(seekBar.getValueText());
        if (priceView != null)
            priceView.setText(Html.fromHtml("价格：" + Resources.getMoneyText((long) getNum() * price), 0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    public int getNum() {
        return seekBar.getProgress();
    }

    public void setNum(int num) {
        seekBar.setProgress(num);
        refresh();
    }

    public void setMax(int max) {
        seekBar.setMax(max);
        refresh();
    }

    /** Keeps `label` at amount × unitPrice. */
    public void setText(TextView label, int unitPrice) {
        priceView = label;
        price = unitPrice;
        refresh();
    }
}
