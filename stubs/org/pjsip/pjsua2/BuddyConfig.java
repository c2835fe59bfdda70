// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class BuddyConfig {
    String uri = "";
    private boolean subscribe;
    public void setUri(String uri) { this.uri = uri; }
    public void setSubscribe(boolean subscribe) { this.subscribe = subscribe; }
    public boolean getSubscribe() { return subscribe; }
}
