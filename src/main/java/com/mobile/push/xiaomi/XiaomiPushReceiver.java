/*
 * Receives push SDK callbacks and hands their payloads to the callback held by
 * PushMessageManage.instance(), doing nothing with a payload when no callback is set. Pass-through
 * messages forward their raw content, while notification clicks and arrivals forward the extra map
 * serialized to a JSON string with fastjson. A register result stores the device token through
 * SPUtils under PushConstant.PUSH_XIAOMI_TOKEN, and command results are only logged.
 */
package com.mobile.push.xiaomi;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.mobile.push.PushMessageManage;
import com.mobile.push.constant.PushConstant;
import com.mobile.push.utils.LoggerUtils;
import com.mobile.push.utils.SPUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 接收通知点击/通知到达的回调地方
 */
public class XiaomiPushReceiver extends PushMessageReceiver {

    public XiaomiPushReceiver() {

    }

    /**
     * Pass-through messages forward getContent() unchanged, not the extra map that the
     * notification callbacks send.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.e("XiaomiPushReceiver", "---------：onReceivePassThroughMessage: " + message.toString());
        // The callback is looked up on every message, so one set later still receives later
        // messages; until then messages are dropped.
        if (PushMessageManage.instance().getPushMessage() != null) {
            PushMessageManage.instance().getPushMessage().callback(message.getContent());
        }
    }

    /**
     * 通知点击，回调附加信息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LoggerUtils.e("XiaomiPushReceiver", "---------：onNotificationMessageClicked: " + message.toString());
        if (PushMessageManage.instance().getPushMessage() != null) {
            PushMessageManage.instance().getPushMessage().callback(JSON.toJSONString(message.getExtra()));
        }
    }

    /**
     * 通知到达，回调附加信息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LoggerUtils.e("XiaomiPushReceiver", "---------：onNotificationMessageArrived: " + message.toString());
        Map<String, String> map = message.getExtra();
        // Unlike a click, an arrival with no extra map is not forwarded at all.
        if (map != null && PushMessageManage.instance().getPushMessage() != null) {
            PushMessageManage.instance().getPushMessage().callback(JSON.toJSONString(map));
        }
    }

    /**
     * 命令结果，仅记录日志
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LoggerUtils.e("XiaomiPushReceiver", "---------：onCommandResult: " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only results of the register command are handled, and the token is the first command
        // argument.
        if ("register".equals(message.getCommand())) {
            if (message.getCommandArguments() != null && message.getCommandArguments().size() > 0) {
                String token = message.getCommandArguments().get(0);

                // A null or empty token returns early, so any token stored earlier stays in place.
                if (token == null || "".equals(token)) {
                    return;
                }

                LoggerUtils.e("XiaomiPushReceiver", "-----------小米token：" + token);

                SPUtils.putString(context, PushConstant.PUSH_XIAOMI_TOKEN, token);
            }
        }
    }

    private static String getSimpleDate() {
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }
}
