/*
 * Saves and loads VaccineSubmitInfo under a key chosen by the caller, so several records can be
 * kept side by side. The other caches also go through DataUtils on the same application object, so
 * a key should differ from "user_info", "key_home" and "key_app_config".
 */
package com.belvalin.hs.healthcloudcp.patient.cache;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;

public class VaccineSubmitCache {

    public VaccineSubmitInfo getVaccineSubmitInfo(String key){
        return DataUtils.getObject(BaseApp.getInstance(),key,VaccineSubmitInfo.class);
    }

    public void saveVaccineSubmitInfo(String key,VaccineSubmitInfo vaccineInfo) {
        DataUtils.putObject(BaseApp.getInstance(),key,vaccineInfo);
    }
}
