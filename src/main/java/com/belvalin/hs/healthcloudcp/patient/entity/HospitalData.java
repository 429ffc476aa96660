/*
 * Holds hospital results parsed by fastjson: the JSON keys list and recommendList fill allList and
 * recommendList, both starting empty, and more_params holds the parameters tied to the more flag.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalData {
    public boolean more;
    @JSONField(name = "list")
    public List<HospitalEntity> allList = new ArrayList<>();
    @JSONField(name = "recommendList")
    public List<HospitalEntity> recommendList = new ArrayList<>();

    // 存储more时候的参数
    public Map<String,String> more_params = new HashMap<>();
}
