// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class LogConfig {
    LogWriter writer;
    private long decor = 25328; // PJSIP's default; the stand-in heeds PJ_LOG_HAS_NEWLINE and PJ_LOG_HAS_CR
    public void setWriter(LogWriter writer) { this.writer = writer; }
    public long getDecor() { return decor; }
    public void setDecor(long decor) { this.decor = decor; }
}
