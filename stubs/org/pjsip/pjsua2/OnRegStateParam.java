// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final pjsip_status_code code;
    private final String reason;
    private final long expiration;
    private final SipRxData rdata;
    OnRegStateParam(pjsip_status_code code, String reason, long expiration, SipRxData rdata) {
        this.code = code; this.reason = reason; this.expiration = expiration; this.rdata = rdata;
    }
    public pjsip_status_code getCode() { return code; }
    public String getReason() { return reason; }
    /** The Expires the registrar granted; 0 after an unregistration or a failure. */
    public long getExpiration() { return expiration; }
    /** The final response (its text is empty when none arrived: timeout or transport error). */
    public SipRxData getRdata() { return rdata; }
}
