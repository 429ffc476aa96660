/*
 * Lets a step page ask the host to move to another step.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

public interface AppointStepListener {
    void onStepRequested(int step, String param, boolean showStreetCode, boolean filtPayInfo);
    void onStepChanged(int step);
}
