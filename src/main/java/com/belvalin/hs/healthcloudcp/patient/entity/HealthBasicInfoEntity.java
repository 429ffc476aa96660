/*
 * Basic personal profile held as strings, from name and birthday through addresses to headphoto,
 * plus an isExist boolean that is false unless set.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class HealthBasicInfoEntity {

    public String name;
    public String sex;
    public String nationality;
    public String mechanism;

    public String birthday;
    public String card;
    public String bloodType;
    public String presentAddress;
    public String permanentAddress;
    public String phone;
    public String cardType;
    public boolean isExist;
    public String headphoto;
    public String nation;

}
