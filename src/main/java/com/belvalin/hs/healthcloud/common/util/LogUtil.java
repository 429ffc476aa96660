package com.belvalin.hs.healthcloud.common.util;

import android.util.Log;

/**
 * Log switches; log() and d() write at debug level while debugEnabled is true.
 */
public class LogUtil {

    private static final String TAG = "healthcloud";

    public static boolean errorEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = true;

    public static void log(String msg) {
        d(msg);
    }

    public static void d(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
