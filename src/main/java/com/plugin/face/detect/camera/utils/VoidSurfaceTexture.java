/*
 * Wraps a SurfaceTexture that is never rendered. It serves as the preview target the camera
 * requires before it delivers preview frames without a visible view; destroy releases it.
 */
package com.plugin.face.detect.camera.utils;

import android.graphics.SurfaceTexture;

/**
 * 无界面预览用的SurfaceTexture(相机必须有预览目标才能回调预览帧)
 */
public class VoidSurfaceTexture {

    /**
     * 纹理名称，不做渲染，任意取值即可
     */
    private static final int TEXTURE_NAME = 10;

    private SurfaceTexture surfaceTexture;

    public VoidSurfaceTexture() {
        // The texture name is not tied to any GL texture here, because the texture is never drawn.
        surfaceTexture = new SurfaceTexture(TEXTURE_NAME);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * 释放SurfaceTexture
     */
    public void destroy() {
        // Safe to call twice. After destroy, getSurfaceTexture returns null.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
