/*
 * Pairs a survey question list with a VerifyResultEntity, both created at construction, so neither
 * starts null.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 核验基本信息和紧急事件问卷
 */
public class YslqReappointEntity implements Serializable {

    public List<YslqQuestion> surveyDtoList = new ArrayList<>();
    public VerifyResultEntity personnelInformationDto = new VerifyResultEntity();
}
