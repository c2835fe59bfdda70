// 小米 MiPush SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用接收器的入口方法。
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private String content;
    private Map<String, String> extra;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
    }
}
