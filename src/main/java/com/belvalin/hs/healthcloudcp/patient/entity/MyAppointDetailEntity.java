package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class MyAppointDetailEntity implements Serializable {

    //叶酸领取状态
    public static final int FOLIC_ACID_GET_TODO = 0;//待领取
    public static final int FOLIC_ACID_GET_PASS = 1;//已领取
    public static final int FOLIC_ACID_GET_UNPASS = 2;//取消

    //接种状态
    public static final int VACCINE_APPOINTING = 0;//预约中
    public static final int VACCINE_APPOINTED = 1;//已取号
    public static final int VACCINE_CANCEL = 2;//已取消
    public static final int VACCINE_DOC_CANCEL = 3;//医生取消
    public static final int VACCINE_FAIL_TO_APPOINT = 4;//预约失败

    //胎检状态
    public static final int FETUS_TODO = 0;//待预约
    public static final int FETUS_PASS = 1;//审核通过
    public static final int FETUS_REFUSED = 2;//审核未通过


    //    id 预约id
    public String id;
    //    cardNo	儿童身份证
    public String cardNo;
    //    documentNumber    儿童证件编号
    public String documentNumber;
    //    hospitalName 预约医院名称
    public String hospitalName;
    //    department 科室
    public String department;
    //    name 姓名
    public String name;
    //    sex	性别
    public String sex;
    //    reservationDate	预约时间
    public String reservationDate;
    //    reservationTime	时段描述
    public String reservationTime;
    //    hospitalAddress	医院地址
    public String hospitalAddress;
    //    week 星期
    public String week;

    /**
     * Read this against the constant group for the appointment's kind. The same number means
     * different states across the folic acid, vaccine and fetus groups; for example, 2 is
     * cancelled, cancelled or not approved.
     */
    public int status;
    //    orderNum 管理编号
    public String orderNum;
    //    motherName	母亲姓名
    public String motherName;
    //    motherCardNo	母亲身份证号
    public String motherCardNo;
    //    motherDocumentNumber	母亲证件编号
    public String motherDocumentNumber;
    //    motherTelephone	联系电话
    public String motherTelephone;

    //    warmPrompt	温馨提示
    public String warmPrompt;

    public String hospitalId;//医院id
    public String reason;//取消或失败原因



    //    胎检与叶酸参数
    public String lastMenstruationTime;//母亲末次月经
    public String isCreatDay;

    /**
     * Builds vaccine submit info from this detail. Only the fields assigned below are carried
     * over, so the reservation date, status and hospitalId are left unset.
     */
    public VaccineSubmitInfo copy2SubmitInfo(){

        VaccineSubmitInfo submitInfo=new VaccineSubmitInfo();

        // The same id is carried over, so the submission refers to this appointment's id.
        submitInfo.id=this.id;

        submitInfo.childName=this.name;
        submitInfo.childGender=this.sex;
        submitInfo.childCertificateType=this.cardNo;

        submitInfo.motherName=this.motherName;
        submitInfo.motherCardNo=this.motherCardNo;
        submitInfo.motherTelephone=this.motherTelephone;
        submitInfo.hospitalName=this.hospitalName;
        submitInfo.departmentName=this.department;
        submitInfo.motherDocumentNumber=this.motherDocumentNumber;
        submitInfo.childCertificateNumber=this.documentNumber;

        return submitInfo;
    }
}
