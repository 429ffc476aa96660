/*
 * Deletes everything inside the app's internal and external cache directories, keeping the
 * directories themselves.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;

import java.io.File;

public class CacheUtils {

    /**
     * 清除缓存：empties the app's cache directories (images included).
     */
    public static void clear(Context context) {
        clearDir(context.getCacheDir());
        // getExternalCacheDir can return null when storage is unavailable; clearDir treats that as
        // nothing to clear.
        clearDir(context.getExternalCacheDir());
    }

    static void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subdirectories are emptied first, because File.delete does not remove a
                    // non-empty directory.
                    clearDir(child);
                }
                // A failed delete is ignored, and the loop carries on.
                child.delete();
            }
        }
    }
}
