package com.belvalin.hs.healthcloudcp.patient.util;

import android.os.Environment;

/**
 * 本地存储目录
 */
public class StoragePaths {

    /**
     * 广告图片缓存目录
     */
    public static String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/healthcloud/image";
}
