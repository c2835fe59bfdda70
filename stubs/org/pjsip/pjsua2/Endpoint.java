// Stand-in for PJSIP's pjsua2 Java binding (a SWIG wrapper over a native library no registry serves), over JAIN-SIP.
package org.pjsip.pjsua2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

/**
 * The library. The org.pjsip.pjsua2 classes keep the members the app calls and do the SIP work with JAIN-SIP, as
 * PJSUA would. One JAIN-SIP stack per Endpoint, listening on 127.0.0.1 (UDP/TCP; TLS is refused). Requests outside
 * a dialog go to the account's first proxy, pre-loaded as a Route with ;lr, over the transport that the proxy (else
 * the target) URI names (;transport=tcp, else UDP); a 401/407 is answered once with MD5 Digest (realm "*" fits any).
 * Threads: all callbacks run on the Endpoint's one event thread "pjsua-ev", in the order of the events; a call's
 * state changes on it right before its onCallState. No callback runs under a lock: methods may be called from any
 * thread, callbacks included. A timed-out transaction reports 408 (after 32 s), one that can't be sent 503.
 * No media: the SDP names nominal ports; no RTP is sent. The SIP messages of the app's requests and of the requests
 * that arrive are written to the LogWriter (not retransmissions, nor the stack's own 100 Trying / non-2xx ACK).
 */
