/*
 * Exercises the market on a fresh save: selling from the warehouse, buying from a listing,
 * reclaiming the player's own listing, posting, updating and deleting buy requests, fast sale and
 * the recycling switches. A listing is a saleItem in the current city's saleItems, buyItems or
 * gcItems list, and each one shows as a BuyItemView tile in a.gridLayout. Money moves between
 * company 1 and the seller, and the tests check both balances together with item counts.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The market's listings, buy requests, fast sale and recycling. */
public class MarketTest extends T5Base {
    /**
     * Set by listing() to the last role found in the current city with company 0.
     */
    Role seller;

    /** A listing of a 散修 of the current city, added to the city's sale list. */
    saleItem listing(int price, int count) {
        // The loop keeps the last match; with no match, seller keeps its previous value, which is
        // null on first use.
        for (Role r : ps.roles) if (r.city == ps.cd && r.company == 0) seller = r;
        // A stack of count herbs (item 40) at the given price with id -1, the same id the player's
        // own listing gets below.
        saleItem s = new saleItem(price, 7200, -1, new saveItem(40, 0, count), seller);
        ps.getCity().saleItems.add(s);
        return s;
    }

    /**
     * Matches the listing by identity; null once the grid no longer shows it.
     */
    BuyItemView tile(saleItem s) {
        for (int i = 0; i < a.gridLayout.getChildCount(); i++)
            if (((BuyItemView) a.gridLayout.getChildAt(i)).item == s) return (BuyItemView) a.gridLayout.getChildAt(i);
        return null;
    }

