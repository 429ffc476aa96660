/*
 * Serializable input record for one family member, covering identity and contact fields and two
 * parallel address blocks named permanent and present. Each block spells out the address at the
 * province, city, district, street and address levels, with a code and a name at each level, plus
 * a free-text address and a combined all-address string.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class FamilyMemberDto implements Serializable {

    public String name;
    public String sex;
    public String cardType;
    public String cardNum;
    public String birthDate;
    public String nationality;
    public String nation;
    public String job;
    public String education;
    public String mobile;

    /**
     * These an-prefixed address and district codes form a second set held alongside the
     * level-by-level codes below.
     */
    public String anPermanentAddressCode;
    public String anPermanentDistrictCode;
    public String anPresentAddressCode;
    public String anPresentDistrictCode;

    public String permanentProvinceCode;
    public String permanentProvinceName;
    public String permanentCityCode;
    public String permanentCityName;
    public String permanentDistrictCode;
    public String permanentDistrictName;
    public String permanentAddressCode;
    public String permanentAddressCodeName;
    public String permanentAddress;
    public String permanentAllAddress;
    public String presentProvinceCode;
    public String presentProvinceName;
    public String presentCityCode;
    public String presentCityName;
    public String presentDistrictCode;
    public String presentDistrictName;
    public String presentAddressCode;
    public String presentAddressCodeName;
    public String presentAddress;
    public String presentAllAddress;

    public String permanentStreetCode;
    public String permanentStreetName;
    public String presentStreetCode;
    public String presentStreetName;

    /**
     * An int here that is 0 when unset, while BabyInfo keeps its informationSources field as a
     * String.
     */
    public int informationSources;
    public String educationName;
    public String jobName;
}
