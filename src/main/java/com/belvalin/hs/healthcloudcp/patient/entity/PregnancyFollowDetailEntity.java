/*
 * Detail payload pairing follow-up questions with answers of type
 * PregnancyFollowStopFinishData.QAEntity.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.ArrayList;

public class PregnancyFollowDetailEntity {

    public ArrayList<PregnancyFollowQuestionEntity> questionDtoList;
    public ArrayList<PregnancyFollowStopFinishData.QAEntity> answerDtoList;


}
