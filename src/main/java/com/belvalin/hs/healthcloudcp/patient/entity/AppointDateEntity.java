/*
 * Holds three string forms of one appointment day: day_time, week and year_day_time, kept exactly
 * as received.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class AppointDateEntity {
    public String day_time;
    public String week;
    public String year_day_time;

}
