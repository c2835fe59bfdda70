// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/**
 * Holds a sent message's recipient, body, final status and reason.
 */
public class OnInstantMessageStatusParam {
    private final String toUri, msgBody, reason;
    private final pjsip_status_code code;
    OnInstantMessageStatusParam(String toUri, String msgBody, pjsip_status_code code, String reason) {
        this.toUri = toUri; this.msgBody = msgBody; this.code = code; this.reason = reason;
    }
    public String getToUri() { return toUri; }
    public String getMsgBody() { return msgBody; }
    public pjsip_status_code getCode() { return code; }
    public String getReason() { return reason; }
}
