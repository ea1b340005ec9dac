/*
 * Checks the home page's live loop on a new save: the leader gains experience, pays for a hotel
 * room when sleep is low and leaves it once rested, the shop restocks, and the achievement file is
 * written. It then saves and reloads, checking that money, the roster, the loop object and the
 * play time survive, and finally switches city from the home page.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import org.junit.Test;

public class HomeTest extends T3Base {
    @Test
    public void homePageLoopAndReload() {
        home();
        assertNotNull(find("帮派：青龙帮"));
        assertNotNull(find("等级：不入流"));
        assertNotNull(find("人数：1/20"));
        assertNotNull(find("金钱：10000(1万)"));

        int exp = leader.exp, level = leader.getLevel();
        // Either more exp or a higher level passes, since a level-up can leave exp lower.
        waitFor("exp", () -> leader.exp > exp || leader.getLevel() > level);

        PlayerSave.City c = ps.cities.get(leader.city);
        long own = leader.getMoney(), gang = money();
        // A sleep of 50 sends the leader to rest, state 7 with Hid 0, taking one room of house 0.
        leader.sleep = 50;
        waitFor("rest", () -> leader.state == 7 && leader.Hid == 0);
        assertEquals(1, c.hotel.houses[0].min);
        // The room price moves from the leader's own money to the gang's.
        assertEquals("pays its room", own - c.price[0], leader.getMoney());
        assertEquals(gang + c.price[0], money());
        int s = leader.getSleep();
        waitFor("recovering", () -> leader.getSleep() > s);
        // A sleep of 990 ends the rest and frees the room again.
        leader.sleep = 990;
        waitFor("rested", () -> leader.state == 0);
        assertEquals(0, c.hotel.houses[0].min);

        // Cleared while holding shopItem's lock, the same object the game's threads synchronize
        // on.
        synchronized (ps.shopItem) {
            ps.shopItem.clear();
        }
        // shopTime 2 makes a restock due; the wait also needs the timer reset above 7000.
        ps.shopTime = 2;
        waitFor("restock", () -> !ps.shopItem.isEmpty() && ps.shopTime > 7000);

        Resources.achievement.time += 100000;
        // sinceWrite 60 makes the write due; once written, sinceWrite drops below 60.
        Resources.achievement.sinceWrite = 60;
        File ach = new File(a.getFilesDir(), "save/achievement");
        waitFor("achievement written", () -> ach.isFile() && Resources.achievement.sinceWrite < 60);
        long money = money();
        ArrayList<String> names = new ArrayList<>();
        for (Role r : ps.roles) names.add(r.name);
        AIRunnable loop = HomePage.aiRunnable;
        saveAndReload();
        // The reload reuses the running AIRunnable rather than starting a second loop.
        assertSame("started once", loop, HomePage.aiRunnable);
        // Saving also leaves a copy at the save key's path with backUp/ in place of save/.
        assertTrue(new File(getSaveDataList.saveKey.replace("save/", "backUp/")).exists());
        assertEquals(money, money());
        ArrayList<String> again = new ArrayList<>();
        for (Role r : ps.roles) again.add(r.name);
        assertEquals(names, again);
        assertTrue(Resources.achievement.time > 100000);
        assertTrue(HomePage.isRun);
        tapStarting("城市：落霞镇");
        tap("青云城");
        assertNotNull(starting("城市：青云城"));
        assertEquals(0, ps.cd);
    }
}
