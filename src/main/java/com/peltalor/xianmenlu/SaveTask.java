/*
 * A rolled task kept in the save, linked to the team that is fighting it. getFrom() rebuilds that
 * link after a load, because team is not saved. finish() pays the reward, frees the save slot and
 * reports the result on the UI thread.
 */
package com.peltalor.xianmenlu;

import android.widget.Toast;

/** A rolled task (PlayerSave.saveTasks[id]); id indexes Resources.getTaskJson(). */
public class SaveTask {
    int id;
    boolean isStart;
    /**
     * Not saved; getFrom() restores it.
     */
    transient fromTeam team;

    SaveTask() {
    }

    Task getTask() {
        return Resources.getTaskJson()[id];
    }

    /** After a load: finds the team fighting this task again; without one the task can be taken again. */
    public void getFrom() {
        team = null;
        for (PlayerSave.City city : Resources.playerSave.cities) {
            for (fromTeam t : city.teamArrayList) {
                if (t != null && t.inTask && t.tid == id) {
                    team = t;
                    return;
                }
            }
        }
        // No team in any city claims this task, so it goes back to not started.
        isStart = false;
    }

    /** Called when the task's battle ends: a win pays the reward; either way the slot is freed. */
    public void finish(boolean win, MainActivity self) {
        // Frees the slot only if it still holds this object, so a newer task rolled into the same
        // id is kept.
        if (Resources.playerSave.saveTasks[id] == this)
            Resources.playerSave.saveTasks[id] = null;
        if (win) {
            Task t = getTask();
            if (t.money > 0)
                Resources.playerSave.addMoney(t.money, self, 1);
            Resources.playerSave.prestige += t.prestige;
            if (t.items != null)
                for (int[] it : t.items)
                    Resources.playerSave.addItem(it[0], 0, it[1], self, 1);
            // Role exp needs the team; with no team linked, only money, prestige and items are
            // given.
            if (t.exp > 0 && team != null)
                for (fromTeam.RoleInTeam r : team.roleList) {
                    Role role = r.getRole();
                    if (role != null)
                        role.addExp(t.exp, self);
                }
        }
        team = null;
        // The toast and the home page's task list are only touched on the UI thread.
        self.UIrun(() -> {
            Toast.makeText(self, win ? "任务完成：" + getTask().name : "任务失败：" + getTask().name, Toast.LENGTH_SHORT).show();
            if (HomePage.I != null)
                HomePage.I.updateTask();
        });
    }
}
