// vivo 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用接收器的入口方法。
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {
    private Map<String, String> params;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{params=" + params + "}";
    }
}
