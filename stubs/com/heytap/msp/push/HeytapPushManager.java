// OPPO Heytap 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用回调与服务的入口方法。
// register 只记下回调，注册结果由厂商经 getPushCallback().onRegister 送达。
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static ICallBackResultService pushCallback;

    public static void init(Context context, boolean debug) {
    }

    /**
     * Keeps the callback only; the real SDK calls onRegister itself.
     */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        pushCallback = callback;
    }

    public static ICallBackResultService getPushCallback() {
        return pushCallback;
    }
}
