/*
 * List entry for one article, with display, link, sharing and counter fields. The two constants
 * give the int values 1 and 2 for the small and large image kinds.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class ArticleItem {


    public static final int TYPE_SMALL_IMG = 1;

    public static final int TYPE_LARGE_IMG = 2;

    public String desc;
    public String id;
    public String title;
    public String url;
    /**
     * Stays 0 when the data omits it, and 0 equals neither TYPE_SMALL_IMG nor TYPE_LARGE_IMG.
     */
    public int img_type;
    public String thumb;
    public String article_id;
    public String date;
    public String pv;
    public String contentType;
    public String contentUrlForWeChat;//分享链接

}
