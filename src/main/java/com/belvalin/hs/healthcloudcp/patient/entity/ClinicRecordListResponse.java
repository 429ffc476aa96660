/*
 * List response whose items are ClinicRecordHistoryEntity rows, each a flat set of five strings:
 * time, department, hospitalName, diagnosis and outpatientType.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class ClinicRecordListResponse extends BaseListResponse<ClinicRecordListResponse.ClinicRecordHistoryEntity> {

    public static class ClinicRecordHistoryEntity {

        public String time;
        public String department;
        public String hospitalName;
        public String diagnosis;
        public String outpatientType;
    }
}
