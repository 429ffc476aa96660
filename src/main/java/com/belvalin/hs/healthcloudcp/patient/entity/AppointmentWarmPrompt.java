/*
 * Standalone holder for one warmPrompt string, the same field that AppointDateResponse.Extras
 * declares.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class AppointmentWarmPrompt {

    public String warmPrompt;


}
