/*
 * Receives the JPush registration ID and saves it in the app's private preferences for later use.
 */
package com.mobile.push.jpush.receiver;

import android.content.Context;

import cn.jpush.android.service.JPushMessageReceiver;

import com.mobile.push.constant.PushConstant;
import com.mobile.push.utils.SPUtils;

/**
 * 极光推送消息接收器
 */
public class JPushRegisterReceiver extends JPushMessageReceiver {

    /**
     * 接收极光返回的注册ID
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        // Overwrites any earlier ID under the same key. apply() writes to disk asynchronously.
        SPUtils.putString(context, PushConstant.PUSH_JIGUANG_TOKEN, registrationId);
    }
}
