// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

import java.util.*;
import java.util.function.Consumer;
import javax.sip.*;
import javax.sip.header.*;
import javax.sip.message.*;

/**
 * A call: Call(account, -1) then makeCall for an outgoing one; Call(account, id) with the id from onIncomingCall
 * binds an incoming one. Callbacks come on the Endpoint's event thread; none after delete().
 */
public class Call {
    /** true while the Call is alive, false once deleted (as the SWIG wrapper's field). */
    protected boolean swigCMemOwn = true;
    private final Account account;
    private volatile Session s;

    public Call(Account account, int callId) {
        this.account = account;
        Endpoint ep = account.ep != null ? account.ep : Endpoint.instance;
        if (callId >= 0 && ep != null && (s = ep.calls.get(callId)) != null) s.owner = this;
    }

    /** INVITE with an SDP offer (audio, and video unless prm's CallSetting says 0) and prm's headers. */
    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (s != null) throw new Exception("call in use");
        Session.outgoing(account, this, dstUri, prm);
    }

    /** An incoming call: 1xx (183 carries the SDP answer), 2xx, or 300 and up to reject it. */
    public void answer(CallOpParam prm) throws Exception { session().answer(prm); }

    /** CANCEL (outgoing, unanswered), BYE (answered), or prm's code else 603 (incoming, unanswered). */
    public void hangup(CallOpParam prm) throws Exception { session().hangup(prm); }

    /** One SIP INFO (application/dtmf-relay) per digit. */
    public void dialDtmf(String digits) throws Exception { session().dtmf(digits); }

    public CallInfo getInfo() throws Exception {
        Session x = s;
        return x != null ? x.info() : new CallInfo(pjsip_inv_state.PJSIP_INV_STATE_NULL, "",
                pjsip_status_code.PJSIP_SC_NULL, new CallMediaInfoVector());
    }

    public boolean isActive() {
        Session x = s;
        return swigCMemOwn && x != null && x.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    /** Frees the call, hanging it up first if it still goes on (as pjsua2's ~Call). */
    public synchronized void delete() {
        Session x = s;
        if (swigCMemOwn && x != null) {
            x.owner = null;
            x.hangup(null);
        }
        swigCMemOwn = false;
    }

    public void onCallState(OnCallStateParam prm) {}

    public void onCallMediaState(OnCallMediaStateParam prm) {}

    /** A SIP INFO with DTMF arrived. */
    public void onCallDtmf() {}

    public void onCallTransferStatus(OnCallTransferStatusParam prm) {}

    private Session session() throws Exception {
        if (s == null) throw new Exception("no call");
        return s;
    }

    /** The SIP side of a call (an INVITE dialog); it exists before the app binds a Call to an incoming one. */
    static final class Session implements Endpoint.Handler {
        private final Endpoint ep;
        private final Account acc;
        private final int id;
        private final boolean incoming;
        volatile Call owner;
        volatile String callId;
        // what the app sees, changed on the event thread right before the callback
        volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
        private volatile pjsip_status_code last = pjsip_status_code.PJSIP_SC_NULL;
        private volatile CallMediaInfoVector media = new CallMediaInfoVector();
        // the SIP side, guarded by this
        private volatile boolean over, ended;
        private String remote, tp, tag, offer, sdp;
        private CallSetting opt;
        private Request invite;
        private ClientTransaction ict;
        private ServerTransaction ist;
        private Dialog dialog;
        private final StringBuilder dtmf = new StringBuilder();
        private boolean provisional, answered, cancelPending, authorized, mediaKnown, confirmed;

        private Session(Endpoint ep, Account acc, boolean incoming, Request r) {
            this.ep = ep;
            this.acc = acc;
            this.incoming = incoming;
            invite = r;
            callId = ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId();
            id = ep.callIds.getAndIncrement();
        }

        private static boolean full(Endpoint ep) {
            return ep.calls.values().stream().filter(x -> !x.ended).count() >= ep.maxCalls; // hanging up: not counted
        }

        static void outgoing(Account acc, Call owner, String uri, CallOpParam prm) throws Exception {
            Endpoint ep = acc.ep;
            if (ep == null || full(ep)) throw new Exception(ep == null ? "no account" : "too many calls");
            Request r = ep.request(Request.INVITE, uri, acc.idUri, uri, null, 1, acc.proxy);
            Session s = new Session(ep, acc, false, r);
            s.owner = owner;
            s.opt = prm.opt;
            s.tp = Endpoint.transport(acc.proxy.isEmpty() ? uri : acc.proxy);
            s.remote = "<" + uri + ">";
            s.sdp = sdp(s.opt, null);
            r.addHeader(ep.contact(acc.user(), s.tp));
            ep.addHeaders(r, prm.txOption.headers);
            r.setContent(s.sdp, ep.hf.createContentTypeHeader("application", "sdp"));
            ep.calls.put(s.id, s);
            owner.s = s;
            s.fire(pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
            synchronized (s) {
                s.ict = ep.send(r, s, null);
                if (s.ict != null) s.dialog = s.ict.getDialog();
            }
        }

        /** On the event thread: an INVITE outside a dialog. */
        static void incoming(Endpoint ep, Request r, ServerTransaction st) throws Exception {
            Account acc = ep.accountFor(r);
            if (acc == null || full(ep)) {
                ep.respond(st, ep.response(r, acc == null ? 404 : 486, null));
                return;
            }
            Session s = new Session(ep, acc, true, r);
            s.ist = st;
            s.tag = Endpoint.tag();
            s.remote = "<" + ((FromHeader) r.getHeader(FromHeader.NAME)).getAddress().getURI() + ">";
            s.tp = ((ViaHeader) r.getHeader(ViaHeader.NAME)).getTransport().toLowerCase();
            s.offer = sdpOf(r);
            ep.respond(st, ep.response(r, 100, null));
            ep.calls.put(s.id, s);
            String text = r.toString();
            ep.post(() -> {
                s.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
                acc.onIncomingCall(new OnIncomingCallParam(s.id, new SipRxData(text)));
            });
        }

        CallInfo info() { return new CallInfo(state, remote, last, (CallMediaInfoVector) media.clone()); }

        /** Queues the change of what the app sees and then the callback to the bound, undeleted Call. */
        private void post(Runnable change, Consumer<Call> callback) {
            ep.post(() -> {
                change.run();
                Call o = owner;
                if (o != null && o.swigCMemOwn) callback.accept(o);
            });
        }

        private void fire(pjsip_inv_state st, int code) {
            post(() -> {
                state = st;
                last = pjsip_status_code.swigToEnum(code);
            }, o -> o.onCallState(new OnCallStateParam()));
            if (st == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) ep.post(() -> ep.calls.remove(id));
        }

        private void end(int code) {
            if (over) return;
            over = ended = true;
            fire(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        }

        /** The media of the SDP answer, once known: onCallMediaState. */
        private void mediaFrom(String answer) {
            if (answer == null || mediaKnown) return;
            mediaKnown = true;
            CallMediaInfoVector v = new CallMediaInfoVector();
            for (String[] m : mLines(answer))
                v.add(new CallMediaInfo(m[1].equals("audio") ? pjmedia_type.PJMEDIA_TYPE_AUDIO
                        : m[1].equals("video") ? pjmedia_type.PJMEDIA_TYPE_VIDEO : pjmedia_type.PJMEDIA_TYPE_UNKNOWN,
                        m[2].equals("0") ? pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE
                                : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
            post(() -> media = v, o -> o.onCallMediaState(new OnCallMediaStateParam()));
        }

        /** The m-lines of an SDP as {"m", type, port, proto, formats}. */
        private static List<String[]> mLines(String sdp) {
            List<String[]> m = new ArrayList<>();
            for (String l : sdp.split("\r?\n"))
                if (l.startsWith("m=") && l.split(" ").length > 3) m.add(l.split("[= ]", 5));
            return m;
        }

        /** An offer (offer null) or the answer to offer, with cs's media counts; no RTP goes to these ports. */
        static String sdp(CallSetting cs, String offer) {
            StringBuilder b = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=pjsua2\r\nc=IN IP4 127.0.0.1\r\n"
                    + "t=0 0\r\n");
            long[] left = {cs.audioCount, cs.videoCount};
            int port = 4000;
            for (String[] m : mLines(offer != null ? offer : "m=audio 1 RTP/AVP 0 8 101\nm=video 1 RTP/AVP 96")) {
                int k = m[1].equals("audio") ? 0 : m[1].equals("video") ? 1 : -1;
                boolean on = !m[2].equals("0") && k >= 0 && left[k]-- > 0;
                if (on || offer != null) // an offer leaves a medium out, an answer rejects it with port 0
                    b.append("m=" + m[1] + " " + (on ? port : 0) + " " + m[3] + " "
                            + (offer != null ? m[4].split(" ")[0] : m[4]) + (on ? "\r\na=sendrecv\r\n" : "\r\n"));
                port += 2;
            }
            return b.toString();
        }

        private static String sdpOf(Message m) {
            ContentTypeHeader ct = (ContentTypeHeader) m.getHeader(ContentTypeHeader.NAME);
            return ct != null && ct.getContentSubType().equalsIgnoreCase("sdp") ? Endpoint.body(m) : null;
        }

        /** On the event thread: an answer to our INVITE (r null: timeout 408 or failure to send 503). */
        public synchronized void on(Response r, Dialog d, int code) throws Exception {
            if (d != null) dialog = d;
            if (code < 200) {
                provisional = true;
                if (cancelPending) cancel();
                if (code == 100 || ended) return;
                mediaFrom(sdpOf(r));
                fire(pjsip_inv_state.PJSIP_INV_STATE_EARLY, code);
            } else if (code < 300) {
                if (answered) return;
                answered = true;
                ep.sendAck(dialog, ((CSeqHeader) r.getHeader(CSeqHeader.NAME)).getSeqNumber());
                if (ended) {
                    bye();
                    return;
                }
                mediaFrom(sdpOf(r));
                fire(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code);
                fire(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, code);
            } else {
                Request a = (code == 401 || code == 407) && !authorized && !ended
                        ? ep.authorize(invite, r, acc.creds) : null;
                if (a == null) {
                    end(code);
                    return;
                }
                authorized = true;
                invite = a;
                ict = ep.send(a, this, null);
                if (ict != null) dialog = ict.getDialog();
            }
        }

        synchronized void answer(CallOpParam prm) throws Exception {
            if (!incoming || answered || ended) throw new Exception("the call can't be answered now");
            int code = prm.statusCode == null ? 200 : prm.statusCode.swigValue();
            if (opt == null) opt = prm.opt;
            Response resp = ep.response(invite, code, tag);
            ep.addHeaders(resp, prm.txOption.headers);
            if (code < 300) resp.addHeader(ep.contact(acc.user(), tp));
            if (code > 180 && code < 300) { // as PJSIP: the SDP goes with 183 and 2xx, not with 180
                if (sdp == null) sdp = sdp(opt, offer); // no offer in the INVITE: our offer
                resp.setContent(sdp, ep.hf.createContentTypeHeader("application", "sdp"));
            }
            ep.respond(ist, resp);
            dialog = ist.getDialog();
            if (code >= 300) {
                end(code);
                return;
            }
            if (offer != null) mediaFrom(sdp);
            answered = code >= 200;
            fire(answered ? pjsip_inv_state.PJSIP_INV_STATE_CONNECTING : pjsip_inv_state.PJSIP_INV_STATE_EARLY, code);
        }

        synchronized void hangup(CallOpParam prm) {
            if (ended) return;
            ended = true;
            int code = prm != null && prm.statusCode != null ? prm.statusCode.swigValue() : 0;
            try {
                if (incoming && !answered) {
                    code = code >= 300 ? code : 603;
                    ep.respond(ist, ep.response(invite, code, tag));
                    end(code);
                } else if (answered) {
                    bye();
                } else if (provisional) {
                    cancel();
                } else {
                    cancelPending = ict != null; // CANCEL once a provisional answer came
                }
            } catch (Exception e) {
                ep.log(1, "pjsua2 hangup: " + e);
                end(503);
            }
        }

        private void cancel() throws Exception {
            cancelPending = false;
            ep.send(ict.createCancel(), null, null);
        }

        private void bye() throws Exception {
            ep.send(dialog.createRequest(Request.BYE), (r, d, code) -> {
                if (code >= 200) synchronized (this) {
                    end(200);
                }
            }, dialog);
        }

        /** Queues the digits; one INFO at a time, so that they arrive in order. */
        synchronized void dtmf(String digits) throws Exception {
            if (!answered || ended) throw new Exception("the call is not confirmed");
            boolean idle = dtmf.length() == 0;
            dtmf.append(digits);
            if (idle) sendDtmf();
        }

        private void sendDtmf() throws Exception {
            if (dtmf.length() == 0 || over) return;
            Request info = dialog.createRequest(Request.INFO);
            info.setContent("Signal=" + dtmf.charAt(0) + "\r\nDuration=160\r\n",
                    ep.hf.createContentTypeHeader("application", "dtmf-relay"));
            ep.send(info, (r, d, code) -> {
                if (code >= 200) synchronized (this) {
                    dtmf.deleteCharAt(0);
                    sendDtmf();
                }
            }, dialog);
        }

        /** On the event thread: the ACK to our 2xx. */
        synchronized void onAck() {
            if (!incoming || !answered || confirmed || over) return;
            confirmed = true;
            fire(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200);
        }

        /** On the event thread: BYE, CANCEL, INFO or a re-INVITE in this call. */
        synchronized void onRequest(Request r, ServerTransaction st) throws Exception {
            String m = r.getMethod();
            Response resp = ep.response(r, 200, tag);
            if (m.equals(Request.INVITE)) {
                resp.addHeader(ep.contact(acc.user(), tp));
                if (sdp != null) resp.setContent(sdp, ep.hf.createContentTypeHeader("application", "sdp"));
            }
            ep.respond(st, resp);
            if (m.equals(Request.BYE)) {
                end(200);
            } else if (m.equals(Request.CANCEL) && incoming && !answered && !ended) {
                ep.respond(ist, ep.response(invite, 487, tag));
                end(487);
            } else if (m.equals(Request.INFO) && String.valueOf(Endpoint.body(r)).startsWith("Signal=")) {
                post(() -> {}, Call::onCallDtmf);
            }
        }
    }
}
