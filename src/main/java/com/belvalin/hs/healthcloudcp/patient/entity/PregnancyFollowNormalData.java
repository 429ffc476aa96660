/*
 * Payload for submitting follow-up questions.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloudcp.patient.api.UserManager;

import java.util.ArrayList;
import java.util.List;

public class PregnancyFollowNormalData {
    public String followDuringPregnancyId;//孕期随访表单id
    public int pregnancyPeriod;
    public String userId;//用户id

    public List<PregnancyFollowQuestionEntity> questionDtoList;

    /**
     * userId is copied from UserManager's current user at construction, and the question list
     * starts empty.
     */
    public PregnancyFollowNormalData() {
        super();
        this.userId = UserManager.getInstance().getUser().uid;
        this.questionDtoList=new ArrayList<>();
    }
}
