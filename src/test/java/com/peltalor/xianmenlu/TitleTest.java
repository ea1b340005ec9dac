package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TitleTest extends GameTest {
    @Test
    public void firstRunAsksPrivacyThenShowsTheFourButtons() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("privacy dialog", () -> find("隐私政策") != null);
        assertNotNull(find("帮派养成"));
        tap("同意");
        assertTrue(new File(a.getPath(), "yszc").isDirectory());
        for (String b : new String[]{"开始游戏", "云存档", "创意工坊", "加入Q群"})
            assertNotNull(b, find(b));
        assertNotNull(a.rewardVideoAdListener);
        assertEquals(MainActivity.CallService.class.getName(),
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        MainActivity.CallService service = Robolectric.buildService(MainActivity.CallService.class).create().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("帮派养成", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.bpyc, n.getSmallIcon().getResId());

        MainActivity second = launch();
        assertNull("asked only once", find("隐私政策"));
        assertNotNull(second.rewardVideoAdListener);
    }
}
