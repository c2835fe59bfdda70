/*
 * A mutable holder for one face box in view coordinates.
 */
package com.plugin.face.detect.face.view;

import android.graphics.Rect;

/**
 * 人脸框绘制信息
 */
public class DrawInfo {

    /**
     * 人脸框(view坐标)，为null时表示没有人脸
     */
    private Rect rect;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
