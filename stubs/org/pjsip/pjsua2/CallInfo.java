// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final String remoteUri;
    private final pjsip_status_code lastStatusCode;
    private final CallMediaInfoVector media;
    CallInfo(pjsip_inv_state state, String remoteUri, pjsip_status_code last, CallMediaInfoVector media) {
        this.state = state; this.remoteUri = remoteUri; this.lastStatusCode = last; this.media = media;
    }
    public pjsip_inv_state getState() { return state; }
    /** The peer as "<sip:user@domain...>" (To of an outgoing call, From of an incoming one). */
    public String getRemoteUri() { return remoteUri; }
    public pjsip_status_code getLastStatusCode() { return lastStatusCode; }
    /** The m-lines of the SDP answer, once known. */
    public CallMediaInfoVector getMedia() { return media; }
}
