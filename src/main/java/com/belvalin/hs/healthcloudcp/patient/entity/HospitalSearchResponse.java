/*
 * List response from BaseListResponse typed to HospitalEntity items, adding nothing.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class HospitalSearchResponse extends BaseListResponse<HospitalEntity> {

}
