package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 退出登录
 */
public class LogoutEvent {
}
