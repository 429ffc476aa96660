/*
 * Four strings for a father: name, certificate type, certificate number and mobile.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class FatherInfo {

    public String name;
    public String certificateType;
    public String certificateNumber;
    public String mobile;
}
