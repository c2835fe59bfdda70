/*
 * Exposes FaceTextureView to Flutter as a platform view. Each instance opens its own method
 * channel, named with the view id. Flutter's "switchCamera" and "photograph" calls go to the
 * texture view. Capture results come back on the same channel: "success" with an "image" path, or
 * "fail" with an empty map.
 */
package com.plugin.face.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>功能描述：</b>人脸识别<br>
 */
public class FaceReaderView implements PlatformView, MethodChannel.MethodCallHandler, IPhotographCallback {

    private FaceTextureView _view;
    private MethodChannel mMethodChannel;

    public FaceReaderView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        _view = new FaceTextureView(context, this);
        mMethodChannel = new MethodChannel(messenger, "com.face.plugins/flutter_to_native.reader_view_" + id);
        mMethodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any other method name does nothing.
        switch (call.method) {
            case "switchCamera":
                _view.switchCamera();
                break;
            case "photograph":
                _view.photograph();
                break;
        }
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void dispose() {
        // Detaches the view from the shared camera handler and stops the camera before the
        // reference is dropped.
        _view.onDestroy();
        _view = null;
    }

    @Override
    public void success(String path) {
        Map<String, String> map = new HashMap<>();
        map.put("image", path);
        mMethodChannel.invokeMethod("success", map);
    }

    @Override
    public void fail() {
        Map<String, String> map = new HashMap<>();
        mMethodChannel.invokeMethod("fail", map);
    }
}
