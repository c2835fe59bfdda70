// 华为 HMS 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用入口方法。
// 没有 agconnect-services.json：所有配置项为 null。
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
