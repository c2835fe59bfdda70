// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** Receives every log line of the stand-in, including each SIP message sent and received. */
public class LogWriter {
    public void write(LogEntry entry) {}
}
