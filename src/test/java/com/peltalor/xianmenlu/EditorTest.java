/*
 * Drives the editor through the UI on fresh saves. Accepting the editor offer makes a cheat save
 * whose Editor popup adds members, items and money; declining leaves a plain save where rewards
 * grant money and open the editor. The first tap on an editor entry only sets an achievement flag
 * after a confirm, and only a second tap does the action, which is why each entry is tapped twice.
 * The static Achievement.isCheat is reset after every test so the next launch starts with it
 * unset.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class EditorTest extends GameTest {
    /** Taps the entry of the newest window's drawn list (PurItemList) that has the given name. */
    void tapEntry(String name) {
        List<PurItemList> lists = new ArrayList<>();
        collect(roots().get(0), PurItemList.class, lists);
        PurItemList l = lists.get(0);
        int i = 0;
        while (!name.equals(l.drawViews.get(i).name)) i++;
        l.setRect(i);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            l.dispatchTouchEvent(MotionEvent.obtain(t, t, action, l.rect.centerX(), l.rect.centerY(), 0));
    }

    /**
     * Sums every stack of the id in company 1, the player's gang here, so split stacks count
     * together.
     */
    static int count(PlayerSave ps, int id) {
        int n = 0;
        for (saveItem s : ps.companies.get(1).items)
            if (s.getId() == id) n += s.getNumber();
        return n;
    }

    @Test
    public void adsUnlockItemAndMoneyEntries() {
        launch();
        newGame("编辑帮", "编辑主");
        tap("确定"); // the editor offer: a cheat save, the Editor popup opens
        PlayerSave ps = Resources.playerSave;
        assertTrue(ps.isCheat);
        tap("角色添加");
        tap("确定");
        assertTrue(Resources.achievement.addRoleCheat);
        tap("角色添加");
        tap("确定"); // each add asks first
        assertEquals("添加成功", toast());
        assertNotNull("the home page counts the new member", find("人数：2/20"));
        tap("物品添加");
        tap("确定");
        assertTrue(Resources.achievement.getItemCheat);
        tap("物品添加");
        Item item = null;
        // Picks the first non-null item of the table, skipping null slots.
        for (Item i : Resources.getItemJson())
            if (i != null && item == null) item = i;
        // The count before adding, so the check below holds even if the save already has some of
        // this item.
        int had = count(ps, item.id);
        tapEntry(item.name);
        List<ItemSeekBarView> bars = new ArrayList<>();
        // The count dialog opens after the entry tap; wait until its ItemSeekBarView exists in the
        // newest window.
        waitFor("count", () -> {
            bars.clear();
            collect(roots().get(0), ItemSeekBarView.class, bars);
            return !bars.isEmpty();
        });
        // Progress 5 on the bar means confirming adds exactly 5, so the total becomes had + 5.
        bars.get(0).seekBar.setProgress(5);
        tap("确定");
        assertEquals("已获得物品", toast());
        assertEquals(had + 5, count(ps, item.id));

        tap("金钱获取");
        tap("确定");
        assertTrue(Resources.achievement.getMoneyCheat);
        // Cancels this confirm once the flag is set; the next tap on 金钱获取 asks again and its
        // confirm adds 10000000.
        tap("取消");
        tap("金钱获取");
        long before = ps.companies.get(1).money;
        tap("确定");
        assertEquals(before + 10000000L, ps.companies.get(1).money);
    }

    @Test
    public void rewardsOnAPlainSaveAndSpentAllowance() {
        launch();
        newGame("编辑帮", "编辑主");
        tap("确定"); // a cheat save that opens the editor
        // Closes the cheat save's Editor popup, because roots() lists the latest popup while it
        // shows and it would hide the next launch's screens.
        org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
        launch();
        newGame("广告帮", "广告主");
        tap("取消"); // the editor offer: not a cheat save
        PlayerSave ps = Resources.playerSave;
        int setAv = Resources.achievement.setAv;
        // Expected payout, computed before the claim: (getAdvTime() + 1) * 10000, capped at
        // 2000000; a getAdvTime() of 2 gives 30000.
        long amount = Math.min((Resources.achievement.getAdvTime() + 1) * 10000L, 2000000L);
        tap("领取资金");
        long before = ps.companies.get(1).money;
        tap("确定");
        assertEquals(before + amount, ps.companies.get(1).money);
        assertEquals(setAv - 1, Resources.achievement.setAv);

        tap("编辑器"); // reward 6 opens the editor on this save
        // Before its confirm the editor shows no 角色添加 entry.
        assertNull(find("角色添加"));
        tap("确定");
        assertTrue(Resources.achievement.editorAdv);
        tap("编辑器");
        // HotelAv 0 makes the add-member reward refuse: the toast is 广告已推送完毕, addRoleCheat stays
        // false and the roster keeps its size.
        Resources.achievement.HotelAv = 0;
        int roles = ps.roles.size();
        tap("角色添加");
        tap("确定");
        assertEquals("广告已推送完毕", toast());
        assertFalse(Resources.achievement.addRoleCheat);
        assertEquals(roles, ps.roles.size());
    }

    @After
    public void notCheating() {
        Achievement.isCheat = false; // static: a fresh start has it unset
    }
}
