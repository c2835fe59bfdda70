// 小米 MiPush SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用接收器的入口方法。
// registerPush 只记下注册参数，注册结果由厂商经 PushMessageReceiver.onReceiveRegisterResult 送达。
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String appId;
    private static String appKey;

    /**
     * Only stores the arguments. The real client starts registration with the push service.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
    }

    public static void clearNotification(Context context, int notifyId) {
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }
}
