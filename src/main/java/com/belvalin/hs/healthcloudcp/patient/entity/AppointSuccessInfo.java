/*
 * Serializable record of a booked appointment: its appointId plus the hopital, name and time
 * strings.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class AppointSuccessInfo implements Serializable {
    public String appointId;
    public String hopital;
    public String name;
    public String time;

}
