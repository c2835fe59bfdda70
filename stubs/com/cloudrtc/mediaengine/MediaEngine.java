// CloudRTC 媒体引擎的替身：不采集、不编码、不渲染，只保存调用方设置的通道状态。
package com.cloudrtc.mediaengine;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

public class MediaEngine {
    private final VideoEngine videoEngine = new VideoEngine();
    private final VoiceEngine voiceEngine = new VoiceEngine();

    public MediaEngine(Context context) {
    }

    public VideoEngine GetVideoEngine() {
        return videoEngine;
    }

    public VoiceEngine GetVoiceEngine() {
        return voiceEngine;
    }

    public static class VoiceEngine {
        public boolean receiving, sending;

        public void StartReceiving() {
            receiving = true;
        }

        public void StartSending() {
            sending = true;
        }
    }

    public static class VideoEngine {
        public SurfaceView renderer;
        public boolean sending;
        public int cameraId, rotation, width, height, fps, bitrate;
        public VideoStreamObserver observer;

        public void StartReceiving(SurfaceView renderer) {
            this.renderer = renderer;
        }

        public void StopReceiving() {
            renderer = null;
        }

        /**
         * Records the camera and rotation only: nothing is captured or encoded, and localRenderer
         * is ignored.
         */
        public void StartSending(int cameraId, int rotation, SurfaceView localRenderer) {
            this.cameraId = cameraId;
            this.rotation = rotation;
            sending = true;
        }

        public void StopSending() {
            sending = false;
        }

        /**
         * Stores the values only; no channel is set up.
         */
        public void SetupVideoChannel(int width, int height, int fps, int bitrate) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
        }

        public void ChangeCaptureRotation(int rotation) {
            this.rotation = rotation;
        }

        /**
         * Records the new camera and rotation only; no camera is opened and localRenderer is
         * ignored.
         */
        public void ChangeCamera(int cameraId, int rotation, SurfaceView localRenderer) {
            this.cameraId = cameraId;
            this.rotation = rotation;
        }

        /** 摄像头的安装角度，取自系统的摄像头信息；没有这个摄像头时为 0 度 */
        public int GetCameraOrientation(int cameraId) {
            if (cameraId >= Camera.getNumberOfCameras()) return 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.orientation;
        }

        public void RegisterVideoStreamObserver(VideoStreamObserver observer) {
            this.observer = observer;
        }
    }
}
