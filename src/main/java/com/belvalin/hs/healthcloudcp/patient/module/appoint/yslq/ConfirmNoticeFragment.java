/*
 * Shows the consent step of an appointment flow: it inflates the notice layout, ties the Next
 * button's enabled state to the agreement checkbox, and on click asks the step listener for the
 * step number given to newInstance.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepFragment;

public class ConfirmNoticeFragment extends AppointStepFragment implements View.OnClickListener {
    private Button nextButton;
    private CheckBox agreeCheckBox;

    /**
     * The target step is stored under "next_step" in the fragment arguments rather than in a
     * field, because arguments are kept by the framework when the fragment is recreated.
     */
    public static ConfirmNoticeFragment newInstance(Context context, int nextStep) {
        ConfirmNoticeFragment f = new ConfirmNoticeFragment();

        Bundle args = new Bundle();
        args.putInt("next_step", nextStep);
        f.setArguments(args);

        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yslq_appointment_2, null);

        return rootView;
    }

    @Override
    protected void initView() {
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.cb_confirm);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // The button is enabled exactly when the box is checked, so the user cannot reach goNext
        // without agreeing.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextButton.setEnabled(isChecked ? true : false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The button starts out matching the box's checked state. Only toggling the box changes
        // it afterwards.
        nextButton.setEnabled(agreeCheckBox.isChecked());
    }

    /**
     * With no listener attached, a click does nothing. The certificate number is passed as null
     * and both flags as false, because this step verifies nothing.
     */
    private void goNext() {
        if (stepListener != null) {
            stepListener.onStepRequested(nextStep, null, false, false);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_next:
                goNext();
                break;
        }
    }

}
