/*
 * Redirects to VaccineAppointActivity with type 1, then finishes so this screen does not stay in
 * the back stack; it sets up no views.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.healthcloudcp.patient.BaseActivity;

public class AppointExaminationActivity extends BaseActivity {

    @Override
    protected void initViews() {
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        Intent intent = new Intent(this, VaccineAppointActivity.class).putExtra("type", 1);

        startActivity(intent);
        finish();
    }
}
