/*
 * Receives each FaceInfo that Detect builds, on the thread that called detect.
 */
package com.plugin.face.detect.face.i;

import com.plugin.face.detect.face.entity.FaceInfo;

/**
 * 检测回调
 */
public interface DetectCallback {
    void detectCallback(FaceInfo faceInfo);
}
