/*
 * Creates a face-reader platform view each time Flutter asks for one. It passes along the
 * messenger given at construction, the view id, and the creation arguments as decoded by
 * StandardMessageCodec.
 */
package com.plugin.face.factorys;

import android.content.Context;

import com.plugin.face.view.FaceReaderView;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * <b>功能描述：</b>人脸识别原生视图工厂<br>
 */
public class FaceReaderFactory extends PlatformViewFactory {

    private final BinaryMessenger messenger;

    public FaceReaderFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    /**
     * The cast is unchecked. args is whatever the codec decoded from the Dart side: a Map when
     * Dart sends a map, or null when it sends none, which is passed on as is.
     */
    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int id, Object args) {
        return new FaceReaderView(context, messenger, id, (Map<String, Object>) args);
    }
}
