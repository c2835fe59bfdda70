// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();
    public AuthCredInfoVector getAuthCreds() { return authCreds; }
    public StringVector getProxies() { return proxies; }
}
