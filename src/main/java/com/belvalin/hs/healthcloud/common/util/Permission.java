package com.belvalin.hs.healthcloud.common.util;

import android.Manifest;

/**
 * Runtime permissions an activity can require, with the manifest permission each stands for.
 */
public enum Permission {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    public final String permission;

    Permission(String permission) {
        this.permission = permission;
    }
}
