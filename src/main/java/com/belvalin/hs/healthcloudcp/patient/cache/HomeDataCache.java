/*
 * Saves and loads the home screen data as a single object under one fixed DataUtils key, so each
 * save replaces the previous one.
 */
package com.belvalin.hs.healthcloudcp.patient.cache;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeDataEntity;

public class HomeDataCache {

    private static final String KEY = "key_home";

    public HomeDataEntity getHomeData(){
        return DataUtils.getObject(BaseApp.getInstance(),KEY, HomeDataEntity.class);
    }

    public void saveHomeData(HomeDataEntity entity) {
        DataUtils.putObject(BaseApp.getInstance(),KEY, entity);
    }
}
