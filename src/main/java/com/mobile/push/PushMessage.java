package com.mobile.push;

/**
 * <p>
 * 推送消息回调其他系统接口
 * </p>
 */
public interface PushMessage {

    /**
     * Receives the raw push payload, e.g. Huawei data or vivo click params as JSON.
     */
    void callback(String msg);
}
