/*
 * Queries a user's identity-verification status by uid through an HttpClient owned by the
 * instance.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

/**
 * 获取身份认证信息
 */
public class IdentityApi {
	
	private HttpClient httpClient = new HttpClient();
	
	public void getIdentifyStatus(String uid, ToastCallback callback) {
		RequestParams params = new RequestParams();
        // A null or empty uid falls back to the signed-in user's uid from UserManager.
        params.put("uid", TextUtils.isEmpty(uid) ? UserManager.getInstance().getUser().uid : uid);
        httpClient.get("https://203.0.113.10/health-user/api/customer/identifyStatus", params, callback);
	}
}
