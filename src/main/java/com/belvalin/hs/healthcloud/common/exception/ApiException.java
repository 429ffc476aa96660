package com.belvalin.hs.healthcloud.common.exception;

/**
 * A reply whose code is not success. getMessage() is the server's msg.
 */
public class ApiException extends Exception {
    private int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
