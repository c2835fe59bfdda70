// vivo 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用接收器的入口方法。
// turnOnPush 只记下监听，推送打开后由厂商经 getPushActionListener().onStateChanged 回报；
// regId 由厂商经 OpenClientPushMessageReceiver.onReceive 分配，客户端记下并交给 onReceiveRegId。
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;
    private IPushActionListener listener;
    private String regId;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    /**
     * Empty; nothing is set up.
     */
    public void initialize() {
    }

    /**
     * Keeps the listener only; vivo's SDK itself reports onStateChanged.
     */
    public void turnOnPush(IPushActionListener listener) {
        this.listener = listener;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public IPushActionListener getPushActionListener() {
        return listener;
    }
}
