/*
 * Pairs a HomeDataEntity banner with a list of function icons.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.List;

public class SubService {
    public HomeDataEntity.Banner banner;
    public List<HomeEntity.FunctionIconsEntity> itemList;
}
