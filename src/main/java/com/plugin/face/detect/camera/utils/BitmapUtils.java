/*
 * Bitmap helpers for camera frames. They convert NV21 preview bytes to RGB_565 with fixed-point
 * arithmetic, rotate with a Matrix, and scale by a factor. The rotate and scale helpers can
 * recycle the source, but only when a different bitmap was produced.
 */
package com.plugin.face.detect.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * NV21数据转Bitmap(BT.601整数公式，不经过JPEG压缩)
     *
     * @param nv21   NV21数据
     * @param width  宽
     * @param height 高
     * @return RGB_565格式的Bitmap(FaceDetector只读565格式)
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        // NV21 holds width*height luma bytes followed by interleaved V/U bytes at half resolution,
        // so nv21 must hold at least width*height*3/2 bytes.
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // UV交错平面，每两行共用一行，顺序为V、U
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                // Luma is offset by 16 and floored at 0.
                int y = Math.max((0xff & nv21[j * width + i]) - 16, 0);
                // A new V/U pair is read at every even column, so each two adjacent pixels share
                // one chroma sample and uvp advances by 2.
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                // The coefficients are fixed-point values with 10 fractional bits, so each channel
                // ends up as an 18-bit value. For example, luma byte 235 gives y=219,
                // 1192*219=261048, and 261048>>10=254, which is almost white.
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Shifts take bits 10..17 of each 18-bit channel into place: r<<6 to bits 16..23,
                // g>>2 to bits 8..15, b>>10 to bits 0..7.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        // The ARGB pixels are copied into an RGB_565 bitmap, which keeps only 5, 6 and 5 bits of
        // red, green and blue.
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.RGB_565);
    }

    /**
     * 限定在 0~262143 (18位) 之间
     */
    private static int clamp(int value) {
        // Keeps each channel within 18 bits, so the shifts above never carry into a neighbouring
        // channel.
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    /**
     * 旋转图片
     *
     * @param source        原图
     * @param degrees       旋转角度(顺时针)
     * @param recycleSource 是否回收原图
     * @return 旋转后的图片，角度为360的整数倍时返回原图
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees, boolean recycleSource) {
        // Covers 0, 360 and -360 alike. The source itself is returned, so recycleSource has no
        // effect in these cases.
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output is the bounding box of the rotated image. For example, 90 degrees turns
        // 640x480 into 480x640.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap may return the source unchanged, and recycling it then would free the
        // returned bitmap.
        if (recycleSource && bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * 按比例缩放图片
     *
     * @param source        原图
     * @param scale         缩放比例
     * @param recycleSource 是否回收原图
     * @return 缩放后的图片
     */
    public static Bitmap resizeBitmapByScale(Bitmap source, float scale, boolean recycleSource) {
        // Rounds to the nearest pixel with a floor of 1. For example, 640x480 at 0.5 gives
        // 320x240, and at 0.001 gives 1x1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // createScaledBitmap can return the source itself when the size is unchanged, which is why
        // the identity check below is needed.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true);
        if (recycleSource && bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }
}
