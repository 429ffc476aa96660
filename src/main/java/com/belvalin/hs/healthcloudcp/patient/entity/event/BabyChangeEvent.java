package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 宝宝信息修改
 */

public class BabyChangeEvent {
}
