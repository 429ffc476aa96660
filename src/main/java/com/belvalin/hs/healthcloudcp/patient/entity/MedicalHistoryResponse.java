/*
 * List response of medical history entries, each with an integer type, a name and a list of string
 * values.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.util.List;

public class MedicalHistoryResponse extends BaseListResponse<MedicalHistoryResponse.MedicalHistoryEntity> {

    public static class MedicalHistoryEntity {
        public int medicalHistoryType;
        public String medicalHistoryName;
        public List<String> value;
    }
}
