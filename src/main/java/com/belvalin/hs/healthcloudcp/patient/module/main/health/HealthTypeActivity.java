/*
 * Hosts one health-record section, picked by the "func_name" intent extra. That name sets the
 * title bar and chooses which record fragment goes into the fl_content container. The transaction
 * is added to the back stack. Pressing back pops it and then finishes the activity.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.module.record.BasicInfoFragment;
import com.belvalin.hs.healthcloudcp.patient.module.record.ClinicRecordFragment;
import com.belvalin.hs.healthcloudcp.patient.module.record.HospitalRecordFragment;

public class HealthTypeActivity extends BaseActivity {
    private String funcName;
    private String[] tabTitles = new String[]{"基本信息", "就诊信息", "住院史"};

    @Override
    protected void onInitialize(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fragment sits on the back stack, so super only pops it. finish closes the activity
        // on the same press instead of leaving an empty container behind.
        finish();
    }

    @Override
    protected void initViews() {
        funcName = getIntent().getStringExtra("func_name");
        setContentView(R.layout.activity_health_type);

        titleBar.setTitle(funcName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = null;
        // Switching on a null funcName throws. An unmatched name leaves the container empty, but
        // the empty transaction is still committed.
        switch (funcName) {
            case "基本信息":
                fragment = new BasicInfoFragment();
                transaction.replace(R.id.fl_content, fragment);
                break;
            case "就诊信息":
                fragment = new ClinicRecordFragment();
                transaction.replace(R.id.fl_content, fragment);
                break;
            case "住院史":
                fragment = new HospitalRecordFragment();
                transaction.replace(R.id.fl_content, fragment);
                break;
        }

        transaction.addToBackStack(null).commit();
    }

}
