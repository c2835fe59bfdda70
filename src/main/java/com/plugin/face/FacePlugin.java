/*
 * Registers FaceReaderFactory as a platform view factory under one fixed view type, through
 * onAttachedToEngine for the plugin binding or registerWith for the older registrar; each path
 * gives the factory that engine's binary messenger.
 */
package com.plugin.face;

import com.plugin.face.factorys.FaceReaderFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.PluginRegistry;

public class FacePlugin implements FlutterPlugin {

    /**
     * Flutter looks the factory up by this view type string.
     */
    private static final String CHANNEL_VIEW_NAME = "com.face.plugins/flutter_to_native.reader_view";

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        binding.getPlatformViewRegistry().registerViewFactory(CHANNEL_VIEW_NAME, new FaceReaderFactory(binding.getBinaryMessenger()));
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        registrar.platformViewRegistry().registerViewFactory(CHANNEL_VIEW_NAME, new FaceReaderFactory(registrar.messenger()));
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

    }
}
