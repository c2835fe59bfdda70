// Flutter 引擎的替身：一次方法调用。
package io.flutter.plugin.common;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
