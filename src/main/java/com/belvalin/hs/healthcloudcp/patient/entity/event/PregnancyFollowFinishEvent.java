package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 早孕随访完成
 */

public class PregnancyFollowFinishEvent {
}
