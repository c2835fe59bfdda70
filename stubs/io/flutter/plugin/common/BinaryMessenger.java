// Flutter 引擎的替身（io.flutter 无法从仓库获取）：按通道名在原生与 Dart 两侧之间直接传递对象，不做编解码。
// 测试或启动示例扮演 Dart 侧：callNative / listen / cancel / setDartHandler。
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /**
     * Plain maps with no thread hand-off, so handlers run on the caller's thread, unlike Flutter's
     * platform thread.
     */
    final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** Dart 侧调用原生方法 */
    public void callNative(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** Dart 侧监听原生事件 */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(arguments, events);
    }

    /** Dart 侧取消监听原生事件 */
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }

    /** Dart 侧接收原生的方法调用 */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }
}
