/*
 * Questionnaire record that holds every answer field of FolicFollowQuestionEntity, plus the
 * personCard and telephone identity fields and the extra fillType, updateId and isEditor strings.
 * All fields are Strings, so flags and types are held as text.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class FolicQuestionBeforeEntity {

    public String recordId;
    public String userName;
    public String personCard;
    public String telephone;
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
    public String fillTime;
    public String questionnairesType;
    public String fillType;
    public String endTime;
    public String updateId;
    public String isEditor;
}
