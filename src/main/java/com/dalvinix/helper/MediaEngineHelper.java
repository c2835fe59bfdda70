/*
 * Drives the MediaEngine's audio and video channels for a SIP call. The lazily created shared
 * instance must get a Context and a SIPHelper through initMediaEngine first, and the start methods
 * refuse to run unless that SIPHelper reports an active state. Video setup reads the video size
 * preference from SipSetting to choose resolution, frame rate and bitrate. Outgoing capture uses
 * the camera chosen at init, with the orientation the engine reports for it. A missing camera or
 * microphone permission skips sending and is reported to the optional MediaStateListener instead
 * of failing the call.
 */
package com.dalvinix.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;

import com.cloudrtc.mediaengine.MediaEngine;
import com.cloudrtc.mediaengine.VideoStreamObserver;
import com.dalvinix.entity.SipSetting;
import com.dalvinix.permissions.PermissionsManager;
import com.dalvinix.utils.SIPUtils;

public class MediaEngineHelper {
    private MediaEngine mediaEngine = null;
    private Context context;
    /**
     * Capture index passed to the engine. It stays 0 unless initMediaEngine finds a front camera
     * on a device that does not have exactly one camera.
     */
    private int cameraId = 0;
    private SIPHelper control;//SIP 消息一些SIP库的功能实现

    /**
     *
     * 初始化 MediaEngineHelper
     */
    public static MediaEngineHelper instance(){
        if (instance==null){
            instance = new MediaEngineHelper();
        }
        return instance;
    }

    private static MediaEngineHelper instance;

    public void initMediaEngine(Context context,SIPHelper control){
        this.context = context;
        this.control = control;
        // The engine is built only once; later calls replace just the Context and the SIPHelper.
        if (mediaEngine == null) {
            mediaEngine = new MediaEngine(context);
        }
        // With zero cameras the loop finds nothing and the index stays 0, and with one camera the
        // default 0 is kept. With two or more, cameraId becomes 1 whenever some camera faces
        // front, whatever that camera's own index is.
        if (getNumberOfCameras() != 1) {
            //初始化打开相机 优先使用前置摄像头 从0开始 0 后置 1前置
            cameraId = checkCameraAndChoiceBetter() ? 1 : 0;
        }
    }

    /**
     *
     * 开启视频通道
     */
    public boolean startVideoChannel(SurfaceView surfaceView,boolean isSendVideo) {
        //能呼叫、代表已拨打 或来电
        if (control == null || !control.isActive()) return false;

        // Receiving starts whenever a surface is given, even if isSendVideo is false. Sending also
        // needs setupVideoChannel to succeed and camera permission. The result is true once the
        // engine exists, whether or not sending started.
        if (mediaEngine == null) return false;
        if (surfaceView != null) {
            mediaEngine.GetVideoEngine().StartReceiving(surfaceView);//接收
        }
        //准备好视频通道、权限检查
        if (mediaEngine != null && setupVideoChannel() && isSendVideo) {
            //判断是否需要发送视频 创建和打开
            //视频权限检查
            if (cameraPermission()) {
                mediaEngine.GetVideoEngine().StartSending(cameraId, getCameraOrientation(cameraId), null);
            }
        }
        return true;
    }

    /**
     * Once the guards pass, audio is always received. Sending starts only with microphone
     * permission, and a denial still returns true.
     */
    public boolean startVoiceChannel() {
        //能呼叫、代表已拨打 或来电
        if (control == null || !control.isActive()) return false;

        if (mediaEngine == null) return false;
        mediaEngine.GetVoiceEngine().StartReceiving();//开始接收
        if (recordPermission()) {
            mediaEngine.GetVoiceEngine().StartSending();//开始发送
        }
        return true;
    }

    /**
     *
     * 关闭视频通道
     */
    public boolean stopVideoChannel() {
        if (mediaEngine == null) return false;

        mediaEngine.GetVideoEngine().StopReceiving();//关闭接收
        mediaEngine.GetVideoEngine().StopSending();//关闭发送
        return true;
    }

