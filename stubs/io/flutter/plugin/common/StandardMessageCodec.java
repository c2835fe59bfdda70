// Flutter 引擎的替身：标准消息编解码器，原生视图工厂以它解读创建参数。
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
