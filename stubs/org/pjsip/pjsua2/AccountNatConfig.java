// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** Kept for the calls only: the stand-in carries no media, so it has no ICE or TURN. */
public class AccountNatConfig {
    public void setIceEnabled(boolean on) {}
    public void setTurnPasswordType(int type) {}
    public void setTurnConnType(pj_turn_tp_type type) {}
}
