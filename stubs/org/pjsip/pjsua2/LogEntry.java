// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class LogEntry {
    final int level;
    private final String msg;
    /**
     * Level has no public getter here, unlike pjsua2's LogEntry.
     */
    LogEntry(int level, String msg) { this.level = level; this.msg = msg; }
    public String getMsg() { return msg; }
}
