/*
 * Push message fields plus the single type constant TYPE_SIGN_UP.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class PushModel {

    public static final String TYPE_SIGN_UP = "TYPE_SIGN_UP";

    public String id;
    public String title;
    public String content;
    public String url;
    public String forType;
    public String params;

}
