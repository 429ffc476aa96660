package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 是否独生子女提交成功
 */

public class PregnancyStatusFinishEvent {
}