    /** The lines a tile draws. */
    List<String> drawn(BuyItemView v) {
        List<String> l = new ArrayList<>();
        // A Canvas that only records drawText calls, so a tile's text lines can be compared
        // without rendering.
        v.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                l.add(text);
            }
        });
        return l;
    }

    @Test
    public void sellBuyAndReclaimListings() {
        home();
        ps.addItem(40, 0, 5, a, 1);
        tap("仓库");
        tap("灵草\n5");
        // One + makes the listed count 2 of the 5 herbs, leaving 3.
        tap("+");
        tap("出售");
        assertEquals(3, ps.getItemNum(40, 1));
        saleItem own = ps.getCity().saleItems.get(ps.getCity().saleItems.size() - 1);
        assertEquals(-1, own.id);
        assertEquals(2, own.item.getNumber());
        saleItem s = listing(30, 4);
        long m = money(), sm = seller.money;
        tap("集市");
        assertEquals(List.of("灵草", "数量：4", "单价：30"), drawn(tile(s)));
        assertEquals(List.of("灵草", "数量：2", "单价：20"), drawn(tile(own)));
        click(tile(s));
        // Two + taps raise the count from 1 to 3, so 3 at 30 costs 90, moved from the gang to the
        // seller.
        tap("+");
        tap("+");
        tap("购买");
        assertEquals(m - 90, money());
        assertEquals(sm + 90, seller.money);
        assertEquals(6, ps.getItemNum(40, 1));
        assertEquals(1, s.item.getNumber());
        assertTrue(ps.getCity().saleItems.contains(s));
        assertNotNull("a partly bought listing keeps its tile", tile(s));
        assertTrue(drawn(tile(s)).contains("数量：1"));
        click(tile(s));
        // Buying the last one empties the listing, which leaves both saleItems and the grid.
        tap("购买");
        assertFalse(ps.getCity().saleItems.contains(s));
        assertNull("a bought-out tile leaves the grid", tile(s));
        assertEquals(7, ps.getItemNum(40, 1));
        click(tile(own));
        // Buying one's own listing reclaims it: its 2 herbs return, 7 + 2 = 9.
        tap("购买");
        assertEquals("收回成功", toast());
        assertFalse(ps.getCity().saleItems.contains(own));
        assertEquals(9, ps.getItemNum(40, 1));
    }

    @Test
    public void buyingNeedsMoneyAndAListingStillThere() {
        home();
        saleItem s = listing(30, 1);
        tap("集市");
        click(tile(s));
        // 20 is below the price of 30, so the buy is refused and the listing stays.
        ps.companies.get(1).money = 20;
        tap("购买");
        assertEquals("金钱不足", toast());
        assertTrue(ps.getCity().saleItems.contains(s));
        ps.companies.get(1).money = 1000;
        // With money restored but the listing removed under the open dialog, the buy fails as out
        // of stock and charges nothing.
        ps.getCity().saleItems.remove(s);
        tap("购买");
        assertEquals("物品数量不足", toast());
        assertEquals(1000, money());
        assertEquals(0, ps.getItemNum(40, 1));
    }

    @Test
    public void buyRequestHoldsMoneyUpdatesAndRefunds() {
        home();
        long m = money();
        tap("集市");
        tap("求购");
        tap("发布求购");
        tap("灵草　材料");
        // One + makes the request 2 herbs at 20, so 40 is held from the gang.
        tap("+");
        tap("收购");
        assertEquals(m - 40, money());
        List<saleItem> b = ps.getCity().buyItems;
        assertEquals(1, b.size());
        saleItem q = b.get(0);
        tap("灵草　材料");
        // A second request for the same item is refused and holds nothing more.
        tap("收购");
        assertEquals("已存在该收购信息", toast());
        assertEquals(m - 40, money());
        assertEquals(1, b.size());
        click(tile(q));
        tap("+");
        // Updating to 3 holds only the extra 20, 60 in total, and sets t to 3.
        tap("更新");
        assertEquals(m - 60, money());
        assertEquals(3, q.item.getNumber());
        assertEquals(3, q.t);
        assertEquals(List.of("灵草", "求购：3", "单价：20"), drawn(tile(q)));
        click(tile(q));
        // Deleting refunds all 60 held.
        tap("删除");
        assertEquals(m, money());
        assertTrue(b.isEmpty());
        assertNull(tile(q));
    }

    @Test
    public void fastSaleAndRecycleSwitches() {
        home();
        ps.addItem(40, 0, 5, a, 1);
        ps.addItem(43, 0, 2, a, 1);
        ps.addItem(20, 0, 1, a, 1);
        int n = ps.getCity().saleItems.size();
        tap("集市");
        tap("一键出售");
        // Index 4 * itemQualityText.length reaches the first switch of row 4 in row-major order,
        // the same cell ps.gc[4][0] records below.
        click(top(GCTextView.class).get(4 * Resources.itemQualityText.length));
        tap("确认");
        List<saleItem> l = ps.getCity().saleItems;
        assertEquals(n + 1, l.size());
        assertEquals(40, l.get(n).item.getId());
        // Only the herbs are listed, at p 20; the items 43 and 20 stay in the warehouse.
        assertEquals(20, l.get(n).p);
        assertEquals(0, ps.getItemNum(40, 1));
        assertEquals(2, ps.getItemNum(43, 1));
        assertEquals(1, ps.getItemNum(20, 1));

        tap("回收设置");
        GCTextView gc = top(GCTextView.class).get(4 * Resources.itemQualityText.length);
        click(gc);
        assertTrue(ps.gc[4][0]);
        click(gc);
        assertFalse(ps.gc[4][0]);
        // The third click turns the switch back on before the recycling check.
        click(gc);
        saleItem s = listing(5, 3);
        ps.getCity().saleItems.remove(s);
        // Moved from saleItems to gcItems with t 1 so the game's loop settles it: 3 at 5 costs 15,
        // paid from the gang to the seller.
        s.t = 1;
        long m = money(), sm = seller.money;
        ps.getCity().gcItems.add(s);
        waitFor("recycled listing settled", () -> !ps.getCity().gcItems.contains(s));
        assertEquals(m - 15, money());
        assertEquals(sm + 15, seller.money);
        assertEquals(3, ps.getItemNum(40, 1));
    }
}
