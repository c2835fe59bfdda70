// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/**
 * Only sender and body; pjsua2's also carries toUri, contentType, rdata.
 */
public class OnInstantMessageParam {
    private final String fromUri, msgBody;
    OnInstantMessageParam(String fromUri, String msgBody) { this.fromUri = fromUri; this.msgBody = msgBody; }
    public String getFromUri() { return fromUri; }
    public String getMsgBody() { return msgBody; }
}
