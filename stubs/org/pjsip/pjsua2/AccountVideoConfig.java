// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** Kept for the calls only: the stand-in carries no media. */
public class AccountVideoConfig {
    public void setAutoTransmitOutgoing(boolean on) {}
    public void setAutoShowIncoming(boolean on) {}
}
