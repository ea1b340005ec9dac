/*
 * Tests warehouse filtering and equipping, learning a routine from a book, and enchanting and
 * upgrading an enchantment, each on a fresh save from home(). Items go straight into company 1
 * with ps.addItem and are then handled through the UI, and each test reads the results back from
 * the save and from the open views.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import org.junit.Test;

/** The warehouse, items and enchanting. */
public class ItemsTest extends T5Base {
    @Test
    public void warehouseFiltersAndEquipsAMember() {
        home();
        // Item 0 shows as 铁剑 and item 40 as 灵草; a stack of more than one shows its count after a
        // newline.
        ps.addItem(0, 0, 1, a, 1);
        ps.addItem(40, 0, 5, a, 1);
        tap("仓库");
        assertNotNull(find("铁剑"));
        assertNotNull(find("灵草\n5"));
        // The 材料 filter hides the sword and keeps the herb; 全部 then restores every item.
        tap("材料");
        assertNull(find("铁剑"));
        assertNotNull(find("灵草\n5"));
        tap("全部");
        openLeader();
        tap("➕");
        tap("仓库");
        tap("铁剑");
        tap("装备");
        Role r = leader();
        assertEquals(0, r.getEquipment()[0].getId());
        assertEquals(0, ps.getItemNum(0, 1));
        assertNotNull(a.roleUI);
        assertEquals("铁剑", ((TextView) a.roleUI.equipmentListView.getChildAt(0)).getText().toString());
    }

    /**
     * Clicks the parent of the 张三 text, which is the clickable member row.
     */
    void openLeader() {
        tap("成员");
        click((View) find("张三").getParent());
    }

    @Test
    public void learnsARoutineFromABookOnlyOnce() {
        home();
        ps.addItem(12, 0, 2, a, 1);
        openLeader();
        tap("空");
        tap("仓库");
        tap("《凌波步》\n2");
        tap("学习");
        assertNotNull(find("学习成功"));
        tap("确定");
        assertFalse(leader().isLearn(2));
        // Learning uses one of the two books.
        assertEquals(1, ps.getItemNum(12, 1));
        tap("空");
        tap("仓库");
        tap("《凌波步》");
        tap("学习");
        // The second attempt is refused and uses no book.
        assertNotNull(find("相同类型名字的功法不可重复学习"));
        assertEquals(1, ps.getItemNum(12, 1));
    }

    @Test
    public void enchantUpgradeTakesTwoOfItsLevelOrIsRefused() {
        home();
        saveItem sword = new saveItem(0, 0, 1);
        ps.addItem(sword, a, 1);
        ps.addItem(30, 0, 2, a, 1);
        tap("仓库");
        // Kept to check later that the open warehouse list refreshes after the upgrade.
        ItemList warehouse = a.maxItemList;
        tap("铁剑");
        tap("空");
        tap("力量符文lv1\n2");
        tap("附魔");
        assertEquals("附魔成功", toast());
        // fumo slot 0 holds {item 30, level 0} after enchanting with one of the two runes.
        assertArrayEquals(new int[]{30, 0}, sword.getfumo()[0]);
        assertNull("the open warehouse shows the new count", find("力量符文lv1\n2"));
        assertNotNull(find("力量符文lv1"));
        tap("力量符文\nlv1");
        tap("升级");
        // An upgrade needs two runes of the slot's level; with one left it is refused and the
        // level stays 0, and adding one more makes two, which the upgrade consumes.
        assertNotNull(find("物品数量不足"));
        tap("确定");
        assertEquals(0, sword.getfumo()[0][1]);
        ps.addItem(30, 0, 1, a, 1);
        tap("升级");
        tap("确定");
        assertEquals(1, sword.getfumo()[0][1]);
        assertEquals(0, ps.getItemNum(30, 1));
        assertNotNull(find("力量符文\nlv2"));
        // No warehouse row may start with 力量符文, since every rune has been used.
        for (int i = 0; i < warehouse.getChildCount(); i++)
            assertFalse("the warehouse keeps refreshing", ((TextView) warehouse.getChildAt(i)).getText().toString().startsWith("力量符文"));
    }
}
