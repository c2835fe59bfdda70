// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public enum pj_turn_tp_type {
    PJ_TURN_TP_UDP(17), PJ_TURN_TP_TCP(6), PJ_TURN_TP_TLS(255);
    private final int value;
    pj_turn_tp_type(int value) { this.value = value; }
    public final int swigValue() { return value; }
}
