package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowLooper;

/** A new save on its home page with the story and editor offer closed, and its leader. */
abstract class T3Base extends GameTest {
    PlayerSave ps;
    Role leader;

    void home() {
        launch();
        newGame("青龙帮", "张三");
        tap("取消");
        tap("关闭");
        ps = Resources.playerSave;
        for (Role r : ps.roles) if ("张三".equals(r.name)) leader = r;
    }

    /** 保存 with the loop stopped, then a new activity loads slot one (its home page restarts the loop). */
    void saveAndReload() {
        HomePage.isRun = false;
        tap("保存");
        org.junit.Assert.assertEquals("保存成功", toast());
        PlayerSave old = ps;
        launch();
        tap("开始游戏");
        tap("存档一<点击载入>");
        waitFor("loaded", () -> Resources.playerSave != old && find("帮派：青龙帮") != null);
        ps = Resources.playerSave;
        for (Role r : ps.roles) if ("张三".equals(r.name)) leader = r;
    }

    long money() {
        return ps.companies.get(1).money;
    }

    /** The first shown TextView whose text starts with the prefix, newest window first. */
    TextView starting(String prefix) {
        for (View root : roots()) {
            List<TextView> l = new ArrayList<>();
            collect(root, TextView.class, l);
            for (TextView t : l)
                if (t.isShown() && t.getText().toString().startsWith(prefix)) return t;
        }
        return null;
    }

    void tapStarting(String prefix) {
        waitFor(prefix, () -> starting(prefix) != null);
        starting(prefix).performClick();
        ShadowLooper.idleMainLooper();
    }
}
