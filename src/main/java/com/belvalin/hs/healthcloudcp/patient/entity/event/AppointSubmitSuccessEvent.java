package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 提交成功刷新界面
 */
public class AppointSubmitSuccessEvent {}
