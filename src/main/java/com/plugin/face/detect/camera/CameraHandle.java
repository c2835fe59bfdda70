/*
 * Drives one legacy android.hardware.Camera: it opens, configures and closes the camera on a
 * dedicated handler thread and fans each preview frame out to a Detect instance and to registered
 * preview callbacks. openCamera and stopCamera only post work to that thread, so their tasks run
 * one at a time in the order posted and report back through CameraListener rather than return
 * values. The camera, detect and cameraId fields are written there and read by onPreviewFrame and
 * switchCamera.
 */
package com.plugin.face.detect.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.plugin.face.detect.camera.i.CameraListener;
import com.plugin.face.detect.camera.utils.CameraUtils;
import com.plugin.face.detect.camera.utils.VoidSurfaceTexture;
import com.plugin.face.detect.face.Detect;
import com.plugin.face.detect.face.i.DetectCallback;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraHandle implements Camera.PreviewCallback {

    private final String TAG = "CameraHandle";
    /**
     * Copy-on-write lists let callers add or remove entries from any thread while the camera
     * thread iterates them without a ConcurrentModificationException.
     */
    private final List<CameraListener> cameraListeners = new CopyOnWriteArrayList<>();
    private final List<Camera.PreviewCallback> previewCallbacks = new CopyOnWriteArrayList<>();
    private final Handler handler;
    public Camera camera;
    private Camera.Parameters cameraParam;
    /**
     * Id chosen by the last open attempt; switchCamera reads it to choose the other facing.
     */
    private int cameraId;
    private int orientation;
    private Detect detect;
    private DetectCallback detectCallback;
    private VoidSurfaceTexture voidSurfaceTexture;

    /**
     * Each construction starts its own camera_thread, whose looper runs every task posted by
     * openCamera and stopCamera.
     */
    public CameraHandle() {
        HandlerThread cameraThread = new HandlerThread("camera_thread");
        cameraThread.start();
        handler = new Handler(cameraThread.getLooper());
    }

    /**
     * The holder class creates the shared instance once, on the first call.
     */
    public static CameraHandle instance() {
        return Instance.instance;
    }

    /**
     * 添加相机监听
     *
     * @param cameraListener 相机监听
     */
    public void addCameraListener(CameraListener cameraListener) {
        if (!cameraListeners.contains(cameraListener)) {
            cameraListeners.add(cameraListener);
        }
    }

    /**
     * 删除相机监听
     *
     * @param cameraListener 相机监听
     */
    public void removeCameraListener(CameraListener cameraListener) {
        cameraListeners.remove(cameraListener);
    }

    /**
     * 接收预览帧回调
     *
     * @param previewCallback 相机回调
     */
    public void addPreviewCallbacks(Camera.PreviewCallback previewCallback) {
        if (!previewCallbacks.contains(previewCallback)) {
            previewCallbacks.add(previewCallback);
        }
    }

    /**
     * 删除预览帧回调
     *
     * @param previewCallback preview callback
     */
    public void removePreviewCallbacks(Camera.PreviewCallback previewCallback) {
        previewCallbacks.remove(previewCallback);
    }

    /**
     * 人脸检测回调
     *
     * @param detectCallback detect call
     */
    public void setDetectCallback(DetectCallback detectCallback) {
        this.detectCallback = detectCallback;
    }

    /**
     * Returns at once; the result arrives through onCameraOpened or onCameraError on the camera
     * thread. A null surface makes the preview render into an offscreen VoidSurfaceTexture so
     * frames still reach onPreviewFrame without a visible view.
     */
    public void openCamera(final Context context, final int cameraFacing, final SurfaceTexture surface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取摄像头 id
                    cameraId = CameraUtils.getCameraId(cameraFacing);
                    // getCameraId gives -1 only when the device has no camera; the throw lands in
                    // the catch below, which reports the error and queues a stop.
                    if (cameraId == -1) {
                        throw new RuntimeException("没有可用摄像头！");
                    }

                    // 获取摄像头对象
                    camera = Camera.open(cameraId);                     // 得到摄像头对象
                    cameraParam = camera.getParameters();                                    // 获取摄像头参数
                    cameraParam.setPictureFormat(ImageFormat.JPEG);                         // 设置拍照后存储的图片格式
                    cameraParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);             // 关闭闪光灯
                    // Asks for the supported preview size nearest 640x480; Detect and the
                    // listeners receive the size actually chosen.
                    Camera.Size previewSize = CameraUtils.getBestMatchedCapability(new Point(640, 480), cameraParam);
                    cameraParam.setPreviewSize(previewSize.width, previewSize.height);      // 设置预览大小
                    cameraParam.setPreviewFormat(ImageFormat.NV21);
                    orientation = CameraUtils.getOrientation(context, cameraId);
                    camera.setDisplayOrientation(orientation);
                    List<String> focusModes = cameraParam.getSupportedFocusModes();
                    // Focus preference is continuous picture, then continuous video, then auto;
                    // with none of these the camera's default mode is kept.
                    if (focusModes != null && focusModes.size() > 0) {
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            cameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            cameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            cameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    }
                    camera.setPreviewCallback(CameraHandle.this);
                    // Changes made to cameraParam above reach the camera only through this call.
                    camera.setParameters(cameraParam);
                    if (surface == null) {
                        voidSurfaceTexture = new VoidSurfaceTexture();
                        camera.setPreviewTexture(voidSurfaceTexture.getSurfaceTexture());
                    } else {
                        camera.setPreviewTexture(surface);
                    }
                    camera.startPreview();
                    // Detect is created only after preview starts, so frames arriving earlier go
                    // to preview callbacks without detection.
                    detect = new Detect(cameraId, orientation, previewSize.width, previewSize.height);
                    for (CameraListener cameraListener : cameraListeners) {
                        cameraListener.onCameraOpened(camera, previewSize, cameraId, orientation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    for (CameraListener cameraListener : cameraListeners) {
                        cameraListener.onCameraError(e);
                    }
                    // stopCamera posts to this same thread, so it runs after this task ends and
                    // releases whatever was opened.
                    stopCamera();
                }
            }
        });
    }

    /**
     * stopCamera is queued before openCamera, so the old camera is released before the new one
     * opens. A last id of 0 requests the front camera and any other id the back.
     */
    public void switchCamera(final Context context, final SurfaceTexture surface) {
        stopCamera();
        openCamera(context, cameraId == 0 ? CameraUtils.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) : CameraUtils.getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK), surface);
    }

    public void stopCamera() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no open camera, stopping does nothing and listeners are not told.
                if (null == camera) {
                    return;
                }
                // Each teardown step has its own try, so one failure does not stop release() from
                // running.
                try {
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    camera.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (voidSurfaceTexture != null) {
                        voidSurfaceTexture.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before listeners run, so the public camera field reads null when
                // onCameraClosed fires.
                camera = null;
                for (CameraListener cameraListener : cameraListeners) {
                    cameraListener.onCameraClosed();
                }
            }
        });
    }

    /**
     * Frames arrive on camera_thread, the thread that called Camera.open. Each NV21 buffer goes to
     * Detect first, with detectCallback as set at that moment, then to every preview callback in
     * turn.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Reading the field once means the null check and the call use the same object.
        Detect detect = this.detect;
        if (detect != null) {
            detect.detect(data, this.detectCallback);
        }
        for (Camera.PreviewCallback previewCallback : previewCallbacks) {
            previewCallback.onPreviewFrame(data, camera);
        }
    }

    private static class Instance {
        private final static CameraHandle instance = new CameraHandle();
    }
}
