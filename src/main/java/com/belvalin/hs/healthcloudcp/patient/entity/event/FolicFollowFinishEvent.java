package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 叶酸发放
 */

public class FolicFollowFinishEvent {
}
