/*
 * Receives the broadcast sent by tapping SIPService's foreground notification, and only logs that
 * the tap happened.
 */
package com.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.core.utils.LoggerUtils;

/**
 * 通知栏点击事件
 * */

public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * Used as the log tag below.
     */
    public static final String TAG = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LoggerUtils.e(TAG, "通知栏点击");
    }
}
