// 华为 HMS 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用入口方法。
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onTokenError(Exception e) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
