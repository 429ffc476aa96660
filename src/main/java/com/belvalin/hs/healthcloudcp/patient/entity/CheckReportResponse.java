/*
 * List response of examination reports grouped by hospital. Each HospitalInfo item holds report
 * header fields and a list of CategoryContent rows, and every field except rptUrl is bound to a
 * JSON key through @JSONField.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.util.List;

public class CheckReportResponse extends BaseListResponse<CheckReportResponse.HospitalInfo> {

    public static class HospitalInfo {
        @JSONField(name = "yljgjc")
        public String hospitalName;
        @JSONField(name = "jcsj")
        public String drugTime;
        @JSONField(name = "jzlxmc")
        public String drugStatusName;
        @JSONField(name = "jzlxbm")
        public String status;
        public String rptUrl; // 预览连接
        /**
         * Filled from the reportDetails key. When that key is absent the list stays null, so check
         * it before iterating.
         */
        @JSONField(name = "reportDetails")
        public List<CategoryContent> categoryContent;
    }


    public static class CategoryContent {
        @JSONField(name = "jclxbm")
        public String categoryName;
        @JSONField(name = "jcmc")
        public String checkName;
        @JSONField(name = "jcbw")
        public String checkPosition;
        @JSONField(name = "yxbx")
        public String imageManifestation;
        @JSONField(name = "yxzd")
        public String imageDiagnosis;
    }

}
