/*
 * A SIP user agent for tests, built on the NIST JAIN-SIP stack. It registers an account with the
 * test server, sends MESSAGEs, places, answers, cancels and ends calls, and records what arrives
 * in public queues. Every outgoing request is built by request(), which routes it through the
 * server and carries a Contact at this peer's own port. send attaches a private queue to its
 * client transaction, and answered, called from processResponse and processTimeout, hands the
 * final code back to the blocked caller. Answers to the INVITE from call go instead to the shared
 * responses queue. The volatile fields pass the current dialog and INVITE transactions between the
 * stack's listener thread and the test thread.
 */
package com.core.test;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

/**
 * A plain JAIN-SIP user agent (a door station, a second phone) registered as sip:ACCOUNT@voip.example. It rings (180)
 * on an INVITE, answers MESSAGE, INFO, BYE and CANCEL with 200, and queues what arrives.
 */
public class SipPeer implements SipListener, AutoCloseable {
    /**
     * Counts stacks created in this JVM so each stack gets a distinct name; for example, the third
     * peer made overall, for account "OD-1", is named "peer-OD-1-3".
     */
    private static int stacks;
    /** Bodies of the MESSAGEs and INFOs received, text of the INVITEs received, "BYE" or "CANCEL" received. */
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>(), infos = new LinkedBlockingQueue<>(),
            invites = new LinkedBlockingQueue<>(), byes = new LinkedBlockingQueue<>();
    /** The status codes answering our INVITE (but 100), in order. */
    public final BlockingQueue<Integer> responses = new LinkedBlockingQueue<>();
    /**
     * One SDP body serves both as the offer in call and as the answer in answer: audio on port
     * 5000 with payload 0, and video on 5002 with H264 as payload 96.
     */
    private final String account, server, tp, sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=peer\r\nc=IN IP4 127.0.0.1"
            + "\r\nt=0 0\r\nm=audio 5000 RTP/AVP 0\r\nm=video 5002 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
    private final SipStack stack;
    private final SipProvider provider;
    private final AddressFactory af;
    private final HeaderFactory hf;
    private final MessageFactory mf;
    private final int port;
    /**
     * Set by answer or by a 2xx to our INVITE; bye sends in this dialog, so bye needs one of those
     * first.
     */
    private volatile Dialog dialog;
    /**
     * Our latest INVITE's client transaction; answered and processResponse compare against it by
     * identity, and cancel builds its CANCEL from it.
     */
    private volatile ClientTransaction inviting;
    /**
     * The server transaction of an incoming INVITE, waiting for answer; it is cleared once
     * answered, so a later CANCEL no longer triggers a 487.
     */
    private volatile ServerTransaction invited;
    private volatile Request invite;

    public SipPeer(String account, String server) throws Exception { this(account, server, "udp"); }

