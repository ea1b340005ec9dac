package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class TitleTest extends GameTest {
    @Test
    public void firstRunAsksPrivacyThenShowsTheFourButtons() {
        a = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("privacy dialog", () -> find("隐私政策") != null);
        assertNotNull(find("帮派养成"));
        tap("同意");
        assertTrue(new File(a.getPath(), "yszc").isDirectory());
        for (String b : new String[]{"开始游戏", "云存档", "创意工坊", "加入Q群"})
            assertNotNull(b, find(b));
        assertNotNull(a.rewardVideoAdListener);

        MainActivity second = launch();
        assertNull("asked only once", find("隐私政策"));
        assertNotNull(second.rewardVideoAdListener);
    }
}
