package com.belvalin.hs.healthcloudcp.patient.entity.event;

/**
 * 搜索历史记录发生变化
 */
public class SearchHistoryEvent {
}
