/*
 * Result holder carrying only the motherChildFileNum string.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class MzjdAppointReslut {
    public String motherChildFileNum;
}
