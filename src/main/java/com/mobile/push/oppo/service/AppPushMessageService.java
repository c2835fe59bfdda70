/*
 * Hands each OPPO data message to the SDK base class's own processing, then logs a fixed marker;
 * the message is not passed to the PushMessage callback.
 */
package com.mobile.push.oppo.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.mobile.push.utils.LoggerUtils;

/**
 * 接收OPPO推送的透传消息
 */
public class AppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        LoggerUtils.e("------------------------------------AppPushMessageService: ");
    }
}
