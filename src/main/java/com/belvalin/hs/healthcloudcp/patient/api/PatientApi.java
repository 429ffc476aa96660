/*
 * Collects the patient-side requests for family members, appointments, immunization and child
 * examination bookings, folic acid reservations and surveys, Mzjd files, hospital lists and warm
 * prompts. Each method builds a fresh RequestParams and fills it with explicit keys, the current
 * user's uid from UserManager, a caller map or a whole entity via putObject. It then hands the
 * params and the caller's ToastCallback to one shared HttpClient. Entity submissions and the two
 * cancellations use POST; all other calls use GET. Results only reach the callback, and nothing is
 * stored here.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.MzjdSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyIDCardsData;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 档案
 */
public class PatientApi {
    private HttpClient httpClient = new HttpClient();

    /**
     * type and pageCount are sent as decimal strings, with pageCount under the key status. A null
     * extras map is skipped. userId is read at call time, so getUser must return a user or the
     * call throws before any request.
     */
    public void getCheckList(int type, int pageCount, HashMap<String, String> params, ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", UserManager.getInstance().getUser().uid);
        requestParams.put("type", String.valueOf(type));
        requestParams.put("status", String.valueOf(pageCount));
        if (params != null) {
            requestParams.putAll(params);
        }
        httpClient.get("https://203.0.113.10/health-user/api/common/appointment/checkList", requestParams, callback);
    }

