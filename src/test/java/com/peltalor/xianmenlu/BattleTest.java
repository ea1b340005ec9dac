/*
 * Drives the game UI through the GameTest helpers to form exploration teams, wait out their timers
 * and check how their fights end. Each test starts a new game, takes the role with company 1 as
 * leader and opens 探索. form picks a map row and the leader, and team returns the newest team.
 * boost makes a role far stronger, or with -1 far weaker, so the result is fixed. Timers are cut
 * by setting time to 0 inside waitFor polls instead of waiting them out.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.util.ArrayList;
import org.junit.Test;

/** Teams, exploration and battle. */
public class BattleTest extends GameTest {
    Role leader;

    void start() {
        launch();
        newGame("青云帮", "张三");
        tap("取消");
        tap("关闭");
        // roles is locked while it is read, the same lock the test takes when it adds a role.
        synchronized (Resources.playerSave.roles) {
            for (Role r : Resources.playerSave.roles)
                if (r.company == 1) leader = r;
        }
        tap("探索");
    }

    /** 创建队伍 on the map whose row starts with the name, with the leader. */
    void form(String map) {
        tap("创建队伍");
        ArrayList<android.widget.TextView> l = new ArrayList<>();
        collect(roots().get(0), android.widget.TextView.class, l);
        for (android.widget.TextView t : l)
            if (t.getText().toString().startsWith(map + "　")) assertTrue(t.performClick());
        tap("张三　" + Resources.getLevelData(0).key + "　空闲中");
    }

    fromTeam team() {
        ArrayList<fromTeam> l = Resources.playerSave.getCity().teamArrayList;
        // New teams are appended, so the last entry is the one just formed. The result is null
        // when there are none.
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Shortens the team's waits until its fight has been set up. */
    void toBattle(fromTeam t) {
        waitFor("battle", () -> {
            // Before state 2 the team's timer is zeroed, and afterwards the fight's own timer is
            // zeroed until the fight is running.
            if (t.state < 2) t.time = 0;
            else if (t.battleFile != null && !t.battleFile.isRun) t.battleFile.time = 0;
            return t.state == 2 && t.battleFile != null && t.battleFile.isRun;
        });
    }

    static void boost(Role r, int k) {
        // Sets raw ed entries to multiples of k and then recomputes the attributes, so k -1 makes
        // those entries negative.
        r.ed[0] = k * 100000;
        r.ed[2] = k * 100000;
        r.ed[4] = k * 1000;
        r.ed[7] = k * 1000;
        r.aiWait = 100000;
        r.getAttribute(null);
    }

    static int count(Role r) {
        return r.items.stream().mapToInt(saveItem::getNumber).sum();
    }

    @Test
    public void teamFightsAndPaysTheMember() {
        start();
        form("后山");
        assertEquals("队伍创建成功", toast());
        fromTeam t = team();
        assertEquals(1, leader.state);
        waitFor("team row", () -> a.teamUI.getChildCount() == 1);
        boost(leader, 1);
        int items = count(leader);
        long money = Resources.playerSave.companies.get(1).money;
        // Zeroing time on every poll moves the team on to state 2, by which point it lists two
        // roles.
        waitFor("ready", () -> { t.time = 0; return t.state == 2; });
        assertEquals(2, t.roleList.size());
        assertEquals(2, leader.state);
        waitFor("both in the row", () -> a.teamUI.getChild(0).getChildCount() == 2);
        assertTrue(a.teamUI.getChild(0).performClick());
        tap("确定");
        assertNotNull(a.battleView);
        a.battleView.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
        a.battleView.performClick();
        waitFor("closed", () -> a.battleView == null);
        tap("成员");
        ((android.view.View) find("张三").getParent()).performClick();
        tap("[追踪]");
        tap("确定");
        assertNotNull(a.battleView);
        // The member's view has to show the running fight, not a finished one.
        assertNull("the member's battle is found", find("本场战斗已结束！"));
        toBattle(t);
        a.battleView.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
        waitFor("end", () -> t.battleFile.result != 0 && leader.state == 0);
        assertEquals(1, t.battleFile.result);
        assertFalse(Resources.playerSave.getCity().teamArrayList.contains(t));
        assertTrue(count(leader) > items);
        // A win pays the company at least 200 money and adds items to the leader.
        assertTrue(Resources.playerSave.companies.get(1).money >= money + 200);
        a.battleView.performClick();
        waitFor("closed", () -> a.battleView == null);
    }

    @Test
    public void refusalsRecallAndLoss() {
        start();
        form("黑风林");
        // 黑风林 rejects the level-0 leader, so no team is made and the leader stays at state 0.
        assertEquals("该成员等级不符合要求", toast());
        assertNull(team());
        assertEquals(0, leader.state);

        form("后山");
        fromTeam t = team();
        // A very large timer keeps the team from setting off before the recall.
        t.time = 1000000;
        tap("张三");
        tap("召回");
        tap("确定");
        waitFor("recalled", () -> "召回成功".equals(toast()));
        assertEquals(0, leader.state);
        assertTrue(t.roleList.isEmpty());
        a.roleUI.dialog.dismiss();

        Role r2 = new Role(0, a);
        r2.city = Resources.playerSave.cd;
        synchronized (Resources.playerSave.roles) {
            Resources.playerSave.roles.add(r2);
        }
        form("后山");
        fromTeam t2 = team();
        // At level 5 r2's join is refused. Back at level 0 it is accepted, and the team grows from
        // 1 role to 2.
        r2.level = 5;
        tap("加入队伍");
        tap("后山　1/2");
        tap(r2.name + "　" + Resources.getLevelData(5).key + "　空闲中");
        assertEquals("该成员等级不符合要求", toast());
        assertEquals(1, t2.roleList.size());
        r2.level = 0;
        tap("后山　1/2");
        tap(r2.name + "　" + Resources.getLevelData(0).key + "　空闲中");
        assertEquals("加入成功", toast());
        assertEquals(2, t2.roleList.size());
        boost(leader, -1);
        boost(r2, -1);
        int leaderItems = count(leader), r2Items = count(r2);
        toBattle(t2);
        waitFor("end", () -> t2.battleFile.result != 0 && leader.state == 0 && r2.state == 0);
        // Result 2 is the lost fight: both roles keep their item counts and the leader ends at
        // full HP.
        assertEquals(2, t2.battleFile.result);
        assertEquals(leaderItems, count(leader));
        assertEquals(r2Items, count(r2));
        assertEquals(leader.getMaxHp(), leader.hp);
    }
}
