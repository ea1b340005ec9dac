/*
 * Custom view that paints a BattleFile on every draw, reading its roles, hp, mp, result and log
 * directly. While isRun stays true it re-posts itself every 200 ms, so it follows a fight run on
 * another thread without any listener. Team entries (index below n) fill the left column and
 * enemies the right, each column keeping its own row offset. The log follows below the taller
 * column.
 */
package com.peltalor.xianmenlu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;

/**
 * Follows a battle live: the team on the left, the enemies on the right (name, HP and MP bars),
 * the latest log lines below. Redraws while isRun; a tap dismisses the host dialog.
 */
public class BattleView extends View {
    public boolean isRun = true;
    MainActivity self;
    BattleFile battleFile;
    JavaDialog host;
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    Paint paint = new Paint();
    float size;

    public BattleView(MainActivity self, BattleFile battleFile, JavaDialog host) {
        super(self);
        this.self = self;
        this.battleFile = battleFile;
        this.host = host;
        size = self.Width * 0.035f;
        textPaint.setTextSize(size);
        if (self.font != null) {
            textPaint.setTypeface(self.font);
        }
        setOnClickListener(v -> {
            if (host != null && host.dialog != null) {
                host.dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = self.getTextColor();
        // Falls back to the screen width before layout gives the view a size.
        float w = getWidth() > 0 ? getWidth() : self.Width, x = w * 0.02f, y = size * 1.5f;
        BattleFile bf = battleFile;
        textPaint.setColor(color);
        // A null battle shows only the ended message, and the redraw loop stops because nothing is
        // re-posted.
        if (bf == null) {
            canvas.drawText("本场战斗已结束！", x, y, textPaint);
            return;
        }
        String title = bf.getName() + "  " + (bf.result == 1 ? "战斗胜利" : bf.result == 2 ? "战斗失败" : bf.isRun ? "战斗中" : "探索中...");
        canvas.drawText(title, x, y, textPaint);
        // The lists and arrays are read into locals once, as Init and addLog replace them rather
        // than change them in place.
        ArrayList<Role> roles = bf.roles;
        int[] hp = bf.hp, mp = bf.mp;
        // Before Init the arrays are empty while roles already holds the team, so those entries
        // show only a name.
        int statCount = Math.min(roles.size(), Math.min(hp.length, mp.length));
        float colW = w * 0.46f, top = y + size;
        float rowH = size * 2.6f, leftY = top, rightY = top;
        for (int i = 0; i < roles.size(); i++) {
            Role r = roles.get(i);
            boolean left = i < bf.n;
            float cx = left ? x : w * 0.52f;
            float cy = left ? leftY : rightY;
            if (i < statCount) {
                drawFighter(canvas, r, hp[i], mp[i], cx, cy, colW, color);
            } else {
                textPaint.setColor(color);
                canvas.drawText(String.valueOf(r.name), cx, cy + size, textPaint);
            }
            if (left) {
                leftY += rowH;
            } else {
                rightY += rowH;
            }
        }
        float ly = Math.max(leftY, rightY) + size;
        textPaint.setColor(color);
        canvas.drawText("战斗记录：", x, ly, textPaint);
        for (String s : bf.getLog()) {
            ly += size * 1.3f;
            canvas.drawText(s, x, ly, textPaint);
        }
        canvas.drawText("点击屏幕关闭", x, ly + size * 2f, textPaint);
        if (isRun) {
            postInvalidateDelayed(200);
        }
    }

    void drawFighter(Canvas canvas, Role r, int hp, int mp, float x, float y, float w, int color) {
        // Defeated fighters are drawn in grey.
        textPaint.setColor(hp > 0 ? color : 0xFF888888);
        canvas.drawText(String.valueOf(r.name), x, y + size, textPaint);
        // A max MP of at least 1 keeps the bar division defined for roles without MP.
        int maxHp = Math.max(1, r.getMaxHp()), maxMp = Math.max(1, r.getMaxMp());
        float by = y + size * 1.3f, bh = size * 0.5f;
        bar(canvas, x, by, w, bh, hp / (float) maxHp, 0xFFDD3333);
        bar(canvas, x, by + bh * 1.2f, w, bh * 0.6f, mp / (float) maxMp, 0xFF3366DD);
        // The HP text is right-aligned in a smaller size, and the size is restored for the next
        // draw.
        textPaint.setTextSize(size * 0.7f);
        String t = hp + "/" + maxHp;
        canvas.drawText(t, x + w - textPaint.measureText(t), y + size, textPaint);
        textPaint.setTextSize(size);
    }

    void bar(Canvas canvas, float x, float y, float w, float h, float fraction, int color) {
        paint.setColor(0xFF444444);
        canvas.drawRect(x, y, x + w, y + h, paint);
        paint.setColor(color);
        // The fill is clamped to 0..1, so 30 of 120 HP fills a quarter and values past the maximum
        // stay within the track.
        canvas.drawRect(x, y, x + w * Math.max(0, Math.min(1, fraction)), y + h, paint);
    }
}
