/*
 * Detail record for one article in which every field is a string, so pv and date are held as text
 * rather than numbers.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class ArticalDetailEntity {
    public String desc;
    public String id;
    public String thumb;
    public String title;
    public String url;
    public String date;
    public String pv;
    public String recommImageUrl;

}
