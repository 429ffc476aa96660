/*
 * List response typed to AppointTimeEntity items that adds nothing to BaseListResponse.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class AppointTimeResponse extends BaseListResponse<AppointTimeEntity> {
}
