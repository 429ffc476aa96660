/*
 * Base page for the booking steps: it takes its host activity as the step listener and reads the
 * next step number from its arguments. It also has an empty onPageShown hook that the host calls
 * when the pager selects the page.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;

public class AppointStepFragment extends BaseFragment {

    public AppointStepListener stepListener;
    public int nextStep;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host context implements AppointStepListener.
        stepListener = (AppointStepListener) context;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        nextStep = bundle.getInt("next_step");
    }

    public void onPageShown() {

    }
}
