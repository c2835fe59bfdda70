// vivo 推送 SDK 的替身（厂商推送服务，无法获取）：测试扮演厂商，直接调用接收器的入口方法。
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
