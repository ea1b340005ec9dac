package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;

/** The shop, the turntable and the coin offers. */
public class ShopTest extends T5Base {
    /** Taps entry i of a drawn list. */
    void touch(PurItemList l, int i) {
        l.setRect(i);
        long t = SystemClock.uptimeMillis();
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            l.dispatchTouchEvent(MotionEvent.obtain(t, t, act, l.rect.centerX(), l.rect.centerY(), 0));
        waitFor("item window", () -> find("购买") != null);
    }

    @Test
    public void shopSellsAtTwiceThePriceWhileMoneyAndStockLast() {
        home();
        waitFor("first restock", () -> !ps.shopItem.isEmpty());
        tap("商店");
        PurItemList l = top(PurItemList.class).get(0);
        saveItem s = l.drawViews.get(0).item;
        int n = s.getNumber();
        long m = money();
        touch(l, 0);
        tap("购买");
        assertEquals(m - 2 * s.getPrice(), money());
        assertEquals(n - 1, s.getNumber());
        assertEquals(1, ps.getItemNum(s.getId(), 1));
        ps.companies.get(1).money = 1;
        touch(l, 0);
        tap("购买");
        assertEquals("金钱不足", toast());
        assertEquals(n - 1, s.getNumber());
        ps.companies.get(1).money = 100000;
        top(ItemSeekBarView.class).get(0).setNum(n - 1);
        tap("购买");
        assertFalse("a sold-out entry leaves the shop", ps.shopItem.contains(s));
        assertTrue(l.drawViews.stream().noneMatch(d -> d.item == s));
        assertEquals(n, ps.getItemNum(s.getId(), 1));
    }

    @Test
    public void turntableExchangesForItsTokenAndShowsCoinOffers() {
        home();
        waitFor("first reroll", () -> ps.coinItems != null);
        tap("转盘");
        saveItem it = ps.TurnDataList[0][0];
        for (saveItem c : ps.coinItems)
            if (c != null) assertNotNull(find(c.getName() + "*" + c.getNumber()));
        tap(it.getName() + "*" + it.getNumber());
        tap("兑换");
        assertEquals("兑换所需物品不足", toast());
        assertEquals(0, ps.getItemNum(it.getId(), 1));
        ps.addItem(50, 0, 1, a, 1);
        tap(it.getName() + "*" + it.getNumber());
        tap("兑换");
        assertEquals("兑换成功", toast());
        assertEquals(0, ps.getItemNum(50, 1));
        assertEquals(1, ps.getItemNum(it.getId(), 1));
    }
}
