/*
 * Response object whose only content is the wdyyghUrl string.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class AppointmentRegistEntity {

     public String wdyyghUrl; //跳转链接

}
