/*
 * Redirects to VaccineAppointActivity with type 0, the value that sets it apart from
 * AppointExaminationActivity's 1, then finishes at once.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.healthcloudcp.patient.BaseActivity;

/**
 * 门诊接种入口，跳转至门诊接种主界面
 */
public class AppointImmunityActivity extends BaseActivity {
    @Override
    protected void initViews() {

    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        Intent intent = new Intent(this, VaccineAppointActivity.class).putExtra("type", 0);
        startActivity(intent);
        finish();
    }
}
