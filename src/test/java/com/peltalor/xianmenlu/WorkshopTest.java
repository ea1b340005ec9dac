package com.peltalor.xianmenlu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

public class WorkshopTest extends GameTest {
    @After
    public void originalGame() {
        Resources.modIni = null;
        Resources.modKey = null;
    }

    private void chooseMod() {
        tap("创意工坊");
        tap("测试模组");
        waitFor("mod bar", () -> find("切换原版") != null);
        assertNotNull(find("测试模组"));
    }

    @Test
    public void modReplacesDataSwitchesBackAndKeepsItsSaves() throws Exception {
        launch();
        File dir = new File(a.getFilesDir(), "Mod/testmod");
        new File(dir, "data").mkdirs();
        Files.write(new File(dir, "mod.ini").toPath(), "{\"name\":\"测试模组\",\"path\":\"testmod\"}".getBytes("UTF-8"));
        try (InputStream in = a.getAssets().open("data/item.json")) {
            String items = new String(in.readAllBytes(), "UTF-8").replace("\"铁剑\"", "\"神剑\"");
            Files.write(new File(dir, "data/item.json").toPath(), items.getBytes("UTF-8"));
        }
        chooseMod();
        assertEquals("神剑", Resources.getItemData(0).name);
        tap("切换原版");
        assertNull(find("切换原版"));
        assertEquals("铁剑", Resources.getItemData(0).name);

        chooseMod();
        newGame("模组帮", "王五");
        assertTrue(new File(dir, "save/savedata0").length() > 0);
        assertFalse(new File(a.getFilesDir(), "save/savedata0").exists());
    }

    @Test
    public void noModMessageAndQqGroup() {
        launch();
        tap("创意工坊");
        assertEquals("没有找到模组", toast());
        tap("加入Q群");
        Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(started.getDataString().startsWith("http://qm.qq.com/"));
        shadowOf(a.getApplication()).checkActivities(true);
        tap("加入Q群");
        assertEquals("未找到QQ软件", toast());
    }
}
