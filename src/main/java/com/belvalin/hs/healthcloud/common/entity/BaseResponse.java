package com.belvalin.hs.healthcloud.common.entity;

/**
 * Envelope of every server reply: code 0 is success, data carries the payload as JSON text.
 */
public class BaseResponse {

    /**
     * Server time minus device time, taken from the last code-16 reply. Sent with every request.
     */
    public static long sTimeDiff;

    public int code;
    public String msg;
    public String data;
    /**
     * data is RSA-encrypted when true
     */
    public boolean encode;
    public long time_diff;

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * token 过期
     */
    public boolean isTokenExpired() {
        return code == 11;
    }
}
