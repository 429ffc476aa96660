/*
 * Reads two blood-pressure values, checks that each is a whole number from 30 to 250, and returns
 * them to the caller as an activity result. onClick routes the save button to submitBloodPressure,
 * which finishes with RESULT_OK only when both values pass.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;

public class InputBloodPressureActivity extends BaseActivity implements View.OnClickListener {
    private EditText highPressureEdit;
    private EditText lowPressureEdit;
    private Button saveButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_input_blood_pressure);
        highPressureEdit = (EditText) findViewById(R.id.et_high_blood_pressure);
        lowPressureEdit = (EditText) findViewById(R.id.et_low_blood_pressure);
        saveButton = (Button) findViewById(R.id.btn_next);
        saveButton.setOnClickListener(this);
    }

    /**
     * Empty or unparsable text becomes -1, so it falls outside the range and gets the same toast.
     * The high value is checked first, and a failure there returns before the low value is read.
     */
    private void submitBloodPressure() {
        String highText = highPressureEdit.getText().toString();
        int highPressure;
        try {
            highPressure = Integer.parseInt(highText);
        } catch (NumberFormatException e) {
            highPressure = -1;
        }
        if (highPressure < 30 || highPressure > 250) {
            ViewUtils.showToast((Context) this, "只允许输入属于[30,250]之间的整数。");
            return;
        }
        String lowText = lowPressureEdit.getText().toString();
        int lowPressure;
        try {
            lowPressure = Integer.parseInt(lowText);
        } catch (NumberFormatException e) {
            lowPressure = -1;
        }
        if (lowPressure < 30 || lowPressure > 250) {
            ViewUtils.showToast((Context) this, "只允许输入属于[30,250]之间的整数。");
            return;
        }
        Intent data = new Intent();
        // For 120 and 80 the result extra is the string 120/80.
        data.putExtra("result", highPressure + "/" + lowPressure);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("输入血压");
        saveButton.setEnabled(true);
        saveButton.setText("保存");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                submitBloodPressure();
                break;
        }
    }
}
