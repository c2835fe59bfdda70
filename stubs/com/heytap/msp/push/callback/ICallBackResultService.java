// OPPO Heytap 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用回调与服务的入口方法。
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);
}
