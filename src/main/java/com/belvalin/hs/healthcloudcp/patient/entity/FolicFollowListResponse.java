/*
 * List response of follow-up records. Each serializable FolicFollowEntity mixes int codes (id,
 * followStatus, questionnairesType, fillStatus) with string identity, time and reference fields,
 * and the int codes read 0 when absent from the data.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class FolicFollowListResponse extends BaseListResponse<FolicFollowListResponse.FolicFollowEntity> {

    public static class FolicFollowEntity implements Serializable {

        public int id;
        public int followStatus;
        public String userName;
        public String personcard;
        public String telephone;
        public String pushTime;
        public String fillTime;
        public String registerId;
        public int questionnairesType;
        public String hospitalId;
        public int fillStatus;
    }
}
