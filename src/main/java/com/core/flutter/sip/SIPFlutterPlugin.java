/*
 * Exposes the Flutter-to-native method channel and hands its calls to a new SIPMethodCallHandler.
 */
package com.core.flutter.sip;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class SIPFlutterPlugin implements FlutterPlugin {
    private final String name = "com.dalvinix.plugins/flutter_to_native";

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), name);
        channel.setMethodCallHandler(new SIPMethodCallHandler());
    }

    /**
     * Nothing is torn down on detach.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    /**
     * Old-style registration path; it binds the handler on a channel named hello, not on the name
     * used by onAttachedToEngine.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "hello");
        channel.setMethodCallHandler(new SIPMethodCallHandler());
    }
}
