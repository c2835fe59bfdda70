// Flutter 引擎的替身：没有 Dart 虚拟机，只有消息通道、插件登记和原生视图登记。
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public class Plugins {
        /**
         * Attaches every plugin immediately, even one already added. Flutter ignores a second add
         * of the same plugin class.
         */
        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(),
                    dartExecutor.getBinaryMessenger(), platformViewRegistry));
        }
    }
}
