/*
 * Event carrying a single boolean verification flag, set by its constructor argument.
 */
package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 实名认证通过
 */

public class VerificationEvent {

    public boolean isVerification;

    public VerificationEvent(boolean isVerification) {
        this.isVerification = isVerification;
    }
}
