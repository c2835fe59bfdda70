// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** A received SIP message; getWholeMsg() is its text as JAIN-SIP encodes it (CRLF line ends). */
public class SipRxData {
    private final String wholeMsg;
    SipRxData(String wholeMsg) { this.wholeMsg = wholeMsg; }
    public String getWholeMsg() { return wholeMsg; }
}
