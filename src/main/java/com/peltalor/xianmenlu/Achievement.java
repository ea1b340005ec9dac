/*
 * Holds account-wide counters, ad allowances and unlock flags, saved as one JSON file through
 * Resources.gson. Gson leaves out the transient fields (path, the change flag and the tick
 * counter) and the static isCheat. addTime is meant to run once per tick with update after it, so
 * a routine change is written at most once every 60 ticks. addAdv writes at once.
 */
package com.peltalor.xianmenlu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Counters, ad allowances and unlock flags; one Gson file beside the saves. */
public class Achievement {
    static boolean isCheat;
    transient String path;
    transient boolean changed;
    transient int sinceWrite;
    long money;
    long time;
    int adv;
    int setAv = 5, HotelAv = 5, give = 5;
    int[] advTurns = {3, 3, 3};
    boolean addRoleCheat, getItemCheat, getMoneyCheat, editorAdv;

    public void addMoney(long num) {
        // While isCheat is set, money is not counted and nothing is marked changed.
        if (isCheat) return;
        money += num;
        changed = true;
    }

    public int getAdvTime() {
        return adv;
    }

    public void addAdv() {
        adv++;
        changed = true;
        write();
    }

    public void addTime() {
        time++;
        changed = true;
        sinceWrite++;
    }

    /** Writes the file when something changed and a minute of ticks has passed since the last write. */
    public void update() {
        if (changed && sinceWrite >= 60) write();
    }

    synchronized void write() {
        if (path == null) return;
        try {
            File f = new File(path);
            // The parent folder is created on the first write. A failed write keeps changed and
            // sinceWrite, so the next update tries again.
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            Files.write(f.toPath(), Resources.gson.toJson(this).getBytes(StandardCharsets.UTF_8));
            changed = false;
            sinceWrite = 0;
        } catch (IOException e) {
            Resources.makeDebugDialog(e);
        }
    }
}
