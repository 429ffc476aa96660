package com.belvalin.hs.healthcloud.common.entity.event;

/**
 * 他处登录
 */
public class OtherDeviceLoginEvent {
}
