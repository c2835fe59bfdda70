// 极光 JPush SDK 的替身（推送服务，无法获取）：测试扮演极光，直接调用接收器的入口方法（如 onRegister 送达注册 ID）。
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * Empty in this stub, so broadcasts never reach onRegister. JPush's receiver dispatches them
     * to its callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}
