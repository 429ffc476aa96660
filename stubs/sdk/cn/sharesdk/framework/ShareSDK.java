// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: lists the share platforms the app uses (WeChat, WeChat Moments, QQ).
package cn.sharesdk.framework;

public class ShareSDK {

    private static final Platform[] platforms = {
            new Platform("Wechat"), new Platform("WechatMoments"), new Platform("QQ")
    };

    public static Platform[] getPlatformList() {
        return platforms;
    }
}
