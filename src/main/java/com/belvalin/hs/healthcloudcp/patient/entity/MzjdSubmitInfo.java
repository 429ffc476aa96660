/*
 * Collects a booking form: hospital, reservation week, date and time period, the street codes of
 * the chosen hospital, and nested objects for the father, the mother and the pregnant woman's
 * medical history. The constructor fills addUserId from the user held by UserManager and creates
 * all three nested objects, so their sub-fields can be set straight away. Every personal and
 * medical value is a String, including numeric ones such as height, weight and counts.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloudcp.patient.api.UserManager;

import java.util.List;

public class MzjdSubmitInfo {

    public String id;
    public String registerId;
    public String hospitalId;
    public String hospitalName;
    public String reservationWeek;
    public String reservationDate;
    public String reservationTimePeriod;
    /**
     * Same element type as HospitalEntity.streetCode, a list of strings.
     */
    public List<String> checkedHospitalStreetCode;
    public String addUserId;
    public FatherInfo fatherInfo;
    public GravidaMedicalHistory gravidaMedicalHistory;
    /**
     * Inside this class, MotherInfo resolves to the nested class below, not to the package's
     * top-level MotherInfo, because a member type shadows a same-named type of the package.
     */
    public MotherInfo motherInfo;

    public MzjdSubmitInfo() {
        super();
        // The uid is read once here; if the user in UserManager changes later, this instance keeps
        // the old value.
        this.addUserId = UserManager.getInstance().getUser().uid;
        this.fatherInfo=new FatherInfo();
        this.motherInfo=new MotherInfo();
        this.gravidaMedicalHistory=new GravidaMedicalHistory();

    }

    public static class GravidaMedicalHistory{
        public String lastMenstrualPeriod;
        public String verifiedDateLastMenstrualPeriod;
        public String pregnanciesNumber;
        public String preconceptionWeight;
        public String bloodPressure;
        public String verifiedDateConfinement;
        public String spontaneousAbortionFrequency;
        public String bmodeUltrasonographyVerify;
        public String expectedDateChildbirth;
        public String productionTimes;
        public String planingPalace;
        public String height;
        public String vaginalDelivery;
        public String pastHistory;
        public String medicationsTakenTypes;//服药种类
        public String familyHistory;
        public String firstDiagnosisDate;
        public String personalHistory;
        public String folicAcidIntake;
        public String takingMedicineStartTime;
        public String pregnancyCondition;
        public String bmiType;//bmi指数类型
        public String whetherRegular;
        public String firstTrimesterPregnancyCycle;
        public String booksGestationalWeeks;//抚摸手册上孕周
        public String bmiIndex;//bmi指数
        public String drugsInducedAbortionNumber;
    }

    /**
     * Nested mother record, separate from the top-level MotherInfo and with many more fields.
     */
    public static class MotherInfo {

        public String anPresentAddressCode;
        public String occupation;
        public String nation;
        public String anPermanentAddressCode;
        public String sex;
        public String permanentAddressCode;
        public String nationality;
        public String permanentAddress;
        public String cardNo;
        public String inspectionPlace;
        public String contactNumber;
        public String presentAddress;
        public String postpartumCultivation;
        public String prenatalCareAllowance;
        public String ruralPregnantWomenChildbirthAllowance;
        public String greaterThanOneYears;
        public String greaterThanSixMonths;
        public String degreeEducation;
        public String presentAddressCode;
        public String lastMenstruationTime;
        public String anPresentDistrictCode;
        public String name;
        public String anPermanentDistrictCode;
        public String cityAgriculturalHouseholdRegister;
        /**
         * Defaults to the string "1", while FatherInfo uses the int 1, so the two are written as a
         * JSON string and a JSON number.
         */
        public String informationSources = "1";//信息来源

        public String birthDate;
        public String documentNumber;
    }

    public static class FatherInfo{
        public String anPresentAddressCode;
        public String occupation;
        public String nation;
        public String anPermanentAddressCode;
        public String sex;
        public String permanentAddressCode;
        public String nationality;
        public String permanentAddress;
        public String cardNo;
        public String contactNumber;
        public String presentAddress;
        public String degreeEducation;
        public String presentAddressCode;
        public String anPresentDistrictCode;
        public String name;
        public String anPermanentDistrictCode;
        public int informationSources = 1;
        public String birthDate;
        public String documentNumber;
    }

}
