package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 刷新列表预约时间显示
 */

public class RefreshTimeEvent {
}
