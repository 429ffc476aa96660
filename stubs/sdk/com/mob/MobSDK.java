// Stand-in for the MobTech SDK core (com.mob), which no registry serves: keeps the app key and secret it is started with.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static String appKey;
    private static String appSecret;

    public static void init(Context context, String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static String getAppkey() {
        return appKey;
    }
}
