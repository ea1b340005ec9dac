/*
 * Runs one form POST on its own thread. It shows a progress dialog on the UI thread that cannot be
 * cancelled, then encodes names and values as a UTF-8 form body. It reads the whole reply as UTF-8
 * text, but only on HTTP 200, stores it in result and dismisses the dialog. Any exception or any
 * other status leaves result null and shows a 网络连接失败 toast. Otherwise the Runnable from setRun
 * runs on the UI thread and can read result, so setRun has to come before start.
 */
package com.peltalor.xianmenlu;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Sends one request to the cloud-save server (POST form fields) behind a progress dialog.
// The system property xianmenlu.server (e.g. http://127.0.0.1:8765) replaces the URL's scheme and host.
public class login extends Thread {
    public String result;
    private final String url, message;
    private final String[] names, values;
    private Runnable run;
    private ProgressDialog dialog;

    public login(String url, String[] names, String[] values, String message) {
        this.url = url;
        this.names = names;
        this.values = values;
        this.message = message;
    }

    public void setRun(Runnable run) {
        this.run = run;
    }

    /**
     * The path and query of url (getFile) are kept and put after the override base. Trailing
     * slashes are stripped from the base first, so a base ending in x/ joined with /a.php gives
     * x/a.php, with no double slash. With the property unset or blank, url is used unchanged.
     */
    static URL target(String url) throws Exception {
        URL u = new URL(url);
        String server = System.getProperty("xianmenlu.server");
        if (server == null || server.trim().isEmpty()) return u;
        server = server.trim().replaceAll("/+$", "");
        return new URL(server + u.getFile());
    }

    @Override
    public void run() {
        MainActivity self = Resources.self;
        self.UIrun(() -> {
            dialog = new ProgressDialog(self);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        });
        String body = null;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                if (i > 0) form.append('&');
                // A missing or null value is sent as an empty string, so the length of names
                // decides how many fields are sent.
                String v = i < values.length && values[i] != null ? values[i] : "";
                form.append(URLEncoder.encode(names[i], "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
            }
            byte[] out = form.toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection conn = (HttpURLConnection) target(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends the body size that is already known, instead of
            // buffering or chunking the body.
            conn.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }
            // Any status other than 200 leaves body null, which is then reported the same way as a
            // connection failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream is = conn.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) bytes.write(buffer, 0, len);
                    body = bytes.toString("UTF-8");
                }
            }
            conn.disconnect();
        } catch (Exception ignored) {
            body = null;
        }
        // result is set before the callback is queued, so the callback can read the reply.
        result = body;
        self.UIrun(() -> {
            if (dialog != null) dialog.dismiss();
        });
        if (body == null) {
            self.UIrun(() -> Toast.makeText(self, "网络连接失败", Toast.LENGTH_SHORT).show());
        } else if (run != null) {
            // On the UI thread: the status callback sets a TextView directly; the others use UIrun, which runs at once there.
            self.UIrun(run);
        }
    }
}
