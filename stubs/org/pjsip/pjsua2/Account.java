// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

import java.util.*;
import java.util.concurrent.*;
import javax.sip.header.ContactHeader;
import javax.sip.message.*;

/**
 * A SIP account: REGISTER with the registrar through the first proxy, refreshed 5 s before the granted Expires runs
 * out (each refresh reported to onRegState); messages through Buddy; incoming calls and messages.
 * Callbacks come on the Endpoint's event thread.
 */
public class Account {
    Endpoint ep;
    private int id = -1;
    // the configuration in force, copied at create/modify as PJSIP does
    String idUri = "", proxy = "";
    List<AuthCredInfo> creds = new ArrayList<>();
    private String registrar = "", regCallId;
    private List<SipHeader> regHeaders = new ArrayList<>();
    private long timeout, regCseq;
    private boolean registered;
    private ScheduledFuture<?> refresh;

    public Account() {}

    public void create(AccountConfig cfg) throws Exception {
        ep = Endpoint.instance;
        if (ep == null || ep.provider == null) throw new Exception("the Endpoint is not started");
        id = ep.accountIds.getAndIncrement();
        ep.accounts.add(this);
        modify(cfg);
    }

    /** Takes the configuration; with a registrar URI, registers with it. */
    public void modify(AccountConfig c) throws Exception {
        if (id < 0) throw new Exception("account not created");
        synchronized (this) {
            if (!c.idUri.equals(idUri) || !c.getRegConfig().registrarUri.equals(registrar)) regCallId = null;
            idUri = c.idUri;
            registrar = c.getRegConfig().registrarUri;
            regHeaders = new ArrayList<>(c.getRegConfig().headers);
            timeout = c.getRegConfig().timeoutSec;
            creds = new ArrayList<>(c.getSipConfig().getAuthCreds());
            proxy = c.getSipConfig().getProxies().isEmpty() ? "" : c.getSipConfig().getProxies().get(0);
        }
        if (!registrar.isEmpty()) register(true);
    }

    /** true: REGISTER again; false: REGISTER with Expires: 0. */
    public void setRegistration(boolean renew) throws Exception {
        if (registrar.isEmpty()) throw new Exception("no registrar");
        register(renew);
    }

    public int getId() { return id; }

    public void onRegState(OnRegStateParam prm) {}

    public void onIncomingCall(OnIncomingCallParam prm) {}

    public void onInstantMessage(OnInstantMessageParam prm) {}

    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {}

    String user() {
        String u = idUri.replaceFirst("^<?sips?:", "");
        return u.contains("@") ? u.substring(0, u.indexOf('@')) : "";
    }

    private ContactHeader contact() throws Exception {
        return ep.contact(user(), Endpoint.transport(proxy.isEmpty() ? registrar : proxy));
    }

    private synchronized Request regRequest(long expires) throws Exception {
        if (refresh != null) refresh.cancel(false);
        if (regCallId == null) regCallId = ep.provider.getNewCallId().getCallId();
        regCseq += 2; // room for the CSeq of an authorized retry
        Request r = ep.request(Request.REGISTER, registrar, idUri, idUri, regCallId, regCseq, proxy);
        r.addHeader(contact());
        ep.addHeaders(r, regHeaders);
        r.addHeader(ep.hf.createExpiresHeader((int) expires));
        return r;
    }

    private void register(boolean on) throws Exception {
        long expires = on ? timeout : 0;
        Request req = regRequest(expires);
        ep.send(req, ep.new Final(req, creds) {
            void done(int code, String reason, Response r) throws Exception {
                long granted = code / 100 == 2 && expires > 0 ? granted(r, expires) : 0;
                synchronized (Account.this) {
                    registered = granted > 0;
                    // Only a granted registration gets a refresh; after a failed REGISTER nothing
                    // retries here, unlike PJSIP, whose accounts retry by default after a delay.
                    if (registered) refresh = ep.events.schedule(() -> {
                        try {
                            register(true);
                        } catch (Exception e) {
                            ep.log(1, "pjsua2 " + e);
                        }
                    }, Math.max(1, granted - 5), TimeUnit.SECONDS);
                }
                String text = r != null ? r.toString() : "";
                ep.post(() -> onRegState(new OnRegStateParam(pjsip_status_code.swigToEnum(code), reason, granted,
                        new SipRxData(text))));
            }
        }, null);
    }

    /** The expires of our Contact in the registrar's answer, else of its first Contact, else its Expires. */
    private long granted(Response r, long asked) throws Exception {
        String ours = contact().getAddress().getURI().toString();
        long first = -1;
        for (ListIterator<?> i = r.getHeaders(ContactHeader.NAME); i.hasNext(); ) {
            ContactHeader c = (ContactHeader) i.next();
            if (c.getAddress().getURI().toString().equals(ours) && c.getExpires() >= 0) return c.getExpires();
            if (first < 0) first = c.getExpires();
        }
        return first >= 0 ? first : r.getExpires() != null ? r.getExpires().getExpires() : asked;
    }

    /** On libDestroy: unregisters, not waiting for the answer. */
    void shutdown() {
        try {
            if (registered) ep.send(regRequest(0), null, null);
        } catch (Exception ignored) {
        }
    }

    /** Buddy.sendInstantMessage: MESSAGE text/plain; its final answer reaches onInstantMessageStatus. */
    void message(String to, String text) throws Exception {
        Request req = ep.request(Request.MESSAGE, to, idUri, to, null, 1, proxy);
        req.setContent(text, ep.hf.createContentTypeHeader("text", "plain"));
        ep.send(req, ep.new Final(req, creds) {
            void done(int code, String reason, Response r) {
                ep.post(() -> onInstantMessageStatus(new OnInstantMessageStatusParam(to, text,
                        pjsip_status_code.swigToEnum(code), reason)));
            }
        }, null);
    }
}
