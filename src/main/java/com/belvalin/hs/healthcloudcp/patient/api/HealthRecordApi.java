/*
 * Fetches parts of the current user's health record: basic info, outpatient visits, hospital
 * stays, medical history, medication, and the Lis and Ris reports. The user is looked up from
 * UserManager once, when the instance is built, and every request sends that user's uid. An
 * instance therefore keeps querying the same user, and a new instance is needed to pick up a
 * different one. The outpatient and hospitalization queries take a hospital name, a time range and
 * an extra map merged in last.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloudcp.patient.entity.MedicalHistoryResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.User;

import java.util.Map;

/**
 * 健康档案接口
 */
public class HealthRecordApi {

    private HttpClient httpClient = new HttpClient();
    /**
     * Read once when the object is built. If getUser returned null here, each request method
     * throws when it reads uid.
     */
    private User user = UserManager.getInstance().getUser();

    public void getBasicInfo(ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", this.user.uid);
        httpClient.get("https://203.0.113.10/health-user/api/healthRecord/basicInfo", params, callback);
    }

    /**
     * getOutpatientInfo and getHospitalizationInfo build the same parameter set in the same order
     * and differ only in the endpoint.
     */
    public void getOutpatientInfo(String name, String startTime, String endTime, Map<String, String> moreParams,
                                  ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", this.user.uid);
        params.put("hospitalName", name);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.putAll(moreParams);
        httpClient.get("https://203.0.113.10/health-user/api/healthRecord/outpatientInfo", params, callback);
    }

    public void getHospitalizationInfo(String name, String startTime, String endTime, Map<String, String> params,
                                       ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", this.user.uid);
        requestParams.put("hospitalName", name);
        requestParams.put("startTime", startTime);
        requestParams.put("endTime", endTime);
        requestParams.putAll(params);
        httpClient.get("https://203.0.113.10/health-user/api/healthRecord/hospitalizationInfo", requestParams, callback);
    }

    /**
     * This method alone types its callback as MedicalHistoryResponse; the others take a raw
     * ToastCallback.
     */
    public void getMedicalHistory(ToastCallback<MedicalHistoryResponse> callback) {
        RequestParams params = new RequestParams();
        params.put("uid", this.user.uid);
        httpClient.get("https://203.0.113.10/health-user/api/healthRecord/medicalHistoryInfo", params, callback);
    }

    public void getMedicinalInfo(String hospitalName, String timeType, String timeValue, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", this.user.uid);
        params.put("hospitalName", hospitalName);
        params.put("startTime", timeType);
        params.put("endTime", timeValue);
        httpClient.get("https://203.0.113.10/health-user/api/healthRecord/getMedicinalInfo", params, callback);
    }

    public void getLisReport(String hospitalName, String timeType, String timeValue, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", this.user.uid);
        params.put("hospitalName", hospitalName);
        params.put("startTime", timeType);
        params.put("endTime", timeValue);
        httpClient.get("https://203.0.113.10/health-user/api/healthRecord/getLisReport", params, callback);
    }

    public void getRisReport(String hospitalName, String timeType, String timeValue, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", this.user.uid);
        params.put("hospitalName", hospitalName);
        params.put("startTime", timeType);
        params.put("endTime", timeValue);
        httpClient.get("https://203.0.113.10/health-user/api/healthRecord/getRisReport", params, callback);
    }
}
