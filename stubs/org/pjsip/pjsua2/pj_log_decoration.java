// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public enum pj_log_decoration {
    /**
     * Only two of PJSIP's decoration flags; their values match PJSIP.
     */
    PJ_LOG_HAS_NEWLINE(128), PJ_LOG_HAS_CR(256);
    private final int value;
    pj_log_decoration(int value) { this.value = value; }
    public final int swigValue() { return value; }
}
