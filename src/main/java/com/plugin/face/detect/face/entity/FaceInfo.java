/*
 * One detection result handed from Detect to a DetectCallback. It holds the rotated full-size
 * frame, the scale used for the detection copy, and the faces found on that copy. Face positions
 * are in reduced-copy pixels: divide by scale to place them on the bitmap.
 */
package com.plugin.face.detect.face.entity;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.util.List;

public class FaceInfo {
    /**
     * 原图
     */
    private Bitmap bitmap;
    /**
     * 压缩倍数
     */
    private float scale;
    /**
     * 所有脸部信息
     */
    private List<FaceDetector.Face> faces;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Detect always sets a list here, empty when no face was found.
     */
    public List<FaceDetector.Face> getFaces() {
        return faces;
    }

    public void setFaces(List<FaceDetector.Face> faces) {
        this.faces = faces;
    }

    @Override
    public String toString() {
        return "FaceInfo{" +
                "bitmap=" + bitmap +
                ", scale=" + scale +
                ", faces=" + faces +
                '}';
    }
}
