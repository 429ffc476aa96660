/*
 * Request body for a vaccination booking, with child, parent, hospital and reservation fields plus
 * a list of selected street codes.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloudcp.patient.api.UserManager;

import java.util.List;

public class VaccineSubmitInfo {
    public String fatherTelephone;
    public String fatherDocumentNumber;
    public String departmentName;
    public String fatherCardNo;
    public String hospitalName;
    public String childGender;
    public String motherTelephone;
    public String childName;
    public String motherName;
    public String id;
    public String hospitalId;
    public String motherCardNo;
    public String motherDocumentNumber;
    public String status;
    public String childCertificateType;
    public String childCertificateNumber;
    public String childId;
    public String reservationDate;
    public String reservationWeek;
    public String reservationTimePeriod;
    public List<String> checkedHospitalStreetCode;
    /**
     * Taken from UserManager's current user each time an instance is built, so a user must be
     * available then; every other field starts null.
     */
    public String addUserId = UserManager.getInstance().getUser().uid;

    public String fatherName;
    public String motherPermanentStreetCode;
    public String motherPresentStreetCode;
    public String fatherPermanentStreetCode;
    public String fatherPresentStreetCode;
}
