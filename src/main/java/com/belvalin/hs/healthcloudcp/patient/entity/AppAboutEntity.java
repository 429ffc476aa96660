/*
 * Serializable holder for one app release record: its id, category, type, published text, publish
 * time, version and icon, all as strings.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class AppAboutEntity implements Serializable {
    public String id;
    public String productCategory;
    public String productType;
    public String publishContent;
    public String publishTime;
    public String versionNum;
    public String appIcon;
}
