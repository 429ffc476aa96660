/*
 * Serializable family member profile that covers identity and contact data and two parallel sets
 * of address fields, one prefixed permanent and one present. Every field is a String, so codes,
 * ages and statuses are all held as text.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;

import java.io.Serializable;

public class BabyInfo implements Serializable {

    public String memberId;
    public String cardType;
    public String id;
    /**
     * Filled each time an instance is constructed, including during JSON parsing, from the user
     * that UserManager currently holds. Construction therefore requires that user to exist,
     * because reading uid from a null user throws NullPointerException. A userId key in parsed
     * data overwrites this value after construction.
     */
    public String userId = UserManager.getInstance().getUser().uid;
    public String name;
    /**
     * The JSON key avatarUrl fills avatar, and the key sex fills gender below.
     */
    @JSONField(name = "avatarUrl")
    public String avatar;
    public String birthDate;
    @JSONField(name = "sex")
    public String gender;

    public String nationality;
    public String nation;
    public String job;
    public String education;
    public String mobile;
    public String registerType;
    public String permanentAddressCode;
    public String permanentAddress;
    public String presentAddressCode;
    public String presentAddress;
    public String phone;
    public String permanentHjdxng;
    public String presentJzdxng;
    public String age;
    public String relation;
    public String cardNum;
    public String status;

    public String anPermanentAddressCode;
    public String anPermanentDistrictCode;
    public String anPresentAddressCode;
    public String anPresentDistrictCode;
    public String permanentAddressCodeName;
    public String presentAddressCodeName;
    public String permanentAllAddress;
    public String presentAllAddress;
    public String permanentStreetName;
    public String presentStreetName;
    public String permanentStreetCode;
    public String permanentDistrictCode;
    public String presentDistrictCode;
    public String documentNumber;
    public String cardNo;
    public String informationSources;
    public String childAge;
}
