/*
 * Event whose single login flag is fixed by its constructor.
 */
package com.belvalin.hs.healthcloudcp.patient.entity.event;

public class AccountChangeEvent {

    public boolean isLogin;

    public AccountChangeEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