    /**
     * 获取计划免疫的儿童列表
     */
    public void getImmunizationChildList(ToastCallback callback) {
        // Lists the current user's children for immunization booking; getChildExaminationChildList
        // does the same for child examinations.
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);
        httpClient.get("https://203.0.113.10/health-user/api/planImmunization/getPlanImmunizationChildList", params, callback);
    }

    public void mergeMemberInfo(BabyInfo babyInfo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(babyInfo);
        httpClient.post("https://203.0.113.10/health-user/api/family/mergeMemberInfo", params, callback);
    }

    /**
     * verifyMzjdInfo and saveMzjdInfo send the same MzjdSubmitInfo object, one to a verify
     * endpoint and one to a save endpoint.
     */
    public void verifyMzjdInfo(MzjdSubmitInfo submitInfo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(submitInfo);
        httpClient.post("https://203.0.113.10/health-user/api/motherAndChildFile/isVerifyInfo", params, callback);
    }

    /**
     * saveVaccineReservation and saveChildExamination both take VaccineSubmitInfo and differ only
     * in endpoint.
     */
    public void saveVaccineReservation(VaccineSubmitInfo submitInfo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(submitInfo);
        httpClient.post("https://203.0.113.10/health-user/api/planImmunization/save", params, callback);
    }

    public void checkIdCardInfos(VerifyIDCardsData verifyInfo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(verifyInfo);
        httpClient.post("https://203.0.113.10/health-user/api/verification/checkInfos", params, callback);
    }

    /**
     * Only the nested SurveyResultDto is sent here, while submitFolicReservation and
     * verifyFolicInfo send the full YslqSubmitInfo.
     */
    public void saveFolicSurvey(YslqSubmitInfo.SurveyResultDto survey, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(survey);
        httpClient.post("https://203.0.113.10/health-user/api/folic/saveSurvey", params, callback);
    }

    public void submitFolicReservation(YslqSubmitInfo submitInfo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(submitInfo);
        httpClient.post("https://203.0.113.10/health-user/api/folic/reservation", params, callback);
    }

    /**
     * startDate is sent as id and isMaternal as a decimal type, together with the current user's
     * uid.
     */
    public void checkAppointmentDate(String startDate, int isMaternal, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", startDate);
        params.put("type", String.valueOf(isMaternal));
        params.put("uid", UserManager.getInstance().getUser().uid);
        httpClient.get("https://203.0.113.10/health-user/api/common/appointment/checkDate", params, callback);
    }

    /**
     * queryType is passed through unchanged, alongside the current user's id.
     */
    public void getFamilyList(String queryType, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);
        params.put("queryType", queryType);
        httpClient.get("https://203.0.113.10/health-user/api/family/getFamilyList", params, callback);
    }

    /**
     * Uses the same endpoint as getWarmPrompt, but also sends a status key. Example: arguments (s,
     * w, 1, 0) send menuId=s, name=w, type=1, status=0.
     */
    public void getWarmPromptByStatus(String status, String gestationWeek, int isPlanToConception, int isMaternal, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("menuId", status);
        params.put("name", gestationWeek);
        params.put("type", String.valueOf(isPlanToConception));
        params.put("status", String.valueOf(isMaternal));
        httpClient.get("https://203.0.113.10/health-user/api/community/getWarmPrompt", params, callback);
    }

    /**
     * No status key is sent here, and isMaternal goes under type.
     */
    public void getWarmPrompt(String status, String gestationWeek, int isMaternal, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("menuId", status);
        params.put("name", gestationWeek);
        params.put("type", String.valueOf(isMaternal));
        httpClient.get("https://203.0.113.10/health-user/api/community/getWarmPrompt", params, callback);
    }

    /**
     * Delegates with a null id, so the optional type key is left out of the request.
     */
    public void verifyIdentity(String name, String idcardNo, ToastCallback callback) {
        verifyIdentityCard(null, name, idcardNo, callback);
    }

    /**
     * name is sent as cardType and idcardNo as cardNum. The type key is added only when id is
     * non-empty, so both null and "" leave it out.
     */
    public void verifyIdentityCard(String id, String name, String idcardNo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("cardType", name);
        params.put("cardNum", idcardNo);
        params.put("userId", UserManager.getInstance().getUser().uid);
        if (!TextUtils.isEmpty(id)) {
            params.put("type", id);
        }

        httpClient.get("https://203.0.113.10/health-user/api/family/verificationOfIdentity", params, callback);
    }

    /**
     * Shares the street keys with checkHospitalList, and additionally sends info and passes type
     * through as given. The caller's map is merged in last.
     */
    public void checkHospitalListByInfo(String type, String info, String permanentStreet, String presentStreet, Map<String, String> requestParam, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("info", info);
        params.put("presentStreet", presentStreet);
        params.put("permanentStreet", permanentStreet);
        params.put("type", type);
        params.putAll(requestParam);
        httpClient.get("https://203.0.113.10/health-user/api/hospital/checkHospitalListByInfo", params, callback);
    }

    /**
     * edcDate is sent under the type key.
     */
    public void checkHospitalList(String edcDate, String permanentStreet, String presentStreet, Map<String, String> requestParam, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("presentStreet", presentStreet);
        params.put("permanentStreet", permanentStreet);
        params.put("type", edcDate);
        params.putAll(requestParam);
        httpClient.get("https://203.0.113.10/health-user/api/hospital/checkHospitalList", params, callback);
    }

    /**
     * Sends no parameters at all.
     */
    public void getFolicSurveyList(ToastCallback callback) {
        RequestParams params = new RequestParams();
        httpClient.get("https://203.0.113.10/health-user/api/folic/surveyList", params, callback);
    }

    public void saveMzjdInfo(MzjdSubmitInfo submitInfo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(submitInfo);
        httpClient.post("https://203.0.113.10/health-user/api/motherAndChildFile/save", params, callback);
    }

    public void saveChildExamination(VaccineSubmitInfo submitInfo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putObject(submitInfo);
        httpClient.post("https://203.0.113.10/health-user/api/childExamination/save", params, callback);
    }

    public void verifyFolicInfo(YslqSubmitInfo params, ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putObject(params);
        httpClient.post("https://203.0.113.10/health-user/api/folic/isVerifyInfo", requestParams, callback);

    }

    /**
     * Removal is requested with a GET that carries the current user's id and the member id.
     */
    public void deleteFamilyMember(String memberId, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);
        params.put("memberId", memberId);
        httpClient.get("https://203.0.113.10/health-user/api/family/deleteMember", params, callback);
    }

    /**
     * info is sent as childId, edcDate as hospitalId, and isMaternal as a decimal type.
     */
    public void makeFirstAppointment(String info, String edcDate, int isMaternal, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("childId", info);
        params.put("hospitalId", edcDate);
        params.put("type", String.valueOf(isMaternal));
        httpClient.get("https://203.0.113.10/health-user/api/child/firstAppointment", params, callback);
    }

    /**
     * startDate fills hospitalId and edcDate fills type. getAppointmentTimes below sends the same
     * two keys plus a dates key.
     */
    public void getAppointmentDates(String startDate, String edcDate, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("hospitalId", startDate);
        params.put("type", edcDate);
        httpClient.get("https://203.0.113.10/health-user/api/appointmentTime/getDateList", params, callback);
    }

    /**
     * startDate is sent as dates and edcDate as type, next to hospitalId.
     */
    public void getAppointmentTimes(String hospitalId, String startDate, String edcDate, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("hospitalId", hospitalId);
        params.put("dates", startDate);
        params.put("type", edcDate);
        httpClient.get("https://203.0.113.10/health-user/api/appointmentTime/getTimeList", params, callback);
    }

    /**
     * The check is scoped only by the current user's uid.
     */
    public void checkFolicSurveyByUid(ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", UserManager.getInstance().getUser().uid);
        httpClient.get("https://203.0.113.10/health-user/api/folic/checkSurveyByUid", params, callback);
    }

    /**
     * The order identifier goes under id here and in checkMzjdFile, whereas checkFolicReservation
     * sends its order number under orderNum.
     */
    public void checkFolicSurveyList(String orderId, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        httpClient.get("https://203.0.113.10/health-user/api/folic/checkSurveyDtoList", params, callback);
    }

    /**
     * The cancel requests send the current user's uid as addUserId.
     */
    public void cancelVaccineReservation(String recordId, String cancelReason, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", recordId);
        params.put("reason", cancelReason);
        params.put("addUserId", UserManager.getInstance().getUser().uid);
        httpClient.post("https://203.0.113.10/health-user/api/planImmunization/cancelReservation", params, callback);
    }

    public void hasFolicReservation(ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", UserManager.getInstance().getUser().uid);
        httpClient.get("https://203.0.113.10/health-user/api/folic/isHasReservation", params, callback);
    }

    public void checkMzjdFile(String orderId, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        httpClient.get("https://203.0.113.10/health-user/api/motherAndChildFile/check", params, callback);
    }

    /**
     * Uses the same keys as cancelVaccineReservation, posted to the child examination endpoint.
     */
    public void cancelChildExamination(String orderId, String cancelReason, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        params.put("reason", cancelReason);
        params.put("addUserId", UserManager.getInstance().getUser().uid);
        httpClient.post("https://203.0.113.10/health-user/api/childExamination/cancelReservation", params, callback);
    }

    /**
     * 查询儿童基本信息列表
     */
    public void getChildExaminationChildList(ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);
        httpClient.get("https://203.0.113.10/health-user/api/childExamination/getChildExaminationChildList", params, callback);
    }

    public void checkFolicReservation(String orderNo, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("orderNum", orderNo);
        httpClient.get("https://203.0.113.10/health-user/api/folic/checkReservationInfo", params, callback);
    }

    /**
     * Sends no parameters at all.
     */
    public void getWdyyghAddress(ToastCallback callback) {
        RequestParams params = new RequestParams();
        httpClient.get("https://203.0.113.10/health-user/api/customer/wdyyghAdress", params, callback);
    }

    /**
     * type is passed through unchanged, alongside the current user's id.
     */
    public void checkAppointmentReservation(String type, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", UserManager.getInstance().getUser().uid);
        params.put("type", type);
        httpClient.get("https://203.0.113.10/health-user/api/common/appointment/checkReservation", params, callback);
    }
}
