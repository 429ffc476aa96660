/*
 * Answers to one follow-up questionnaire, keyed by recordId. Every field, the time fields
 * included, is a String, so callers must parse or compare text.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class FolicFollowQuestionEntity {

    public String recordId;
    public String fillTime;
    public String questionnairesType;
    public String userName;
    public String ispregnant;
    public String pregnancyStatus;
    public String abortionDate;
    public String takeDay;
    public String lastPeriodTime;
    public String startTime;
    public String afterTakePregnantMonth;
    public String isBirthDefect;
    public String defectType;
    public String deliveryTime;
    public String deliveryType;
    public String endTime;
}
