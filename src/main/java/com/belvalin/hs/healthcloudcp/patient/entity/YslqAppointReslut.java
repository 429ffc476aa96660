package com.belvalin.hs.healthcloudcp.patient.entity;

/**
 * 预约结果
 */
public class YslqAppointReslut {

    /**
     * All fields, including the date and sequence number, are plain text as received.
     */
    public String hospitalName;//医院名称
    public String reservationDateTime;//预约日期
    public String tips;//成功提示
    public String proposerName;//申请人姓名
    public String orderNum;//顺序号

}
