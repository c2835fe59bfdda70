/*
 * On any broadcast it receives, asks CallManager to log in again with the saved login info.
 */
package com.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.core.flutter.sip.service.CallManager;

/**
 * 监听开机启动设别唤醒
 * */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // login(null) uses CallManager's context, so it depends on init having already run in this
        // process.
        CallManager.instance().login(null);
    }
}
