/*
 * Passes the rotated full-size bitmap and its reduced copy from conversion to detection.
 */
package com.plugin.face.detect.face.i;

import android.graphics.Bitmap;

public interface Nv21ToBitmapCallback {
    void bitmapCallback(Bitmap bitmap, Bitmap compressBitmap);
}
