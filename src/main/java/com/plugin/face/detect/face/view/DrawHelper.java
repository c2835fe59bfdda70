/*
 * Turns a face found by android.media.FaceDetector into a box on the preview view. The box is
 * built from the eye midpoint and the eye distance, divided by the detection image's shrink
 * factor, scaled to the view with width and height swapped for 90° or 270° orientations, and then
 * optionally mirrored. draw hands the box from a DrawInfo to a FaceRectView and repaints it; a
 * null DrawInfo clears the box.
 */
package com.plugin.face.detect.face.view;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

/**
 * 人脸框绘制帮助类：把检测图上的人脸换算成预览view上的人脸框
 */
public class DrawHelper {

    private final int previewWidth;
    private final int previewHeight;
    private final int canvasWidth;
    private final int canvasHeight;
    private final int displayOrientation;
    private final int cameraId;
    private final boolean isMirror;
    private final boolean mirrorHorizontal;
    private final boolean mirrorVertical;

    /**
     * @param previewWidth       预览宽度(相机原始方向)
     * @param previewHeight      预览高度(相机原始方向)
     * @param canvasWidth        绘制view宽度
     * @param canvasHeight       绘制view高度
     * @param displayOrientation 预览旋转角度
     * @param cameraId           摄像头ID
     * @param isMirror           是否左右镜像
     * @param mirrorHorizontal   是否水平镜像(左右翻转)
     * @param mirrorVertical     是否垂直镜像(上下翻转)
     */
    public DrawHelper(int previewWidth, int previewHeight, int canvasWidth, int canvasHeight, int displayOrientation,
                      int cameraId, boolean isMirror, boolean mirrorHorizontal, boolean mirrorVertical) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.displayOrientation = displayOrientation;
        this.cameraId = cameraId;
        this.isMirror = isMirror;
        this.mirrorHorizontal = mirrorHorizontal;
        this.mirrorVertical = mirrorVertical;
    }

    /**
     * 把检测到的人脸换算成view上的人脸框
     *
     * @param face  人脸(坐标基于旋转并压缩后的检测图)
     * @param scale 检测图压缩倍数
     * @return view上的人脸框，face为null时返回null
     */
    public Rect adjustRect(FaceDetector.Face face, float scale) {
        // A null face gives a null box rather than an empty Rect.
        if (face == null) {
            return null;
        }
        PointF midPoint = new PointF();
        face.getMidPoint(midPoint);
        float eyesDistance = face.eyesDistance();
        // 人脸框取法：以两眼中点为基准，左右各一个眼距，向上一个眼距，向下1.5个眼距(覆盖到下巴)
        float left = midPoint.x - eyesDistance;
        float top = midPoint.y - eyesDistance;
        float right = midPoint.x + eyesDistance;
        // Example: midpoint (100, 80) and eye distance 20 give left 80, top 60, right 120, bottom
        // 110.
        float bottom = midPoint.y + 1.5f * eyesDistance;
        // 检测图已按预览角度旋转，旋转90/270度时宽高互换
        boolean rotated = displayOrientation % 180 != 0;
        // Example: preview 640x480 at 90° on a 720x960 view gives scaleX 720/480 = 1.5 and scaleY
        // 960/640 = 1.5. With scale 2 the box above becomes 60, 45, 90 and 83, since
        // Math.round(82.5f) is 83. The float cast keeps the ratio from being cut to an integer.
        float scaleX = (float) canvasWidth / (rotated ? previewHeight : previewWidth);
        float scaleY = (float) canvasHeight / (rotated ? previewWidth : previewHeight);
        // 先除以压缩倍数还原到原图，再缩放到view
        Rect rect = new Rect(Math.round(left / scale * scaleX), Math.round(top / scale * scaleY),
                Math.round(right / scale * scaleX), Math.round(bottom / scale * scaleY));
        // This reflects the box across the view width. On a 720-wide view, left 60 and right 90
        // become 630 and 660.
        if (isMirror) {
            rect.set(canvasWidth - rect.right, rect.top, canvasWidth - rect.left, rect.bottom);
        }
        // This applies the same horizontal flip as isMirror, so when both flags are set the box
        // ends up where it started.
        if (mirrorHorizontal) {
            rect.set(canvasWidth - rect.right, rect.top, canvasWidth - rect.left, rect.bottom);
        }
        // This reflects across the view height, swapping top and bottom so that top stays above
        // bottom.
        if (mirrorVertical) {
            rect.set(rect.left, canvasHeight - rect.bottom, rect.right, canvasHeight - rect.top);
        }
        return rect;
    }

    /**
     * 绘制人脸框，没有人脸时清空
     *
     * @param faceRectView 人脸框view
     * @param drawInfo     绘制信息
     */
    public void draw(FaceRectView faceRectView, DrawInfo drawInfo) {
        // With no view there is nothing to draw, and drawInfo is not read.
        if (faceRectView == null) {
            return;
        }
        faceRectView.setRect(drawInfo == null ? null : drawInfo.getRect());
        faceRectView.invalidate();
    }
}
