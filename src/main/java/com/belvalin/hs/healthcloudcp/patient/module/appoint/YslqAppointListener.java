/*
 * Adds a callback for the submitted proposer to the selection callbacks.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;

public interface YslqAppointListener extends AppointSelectListener {

    void onProposerSubmitted(YslqSubmitInfo.ProposerDto proposer);
}
