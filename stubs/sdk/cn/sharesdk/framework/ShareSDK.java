// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: the share platforms the app uses (WeChat, WeChat Moments, QQ).
package cn.sharesdk.framework;

public class ShareSDK {

    private static final Platform[] platforms = {
            new Platform("Wechat"), new Platform("WechatMoments"), new Platform("QQ")
    };

    public static Platform[] getPlatformList() {
        return platforms;
    }

    public static Platform getPlatform(String name) {
        for (Platform platform : platforms) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
