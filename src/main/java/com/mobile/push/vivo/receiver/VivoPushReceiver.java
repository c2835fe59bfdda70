/*
 * Receives vivo push events. A notification click forwards its parameter map, serialized to JSON
 * with fastjson, to the app's PushMessage callback. A new registration id overwrites the stored
 * vivo token that getToken reads.
 */
package com.mobile.push.vivo.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mobile.push.PushMessageManage;
import com.mobile.push.constant.PushConstant;
import com.mobile.push.utils.LoggerUtils;
import com.mobile.push.utils.SPUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    /**
     * 推送消息点击事件
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        LoggerUtils.e("----------------------:   " + msg.toString());
        Map<String, String> params = msg.getParams();
        // Nothing is forwarded when the message has no params, or when PushMessageManage.init has
        // not yet set a callback.
        if (params != null && PushMessageManage.instance().getPushMessage() != null) {
            PushMessageManage.instance().getPushMessage().callback(JSON.toJSONString(params));
        }
    }

    /**
     * 接收系统返回的 Regid
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        SPUtils.putString(context, PushConstant.PUSH_VIVO_TOKEN, regId);
    }
}
