package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class MyAppointResponse extends BaseListResponse<MyAppointResponse.MyAppointEntity> {

    public static class MyAppointEntity {
        //        id 预约id
        public String id;
        //        hospitalName 预约医院名称
        public String hospitalName;
        //        department 科室
        public String department;
        //        name 姓名
        public String name;
        //        reservationDate	预约时间
        public String reservationDate;
        //        reservationTime	时段描述
        public String reservationTime;
        //        hospitalAddress	医院地址
        public String hospitalAddress;
        //        week 星期
        public String week;
        /**
         * Held as a String here, whereas the detail entity holds status as an int. It cannot be
         * compared directly against those int constants.
         */
        public String status;
        //        orderNum 管理编号
        public String orderNum;
        //        documentNumber    证件编号
        public String documentNumber;
        public String hospitalId;//医院id
    }
}
