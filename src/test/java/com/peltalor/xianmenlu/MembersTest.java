/*
 * Tests the member card, RoleUI, and the dialogs its lines open, plus recruiting and expelling,
 * each on a new game of 青云帮 with leader 张三. start() dismisses the two start-up prompts, opens the
 * members list and the leader's card, and keeps a.roleUI.role as leader. Changes made through
 * dialogs are checked on the Role and PlayerSave objects and on the texts the home page and
 * dialogs show.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The member list, RoleUI and what it opens, recruits. */
public class MembersTest extends GameTest {
    Role leader;

    /**
     * 取消 declines the editor offer and 关闭 closes the next dialog, so 成员 can be reached.
     */
    void start() {
        launch();
        newGame("青云帮", "张三");
        tap("取消");
        tap("关闭");
        tap("成员");
        ((View) find("张三").getParent()).performClick();
        waitFor("role card", () -> find("姓名：张三") != null);
        leader = a.roleUI.role;
    }

    /**
     * Requires a handled click, then one waitFor round to pump the looper once.
     */
    void click(View v) {
        assertTrue(v.performClick());
        waitFor("ui", () -> true);
    }

    @Test
    public void openRenameGiveMoneyAndSetAi() {
        start();
        RoleUI u = a.roleUI;
        assertEquals("状态：空闲中", u.stateTextView.getText().toString());
        assertTrue(u.levelTextView.getText().toString().startsWith("境界："));
        // Waited for, since the attack line may fill in after the card opens.
        waitFor("attack", () -> u.attackTextView.getText().toString().equals("攻击：" + leader.getAttack()));
        assertTrue(leader.getAttack() > 0 && leader.getMaxHp() > 1);

        tap("更名");
        List<EditText> fields = new ArrayList<>();
        collect(roots().get(0), EditText.class, fields);
        fields.get(0).setText("李四");
        tap("确定");
        assertEquals("李四", leader.name);
        tap("更名");
        // Confirming an empty field keeps the old name.
        tap("确定");
        assertEquals("empty keeps the name", "李四", leader.name);

        PlayerSave ps = Resources.playerSave;
        long gang = ps.companies.get(1).money, own = leader.money;
        tap("[施舍]");
        ItemSeekBarView bar = (ItemSeekBarView) find("-").getParent();
        // 300 moves from the gang's money to the member's.
        bar.setNum(300);
        tap("确定");
        assertEquals("施舍完成", toast());
        assertEquals(gang - 300, ps.companies.get(1).money);
        assertEquals(own + 300, leader.money);
        tap("[施舍]");
        bar = (ItemSeekBarView) find("-").getParent();
        // Sets the bar to its maximum and leaves the gang one short of that amount, so the gift is
        // refused and neither balance changes.
        bar.setNum(bar.seekBar.getMax());
        long left = bar.getNum() - 1;
        ps.companies.get(1).money = left;
        tap("确定");
        assertEquals("金钱不足", toast());
        assertEquals(left, ps.companies.get(1).money);
        assertEquals(own + 300, leader.money);

        click(u.AItextView);
        assertFalse(leader.BAI);
        tap("开启");
        assertTrue(leader.BAI);
        assertNotNull(find("自动战斗：[已开启]"));
        // aiWait 0 lets the AI act at once; it forms a team, state 1, with the leader first in the
        // city's first team.
        leader.aiWait = 0;
        waitFor("forms a team by itself", () -> leader.state == 1);
        assertSame(leader, Resources.playerSave.getCity().teamArrayList.get(0).roleList.get(0).getRole());
    }

    @Test
    public void otherLinesOpen() {
        start();
        RoleUI u = a.roleUI;
        // Each card line opens its own dialog: type choice, relations, aptitude, talents, routines
        // and items.
        click(u.typeTextView);
        tap("技能流");
        assertEquals(2, leader.type);
        click(u.relationView);
        assertNotNull(find("势力：青云帮"));
        tap("关闭");
        tap("[查看]");
        assertNotNull(find("资质详情"));
        tap("关闭");
        click(u.showTalentsView.getChildAt(0));
        assertNotNull(find("天赋介绍"));
        tap("确定");
        click(u.showRoutineView.getChildAt(0));
        // The routine line reads 修炼进度： and ends with the study speed per second; it must change
        // while the dialog is open.
        String exp = a.routineUI.expTextView.getText().toString();
        assertTrue(exp, exp.startsWith("修炼进度：") && exp.endsWith("(+" + leader.getStudyRoutinespeed() + "/秒)"));
        waitFor("exp line moves", () -> !exp.equals(a.routineUI.expTextView.getText().toString()));
        tap("关闭");
        click(u.showRoutineView.getChildAt(1));
        assertNotNull(find("物品列表"));
        // Dismissed directly so the next tap finds the card again.
        a.itemDialog.dialog.dismiss();
        tap("➕");
        assertNotNull(find("物品列表"));
        a.itemDialog.dialog.dismiss();
        tap("[赏赐]");
        assertNotNull(find("物品列表"));
    }

    @Test
    public void recruitUntilTheCap() {
        launch();
        newGame("青云帮", "张三");
        tap("取消");
        tap("关闭");
        PlayerSave ps = Resources.playerSave;
        // Recruit candidates fill ps.mRoles; slot 0 is used.
        waitFor("recruits", () -> ps.mRoles[0] != null);
        Role r = ps.mRoles[0];
        tap("招募");
        // A candidate row reads name, level key and ability text joined by ideographic spaces.
        tap(r.name + "　" + Resources.getLevelData(r.getLevel()).key + "　" + r.getAbilityText());
        tap("招募");
        assertEquals("招募成功", toast());
        assertTrue(ps.roles.contains(r));
        assertEquals(1, r.company);
        assertNull(ps.mRoles[0]);
        // Two members now, shown as 2/20 in the recruit dialog and on the home page.
        assertEquals(2, HomePage.memberCount());
        assertNotNull("the 招募 dialog counts the recruit", find("成员：2/20"));
        assertNotNull(find("人数：2/20"));
        tap("成员");
        ((View) find(r.name).getParent()).performClick();
        tap("[驱逐成员]");
        tap("确定");
        // Expelling sets company to 0.
        assertEquals(0, r.company);
        assertNotNull("the home page counts the expelled member out", find("人数：1/20"));
        ps.addItem(0, 0, 1, a, 1);
        tap("➕");
        tap("仓库");
        tap("铁剑");
        tap("装备"); // refreshes the open card
        // The refreshed card, still on the expelled role, offers no expel line.
        assertEquals("no second expel", "", a.roleUI.leaveTextView.getText().toString());

        // joinTime 0 makes a new batch of candidates due.
        ps.joinTime = 0;
        waitFor("new recruits", () -> ps.mRoles[0] != null);
        synchronized (ps.roles) {
            while (HomePage.memberCount() < HomePage.max[ps.level]) ps.roles.add(new Role(0, a));
        }
        Role r2 = ps.mRoles[0];
        // Closes every dialog so 招募 is tapped on the home page.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            d.dismiss();
        tap("招募");
        tap(r2.name + "　" + Resources.getLevelData(r2.getLevel()).key + "　" + r2.getAbilityText());
        tap("招募");
        assertEquals("成员已达上限，请提升帮派等级", toast());
        // At the cap the candidate stays in mRoles[0] and does not join.
        assertSame(r2, ps.mRoles[0]);
        assertFalse(ps.roles.contains(r2));
    }
}
