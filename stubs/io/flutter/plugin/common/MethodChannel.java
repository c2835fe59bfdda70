// Flutter 引擎的替身：方法通道，处理者登记在 BinaryMessenger 上。
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.nativeHandlers.put(name, handler);
    }

    /** 原生调用 Dart 侧；Dart 侧没有处理者时丢弃 */
    public void invokeMethod(String method, Object arguments) {
        // Calls the Dart-side handler synchronously on the caller's thread and discards its
        // result. Flutter sends the call asynchronously through the messenger and returns the
        // reply.
        MethodCallHandler handler = messenger.dartHandlers.get(name);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), new Result() {
                public void success(Object result) {}
                public void error(String code, String message, Object details) {}
                public void notImplemented() {}
            });
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
