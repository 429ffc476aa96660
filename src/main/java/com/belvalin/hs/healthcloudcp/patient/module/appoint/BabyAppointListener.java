/*
 * Adds a current-step query and callbacks for submitted parent and baby data to the date and
 * hospital selection callbacks.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import com.belvalin.hs.healthcloudcp.patient.entity.BabyEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.FatherInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.MotherInfo;

public interface BabyAppointListener extends AppointSelectListener {
    int getCurrentStep();
    void onParentsSubmitted(MotherInfo motherInfo, FatherInfo fatherInfo);
    void onBabySubmitted(BabyEntity baby);
}
