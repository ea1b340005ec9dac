package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SaveSlotTest extends GameTest {
    private File file(String name) {
        return new File(a.getFilesDir(), name);
    }

    private void created(String gang) {
        newGame(gang, "张三");
        tap("取消");
        tap("关闭");
    }

    /** From the title screen of a new activity: loads slot 1 and waits for its home page. */
    private void load(String gang) {
        launch();
        tap("开始游戏");
        tap("存档一<点击载入>");
        if (!gang.isEmpty())
            waitFor("loaded home page", () -> find("帮派：" + gang) != null);
    }

    @Test
    public void createdSaveIsOnDiskAndLoadsInANewActivity() {
        launch();
        created("青云帮");
        assertTrue(file("save/savedata0").length() > 0);
        assertTrue(file("backUp/savedata0").length() > 0);
        assertTrue(file("save/mapsave0").isFile());
        PlayerSave before = Resources.playerSave;
        load("青云帮");
        assertNull("no offline dialog", find("离线"));
        assertNotSame(before, Resources.playerSave);
        assertTrue(Resources.playerSave.roles.stream().anyMatch(r -> "张三".equals(r.name) && r.company == 1));
    }

    @Test
    public void emptyMainFileLoadsTheBackupAfterTheOfflineDialog() throws Exception {
        launch();
        created("白鹤帮");
        File backUp = file("backUp/backUpdata0");
        PlayerSave ps = Resources.getPlayerSave(backUp.getPath());
        ps.time -= 30 * 60;
        Files.write(backUp.toPath(), Resources.gson.toJson(ps).getBytes("UTF-8"));
        Files.write(file("save/savedata0").toPath(), new byte[0]);
        load("");
        waitFor("offline dialog", () -> find("离线") != null);
        tap("确定");
        waitFor("loaded home page", () -> find("帮派：白鹤帮") != null);
        assertTrue("main file put back", file("save/savedata0").length() > 0);
    }

    @Test
    public void editorOfferSavesACheatSaveAndADeletedSlotIsEmpty() {
        launch();
        newGame("黑虎帮", "张三");
        tap("确定");
        waitFor("saved", () -> "保存成功".equals(toast()));
        assertTrue(Resources.getPlayerSave(file("save/savedata0").getPath()).isCheat);
        assertNotNull("editor", find("金钱获取"));
        tap("关闭");
        launch();
        tap("开始游戏");
        tap("[点击删除存档]");
        tap("确定");
        assertEquals("删除成功", toast());
        for (String f : new String[]{"save/savedata0", "save/mapsave0", "backUp/savedata0", "backUp/backUpdata0"})
            assertFalse(f, file(f).exists());
        tap("开始游戏");
        assertNull(find("存档一<点击载入>"));
    }

    @Test
    public void refusedNamesLeaveNoSaveFile() {
        launch();
        tap("开始游戏");
        tap("点击创建新存档");
        waitFor("create form", () -> find("进入游戏") != null);
        List<EditText> fields = new ArrayList<>();
        collect(roots().get(0), EditText.class, fields);
        String[][] cases = {{"好" + Resources.words[0], "李四", "内容敏感"}, {"好帮", Resources.words[1], "内容敏感"},
                {"", "李四", "请输入帮派名称"}, {"好帮", "", "请输入帮主名称"}};
        for (String[] c : cases) {
            fields.get(0).setText(c[0]);
            fields.get(1).setText(c[1]);
            tap("进入游戏");
            assertEquals(c[2], toast());
        }
        assertNotNull("form stays open", find("进入游戏"));
        assertFalse(file("save/savedata0").exists());
        assertFalse(file("backUp/savedata0").exists());
        assertTrue(Resources.playerSave.roles.isEmpty());
    }
}
