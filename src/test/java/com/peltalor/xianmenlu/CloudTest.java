/*
 * Runs the game against a local cloud-save server on a free port. The xianmenlu.server property
 * points the app's requests at it, and after each test the property is cleared and the server
 * stopped. The tests read the status line of the 云存档 menu, waiting for it because it comes from an
 * async request. They check that an upload restores the files, that names outside the save folder
 * are not written, and that a dead server gives a toast with no status.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tapsdk.bootstrap.account.TDSUser;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CloudTest extends GameTest {
    HttpServer server;
    String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and the real port is read back from the server's address.
        server = cloudsave.CloudSaveServer.start(0, null);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("xianmenlu.server", url);
    }

    @After
    public void stopServer() {
        System.clearProperty("xianmenlu.server");
        if (server != null) server.stop(0);
    }

    /** The menu's status line, or null while it has none. */
    String statusLine() {
        for (android.view.View r : roots()) {
            java.util.List<android.widget.TextView> l = new java.util.ArrayList<>();
            collect(r, android.widget.TextView.class, l);
            for (android.widget.TextView t : l)
                if (t.getText().toString().contains("当日下载次数："))
                    return t.getText().toString();
        }
        return null;
    }

    String status() {
        waitFor("status", () -> statusLine() != null);
        return statusLine();
    }

    void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadThenDownloadBringsTheSavesBack() throws Exception {
        launch();
        File save = new File(a.getSavePath());
        write(new File(save, "savedata0"), "{\"name\":\"甲\"}");
        write(new File(save, "savedata1"), "{\"name\":\"乙\"}");
        tap("云存档");
        assertTrue(status().startsWith("无存档记录"));
        tap("上传存档");
        waitFor("上传成功", () -> "上传成功".equals(toast()));
        // Changing a file after the upload shows that the download brings back the uploaded
        // content.
        write(new File(save, "savedata0"), "changed");
        tap("云存档");
        waitFor("uploaded", () -> !status().startsWith("无存档记录"));
        tap("下载存档");
        tap("确定");
        waitFor("存档载入成功", () -> "存档载入成功".equals(toast()));
        assertEquals("{\"name\":\"甲\"}", read(new File(save, "savedata0")));
        assertEquals("{\"name\":\"乙\"}", read(new File(save, "savedata1")));
    }

    @Test
    public void noRecordAndNamesLeavingTheSaveFolder() throws Exception {
        launch();
        tap("云存档");
        assertTrue(status().startsWith("无存档记录"));
        tap("下载存档");
        tap("确定");
        waitFor("没有存档记录", () -> "没有存档记录".equals(toast()));
        // The server holds names that would leave files/save, uploaded for this user by hand.
        String data = "[[\"../evil\",\"x\"],[\"../save2/evil\",\"x\"],[\"savedata2\",\"ok\"]]";
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/shangchuan.php").openConnection();
        c.setDoOutput(true);
        // The user field is tap plus the current user's object id, so the game's next download
        // finds this record.
        c.getOutputStream().write(("user=tap" + TDSUser.currentUser().getObjectId() + "&data="
                + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        java.util.List<android.app.Dialog> d = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Every showing dialog is backed out, so the next tap on 云存档 opens a fresh menu that asks
        // the server again.
        for (android.app.Dialog x : d)
            if (x.isShowing())
                x.onBackPressed(); // closes the menu
        tap("云存档");
        waitFor("uploaded", () -> !status().startsWith("无存档记录"));
        tap("下载存档");
        tap("确定");
        waitFor("存档载入成功", () -> "存档载入成功".equals(toast()));
        File files = a.getFilesDir();
        // Only the plain name is written, under files/save, and neither escaping name creates a
        // file.
        assertEquals("ok", read(new File(files, "save/savedata2")));
        assertFalse(new File(files, "evil").exists());
        assertFalse(new File(files, "save2/evil").exists());
        // Server gone: the request fails with a toast and no status.
        server.stop(0);
        server = null;
        tap("云存档");
        waitFor("网络连接失败", () -> "网络连接失败".equals(toast()));
        assertNotNull(find("上传存档"));
        // No status line appears because no reply ever arrived.
        assertNull(statusLine());
    }
}
