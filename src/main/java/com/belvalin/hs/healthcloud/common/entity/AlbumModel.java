package com.belvalin.hs.healthcloud.common.entity;

/**
 * A device album (MediaStore bucket). recent is the path of its latest photo, used as thumbnail.
 */
public class AlbumModel {
    private String id;
    private String name;
    private int count;
    private String recent;
    private boolean check;

    public AlbumModel(String id, String name, int count, String recent) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.recent = recent;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getRecent() {
        return recent;
    }

    public boolean isCheck() {
        return check;
    }
}
