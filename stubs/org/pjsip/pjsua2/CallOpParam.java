// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** Unlike PJSIP, CallOpParam() also starts with a default CallSetting (1 audio, 1 video). */
public class CallOpParam {
    pjsip_status_code statusCode;
    CallSetting opt = new CallSetting();
    SipTxOption txOption = new SipTxOption();
    public CallOpParam() {}
    public CallOpParam(boolean useDefaultCallSetting) {}
    public void setStatusCode(pjsip_status_code code) { statusCode = code; }
    public void setOpt(CallSetting opt) { this.opt = opt; }
    public SipTxOption getTxOption() { return txOption; }
    public void setTxOption(SipTxOption txOption) { this.txOption = txOption; }
}
