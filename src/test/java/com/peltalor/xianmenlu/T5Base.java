package com.peltalor.xianmenlu;

import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowLooper;

/** A new save on its home page, with the story and editor offer closed. */
abstract class T5Base extends GameTest {
    PlayerSave ps;

    void home() {
        launch();
        newGame("青云帮", "张三");
        tap("取消");
        tap("关闭");
        ps = Resources.playerSave;
    }

    Role leader() {
        for (Role r : ps.roles) if ("张三".equals(r.name)) return r;
        return null;
    }

    void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The views of a type in the newest window, in order. */
    <T extends View> List<T> top(Class<T> type) {
        List<T> l = new ArrayList<>();
        collect(roots().get(0), type, l);
        return l;
    }

    long money() {
        return ps.companies.get(1).money;
    }
}
