// Flutter 引擎的替身：消息编解码器。替身在原生与 Dart 两侧之间直接传递对象，不做编解码。
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
