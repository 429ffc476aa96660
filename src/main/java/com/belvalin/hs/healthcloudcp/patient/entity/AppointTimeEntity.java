/*
 * One appointment time slot. stock and vaccineNames are kept as text, while is_work and status are
 * ints that stay 0 when missing from the data.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class AppointTimeEntity {
    public String timeShowOut;
    public String stock;
    public String vaccineNames;
    public int is_work;   //是否工作
    public int status; //状态

}
