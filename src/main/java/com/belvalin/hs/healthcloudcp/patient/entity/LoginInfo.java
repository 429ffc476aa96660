/*
 * Maps a login response and merges it into one User.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginInfo {

    @JSONField(name = "customerDto")
    public User info;

    @JSONField(name = "access-token")
    public String token;
    public String uid;
    public String key;

    /**
     * Reuses the parsed customerDto User, or a new one if it is absent, and overwrites its uid,
     * token and key with the top-level values.
     */
    public User getUser(){
        User user = this.info;
        if( user == null ) user = new User();

        user.uid   = this.uid;
        user.token = this.token;
        user.key   = this.key;
        return user;
    }
}
