// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private final int callId;
    private final SipRxData rdata;
    OnIncomingCallParam(int callId, SipRxData rdata) { this.callId = callId; this.rdata = rdata; }
    public int getCallId() { return callId; }
    public SipRxData getRdata() { return rdata; }
}
