/*
 * Serializable list item of a pregnancy follow-up with its form id, period, type, hospital and a
 * create flag.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class PregnancyFollowEntity implements Serializable {
    public String id;
    public String displayContent;//显示内容
    public String createDate;
    public boolean create;
    public String followDuringPregnancyId;

    public int pregnancyPeriod;
    public int type;
    public String hospitalId;//医院id
}
