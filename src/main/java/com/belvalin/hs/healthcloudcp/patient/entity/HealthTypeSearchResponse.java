/*
 * List response of menu search hits. Each serializable entry has exactly the string fields of a
 * HealthProjectTypeEntity.Children leaf, so one can be copied into the other field by field.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class HealthTypeSearchResponse extends BaseListResponse<HealthTypeSearchResponse.HealthTypeSearchEntity> {

    public static class HealthTypeSearchEntity implements Serializable {

        public String menuId;
        public String menuName;
        public String url;
        public String ico;
        public String sequence;
        public String enable;
        public String certification;
        public String service;
    }
}
