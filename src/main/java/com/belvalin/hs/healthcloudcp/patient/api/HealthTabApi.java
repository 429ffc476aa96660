/*
 * Sends health-tab requests through one HttpClient: getHealthTab sends a GET with the current
 * user's uid from UserManager, and searchHealthProject sends a POST with the caller's keyword.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

public class HealthTabApi {
    private final HttpClient client = new HttpClient();

    /**
     * 获取健康tab数据
     */
    public void getHealthTab(ToastCallback callback) {
        // The uid is read on each call rather than stored, so it reflects the UserManager's user
        // at that moment.
        String uid = UserManager.getInstance().getUser().uid;
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        client.get("https://203.0.113.10/app-user/api/healthTab/getHealthTab", params, callback);
    }

    /** 搜索健康项目数据 */
    public void searchHealthProject(String keyWord, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("keyWord", keyWord);
        client.post("https://203.0.113.10/app-user/api/healthTab/searchHealthProject", params, callback);
    }

}
