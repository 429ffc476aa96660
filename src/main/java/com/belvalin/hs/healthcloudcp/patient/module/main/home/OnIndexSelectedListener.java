/*
 * Callback for reporting that the int index has been selected.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.home;

public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