public class Endpoint {
    static volatile Endpoint instance;
    private static final AtomicInteger STACKS = new AtomicInteger();
    final ScheduledThreadPoolExecutor events = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "pjsua-ev");
        t.setDaemon(true);
        return t;
    });
    final List<Account> accounts = new CopyOnWriteArrayList<>();
    final Map<Integer, Call.Session> calls = new ConcurrentHashMap<>();
    final AtomicInteger accountIds = new AtomicInteger(), callIds = new AtomicInteger();
    private final ThreadLocal<Boolean> registered = new ThreadLocal<>();
    private final List<ListeningPoint> points = new ArrayList<>();
    private final ThreadGroup threads = new ThreadGroup("pjsua2");
    private SipStack stack;
    SipProvider provider;
    AddressFactory af;
    HeaderFactory hf;
    MessageFactory mf;
    private String userAgent;
    long maxCalls;
    private LogWriter writer;
    private long decor;

    /** Gets a client transaction's response; r is null for a timeout (408) or a failure to send (503). */
    interface Handler { void on(Response r, Dialog d, int code) throws Exception; }

    interface Task { void run() throws Exception; }

    public Endpoint() { events.setExecuteExistingDelayedTasksAfterShutdownPolicy(false); }

    public void libCreate() throws Exception { instance = this; }

    public void libInit(EpConfig cfg) throws Exception {
        userAgent = cfg.getUaConfig().userAgent;
        maxCalls = cfg.getUaConfig().maxCalls;
        writer = cfg.getLogConfig().writer;
        decor = cfg.getLogConfig().getDecor();
        SipFactory f = SipFactory.getInstance();
        f.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "pjsua2-standin-" + STACKS.incrementAndGet());
        p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        // made in a thread group of its own, so that libDestroy can end the stack's event thread, which stop() leaves
        FutureTask<SipStack> make = new FutureTask<>(() -> f.createSipStack(p));
        new Thread(threads, make).start();
        stack = make.get();
        af = f.createAddressFactory();
        hf = f.createHeaderFactory();
        mf = f.createMessageFactory();
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        boolean udp = type == pjsip_transport_type_e.PJSIP_TRANSPORT_UDP;
        if (!udp && type != pjsip_transport_type_e.PJSIP_TRANSPORT_TCP) throw new Exception(type + " not supported");
        points.add(stack.createListeningPoint("127.0.0.1", (int) cfg.port, udp ? "udp" : "tcp"));
        return points.size() - 1;
    }

    public void libStart() throws Exception {
        if (points.isEmpty()) throw new Exception("no transport");
        provider = stack.createSipProvider(points.get(0));
        for (ListeningPoint lp : points.subList(1, points.size())) provider.addListeningPoint(lp);
        provider.addSipListener(listener);
        stack.start();
    }

    public void utilLogWrite(int level, String sender, String msg) { log(level, sender + " " + msg); }

    public boolean libIsThreadRegistered() {
        return registered.get() != null || Thread.currentThread().getName().equals("pjsua-ev");
    }

    public void libRegisterThread(String name) throws Exception { registered.set(true); }

    public void hangupAllCalls() { for (Call.Session s : calls.values()) s.hangup(null); }

    /** Hangs up the calls (a second at most for them to end), unregisters the accounts and stops the stack. */
    public void libDestroy() throws Exception {
        if (stack == null) return;
        hangupAllCalls();
        for (int i = 0; i < 20 && !calls.isEmpty(); i++) Thread.sleep(50);
        for (Account a : accounts) a.shutdown();
        accounts.clear();
        events.shutdown();
        events.awaitTermination(1, TimeUnit.SECONDS);
        stack.stop(); // takes a second
        threads.interrupt();
        stack = null;
        if (instance == this) instance = null;
    }

    public void delete() {
        try {
            libDestroy();
        } catch (Exception e) {
            log(1, "pjsua2 " + e);
        }
    }

    // ---- shared by Account, Buddy and Call

    void log(int level, String msg) {
        LogWriter w = writer;
        if (w == null) return;
        String eol = ((decor & 256) != 0 ? "\r" : "") + ((decor & 128) != 0 ? "\n" : "");
        try {
            w.write(new LogEntry(level, msg + eol));
        } catch (Throwable ignored) {
        }
    }

    private void logMsg(String dir, Message m) {
        log(4, dir + (m instanceof Request ? " Request msg " + ((Request) m).getMethod()
                : " Response msg " + ((Response) m).getStatusCode()) + ":\n" + m + "--end msg--");
    }

    /** Runs t on the event thread after what is queued there. */
    void post(Task t) {
        try {
            events.execute(() -> {
                try {
                    t.run();
                } catch (Throwable e) {
                    log(1, "pjsua2 " + e);
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }

    static String tag() { return Long.toHexString(ThreadLocalRandom.current().nextLong() >>> 1); }

    static String transport(String uri) {
        Matcher m = Pattern.compile(";transport=(\\w+)", Pattern.CASE_INSENSITIVE).matcher(uri);
        return m.find() ? m.group(1).toLowerCase() : "udp";
    }

    static String body(Message m) {
        return m.getRawContent() == null ? null : new String(m.getRawContent(), StandardCharsets.UTF_8);
    }

    /** A request outside a dialog, through proxy (pre-loaded Route) if there is one. */
    Request request(String method, String ruri, String from, String to, String callId, long cseq, String proxy)
            throws Exception {
        String tp = transport(proxy.isEmpty() ? ruri : proxy);
        ListeningPoint lp = provider.getListeningPoint(tp);
        if (lp == null) throw new Exception("no " + tp + " transport");
        Request r = mf.createRequest(af.createURI(ruri), method,
                callId == null ? provider.getNewCallId() : hf.createCallIdHeader(callId),
                hf.createCSeqHeader(cseq, method), hf.createFromHeader(af.createAddress(from), tag()),
                hf.createToHeader(af.createAddress(to), null),
                new ArrayList<>(List.of(hf.createViaHeader(lp.getIPAddress(), lp.getPort(), tp, null))),
                hf.createMaxForwardsHeader(70));
        if (!proxy.isEmpty()) {
            SipURI p = (SipURI) af.createURI(proxy);
            p.setLrParam();
            r.addHeader(hf.createRouteHeader(af.createAddress(p)));
        }
        r.addHeader(hf.createHeader("User-Agent", userAgent));
        return r;
    }

    ContactHeader contact(String user, String tp) throws Exception {
        ListeningPoint lp = provider.getListeningPoint(tp);
        SipURI u = af.createSipURI(user, lp.getIPAddress());
        u.setPort(lp.getPort());
        if (!tp.equals("udp")) u.setTransportParam(tp);
        return hf.createContactHeader(af.createAddress(u));
    }

    void addHeaders(Message m, List<SipHeader> headers) throws Exception {
        for (SipHeader h : headers) m.addHeader(hf.createHeader(h.name, h.value));
    }

    /** Sends r in a new client transaction (in dialog d if not null); a failure to send reaches h as 503. */
    ClientTransaction send(Request r, Handler h, Dialog d) throws Exception {
        try {
            ClientTransaction ct = provider.getNewClientTransaction(r);
            ct.setApplicationData(h);
            logMsg("TX", r);
            if (d != null) d.sendRequest(ct);
            else ct.sendRequest();
            return ct;
        } catch (SipException e) {
            log(2, "pjsua2 sending " + r.getMethod() + " failed: " + e);
            if (h != null) post(() -> h.on(null, null, 503));
            return null;
        }
    }

    void sendAck(Dialog d, long cseq) throws Exception {
        Request ack = d.createAck(cseq);
        logMsg("TX", ack);
        d.sendAck(ack);
    }

    Response response(Request r, int code, String toTag) throws Exception {
        Response resp = mf.createResponse(code, r);
        ToHeader to = (ToHeader) resp.getHeader(ToHeader.NAME);
        if (code > 100 && to.getTag() == null) to.setTag(toTag == null ? tag() : toTag);
        return resp;
    }

    void respond(ServerTransaction st, Response resp) throws Exception {
        logMsg("TX", resp);
        st.sendResponse(resp);
    }

    /** req again, one CSeq up, with Digest credentials for the challenge; null if no credentials fit. */
    Request authorize(Request req, Response chal, List<AuthCredInfo> creds) throws Exception {
        boolean proxy = chal.getStatusCode() == 407;
        WWWAuthenticateHeader w = (WWWAuthenticateHeader) chal.getHeader(
                proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
        if (w == null) return null;
        String realm = w.getRealm(), nonce = w.getNonce(), qop = w.getQop();
        for (AuthCredInfo c : creds) {
            if (!c.realm.equals("*") && !c.realm.equals(realm)) continue;
            Request r = (Request) req.clone();
            ((ViaHeader) r.getHeader(ViaHeader.NAME)).removeParameter("branch");
            CSeqHeader cseq = (CSeqHeader) r.getHeader(CSeqHeader.NAME);
            cseq.setSeqNumber(cseq.getSeqNumber() + 1);
            String uri = r.getRequestURI().toString(), cnonce = tag();
            String ha1 = md5(c.username + ":" + realm + ":" + c.data), ha2 = md5(r.getMethod() + ":" + uri);
            boolean auth = qop != null && qop.matches("(?i).*\\bauth\\b.*");
            String v = "Digest username=\"" + c.username + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                    + "\", uri=\"" + uri + "\", algorithm=MD5, response=\"" + md5(ha1 + ":" + nonce + ":"
                    + (auth ? "00000001:" + cnonce + ":auth:" : "") + ha2) + "\""
                    + (auth ? ", qop=auth, nc=00000001, cnonce=\"" + cnonce + "\"" : "")
                    + (w.getOpaque() != null ? ", opaque=\"" + w.getOpaque() + "\"" : "");
            r.setHeader(hf.createHeader(proxy ? ProxyAuthorizationHeader.NAME : AuthorizationHeader.NAME, v));
            return r;
        }
        return null;
    }

    /** Passes the final answer to done, after answering one 401/407 with credentials. */
    abstract class Final implements Handler {
        private final Request req;
        private final List<AuthCredInfo> creds;
        private boolean authorized;

        Final(Request req, List<AuthCredInfo> creds) {
            this.req = req;
            this.creds = creds;
        }

        abstract void done(int code, String reason, Response r) throws Exception;

        public void on(Response r, Dialog d, int code) throws Exception {
            if (code < 200) return;
            Request a = (code == 401 || code == 407) && !authorized ? authorize(req, r, creds) : null;
            authorized |= a != null;
            if (a != null) send(a, this, null);
            else done(code, r != null ? r.getReasonPhrase() : code == 408 ? "Request Timeout" : "Transport Error", r);
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            b.append(String.format("%02x", x));
        return b.toString();
    }

    Account accountFor(Request r) {
        String user = r.getRequestURI() instanceof SipURI ? ((SipURI) r.getRequestURI()).getUser() : null;
        for (Account a : accounts) if (a.user().equals(user)) return a;
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** On the event thread: a request that arrived. */
    private void onRequest(Request r, ServerTransaction st) throws Exception {
        String m = r.getMethod(), id = ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId();
        Call.Session s = calls.values().stream().filter(x -> id.equals(x.callId)).findFirst().orElse(null);
        if (m.equals(Request.ACK)) {
            if (s != null) s.onAck();
        } else if (s != null && !m.equals(Request.MESSAGE)) {
            s.onRequest(r, st);
        } else if (m.equals(Request.INVITE) && ((ToHeader) r.getHeader(ToHeader.NAME)).getTag() == null) {
            Call.Session.incoming(this, r, st);
        } else if (m.equals(Request.MESSAGE)) {
            respond(st, response(r, 200, null));
            Account a = accountFor(r);
            String from = "<" + ((FromHeader) r.getHeader(FromHeader.NAME)).getAddress().getURI() + ">";
            String text = Objects.toString(body(r), "");
            if (a != null) post(() -> a.onInstantMessage(new OnInstantMessageParam(from, text)));
        } else {
            respond(st, response(r, m.equals(Request.OPTIONS) ? 200 : m.matches("BYE|CANCEL|INFO|INVITE") ? 481
                    : 501, null));
        }
    }

    private final SipListener listener = new SipListener() {
        public void processRequest(RequestEvent e) {
            Request r = e.getRequest();
            logMsg("RX", r);
            try {
                ServerTransaction st = e.getServerTransaction();
                if (st == null && !r.getMethod().equals(Request.ACK)) st = provider.getNewServerTransaction(r);
                ServerTransaction t = st;
                post(() -> onRequest(r, t));
            } catch (Exception x) {
                log(2, "pjsua2 " + x);
            }
        }

        public void processResponse(ResponseEvent e) {
            Response r = e.getResponse();
            logMsg("RX", r);
            ClientTransaction ct = e.getClientTransaction();
            Handler h = ct == null ? null : (Handler) ct.getApplicationData();
            if (h != null) post(() -> h.on(r, e.getDialog(), r.getStatusCode()));
        }

        public void processTimeout(TimeoutEvent e) {
            Handler h = e.isServerTransaction() ? null : (Handler) e.getClientTransaction().getApplicationData();
            if (h != null) post(() -> h.on(null, null, 408));
        }

        public void processIOException(IOExceptionEvent e) {
            log(2, "pjsua2 IO error with " + e.getTransport() + ":" + e.getHost() + ":" + e.getPort());
        }

        public void processTransactionTerminated(TransactionTerminatedEvent e) {}

        public void processDialogTerminated(DialogTerminatedEvent e) {}
    };
}