    /** Registers with server ("127.0.0.1:PORT") over transport "udp" or "tcp". */
    public SipPeer(String account, String server, String transport) throws Exception {
        this.account = account;
        this.server = server;
        tp = transport;
        SipFactory f = SipFactory.getInstance();
        f.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "peer-" + account + "-" + ++stacks);
        p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = f.createSipStack(p);
        af = f.createAddressFactory();
        hf = f.createHeaderFactory();
        mf = f.createMessageFactory();
        // Finds a free port by briefly binding a TCP server socket on loopback; the stack then
        // listens on that port number with the chosen transport.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, tp));
        provider.addSipListener(this);
        stack.start();
        // Registration runs inside the constructor, so a peer that was built is already reachable
        // at its account.
        if (register(3600) != 200) throw new IllegalStateException(account + " could not register");
    }

    /** Waits up to 10 s for the next element of q. */
    public static <T> T await(BlockingQueue<T> q) throws InterruptedException {
        // poll returns null on timeout, which is turned into a test failure.
        T t = q.poll(10, TimeUnit.SECONDS);
        if (t == null) throw new AssertionError("nothing came in 10 s");
        return t;
    }

    /** Sends a MESSAGE to sip:TO@voip.example; returns the final status code. */
    public int sendMessage(String to, String body) throws Exception {
        Request r = request(Request.MESSAGE, "sip:" + to + "@voip.example");
        r.setContent(body, hf.createContentTypeHeader("text", "plain"));
        return send(r, null);
    }

    /** Sends an INVITE with SDP (audio, video) and the headers as named to sip:TO@voip.example; answers queue up. */
    public void call(String to, Map<String, String> headers) throws Exception {
        Request r = request(Request.INVITE, "sip:" + to + "@voip.example");
        // Each map entry becomes a header through createHeader, so custom names such as X- headers
        // pass through as given.
        for (Map.Entry<String, String> h : headers.entrySet()) r.addHeader(hf.createHeader(h.getKey(), h.getValue()));
        r.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
        // Not sent through send: there is no private queue, so answered routes every answer above
        // 100 to responses.
        inviting = provider.getNewClientTransaction(r);
        inviting.sendRequest();
    }

    /** Waits for the final answer to our INVITE. */
    public int awaitFinal() throws InterruptedException {
        // Drops provisional codes such as 180 and returns the first final one. For answers 180
        // then 603, it returns 603.
        for (int code; ; ) if ((code = await(responses)) >= 200) return code;
    }

    /**
     * Only valid after call, since it builds the CANCEL from inviting.
     */
    public void cancel() throws Exception { provider.getNewClientTransaction(inviting.createCancel()).sendRequest(); }

    /** Answers the INVITE that came (waiting for it) with 200 and SDP. */
    public void answer() throws Exception {
        // Polls every 20 ms until processRequest has stored an incoming INVITE, for up to 10 s.
        for (long end = System.currentTimeMillis() + 10_000; invited == null; Thread.sleep(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("no INVITE came");
        invited.sendResponse(response(invite, 200, sdp));
        // The dialog is kept for a later bye.
        dialog = invited.getDialog();
        invited = null;
    }

    /** Sends BYE in the call; returns the final status code. */
    public int bye() throws Exception { return send(dialog.createRequest(Request.BYE), dialog); }

    /** Unregisters and stops. */
    public void close() throws Exception {
        // Expires 0 removes the binding before the stack stops.
        register(0);
        stack.stop();
    }

    private int register(int expires) throws Exception {
        Request r = request(Request.REGISTER, "sip:" + account + "@voip.example");
        // The Request-URI becomes the server itself, while From and To keep the account's address
        // of record.
        r.setRequestURI(af.createURI("sip:" + server + ";transport=" + tp));
        r.addHeader(hf.createExpiresHeader(expires));
        return send(r, null);
    }

    private Request request(String method, String to) throws Exception {
        // Each request gets a new Call-ID, so CSeq can stay 1. The From tag comes from nanoTime,
        // and To has no tag because this is a new request.
        Request r = mf.createRequest(af.createURI(to), method, provider.getNewCallId(),
                hf.createCSeqHeader(1L, method),
                hf.createFromHeader(af.createAddress("sip:" + account + "@voip.example"), "" + System.nanoTime()),
                hf.createToHeader(af.createAddress(to), null),
                new ArrayList<>(List.of(hf.createViaHeader("127.0.0.1", port, tp, null))), hf.createMaxForwardsHeader(70));
        // The lr flag asks the server to route loosely, so the Request-URI built above is kept.
        r.addHeader(hf.createRouteHeader(af.createAddress("sip:" + server + ";transport=" + tp + ";lr")));
        r.addHeader(contact());
        return r;
    }

    private ContactHeader contact() throws Exception {
        return hf.createContactHeader(af.createAddress("sip:" + account + "@127.0.0.1:" + port + ";transport=" + tp));
    }

    private Response response(Request r, int code, String body) throws Exception {
        Response resp = mf.createResponse(code, r);
        ToHeader to = (ToHeader) resp.getHeader(ToHeader.NAME);
        // The tag comes from the request's identity hash, so the 180 and the later 200 to the same
        // INVITE carry the same To tag.
        if (to.getTag() == null) to.setTag("" + System.identityHashCode(r));
        resp.addHeader(contact());
        if (body != null) resp.setContent(body, hf.createContentTypeHeader("application", "sdp"));
        return resp;
    }

    /** Sends r (in dialog d if not null) and waits for its final status code. */
    private int send(Request r, Dialog d) throws Exception {
        // A fresh queue for each request; answered finds it through the transaction's application
        // data.
        BlockingQueue<Integer> done = new LinkedBlockingQueue<>();
        ClientTransaction ct = provider.getNewClientTransaction(r);
        ct.setApplicationData(done);
        // Requests inside a dialog go through the dialog, which keeps its CSeq and route state;
        // others go straight out.
        if (d != null) d.sendRequest(ct);
        else ct.sendRequest();
        return await(done);
    }

    /**
     * Transactions from send get only final codes (200 and above). Otherwise, the INVITE
     * transaction gets every code above 100 in responses. Other transactions, such as a CANCEL's,
     * are dropped.
     */
    @SuppressWarnings("unchecked")
    private void answered(ClientTransaction ct, int code) {
        if (ct != null && ct.getApplicationData() != null && code >= 200)
            ((BlockingQueue<Integer>) ct.getApplicationData()).add(code);
        else if (ct != null && ct == inviting && code > 100) responses.add(code);
    }

    public void processResponse(ResponseEvent e) {
        answered(e.getClientTransaction(), e.getResponse().getStatusCode());
        try {
            // A 2xx to our INVITE opens the dialog, and the ACK reuses the INVITE's CSeq number as
            // the dialog requires.
            if (e.getClientTransaction() == inviting && e.getResponse().getStatusCode() / 100 == 2) {
                dialog = e.getDialog();
                CSeqHeader cseq = (CSeqHeader) e.getResponse().getHeader(CSeqHeader.NAME);
                dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * A timeout counts as 408, so callers waiting in send or awaitFinal get an answer rather than
     * the 10 s assertion failure.
     */
    public void processTimeout(TimeoutEvent e) { answered(e.getClientTransaction(), 408); }

    public void processRequest(RequestEvent e) {
        Request r = e.getRequest();
        // A missing body becomes "", so MESSAGE and INFO queues never hold null.
        String m = r.getMethod(), body = r.getRawContent() == null ? "" : new String(r.getRawContent());
        try {
            // ACKs get no response.
            if (m.equals(Request.ACK)) return;
            // Reuses the transaction the stack already made, if any; otherwise creates one.
            ServerTransaction st = e.getServerTransaction() != null ? e.getServerTransaction()
                    : provider.getNewServerTransaction(r);
            if (m.equals(Request.INVITE)) {
                invite = r;
                invited = st;
                invites.add(r.toString());
            }
            // An INVITE only rings with 180; the 200 comes later from answer. Everything else is
            // accepted at once.
            st.sendResponse(response(r, m.equals(Request.INVITE) ? 180 : 200, null));
            if (m.equals(Request.MESSAGE)) messages.add(body);
            if (m.equals(Request.INFO)) infos.add(body);
            if (m.equals(Request.BYE) || m.equals(Request.CANCEL)) byes.add(m);
            // After accepting a CANCEL, the still pending INVITE is ended with 487.
            if (m.equals(Request.CANCEL) && invited != null) invited.sendResponse(response(invite, 487, null));
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void processIOException(IOExceptionEvent e) {}

    public void processTransactionTerminated(TransactionTerminatedEvent e) {}

    public void processDialogTerminated(DialogTerminatedEvent e) {}
}
