package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 取消成功刷新界面
 */
public class AppointCancelEvent {}
