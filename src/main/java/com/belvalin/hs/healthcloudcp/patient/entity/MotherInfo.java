/*
 * Top-level mother contact record: mobile, certificate type and number, name and street code.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class MotherInfo {
    public String mobile;
    public String certificateType;
    public String certificateNumber;
    public String name;
    public String presentStreetCode;
}
