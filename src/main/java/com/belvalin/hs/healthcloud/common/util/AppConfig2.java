/*
 * Builds paths of app folders under a healthcloud directory at the root of external storage.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.os.Environment;

/**
 * Directories on external storage.
 */
public class AppConfig2 {

    /**
     * Evaluated once when the class loads, so later calls reuse the same root.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/healthcloud";

    /**
     * 崩溃日志
     */
    public static String CRASH_DIR = ROOT_DIR + "/crash";

    /**
     * 图片缩略图
     */
    public static String THUMBNAIL_DIR = ROOT_DIR + "/thumbnail";
}
