/*
 * Child record that mixes identity, address codes and appointment data. check and appoint are
 * booleans that stay false unless set.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class BabyEntity {
    public boolean check;
    public boolean appoint;

    @JSONField(name = "cardNo")
    public String certificateTypeIdx;
    public String documentNumber;
    public String childId;
    public String name;
    public String sex;
    @JSONField(name = "childAge")
    public String age;
    @JSONField(name = "avatarUrl")
    public String avartar;
    public String type;
    public String week;
    public int status;
    public String permanentStreetCode;
    public String presentStreetCode;
    @JSONField(name = "id")
    public String appointId;
    public String appointtime;

    @JSONField(name = "hospitalName")
    public String hospital;
    public String reservationDate;
    public String reservationTimePeriod;

    /**
     * state is an int separate from status, and each stays 0 when absent from the data.
     */
    public int state;
    public int informationSources;
}
