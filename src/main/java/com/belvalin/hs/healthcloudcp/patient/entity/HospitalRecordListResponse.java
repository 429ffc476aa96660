/*
 * Paged list response, built on BaseListResponse, whose items are hospitalization records keeping
 * the time, hospital, department, doctorEnjoin and diagnosis as strings.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class HospitalRecordListResponse extends BaseListResponse<HospitalRecordListResponse.HospitalRecordEntity> {

    public static class HospitalRecordEntity {
        public String hospitalizationTime;
        public String hospitalName;
        public String department;
        public String doctorEnjoin;
        public String diagnosis;
    }
}
