/*
 * Static helpers over the legacy Camera API that pick a camera id by facing, turn display rotation
 * into the camera's display orientation, choose a preview size near a target, and test which way a
 * camera faces. CameraHandle uses the first three when opening a camera.
 */
package com.plugin.face.detect.camera.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * 相机工具类
 */
public class CameraUtils {

    /**
     * 获取摄像头ID
     *
     * @param cameraFacing 摄像头类型，Camera.CameraInfo.CAMERA_FACING_BACK或Camera.CameraInfo.CAMERA_FACING_FRONT
     * @return 摄像头ID
     */
    public static int getCameraId(int cameraFacing) {
        // cameraId first holds the camera count and is then overwritten with the result, -1 when
        // there is no camera.
        int cameraId = 0;

        if ((cameraId = Camera.getNumberOfCameras()) > 0) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            int facingCameraId = -1;

            // The loop keeps the last matching index: with cameras facing back, front, front, a
            // front request returns 2.
            for (int i = 0; i < cameraId; ++i) {
                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == cameraFacing) {
                    facingCameraId = i;
                }
            }

            // With no camera of that facing, index 1 is used when there are two or more cameras,
            // else 0; a front request on a single back camera returns 0.
            if (facingCameraId == -1) {
                if (cameraId > 1) {
                    facingCameraId = 1;
                } else {
                    facingCameraId = 0;
                }
            }

            cameraId = facingCameraId;

        } else {
            cameraId = -1;
        }

        return cameraId;
    }

    /**
     * 获取所需旋转角度
     *
     * @param context  context
     * @param cameraId 摄像头ID
     * @return 所需旋转角度
     */
    public static int getOrientation(Context context, int cameraId) {
        // Display rotation in degrees, combined below with the sensor orientation.
        int rotation = 0;
        switch (context.getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            case Surface.ROTATION_0:
            default:
                rotation = 0;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotate = 0;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Back camera: sensor 90 with display at 90 gives (90 - 90 + 360) % 360 = 0.
            rotate = (cameraInfo.orientation - rotation + 360) % 360;
        } else {
            // Front camera is mirrored: sensor 270 with display at 0 gives (360 - 270) % 360 = 90.
            rotate = (360 - (cameraInfo.orientation + rotation) % 360) % 360;
        }
        return rotate;
    }

    /**
     * 选取与目标尺寸最接近的预览分辨率，找不到时返回第一个支持的分辨率
     *
     * @param previewSize 目标预览尺寸
     * @param cameraParam 摄像头参数
     * @return 预览分辨率
     */
    public static Camera.Size getBestMatchedCapability(Point previewSize, Camera.Parameters cameraParam) {

        int targetWidth = previewSize.x;
        int targetHeight = previewSize.y;
        Camera.Size targetResolution = null;

        List<Camera.Size> resolutionList = cameraParam.getSupportedPreviewSizes();
        // The best size starts at 0x0, so its height offset is negative and the first listed size
        // is always taken.
        int bestWidth = 0;
        int bestHeight = 0;
        // A size replaces the best when its height is at or above target and no farther from
        // target than the best is, or when the best is below target and the new height is no
        // lower.
        for (int i = 0; i < resolutionList.size(); i++) {
            Camera.Size resolution = resolutionList.get(i);
            // Target 640x480 over 1280x720, 640x480, 320x240: 1280x720 is taken first, 640x480
            // replaces it as closer above, and 320x240 is skipped, giving 640x480.
            int widthOffset = resolution.width - targetWidth;
            int heightOffset = resolution.height - targetHeight;
            int bestWidthOffset = bestWidth - targetWidth;
            int bestHeightOffset = bestHeight - targetHeight;

            //尽可能规避比目标分辨率小的分辨率
            if (heightOffset >= 0 && heightOffset <= Math.abs(bestHeightOffset) ||
                    (bestHeightOffset < 0 && heightOffset >= bestHeightOffset)) {
                // 如果之前已经有适配的分辨率存在
                if (heightOffset == bestHeightOffset) {
                    // With equal heights the same rule decides on width.
                    if (widthOffset >= 0 && widthOffset <= Math.abs(bestWidthOffset) ||
                            (bestWidthOffset < 0 && widthOffset >= bestWidthOffset)) {
                        if (widthOffset == bestWidthOffset
                                && heightOffset == bestHeightOffset) {
                            bestWidth = resolution.width;
                            bestHeight = resolution.height;
                        } else {
                            bestWidth = resolution.width;
                            bestHeight = resolution.height;
                        }
                        targetResolution = resolution;
                    }
                } else {
                    bestWidth = resolution.width;
                    bestHeight = resolution.height;
                    targetResolution = resolution;
                }
            }
        }
        if (targetResolution == null) {
            targetResolution = resolutionList.get(0);
        }
        return targetResolution;
    }

    /**
     * 是否是后置摄像头
     *
     * @param cameraId 摄像头ID
     * @return true为后置，false为前置
     */
    public static boolean isBack(int cameraId) {
        // Any camera not facing front counts as back.
        return !isFront(cameraId);
    }

    /**
     * 是否是前置摄像头
     *
     * @param cameraId 摄像头ID
     * @return true为前置，false为后置
     */
    public static boolean isFront(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
