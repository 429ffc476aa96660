/*
 * List response typed to BabyInfo items, adding nothing of its own.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class MyBabyListResponseList extends BaseListResponse<BabyInfo> {

}
