// WebRTC 视频采集设备信息的替身（原生设备，无法获取）：只记下 Context。
package org.webrtc.videoengine;

import android.content.Context;

/**
 * Only records the Context passed to setContext.
 */
public class VideoCaptureDeviceInfoAndroid {
    private static Context context;

    public static void setContext(Context context) {
        VideoCaptureDeviceInfoAndroid.context = context;
    }
}
