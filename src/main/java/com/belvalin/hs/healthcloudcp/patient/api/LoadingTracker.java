/*
 * Declares a class whose only member is an empty public constructor.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

/**
 * 记录配置是否正在加载
 */
public class LoadingTracker {

    public LoadingTracker() {
    }
}
