// 华为 HMS 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用入口方法。
package com.huawei.hms.push;

public class SendException extends Exception {
    private final int errorCode;

    public SendException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
