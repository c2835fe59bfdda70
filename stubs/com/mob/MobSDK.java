// Mob SDK（短信登录服务）的替身：不连接 Mob 的服务器，只记下初始化参数与隐私授权结果。
package com.mob;

import android.content.Context;

public class MobSDK {
    private static String appkey;
    private static String appSecret;
    private static boolean policyGranted;

    public static void init(Context context, String appkey, String appSecret) {
        MobSDK.appkey = appkey;
        MobSDK.appSecret = appSecret;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        // Records the result only; nothing is sent to Mob's servers.
        policyGranted = granted;
    }

    public static String getAppkey() {
        return appkey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
