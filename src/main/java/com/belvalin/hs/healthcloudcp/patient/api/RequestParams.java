package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.http.BaseRequestParams;

/**
 * Request parameters that carry the logged-in user's token in the access-token header.
 */
public class RequestParams extends BaseRequestParams {

    public RequestParams() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            addHeader("access-token", userManager.getUser().token);
        }
    }
}
