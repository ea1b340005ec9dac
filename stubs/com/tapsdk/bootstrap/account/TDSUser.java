// Plain stand-in of the sign-in SDK's user (TDSUser) for running the game under Robolectric,
// written from the game's callers only: a local user whose object id is kept in the app's files.
package com.tapsdk.bootstrap.account;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class TDSUser {
    private static final TDSUser ANONYMOUS = new TDSUser(null);
    private static volatile TDSUser current;
    private final String objectId;

    private TDSUser(String objectId) {
        this.objectId = objectId;
    }

    // The signed-in user; before sign-in a user without an object id (callers dereference it).
    public static TDSUser currentUser() {
        TDSUser u = current;
        return u != null ? u : ANONYMOUS;
    }

    public String getObjectId() {
        return objectId;
    }

    // Signs in the device's local user: its id is made once and kept in files/tds_user.
    public static synchronized TDSUser logIn(Context context) {
        File f = new File(context.getFilesDir(), "tds_user");
        String id = null;
        try {
            if (f.isFile())
                id = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                Files.write(f.toPath(), id.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            if (id == null || id.isEmpty())
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        }
        current = new TDSUser(id);
        return current;
    }
}
