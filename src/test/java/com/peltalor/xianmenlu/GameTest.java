/*
 * Base for the UI tests. launch() builds MainActivity and waits for the title, newGame() fills the
 * create form and waits for the home page, and tap, find and waitFor drive the screens by their
 * visible texts. Every lookup goes through roots(), which lists showing dialogs newest first, then
 * the Editor popup, then the activity, so a text in the top window wins. Each wait pumps the main
 * looper and sleeps in real time so the game's threads progress, and it fails after 30 seconds.
 * After each test, noDebugDialog fails the test if the text 错误 is on screen.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Launches the game as a player would and taps through its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected MainActivity a;

    /** Launches MainActivity and waits for the title screen; on a first run it accepts the privacy policy. */
    protected MainActivity launch() {
        HomePage.isRun = false; // as after a restart: the old game's loops idle until a home page opens
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("title buttons", () -> find("开始游戏") != null);
        // The policy dialog appears only on a first run, so it is accepted only when shown.
        if (find("隐私政策") != null)
            tap("同意");
        return a;
    }

    /** From the title screen: creates a save in slot 1 with the given names and waits for the home page. */
    protected void newGame(String gang, String leader) {
        tap("开始游戏");
        tap("点击创建新存档");
        waitFor("create form", () -> find("进入游戏") != null);
        List<android.widget.EditText> fields = new ArrayList<>();
        // The first EditText takes the gang name and the second the leader's name; newGame relies
        // on that order.
        collect(roots().get(0), android.widget.EditText.class, fields);
        fields.get(0).setText(gang);
        fields.get(1).setText(leader);
        tap("进入游戏");
        // Waits for both HomePage.I and the gang line, so callers can use the home page's static
        // state and its views right away.
        waitFor("home page", () -> HomePage.I != null && find("帮派：" + gang) != null);
    }

    /**
     * Collects every view of the type depth-first, v itself included.
     */
    protected static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // 30 seconds of wall time, checked only after a failed attempt, so a condition already
        // true on the first pump returns without sleeping.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round runs pending main-looper work first, so UI posts from the game's threads
            // are applied before the check.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the game's threads and the main looper run for the given time. */
    protected void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Reuses waitFor so the looper keeps running through the pause.
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** The windows on screen, the newest dialog first and the activity last. */
    protected List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                roots.add(dialogs.get(i).getWindow().getDecorView());
        // The Editor's PopupWindow, while it is showing.
        android.widget.PopupWindow p = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing())
            roots.add(p.getContentView());
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    /** The first shown TextView whose text is the given one, searching the newest window first. */
    protected TextView find(String text) {
        for (View root : roots()) {
            TextView t = find(root, text);
            if (t != null)
                return t;
        }
        return null;
    }

    private static TextView find(View v, String text) {
        // An invisible view's whole subtree is skipped, so text on a hidden panel is never found.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    protected void tap(String text) {
        // Waits for the text, requires performClick to report a handled click, then runs the
        // looper once so the click's effects land before the next step.
        waitFor(text, () -> find(text) != null);
        assertTrue(text, find(text).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Text of the latest toast in this test; tests read it right after the tap that raised it.
     */
    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void noDebugDialog() {
        if (a != null) {
            // Runs pending posts first so a dialog queued by the last step is showing when
            // checked.
            ShadowLooper.idleMainLooper();
            assertNull("debug dialog shown", find("错误"));
        }
    }
}
