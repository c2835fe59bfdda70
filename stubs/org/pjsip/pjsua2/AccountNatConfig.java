// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** NAT settings are kept but unused: the stand-in has no ICE/TURN (no media is carried). */
public class AccountNatConfig {
    boolean iceEnabled;
    int turnPasswordType;
    pj_turn_tp_type turnConnType = pj_turn_tp_type.PJ_TURN_TP_UDP;
    public void setIceEnabled(boolean iceEnabled) { this.iceEnabled = iceEnabled; }
    public void setTurnPasswordType(int type) { turnPasswordType = type; }
    public void setTurnConnType(pj_turn_tp_type type) { turnConnType = type; }
}
