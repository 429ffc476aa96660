package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 用户基本信息更新
 */

public class UserUpdateEvent {
}
