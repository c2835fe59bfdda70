// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class AccountConfig {
    /**
     * Lacks pjsua2's getIdUri; Account reads this package field directly.
     */
    String idUri = "";
    private AccountRegConfig reg = new AccountRegConfig();
    private final AccountSipConfig sip = new AccountSipConfig();
    private final AccountNatConfig nat = new AccountNatConfig();
    private final AccountVideoConfig video = new AccountVideoConfig();
    public void setIdUri(String idUri) { this.idUri = idUri; }
    public AccountRegConfig getRegConfig() { return reg; }
    public void setRegConfig(AccountRegConfig reg) { this.reg = reg; }
    public AccountSipConfig getSipConfig() { return sip; }
    public AccountNatConfig getNatConfig() { return nat; }
    public AccountVideoConfig getVideoConfig() { return video; }
}