    /**
     *
     * 准备好视频通道
     */
    private boolean setupVideoChannel() {
        if (mediaEngine == null) return false;
        // The defaults describe vga: 640x480 at 10 fps with bitrate 256, and each case overrides
        // only some of them. For example, "hd" gives 1280x720 at 25 fps with 1024, and "qvga" with
        // SIPUtils.is3288 set gives 320x240 at 10 fps with 384. An unknown string keeps all the
        // defaults.
        int videoWidth = 640;
        int videoHeight = 480;
        int videoFps = 10;
        int videoBitrate = 256;
        String sw = SipSetting.instance().getVideoSize();
        if (sw==null){
            sw = "vga";
        }
        switch (sw){
            case "qvga":
                videoWidth = 320;
                videoHeight = 240;
                if (SIPUtils.is3288){
                    videoBitrate = 384;
                }
                break;
            case "qvga-h":
                videoWidth = 320;
                videoHeight = 240;
                videoBitrate = 384;
                break;
            case "vga":
                if (SIPUtils.is3288){
                    videoBitrate = 384;
                }
                break;
            case "vga-h":
                videoBitrate = 384;
                break;
            case "hd":
                videoWidth = 1280;
                videoHeight = 720;
                videoFps = 25;
                videoBitrate = 1024;
                break;
            case "576p":
                if (SIPUtils.is3288){
                    videoBitrate = 384;
                }
                videoWidth = 720;
                videoHeight = 576;
                break;
            case "576p-h":
                videoWidth = 720;
                videoHeight = 576;
                videoBitrate = 384;
                break;
            case "cif":
                videoWidth = 352;
                videoHeight = 288;
                videoFps = 15;
                videoBitrate = 384;
                break;
                default:
                    break;

        }
        mediaEngine.GetVideoEngine().SetupVideoChannel(videoWidth, videoHeight, videoFps, videoBitrate);
        return true;
    }

    /**
     * 设置展示画面旋转角度
     */
    public boolean setCameraOutputRotation(Activity activity) {
        // The rotation comes from the activity's current display rotation combined with the
        // selected cameraId.
        if (mediaEngine == null) return false;

        mediaEngine.GetVideoEngine().ChangeCaptureRotation(getCameraOrientation(activity));
        return true;
    }

    /**
     *
     * 切换相机
     * @param camera_index  摄像头序号 确定从0开始 前置是1 后置是0
     * @param rotation_new  旋转角度
     * @param local_renderer  本地画面
     */
    public boolean swapCamera(int camera_index, final int rotation_new, final SurfaceView local_renderer) {
        if (mediaEngine == null) return false;

        mediaEngine.GetVideoEngine().ChangeCamera(camera_index, rotation_new, local_renderer);
        return true;
    }

    /**
     *
     * 获取摄像头角度
     */
    private int getCameraOrientation(int camera_index) {
        if (mediaEngine != null) {
            return mediaEngine.GetVideoEngine().GetCameraOrientation(camera_index);
        } else {
            return -1;
        }
    }

    public void registerVideoStreamObserver(VideoStreamObserver observer){
        if (mediaEngine != null) {
            mediaEngine.GetVideoEngine().RegisterVideoStreamObserver(observer);
        }
    }

    /**
     * Converts the display rotation to degrees and combines it with the camera's mounted angle:
     * angles above 180 add the degrees, all others subtract them. For example, a camera at 270
     * with the display at 90 gives (270+90)%360 = 0. A camera at 90 with the display at 270 gives
     * (90-270+360)%360 = 180.
     */
    private int getCameraOrientation(Activity activity) {
        int degrees = 0;
        int result;

        int cameraOrientation = getCameraOrientation(cameraId);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (cameraOrientation > 180) {
            result = (cameraOrientation + degrees) % 360;//Restricted to 0-360
        } else {
            result = (cameraOrientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     *
     * 检查相机
     */
    private static boolean checkCameraAndChoiceBetter() {
        // Returns true as soon as any camera reports front facing. On releases older than the
        // checked API level, the camera APIs are not touched and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Uses the same version guard and reports 0 cameras on older releases.
     */
    private static int getNumberOfCameras() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? Camera.getNumberOfCameras() : 0;
    }

    // 摄像头权限检测
    private boolean cameraPermission() {
        // If a listener is set, a missing permission is reported to it with type 1 before false is
        // returned.
        boolean hasPermission = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.CAMERA);
        if (!hasPermission&&mediaStateListener!=null) {
            mediaStateListener.onMediaStateListener(1,"Permission denied: " + Manifest.permission.CAMERA);
        }
        return hasPermission;
    }

    // 麦克风权限检测
    private boolean recordPermission() {
        // The microphone counterpart of cameraPermission, reported with type 2.
        boolean hasPermission = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO);

        if (!hasPermission&&mediaStateListener!=null) {
            mediaStateListener.onMediaStateListener(2, "Permission denied: " + Manifest.permission.RECORD_AUDIO);
        }
        return hasPermission;
    }

    private MediaStateListener mediaStateListener;
    public void setMediaStateListener(MediaStateListener mediaStateListener){
        this.mediaStateListener = mediaStateListener;
    }

    /**
     * Called synchronously, on the calling thread of the start methods, whenever one of their
     * permission checks fails.
     */
    public interface MediaStateListener{
        /**
         *
         * @param type 1，摄像头;2，录音权限
         * @param msg 提示信息
         */
        void onMediaStateListener(int type,String msg);
    }
}
