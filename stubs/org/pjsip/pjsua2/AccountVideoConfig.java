// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class AccountVideoConfig {
    boolean autoTransmitOutgoing, autoShowIncoming;
    public void setAutoTransmitOutgoing(boolean on) { autoTransmitOutgoing = on; }
    public void setAutoShowIncoming(boolean on) { autoShowIncoming = on; }
}
