// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** Media counts for the SDP offer/answer (default: 1 audio, 1 video). */
public class CallSetting {
    long audioCount = 1, videoCount = 1;
    public void setAudioCount(long n) { audioCount = n; }
    public void setVideoCount(long n) { videoCount = n; }
}
