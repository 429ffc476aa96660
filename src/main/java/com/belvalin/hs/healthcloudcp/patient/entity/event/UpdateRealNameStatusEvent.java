package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 登录成功后，更新实名认证状态
 */

public class UpdateRealNameStatusEvent {
}
