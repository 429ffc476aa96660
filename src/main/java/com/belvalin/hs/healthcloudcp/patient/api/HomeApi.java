/*
 * Fetches home data with a GET that carries the current user's uid under the key userId, read from
 * UserManager on each call.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

public class HomeApi {
    private HttpClient client;

    public HomeApi() {
        client = new HttpClient();
    }

    public void getHome(ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);

        client.get("https://203.0.113.10/app-user/api/home", params, callback);
    }
}
