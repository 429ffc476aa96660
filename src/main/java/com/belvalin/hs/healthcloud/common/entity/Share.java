/*
 * Holds the data for sharing an item; the JSON keys desc and url map onto brief and shareUrl, and
 * the constructor starts title, brief and shareUrl as empty strings rather than null.
 */
package com.belvalin.hs.healthcloud.common.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Share {
    public String thumb;
    public String title;
    @JSONField(name = "desc")
    public String brief;
    @JSONField(name = "url")
    public String shareUrl;

    public boolean hideWeiboImg;
    public int id;

    public String thumb_local_path;

    public Share() {
        this.title = "";
        this.brief = "";
        this.shareUrl = "";
    }

    @Override
    public String toString() {
        // The output leaves out hideWeiboImg.
        return "Share{"
                + "id=" + id
                + ", thumb='" + thumb + '\'' + ", title='" + title + '\'' + ", brief='" + brief + '\'' + ", shareUrl='" + shareUrl + '\''
                + ", thumb_local_path='" + thumb_local_path + '\'' + '}';
    }
}
