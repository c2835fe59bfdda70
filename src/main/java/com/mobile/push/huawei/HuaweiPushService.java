package com.mobile.push.huawei;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;
import com.mobile.push.PushMessageManage;
import com.mobile.push.constant.PushConstant;
import com.mobile.push.utils.SPUtils;

/**
 * Class implement service of HwPush.
 */
public class HuaweiPushService extends HmsMessageService {
    /**
     * Define a log tag.
     */
    private static final String TAG = "PushDemoLog";

    /**
     * Called when the push server issues a new or refreshed token.
     *
     * @param token token
     */
    @Override
    public void onNewToken(String token) {
        // HMS calls this when a token is issued or refreshed, including the case where initHuawei
        // received an empty token.
        Log.e(TAG, "----------------- received refresh token:" + token);

        // If token is not empty, refreshedTokenToServer will be called to save the latest token locally.
        if (!TextUtils.isEmpty(token)) {
            refreshedTokenToServer(token);
        }
    }

    private void refreshedTokenToServer(String token) {
        Log.e(TAG, "----------------- sending token to server. token:" + token);

        // Same key that initHuawei writes; getToken reads the latest value.
        SPUtils.putString(getApplicationContext(), PushConstant.PUSH_HUAWEI_TOKEN, token);

    }

    /**
     * This method is used to receive downstream data messages.
     *
     * @param message RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Determine whether a message is received from a push server.
        if (message == null) {
            Log.e(TAG, "-----------------  Received message entity is null!");
            return;
        }
        // Data reaches the app only after PushMessageManage.init. Otherwise the message is
        // dropped.
        if (PushMessageManage.instance().getPushMessage() != null) {
            PushMessageManage.instance().getPushMessage().callback(message.getData());
        }

    }

    /**
     * This method is called when a message is successfully sent.
     *
     * @param message String
     */
    @Override
    public void onMessageSent(String message) {
        Log.e(TAG, "----------------- onMessageSent called, Message id:" + message);
    }

    /**
     * This method is called when an error occurs during message sending.
     *
     * @param message   String
     * @param exception Exception
     */
    @Override
    public void onSendError(String message, Exception exception) {
        // Assumes HMS passes a SendException. Any other exception type fails at this cast.
        Log.e(TAG, "----------------- onSendError called, message id:" + message + ", ErrCode:"
                + ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());
    }

    /**
     * 当应用使用token异常时会回调此方法
     *
     * @param e 异常
     */
    @Override
    public void onTokenError(Exception e) {
        // Only the default handling runs. The stored token is not cleared.
        super.onTokenError(e);
    }
}
