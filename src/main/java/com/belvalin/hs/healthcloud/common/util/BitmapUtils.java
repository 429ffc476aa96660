/*
 * Small file helpers: writing a bitmap to a path, deleting a file, and totalling the size of a
 * file tree.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Saves as PNG when path ends with .png, otherwise as JPEG.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        // Lower-casing first means "a.PNG" also saves as PNG; any other extension, such as
        // ".webp", falls back to JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 90 shapes JPEG output; PNG is lossless and ignores it. Failures are only
            // printed, so callers get no signal.
            bitmap.compress(format, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, even when compression or flushing fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // The result of delete is ignored.
            new File(path).delete();
        }
    }

    /**
     * Size in bytes of a file, or of everything under a directory.
     */
    public static long getFileSize(File file) {
        // A null or missing file counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, which then counts as 0. Only files add bytes: a
        // directory holding 10 and 20 byte files plus a subfolder with one 5-byte file totals 35.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }
}
