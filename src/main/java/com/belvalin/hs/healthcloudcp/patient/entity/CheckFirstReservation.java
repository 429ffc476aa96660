/*
 * Reply that carries a msg string and a boolean result that is false unless set.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class CheckFirstReservation {
    public String msg;
    public boolean result;

}
