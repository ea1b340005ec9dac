/*
 * Starts MainActivity under Robolectric with native graphics, lets it run for about five seconds,
 * then prints every non-empty text on screen and writes a PNG. The activity's decor view is drawn
 * first, and each showing dialog is drawn centred over it, so the picture holds both. The output
 * path comes from the system property screen and defaults to target/screen.png.
 */
package com.peltalor.xianmenlu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The README's start command: runs MainActivity in Robolectric, prints the texts on screen and writes a PNG of it, dialogs included. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
    @Test
    public void start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 rounds of a 50 ms real sleep and 50 ms of looper time let the game's own threads and
        // the main looper advance together.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        View root = a.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size, so it relies on setup() having measured
        // the view; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing()) {
                View v = d.getWindow().getDecorView();
                System.out.println("-- dialog --");
                print(v);
                // a dialog sits in the middle of the screen, over the activity
                canvas.save();
                // Offsets are half the size difference: a 1080-wide screen and a 600-wide dialog
                // give x = 240.
                canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
                v.draw(canvas);
                canvas.restore();
            }
        String path = System.getProperty("screen", "target/screen.png");
        // Creates the parent directories so that either the default or a custom path can be
        // written.
        new java.io.File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }

    /**
     * Depth-first, parent before children, so texts print in view-tree order.
     */
    private static void print(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
