/*
 * Shared detection constants: the most faces looked for in a frame (one), and two liveness flag
 * values.
 */
package com.plugin.face.detect.face.constant;

public class FaceConstant {

    /**
     * 检测人脸最大数人个数
     */
    public static int DETECT_FACE_NUM = 1;
    /**
     * 存活
     */
    public static final int ALIVE = 1;
    /**
     * 不存活
     */
    public static final int NOT_ALIVE = 0;
}
