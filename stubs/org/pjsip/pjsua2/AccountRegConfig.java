// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class AccountRegConfig {
    String registrarUri = "";
    SipHeaderVector headers = new SipHeaderVector();
    /**
     * Unlike pjsua2 there is no setTimeoutSec; 300 s is PJSIP's default.
     */
    long timeoutSec = 300;
    public void setRegistrarUri(String registrarUri) { this.registrarUri = registrarUri; }
    public void setHeaders(SipHeaderVector headers) { this.headers = headers; }
}
