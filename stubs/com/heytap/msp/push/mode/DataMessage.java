// OPPO Heytap 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用回调与服务的入口方法。
package com.heytap.msp.push.mode;

public class DataMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
