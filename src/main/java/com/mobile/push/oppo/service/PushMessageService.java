/*
 * Handles data messages through the SDK's compatible callback service. It passes the application
 * context, not the given one, to the base class, then logs a marker.
 */
package com.mobile.push.oppo.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.mobile.push.utils.LoggerUtils;

/**
 * 兼容旧版OPPO推送通道的透传消息
 */
public class PushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        LoggerUtils.e("------------------------------------PushMessageService: ");
    }
}
