/*
 * Runs three checks in order and stops at the first hit: su files at fixed paths, then hooking
 * framework classes visible to this class loader, then class names in the current stack. A hit
 * sets the static isSuccess to true. No hit leaves it unchanged, so this method never sets it back
 * to false.
 */
package com.peltalor.xianmenlu;

import java.io.File;

/** Start-up tamper check: a su binary on the usual Android system paths or a hooking framework loaded. */
public class VerifyDevice {
    static boolean isSuccess;
    static final String[] SU = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"};
    static final String[] HOOK = {"de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS$2"};

    public static void verify() {
        boolean found = false;
        for (String p : SU) {
            if (new File(p).exists()) {
                found = true;
                break;
            }
        }
        if (!found) {
            for (String c : HOOK) {
                try {
                    // Passing false looks the class up without running its static code; any
                    // throwable counts as the class being absent.
                    Class.forName(c, false, VerifyDevice.class.getClassLoader());
                    found = true;
                    break;
                } catch (Throwable ignored) {
                }
            }
        }
        if (!found) {
            // A hooking framework also shows up in the stack of the current thread.
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                if (e.getClassName().startsWith("de.robv.android.xposed") || e.getClassName().startsWith("com.saurik.substrate")) {
                    found = true;
                    break;
                }
            }
        }
        if (found) isSuccess = true;
    }
}
