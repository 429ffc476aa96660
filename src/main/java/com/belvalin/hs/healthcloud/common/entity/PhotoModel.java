/*
 * Holds one grid entry's original and thumbnail paths, its kind and its checked state;
 * Serializable lets the whole entry be written with Java serialization.
 */
package com.belvalin.hs.healthcloud.common.entity;

import java.io.Serializable;

/**
 * One entry of the photo grid. type 0 is the camera tile, 1 a photo.
 */
public class PhotoModel implements Serializable {
    private String originalPath;
    /**
     * Kept apart from originalPath; nothing in this class fills or derives it.
     */
    private String thumbPath;
    /**
     * Defaults to 1, so a new entry is a photo unless set to 0.
     */
    private int type = 1;
    /**
     * Starts unchecked.
     */
    private boolean checked;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
