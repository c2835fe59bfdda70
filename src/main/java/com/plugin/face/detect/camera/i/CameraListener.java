/*
 * Receives CameraHandle's camera events: opened with preview size and orientation, closed, or
 * failed.
 */
package com.plugin.face.detect.camera.i;

import android.hardware.Camera;

public interface CameraListener {
    void onCameraOpened(Camera camera, Camera.Size previewSize, int cameraId, int displayOrientation);

    void onCameraClosed();

    void onCameraError(Exception e);
}
