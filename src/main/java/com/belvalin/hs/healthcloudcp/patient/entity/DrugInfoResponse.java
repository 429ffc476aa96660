/*
 * List response of medication records grouped by visit. Each DrugHospitalInfo item carries a list
 * of Drugs entries plus hospital, time and status fields. Annotated fields take the JSON key named
 * in @JSONField, while jzlxmc and yljgdm keep their own names as keys.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.util.List;

public class DrugInfoResponse extends BaseListResponse<DrugInfoResponse.DrugHospitalInfo> {

    public static class DrugHospitalInfo {


        /**
         * Filled from the medicinalDetails key. It stays null when that key is missing, so callers
         * must check it before looping.
         */
        @JSONField(name = "medicinalDetails")
        public List<Drugs> drugs;

        @JSONField(name = "yljgmc")
        public String hospitalName;

        @JSONField(name = "jzsj")
        public String drugTime;

        @JSONField(name = "jzlxbm")
        public String drugStatus;

        public String jzlxmc;//就诊类型名称(门诊急诊…)
        public String yljgdm;//医疗机构代码

    }

    public static class Drugs {

        @JSONField(name = "ypmc")
        public String drugName;

        @JSONField(name = "ypgg")
        public String drugSpecification;

        @JSONField(name = "sypc")
        public String drugFrequency;

        @JSONField(name = "ypyl")
        public String drugConsumption;

        @JSONField(name = "yl")
        public String drugDosage;

        @JSONField(name = "ypyf")
        public String drugUsage;
    }

}
