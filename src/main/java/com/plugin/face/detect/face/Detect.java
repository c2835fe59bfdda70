/*
 * Turns one NV21 camera frame into a face-detection result. The frame becomes a bitmap, is rotated
 * upright, and a half-size copy is made. Android's FaceDetector then runs on that copy. The
 * full-size bitmap, the faces found and the scale factor go to the caller's DetectCallback as a
 * FaceInfo. In the shown code every step runs inside the detect call, on the caller's thread. The
 * reduced copy is recycled once detection ends. The full-size bitmap passes to the callback.
 */
package com.plugin.face.detect.face;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.plugin.face.detect.camera.utils.BitmapUtils;
import com.plugin.face.detect.camera.utils.CameraUtils;
import com.plugin.face.detect.face.constant.FaceConstant;
import com.plugin.face.detect.face.entity.FaceInfo;
import com.plugin.face.detect.face.i.DetectCallback;
import com.plugin.face.detect.face.i.Nv21ToBitmapCallback;

import java.util.ArrayList;
import java.util.List;

public class Detect {
    private final boolean isFront;
    private final int orientation;
    private final int width;
    private final int height;
    /**
     * Resize factor for the detection copy, also stored in FaceInfo so face coordinates can be
     * mapped back; a 640x480 frame is searched at 320x240, and a face found at x 100 lies at x 200
     * in the full bitmap.
     */
    private final float SCALE = 0.5f;

    public Detect(int cameraId, int orientation, int width, int height) {
        this.isFront = CameraUtils.isFront(cameraId);
        this.orientation = orientation;
        this.width = width;
        this.height = height;
    }

    /**
     * 检测数据
     *
     * @param nv21           数据
     * @param detectCallback 识别之后的回调
     */
    public void detect(byte[] nv21, final DetectCallback detectCallback) {
        // With no callback there is nowhere to deliver a result, so the frame is not converted at
        // all.
        if (detectCallback == null) {
            return;
        }
        Nv21ToBitmapCallback bitmapCallback = new Nv21ToBitmapCallback() {
            @Override
            public void bitmapCallback(Bitmap bitmap, Bitmap compressBitmap) {
                List<FaceDetector.Face> faces = detectFace(compressBitmap);
                FaceInfo faceInfo = new FaceInfo();
                faceInfo.setScale(SCALE);
                faceInfo.setFaces(faces);
                faceInfo.setBitmap(bitmap);
                detectCallback.detectCallback(faceInfo);
            }
        };
        nv21ToBitmap(nv21, bitmapCallback);
    }

    private void nv21ToBitmap(byte[] nv21, final Nv21ToBitmapCallback bitmapCallback) {
        Bitmap bitmap = BitmapUtils.nv21ToBitmap(nv21, width, height);
        int temp = orientation;
        if (isFront) {
            // The front camera is rotated the other way, so an orientation of 270 becomes a
            // rotation of 90.
            temp = 360 - orientation;// 前置摄像头反向旋转
        }
        bitmap = BitmapUtils.rotateBitmap(bitmap, temp, true);
        Bitmap compressBitmap = BitmapUtils.resizeBitmapByScale(bitmap, SCALE, false);
        if (bitmapCallback != null) {
            bitmapCallback.bitmapCallback(bitmap, compressBitmap);
        }
    }

    private List<FaceDetector.Face> detectFace(Bitmap compressBitmap) {
        List<FaceDetector.Face> list = new ArrayList<>();
        // The detector is sized to the reduced bitmap and finds at most DETECT_FACE_NUM faces.
        FaceDetector faceDetector = new FaceDetector(compressBitmap.getWidth(), compressBitmap.getHeight(), FaceConstant.DETECT_FACE_NUM);
        FaceDetector.Face[] faces = new FaceDetector.Face[FaceConstant.DETECT_FACE_NUM];
        int findCount = faceDetector.findFaces(compressBitmap, faces);
        if (findCount > 0) {
            // The detector fills the array from the start, so the first null entry marks the end
            // of the faces found.
            for (int i = 0; i < faces.length; i++) {
                FaceDetector.Face face = faces[i];
                if (face == null) {
                    break;
                }
                list.add(face);
            }
        }

        // Only the reduced copy is recycled here; the Face objects keep their own coordinates, so
        // the list stays usable.
        compressBitmap.recycle();
        return list;
    }
}
