/*
 * Pairs a checked flag with a notice string; the constructor sets both.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class OptionCheck {
    //是否勾选
    public boolean optionCheck=false;
    public String showNotice="";

    public OptionCheck(boolean optionCheck, String showNotice) {
        this.optionCheck = optionCheck;
        this.showNotice = showNotice;
    }
}
