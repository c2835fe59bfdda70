// 华为 HMS 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用入口方法。
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
