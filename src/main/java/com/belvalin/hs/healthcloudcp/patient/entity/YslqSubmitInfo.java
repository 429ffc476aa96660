/*
 * Submission body built from three nested parts: applicant details, survey answers, and a chosen
 * date and time. Each part is instantiated together with the outer object, so callers can set its
 * fields without null checks. The top-level fields carry hospital and reservation ids and the
 * selected street codes.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.List;

public class YslqSubmitInfo {
    public String registerId;// 院区ID
    public String hopitalName;// 院区名称
    public String hospitalId;// 医院ID
    public String id;// 自己的ID

    public String reservationId;// 结果使用的ID
    public String reservationWeek;
    public List<String> checkedHospitalStreetCode;

    // 用户核验信息
    public ProposerDto proposerDto = new ProposerDto();
    public static class ProposerDto{
        public String name;
        public String sex;
        public String nation;
        public String nationality;
        public String culture;
        public String profession;
        public String cardTypeNo;
        public String cardNo;
        public String tel;
        public String birth;
        public String householdAddr;
        public String permanetStreetCode;
        public String presentAddr;
        public String presentStreetCode;
        public String informationSources;
        public String anPresentAddressCode;
        public String anPermanentAddressCode;
        public String anPresentDistrictCode;
        public String anPermanentDistrictCode;
        /**
         * Starts as the string "0" for every new instance instead of null.
         */
        public String agree = "0";
    }

    // 答案
    public SurveyResultDto surveyResultDto = new SurveyResultDto();
    public static class SurveyResultDto {
        public String uid;
        public String surveyIds;
        public String answers;
        /**
         * Separate from the outer reservationId; nothing here copies one into the other.
         */
        public String reservationId;
    }

    public FolicReservationDto folicReservationDto = new FolicReservationDto();
    public static class FolicReservationDto{
        public String reservationDate;
        public String reservationTime;
    }
}
