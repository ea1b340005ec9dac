/*
 * Tests gang and room upgrades on a new save. The gang upgrade needs ten members at level 4 and
 * its money cost, the pill room upgrade needs items 63 and 64 and money, and a member sent to the
 * upgraded room turns herbs into pills. Each refused attempt is checked to take nothing, and each
 * step sets just one more requirement before trying again.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import org.junit.Test;

public class RoomTest extends T3Base {
    @Test
    public void gangLevelsUpOnlyWithItsMembersAndMoney() {
        home();
        tap("帮派升级");
        tap("确定");
        assertEquals("条件不足", toast());
        // Nine level-4 members added under the roles lock, plus the leader set to level 4, make
        // ten.
        synchronized (ps.roles) {
            for (int i = 0; i < 9; i++) {
                Role r = new Role(0, a);
                r.level = 4;
                ps.roles.add(r);
            }
        }
        leader.level = 4;
        tap("确定");
        assertEquals("金钱不足", toast());
        assertEquals(0, ps.level);
        assertEquals(10000, money());
        // 100000 is exactly the cost: the upgrade succeeds, leaves 0 and raises the member cap to
        // 40.
        ps.companies.get(1).money = 100000;
        tap("确定");
        assertEquals("exactly the cost is enough", "升级成功", toast());
        assertEquals(1, ps.level);
        assertEquals(0, money());
        assertNotNull(find("等级：三流帮派"));
        assertNotNull(find("人数：10/40"));
        assertEquals(1, Resources.getMapSave().roleLists.length);
    }

    @Test
    public void pillRoomIsConvertedAndAMemberMakesPills() {
        home();
        PlayerSave.City c = ps.getCity();
        tap("丹房");
        tap("升级");
        assertNotNull(find("聚灵丹房"));
        tap("确定");
        assertEquals("物品数量不足", toast());
        assertEquals(10000, money());
        // Ten each of items 63 and 64 cover the materials, but 4000 money is short, so nothing is
        // taken.
        ps.addItem(63, 0, 10, a, 1);
        ps.addItem(64, 0, 10, a, 1);
        ps.companies.get(1).money = 4000;
        tap("确定");
        assertEquals("金钱不足", toast());
        assertEquals(10, ps.getItemNum(63, 1));
        // With 10000 the upgrade takes 5000 and all 20 items, and moves the room from makeDans[0]
        // to makeDans[1].
        ps.companies.get(1).money = 10000;
        tap("确定");
        assertEquals("升级成功", toast());
        assertEquals(5000, money());
        assertEquals(0, ps.getItemNum(63, 1) + ps.getItemNum(64, 1));
        assertEquals(0, c.makeDans[0].max);
        assertEquals(1, c.makeDans[1].max);

        tap("丹房");
        assertNotNull(find("聚灵丹房　使用：0/1"));
        tap("派遣");
        tapStarting("张三");
        // Without herbs the dispatch fails; the leader's state and the room's use stay 0.
        assertEquals("派遣失败：房间已满或材料不足", toast());
        assertEquals(0, leader.state);
        assertEquals(0, c.makeDans[1].min);
        // 4 herbs and danLevel 3 let the dispatch succeed: state 3, one room taken, all herbs
        // used.
        ps.addItem(40, 0, 4, a, 1);
        leader.danLevel = 3;
        tap("派遣");
        tapStarting("张三");
        assertEquals("派遣成功", toast());
        assertEquals(3, leader.state);
        assertEquals(1, c.makeDans[1].min);
        assertEquals(0, ps.getItemNum(40, 1));
        tap("丹房");
        tap("升级");
        tap("确定");
        // An upgrade while the room is in use times out and changes neither room.
        assertEquals("响应超时", toast());
        assertEquals(1, c.makeDans[1].max);
        assertEquals(0, c.makeDans[0].max);
        // time 1 makes the batch finish: the room frees, and at least 4 pills of item 20 and some
        // dan exp go to the leader.
        leader.makeDanData.time = 1;
        waitFor("pills made", () -> leader.state == 0);
        assertEquals(0, c.makeDans[1].min);
        int pills = 0;
        for (saveItem it : leader.getItemList()) if (it.getId() == 20) pills += it.getNumber();
        assertTrue("pills " + pills, pills >= 4);
        assertTrue(leader.danExp > 0);
    }

    @Test
    public void hotelHouseGrowsWhenItsCostIsPaid() {
        home();
        tap("客栈");
        assertNotNull(find("人字号　0/5　价格：80"));
        tap("扩建");
        assertNotNull(find("扩建人字号：房间数5->6"));
        tap("确定");
        assertEquals("物品数量不足", toast());
        assertEquals(10000, money());
        // 20 each; the expansion takes 2000 money and all 20 of item 64, raising the house from 5
        // to 6 rooms.
        ps.addItem(63, 0, 20, a, 1);
        ps.addItem(64, 0, 20, a, 1);
        tap("确定");
        assertEquals("扩建成功", toast());
        assertEquals(8000, money());
        assertEquals(0, ps.getItemNum(64, 1));
        tap("客栈");
        assertNotNull(find("人字号　0/6　价格：80"));
    }
}
