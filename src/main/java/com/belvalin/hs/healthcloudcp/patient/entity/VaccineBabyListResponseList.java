package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 疫苗接种宝宝
 */

public class VaccineBabyListResponseList extends BaseListResponse<BabyEntity> {}
