// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class SipHeader {
    String name, value;
    public void setHName(String name) { this.name = name; }
    public void setHValue(String value) { this.value = value; }
}
