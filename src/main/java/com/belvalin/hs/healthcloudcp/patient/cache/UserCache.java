/*
 * Persists the current User under one DataUtils key; updateUser simply delegates to saveUser.
 */
package com.belvalin.hs.healthcloudcp.patient.cache;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.entity.User;

public class UserCache {

    private static final String KEY = "user_info";

    public User getUser(){
        return DataUtils.getObject(BaseApp.getInstance(),KEY,User.class);
    }

    public void saveUser(User user) {
        DataUtils.putObject(BaseApp.getInstance(),KEY,user);
    }

    public void clearUser() {
        // Clearing overwrites the same key with an empty string rather than removing the entry.
        DataUtils.putString(BaseApp.getInstance(), KEY, "");
    }

    public void updateUser(User user){
        saveUser(user);
    }
}
