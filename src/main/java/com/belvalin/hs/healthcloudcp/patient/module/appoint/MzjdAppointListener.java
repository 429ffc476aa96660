/*
 * Adds father and mother info callbacks to the date and hospital selection callbacks.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import com.belvalin.hs.healthcloudcp.patient.entity.MzjdSubmitInfo;

public interface MzjdAppointListener extends AppointSelectListener {
    void onFatherInfoSubmitted(MzjdSubmitInfo.FatherInfo fatherInfo);
    void onMotherInfoSubmitted(MzjdSubmitInfo.MotherInfo motherInfo);
}
