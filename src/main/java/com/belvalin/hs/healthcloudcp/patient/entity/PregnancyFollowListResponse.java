/*
 * List response typed to PregnancyFollowEntity items, adding nothing.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class PregnancyFollowListResponse extends BaseListResponse<PregnancyFollowEntity> {
}
