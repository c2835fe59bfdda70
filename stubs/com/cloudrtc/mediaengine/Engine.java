// CloudRTC 媒体引擎的替身（原生音视频设备与渲染，无法获取）：只记下登记的 Context。
package com.cloudrtc.mediaengine;

import android.content.Context;

public class Engine {
    private Context context;

    public void register(Context context) {
        this.context = context;
    }
}
