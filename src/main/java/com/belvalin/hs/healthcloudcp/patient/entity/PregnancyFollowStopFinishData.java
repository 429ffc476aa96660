/*
 * Payload of question and answer pairs for one follow-up form, keyed by followDuringPregnancyId
 * and period. The constructor copies userId from UserManager's current user at creation time and
 * starts answerDtoList empty.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloudcp.patient.api.UserManager;

import java.util.ArrayList;
import java.util.List;

public class PregnancyFollowStopFinishData {

    public String followDuringPregnancyId;
    public String userId;//用户id
    public int pregnancyPeriod;
    public List<QAEntity> answerDtoList;

    public PregnancyFollowStopFinishData() {
        super();
        this.userId = UserManager.getInstance().getUser().uid;
        this.answerDtoList=new ArrayList<>();
    }


    public static class QAEntity {
        public String questionId;//问题id
        public String answer;//答案

    }
}
