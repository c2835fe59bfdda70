// Flutter 引擎的替身：旧式插件登记接口（只有各插件的 registerWith 用到）。
package io.flutter.plugin.common;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();
    }
}
