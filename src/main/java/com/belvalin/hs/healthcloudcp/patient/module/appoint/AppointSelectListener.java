/*
 * Callback a booking page uses to report the chosen date with its time period, and the chosen
 * hospital with its street codes.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import com.belvalin.hs.healthcloudcp.patient.entity.AppointDateEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalEntity;

import java.util.List;

public interface AppointSelectListener {
    void onDateSelected(AppointDateEntity date, String period);
    void onHospitalSelected(HospitalEntity hospitalEntity, List<String> streetCodeList);
}
