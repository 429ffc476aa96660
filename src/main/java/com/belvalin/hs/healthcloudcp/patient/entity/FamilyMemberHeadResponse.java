/*
 * List response of head entries. Each FamilyMemberHeadEntity pairs relation fields with either an
 * int resId or an avatar string, depending on which constructor built it.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class FamilyMemberHeadResponse extends BaseListResponse<FamilyMemberHeadResponse.FamilyMemberHeadEntity> {

    public static class FamilyMemberHeadEntity implements Serializable {

        public String relation;
        public String relation_name;
        /**
         * Stays 0 unless the entry was built with the int constructor or the field is set
         * directly.
         */
        public int resId = 0;
        public String avatar;
        public boolean isStandalone;
        public String id;

        /**
         * The no-argument constructor lets a parser create instances and fill their fields
         * afterwards.
         */
        public FamilyMemberHeadEntity() {

        }

        public FamilyMemberHeadEntity(int resId) {
            this.resId = resId;
        }

        public FamilyMemberHeadEntity(String avatar) {
            this.avatar = avatar;
        }

    }
}
