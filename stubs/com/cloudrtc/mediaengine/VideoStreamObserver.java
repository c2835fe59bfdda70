// CloudRTC 媒体引擎的替身：视频流回调。
package com.cloudrtc.mediaengine;

public interface VideoStreamObserver {
    void OnVideoFrameSizeChanged(int video_channel, int width, int height);

    void OnIncomingRate(int video_channel, int framerate, int bitrate);

    void OnOutgoingRate(int video_channel, int framerate, int bitrate);
}
