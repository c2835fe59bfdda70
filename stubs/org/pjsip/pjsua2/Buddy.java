// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** A peer to send instant messages to (MESSAGE through the account's proxy; the answer to onInstantMessageStatus). */
public class Buddy {
    private Account account;
    private String uri = "";

    public Buddy() {}

    public void create(Account account, BuddyConfig cfg) throws Exception {
        if (account.getId() < 0) throw new Exception("account not created");
        this.account = account;
        uri = cfg.uri;
    }

    public void delete() { account = null; }

    /** A no-op: the app does not use presence, so no SUBSCRIBE is sent. */
    public void subscribePresence(boolean subscribe) throws Exception {}

    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        if (account == null) throw new Exception("buddy not created");
        account.message(uri, prm.content);
    }
}
