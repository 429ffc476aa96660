/*
 * Stores the whole AppConfig as one object under a single DataUtils key, and each getter reads one
 * section back from it. Every getter loads the full stored object again and returns null when
 * nothing is stored.
 */
package com.belvalin.hs.healthcloudcp.patient.cache;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.entity.AppConfig;

public class AppConfigCache {

    /**
     * This key is shared by saveConfig and all four getters, so saving replaces every section at
     * once.
     */
    private static final String KEY = "key_app_config";

    public AppConfig.Common getCommon() {
        AppConfig config = DataUtils.getObject(BaseApp.getInstance(), KEY, AppConfig.class);
        return config != null ? config.common : null;
    }

    public void saveConfig(AppConfig appConfig) {
        DataUtils.putObject(BaseApp.getInstance(), KEY, appConfig);
    }

    public AppConfig.Ads getAds() {
        AppConfig config = DataUtils.getObject(BaseApp.getInstance(), KEY, AppConfig.class);
        return config != null ? config.ads : null;
    }

    public AppConfig.AppUpdate getAppUpdate() {
        AppConfig config = DataUtils.getObject(BaseApp.getInstance(), KEY, AppConfig.class);
        return config != null ? config.appUpdate : null;
    }

    public AppConfig.Share getShare(){
        AppConfig config = DataUtils.getObject(BaseApp.getInstance(), KEY, AppConfig.class);
        return config != null ? config.share: null;
    }
}
