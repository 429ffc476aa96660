/*
 * Plain data holder for a vaccination appointment: hospital, department, reservation slot, parent
 * names, phones and ID numbers, plus a nested child record. Every field is a public string or
 * object that defaults to null and carries no logic.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class VaccineAppointReslut {

    public String hospitalName;
    public String departmentName;
    public String reservationDate;
    public String reservationTimePeriods;
    public String id;

    public String hospitalId;
    public String childId;
    public String motherTelephone;
    public String childExaminationNum;
    public String fatherName;
    public String motherName;
    public String status;
    public String planImmunizationNum;
    public String fatherTelephone;
    public String fatherDocumentNumber;
    public String motherCardNo;
    public String motherDocumentNumber;
    public String fatherCardNo;
    public ChildDtoBean childDto;

    /**
     * Nested child details. childDto stays null until assigned, so read it only after a null
     * check.
     */
    public static class ChildDtoBean {
        public String id;
        public String userId;
        public String sex;
        public String childAge;
        public String birthDate;
        public String cardNo;
        public String documentNumber;
        public String informationSources;
        public String permanentAddress;
        public String presentAddress;
    }
}
