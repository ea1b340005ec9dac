package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import org.junit.Test;

public class TaskTest extends T3Base {
    @Test
    public void rolledTaskIsAcceptedAndItsWonBattlePaysTheReward() {
        home();
        tap("任务");
        waitFor("task rolled", () -> {
            if (ps.saveTasks[0] == null) ps.taskTime = 0;
            return starting("清剿山贼[接取]") != null;
        });
        leader.level = 8;
        leader.getAttribute(a);
        long money = money();
        int prestige = ps.prestige;
        tapStarting("清剿山贼[接取]");
        tapStarting("张三");
        tap("出发");
        assertEquals("任务开始", toast());
        assertNotNull(starting("清剿山贼[进行中]"));
        assertEquals(2, leader.state);
        saveAndReload();
        assertTrue(ps.saveTasks[0].isStart);
        assertNotNull(ps.saveTasks[0].team);
        waitFor("task won", () -> "任务完成：清剿山贼".equals(toast()));
        assertEquals(0, leader.state);
        assertNull(ps.saveTasks[0]);
        assertEquals(money + 2000 + 200, money());
        assertNotNull(starting("金钱：" + money()));
        assertEquals(prestige + 10, ps.prestige);
        assertEquals(5, ps.getItemNum(40, 1));
        assertEquals("a 铜转盘令 for the turntable", 1, ps.getItemNum(50, 1));
    }

    @Test
    public void taskOutsideTheGangLevelNeverAppearsAndARecalledTaskFails() {
        home();
        tap("任务");
        waitFor("level 0 tasks", () -> {
            ps.taskTime = 0;
            return ps.saveTasks[0] != null && ps.saveTasks[1] != null;
        });
        assertNull(ps.saveTasks[2]);
        assertNull(ps.saveTasks[3]);
        assertNull(starting("斩杀妖兽"));
        ps.level = 1;
        waitFor("level 1 task", () -> {
            ps.taskTime = 0;
            return starting("斩杀妖兽") != null;
        });
        assertNull(ps.saveTasks[3]);

        HomePage.isRun = false;
        long money = money();
        tapStarting("清剿山贼[接取]");
        tapStarting("张三");
        tap("出发");
        tap("成员");
        ((android.view.View) find("张三").getParent()).performClick();
        tap("召回");
        tap("确定");
        waitFor("recalled", () -> "召回成功".equals(toast()));
        HomePage.isRun = true;
        waitFor("task failed", () -> "任务失败：清剿山贼".equals(toast()));
        assertNull(ps.saveTasks[0]);
        assertEquals(0, leader.state);
        assertEquals(money, money());
        assertEquals(0, ps.getItemNum(40, 1));
    }
}
