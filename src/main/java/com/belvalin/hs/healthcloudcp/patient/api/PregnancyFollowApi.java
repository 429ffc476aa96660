/*
 * Calls the pregnancy follow-up endpoints through one HttpClient, with each method building its
 * own RequestParams. Reads are GET requests, most carrying the current user's uid from UserManager
 * under userId, and the three save methods POST a whole data object through putObject.
 * getPregnancyPeriods picks between two list endpoints based on its MY argument.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowNormalData;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowStopFinishData;

import java.util.Map;

public class PregnancyFollowApi {
    private HttpClient client;

    public PregnancyFollowApi() {
        client = new HttpClient();
    }

    public void getAbnormalList(ToastCallback<String> callback) {
        RequestParams params = new RequestParams();

        // Sends an empty RequestParams: no user id or other parameters.
        client.get("https://203.0.113.10/app-user/api/followDuringPregnancy/getAbnormalList", params, callback);
    }

    public void saveTerminate(PregnancyFollowNormalData followNormalData, ToastCallback callback) {
        RequestParams params = new RequestParams();
        // The whole data object goes through putObject rather than field-by-field put calls.
        params.putObject(followNormalData);
        client.post("https://203.0.113.10/app-user/api/followDuringPregnancy/saveTerminate", params, callback);
    }

    public void savePregnancy(PregnancyFollowStopFinishData followStopFinishData, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(followStopFinishData);
        client.post("https://203.0.113.10/app-user/api/followDuringPregnancy/savePregnancy", params, callback);
    }


    public void getQuestionList(String followDuringPregnancyId, int pregnancyPeriod, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);
        // Concatenating with "" turns the int into its decimal string, so 2 becomes "2".
        params.put("pregnancyPeriod", "" + pregnancyPeriod);
        params.put("followDuringPregnancyId", followDuringPregnancyId);

        client.get("https://203.0.113.10/app-user/api/followDuringPregnancy/getQuestionList", params, callback);
    }

    public void getPregnancyPeriods(Map<String, String> extra, String MY, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);
        // extra entries are added after userId.
        params.putAll(extra);
        // isEmpty runs first, so a null MY selects the plain list without calling equals; only the
        // exact string "MY" selects the info list.
        if (!TextUtils.isEmpty(MY) && MY.equals("MY")) {
            client.get("https://203.0.113.10/app-user/api/followDuringPregnancy/getPregnancyPeriodInfoList", params, callback);
        } else {
            client.get("https://203.0.113.10/app-user/api/followDuringPregnancy/getPregnancyPeriodList", params, callback);
        }
    }

    public void saveDeliver(PregnancyFollowStopFinishData followStopFinishData, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(followStopFinishData);
        client.post("https://203.0.113.10/app-user/api/followDuringPregnancy/saveDeliver", params, callback);
    }

}
