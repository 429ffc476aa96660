/*
 * Home screen data bundling banners, message flags, one recommended article, an article list and
 * service icons. Every list and the recommendation start as empty objects rather than null.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.ArrayList;
import java.util.List;

public class HomeDataEntity {

    public List<Banner> banners = new ArrayList<>();
    public List<homeMessage> homeMessageList = new ArrayList<>();
    public Information informationForRecomm = new Information();
    public List<ArticleItem> information = new ArrayList<>();
    public List<HomeEntity.FunctionIconsEntity> services = new ArrayList<>();
    /**
     * A String here, whereas homeMessage declares an int field with the same name, and the two
     * hold separate values.
     */
    public String missedContractNum;

    public static class homeMessage {
        public boolean hasNewFolicFollowRecord;
        public boolean hasNewDuringPregnancy;
        public int missedContractNum;
    }

    /**
     * These fields hide the same-named ArticleItem fields, so code that holds this object through
     * an ArticleItem reference reads the inherited copies, not these.
     */
    public static class Information extends ArticleItem {
        public String desc;
        public String id;
        public String title;
        public String url;
        public String date;
        public String thumb;
        public String recommImageUrl;
    }

    public static class Banner {
        public String imgUrl;
        public String hoplink;
    }


}
