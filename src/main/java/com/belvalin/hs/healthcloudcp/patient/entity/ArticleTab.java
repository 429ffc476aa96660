/*
 * Serializable article category tab in which two fields take their JSON keys from @JSONField
 * instead of their own names.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ArticleTab implements Serializable {
    /**
     * fastjson reads and writes key id into cat_id and key categoryName into cat_name.
     */
    @JSONField(name = "id")
    public String cat_id;
    @JSONField(name = "categoryName")
    public String cat_name;
    public String rank;
    public String updateTime;
    public String isVisable;
}
