// 华为 HMS 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用入口方法。
// 没有 HMS Core，取 token 总是失败；token 只经 HmsMessageService.onNewToken 送达。
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core 不可用");
    }
}
