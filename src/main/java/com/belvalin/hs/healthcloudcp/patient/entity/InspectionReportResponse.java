/*
 * List response whose items are per-hospital reports. Each report holds a list of categories, and
 * each category holds individual result rows. Every field is filled through a fastjson @JSONField
 * name, so the JSON key, not the Java field name, decides what gets parsed. Changing a key string
 * breaks parsing of that field, even though the Java code still compiles.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.util.List;

public class InspectionReportResponse extends BaseListResponse<InspectionReportResponse.HospitalResponse>{

    public static class HospitalResponse{
        @JSONField(name = "yljgmc")
        public String hospitalName;

        @JSONField(name = "jyrq")
        public String drugTime;

        @JSONField(name = "jzlx")
        public String drugStatusName;

        @JSONField(name = "jzlxdm")
        public String drugStatus;

        @JSONField(name = "lisIndicators")
        public List<Category> category;
    }
    public static class Category{
        @JSONField(name = "jyjclb")
        public String categoryName;
        @JSONField(name = "lisIndicatorsDetails")
        public List<CategoryContent> categoryContent;
    }
    public static class CategoryContent{
        @JSONField(name = "jczbmc")
        public String projectName;

        @JSONField(name = "jczbjg")
        public String resultName;

        @JSONField(name = "ckz")
        public String referenceValue;

        @JSONField(name = "ycts")
        public String status;
    }
}
