// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class TransportConfig {
    long port;
    public void setPort(long port) { this.port = port; }
}
