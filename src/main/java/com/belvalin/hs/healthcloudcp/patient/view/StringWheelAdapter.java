package com.belvalin.hs.healthcloudcp.patient.view;

import android.app.Activity;

import com.belvalin.hs.healthcloud.common.view.wheelview.WheelDialog;

import java.util.ArrayList;

/**
 * Wheel dialog over a plain list of strings, such as the certificate type names. The listener is
 * told the index of the entry picked on the wheel.
 */
public class StringWheelAdapter extends WheelDialog<String> {

    public StringWheelAdapter(Activity activity, ArrayList<String> items) {
        super(activity);
        setItems(items);
        setCyclic(false);
    }

    /**
     * Moves the wheel to the entry at index before the dialog is shown.
     */
    public void setSelection(int index) {
        setCurrentIndex(index);
    }

    /**
     * The picked index arrives as the first argument of the listener.
     */
    public void setOnWheelSelectedListener(final WheelDialog.OnWheelSelectedListener listener) {
        setOnSelectListener(new WheelDialog.OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int index0, int index1, int index2) {
                listener.onWheelSelected(index0, index1, index2);
            }
        });
    }
}
