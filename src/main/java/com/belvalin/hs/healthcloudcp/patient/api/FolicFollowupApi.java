/*
 * Sends the folic-acid follow-up requests: guidance detail before a visit, saving a questionnaire,
 * a pregnancy info check, the record list and one record by id. All of them go through one
 * HttpClient owned by the instance. Integer ids are turned into strings before being added, and
 * saveFollowUp hands the whole questionnaire object to putObject. The list and pregnancy-check
 * calls add the current user's uid from UserManager.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowQuestionEntity;

import java.util.Map;

public class FolicFollowupApi {

    /**
     * These are public but not final, so other code can change their values at run time.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_DEFAULT = 1;

    private HttpClient httpClient = new HttpClient();

    /**
     * 获取叶酸随访指导详情
     */
    public void getFollowUpBeforeDetail(int recordId, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("recordId", String.valueOf(recordId));
        httpClient.get("https://203.0.113.10/health-user/api/folicfollowup/getFollowUpDetailBefore", params, callback);
    }

    /**
     * 保存叶酸随访记录
     */
    public void saveFollowUp(FolicFollowQuestionEntity questionnaire, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(questionnaire);
        httpClient.post("https://203.0.113.10/health-user/api/folicfollowup/save", params, callback);
    }

    public void checkPregnancyInfo(String orderIf, String type, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", orderIf);
        params.put("hospitalId", type);
        params.put("userId", UserManager.getInstance().getUser().uid);
        httpClient.get("https://203.0.113.10/health-user/api/followDuringPregnancy/checkInfo", params, callback);
    }

    /**
     * 查询叶酸随访记录列表
     */
    public void getFollowUpList(Map<String, String> request, int isFromIndex, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", UserManager.getInstance().getUser().uid);
        // isFromIndex is sent under the key isForHome as a decimal string, so 1 becomes "1". The
        // caller's request map is merged in afterwards.
        params.put("isForHome", String.valueOf(isFromIndex));

        params.putAll(request);

        httpClient.get("https://203.0.113.10/health-user/api/folicfollowup/list", params, callback);
    }

    public void getFollowUpDetailById(int id, ToastCallback callback) {
        RequestParams params = new RequestParams();
        // id + "" gives the same decimal text as String.valueOf, so 42 becomes "42".
        params.put("id", id + "");
        httpClient.get("https://203.0.113.10/health-user/api/folicfollowup/getFollowUpDetailById", params, callback);
    }
}
