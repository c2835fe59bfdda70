// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class UaConfig {
    String userAgent = "pjsua2-standin";
    long maxCalls = 4;
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setMaxCalls(long maxCalls) { this.maxCalls = maxCalls; }
}
