// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class EpConfig {
    private final UaConfig ua = new UaConfig();
    private final LogConfig log = new LogConfig();
    public UaConfig getUaConfig() { return ua; }
    public LogConfig getLogConfig() { return log; }
}
