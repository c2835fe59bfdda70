// 极光 JPush SDK 的替身（推送服务，无法获取）：只记下初始化状态。
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean inited;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        // Sets a flag only; real JPush starts its push service.
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }
}
