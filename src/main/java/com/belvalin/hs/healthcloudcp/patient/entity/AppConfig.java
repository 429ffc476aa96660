/*
 * Holds the app configuration as plain public fields, split into launch ad, common links and keys,
 * version update and invite-share groups. It has no logic of its own; UpdateDialog reads the
 * update group and treats a null one as no new version.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

/**
 * 应用配置 (/health-user/api/common/appConfig)，由 AppConfigCache 整体保存
 */
public class AppConfig {

    public Ads ads;
    public Common common;
    public AppUpdate appUpdate;
    public Share share;

    /**
     * 启动广告
     */
    public static class Ads {
        public String imgUrl;
        public String hoplink;
        /**
         * 展示时长（毫秒），不大于 0 时按 2000 处理
         */
        public int duration;
        public boolean isShow;
        public boolean isSkip;
    }

    public static class Common {
        /**
         * RSA 公钥，用于加密密码
         */
        public String publicKey;
        public String userAgreement;
        public String updateDescH5Url;
        public String userGuideH5Url;
        public String helpCenter;
        public String consumerHotline;
        public String email;
        public String childExcRequirementsUrl;
        public String planImmRequirementsUrl;
        public String documentationRequirementsUrl;
        public String terminalPregnancyRequirementsUrl;
    }

    /**
     * 版本更新
     */
    public static class AppUpdate {
        /**
         * Compared with the installed version code; only a larger value makes UpdateDialog show.
         */
        public int versionCode;
        public String versionName;
        /**
         * Opened in another app through a view intent when the user taps update.
         */
        public String url;
        public String description;
        /**
         * 是否强制更新
         */
        public boolean isForce;
    }

    /**
     * 邀请好友的分享内容
     */
    public static class Share {
        public String title;
        public String desc;
        public String androidUrl;
        public String thumb;
    }
}
