/*
 * Wraps a single pjsua2 SIP endpoint that holds one account and at most one call, and reports its
 * events to the app through the supplied Handler. The constructor builds the endpoint, its
 * transports and a placeholder account. register() then rewrites that account's config, while
 * makeCall, acceptCall and hangup act on currentCall. The SIPCallback methods turn pjsua2
 * registration, call, media and message events into Handler messages. Those callbacks share
 * currentAccount, currentCall, accCfg, callSate, transport_data and registerStateCode with the
 * public methods.
 */
package com.dalvinix.helper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cloudrtc.mediaengine.Engine;
import com.cloudrtc.mediaengine.VideoStreamObserver;
import com.dalvinix.constant.SIPConstant;
import com.dalvinix.core.callback.SIPCallback;
import com.dalvinix.entity.CallSate;
import com.dalvinix.entity.Message;
import com.dalvinix.entity.MessageState;
import com.dalvinix.entity.SipSetting;
import com.dalvinix.entity.VideoSize;
import com.dalvinix.utils.ReturnCode;
import com.dalvinix.utils.SIPStringUtils;
import com.dalvinix.utils.SIPUtils;
import com.dalvinix.utils.VLogWriter;

import java.util.Iterator;
import java.util.Map;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountRegConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class SIPHelper implements SIPCallback {

    private final String TAG = "SIPHelper";
    /**
     * Math.random() * 10001 + 50000 lies in [50000, 60001), so after the int cast the port is
     * 50000..60000. TLS uses the next port, so it can reach 60001.
     */
    private final int SIP_PORT = (int) (Math.random() * 10001 + 50000);

    private Endpoint ep;
    private EpConfig epConfig;

    private Context context;
    private Handler handler;
    private CallSate callSate;
    private Engine mEngine;

    private AccountHelper currentAccount = null;
    private CallHelper currentCall = null;
    private TransportConfig sipTpConfig;
    private AccountConfig accCfg = null;
    private String account;
    private String password;
    private String sipServer;
    /**
     * Used as the host part of the account id, of call targets and of message targets, while the
     * registrar and proxy use the configured server address.
     */
    private String domain = "voip.example";
    private int registerStateCode;

    private String transportType;
    /**
     * URI suffix chosen in register() from the transmission mode and appended to registrar, proxy
     * and call URIs. An unrecognised mode keeps the previous value.
     */
    private String transport_data = null;

    /**
     * The order matters: the native library loads before any pjsua2 object exists,
     * libCreate/libInit run before transports, libStart runs after them, and the account is
     * created last. If libCreate or libInit throws, the constructor returns early and leaves
     * currentAccount null, so register() reports 401.
     */
    public SIPHelper(Context context, Handler handler) {
        transportType = "udp";
        this.context = context;
        this.handler = handler;
        mEngine = new Engine();
        mEngine.register(context);
        System.loadLibrary("pjsua2");
        ep = new Endpoint();
        epConfig = new EpConfig();
        UaConfig uaConfig = epConfig.getUaConfig();
        String userAgent = "DemoPhone-android-m-SV:1.0-V:";
        uaConfig.setUserAgent(userAgent + SIPUtils.getAppVersionName(context));
        // One concurrent call matches this class tracking a single currentCall.
        uaConfig.setMaxCalls(1L);

        sipTpConfig = new TransportConfig();
        sipTpConfig.setPort(SIP_PORT);

        LogConfig log_cfg = epConfig.getLogConfig();
        VLogWriter log_writer = new VLogWriter();
        log_cfg.setWriter(log_writer);
        // Clears the CR and newline decoration bits so each record reaches VLogWriter without
        // trailing line endings.
        log_cfg.setDecor(log_cfg.getDecor() &
                ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                        pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        try {
            ep.libCreate();
            ep.libInit(epConfig);
        } catch (Exception e) {
            return;
        }
        // The port is set again before each transportCreate. TLS gets SIP_PORT + 1 because it
        // listens on TCP like the TCP transport, which already holds SIP_PORT.
        sipTpConfig.setPort(SIP_PORT);
        try {
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
        } catch (Exception e) {
            System.out.println("==============PJSIP_TRANSPORT_UDP============");
        }
        sipTpConfig.setPort(SIP_PORT);
        try {
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
        } catch (Exception e) {
            System.out.println("==============PJSIP_TRANSPORT_TCP============");
        }
        sipTpConfig.setPort(SIP_PORT + 1);
        try {
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, sipTpConfig);
        } catch (Exception e) {
            System.out.println("==============PJSIP_TRANSPORT_TCP============");
        }
        try {
            ep.libStart();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // setDebugLevel only writes one log record at the configured level through utilLogWrite.
        setDebugLevel(SipSetting.instance().getLogLevel());

        accCfg = new AccountConfig();

        // Placeholder id URI; the real one is set in register()
        accCfg.setIdUri("sip:localhost");
        // ICE is turned off for the account.
        accCfg.getNatConfig().setIceEnabled(false);
        // Null if account creation failed, which makes register() take its 401 path.
        currentAccount = createAccount(accCfg);

        callSate = new CallSate();
    }

    /**
     * 注册
     *
     * @param username
     * @param password
     * @param sipHeaders
     */
    public void register(final String username, final String password, final SipHeader... sipHeaders) {
        // Missing endpoint, empty credentials or no usable account are reported as code 401 in
        // arg1 (arg2 0) and recorded for getCode().
        if (ep == null || SIPStringUtils.isEmpty(username) || SIPStringUtils.isEmpty(password)
                || currentAccount == null || currentAccount.getId() == -1) {
            registerStateCode = 401;
            handler.obtainMessage(SIPConstant.KEY_REG_STATE, 401, 0).sendToTarget();
            return;
        }

        final String newServerAddress = SipSetting.instance().getSipServer();
        final String newTransportType = SipSetting.instance().getTransmisssionMode();
        // When username, password, server and mode are all unchanged, registration is only
        // re-sent. Note that the sipHeaders argument is applied only in the rebuild branch below.
        if (username.equals(this.account)
                && password.equals(this.password)
                && newServerAddress.equals(this.sipServer)
                && newTransportType.equals(transportType)) {
            try {
                currentAccount.setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //IF THE RELATIVE INFO CHANGES,WE CHANGE THE IDURI DYNAMICALLY...
            if (newTransportType.equalsIgnoreCase("UDP")) {
                transport_data = "";
            } else if (newTransportType.equalsIgnoreCase("TCP")) {
                transport_data = ";transport=tcp";
            } else if (newTransportType.equalsIgnoreCase("TLS")) {
                transport_data = ";transport=tls";
            }
            accCfg.setIdUri("sip:" + username + "@" + domain + transport_data);
            accCfg.getRegConfig().setRegistrarUri("sip:" + newServerAddress + transport_data);

            SipHeaderVector headerVector = new SipHeaderVector();
            for (SipHeader sipHeader : sipHeaders) {
                headerVector.add(sipHeader);
            }
            AccountRegConfig cfg = accCfg.getRegConfig();
            cfg.setHeaders(headerVector);
            accCfg.setRegConfig(cfg);

            AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
            // Cleared first so a previous user's credential does not remain. Realm "*" matches any
            // realm, and data type 0 is pjsip's plain-password form.
            creds.clear();
            if (username.length() != 0) {
                creds.add(new AuthCredInfo("Digest", "*", username, 0, password));
            }

            StringVector proxies = accCfg.getSipConfig().getProxies();
            // Replaces any earlier proxy with one outbound proxy equal to the registrar URI.
            proxies.clear();
            proxies.add("sip:" + newServerAddress + transport_data);

            try {
                // Applies the rebuilt config to the existing account instead of creating a new
                // one.
                currentAccount.modify(accCfg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Saved after either branch, even if modify threw, so the next call with the same values
        // takes the setRegistration-only path.
        this.account = username;
        this.password = password;
        this.sipServer = newServerAddress;
        this.transportType = newTransportType;
    }

    /**
     * The helper gets this object as its callback target, and null is returned when native
     * creation fails.
     */
    private AccountHelper createAccount(AccountConfig cfg) {
        AccountHelper acc = new AccountHelper(cfg, this);
        try {
            acc.create(cfg);
        } catch (Exception e) {
            e.printStackTrace();
            acc = null;
        }
        return acc;
    }

    /**
     * 注销
     */
    public void unRegister() {
        // The resulting registration event arrives in onRegState as 200 with expiration 0, which
        // is reported as 701.
        try {
            currentAccount.setRegistration(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The native library is destroyed before the Java endpoint wrapper is deleted. After this, ep
     * is null.
     */
    public void onDestroy() {
        Runtime.getRuntime().gc();
        try {
            ep.libDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ep.delete();
        ep = null;
    }

    /**
     * CallOpParam(true) starts from default call settings. With the only-Wi-Fi-video option set,
     * the call is limited to one audio stream and no video.
     */
    private CallOpParam getPrm() {
        CallOpParam prm = new CallOpParam(true);
        if (SipSetting.instance().isOnlyWifiVideo()) {
            CallSetting call_settings = new CallSetting();
            call_settings.setAudioCount(1L);
            call_settings.setVideoCount(0L);
            prm.setOpt(call_settings);
        }
        return prm;
    }

    /**
     * 拨打呼叫
     *
     * @param dest_uri 呼叫号码
     * @param headers  自定义headers
     */
    public boolean makeCall(String dest_uri, Map<String, String> headers, CallSate callSate) {
        // Calls cannot be placed without a created account.
        if (currentAccount == null) {
            throw new RuntimeException("current_account is already initialized");
        }

        // Only one call is kept, so an existing call is hung up and its wrapper released before a
        // new one is built.
        if (currentCall != null)
            forcedHangup();

        currentCall = new CallHelper(currentAccount, -1, this);
        String sipUrl = "sip:" + dest_uri + "@" + domain + transport_data;
        CallOpParam prm = getPrm();


        // Each entry becomes a custom header with an "X-" prefix, for example {"Room":"7"} becomes
        // "X-Room: 7".
        if (headers != null && headers.size() > 0) {
            SipTxOption txOption = prm.getTxOption();
            SipHeaderVector headerVector = new SipHeaderVector();
            Iterator<Map.Entry<String, String>> header = headers.entrySet().iterator();
            while (header.hasNext()) {
                Map.Entry<String, String> entry = header.next();
                SipHeader header1 = new SipHeader();
                header1.setHName("X-" + entry.getKey());
                header1.setHValue(entry.getValue());
                headerVector.add(header1);
            }
            txOption.setHeaders(headerVector);
            prm.setTxOption(txOption);
        }

        // A null argument keeps the existing CallSate object that onCallState updates.
        if (callSate != null) {
            this.callSate = callSate;
        }
        try {
            currentCall.makeCall(sipUrl, prm);
        } catch (Exception e) {
            // On failure, forcedHangup nulls currentCall, so the method returns false.
            forcedHangup();
            e.printStackTrace();
        }

        return currentCall != null;
    }

    /**
     * 接听
     */
    public boolean acceptCall() {
        if (currentCall != null) {
            try {
                CallOpParam prm = getPrm();
                // Answers with 200 OK, moving the call on from the 183 progress sent when it
                // arrived.
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                currentCall.answer(prm);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Always returns true. The wrapper itself is released later, when onCallState sees the
     * DISCONNECTED state.
     */
    public boolean hangup() {
        if (currentCall != null) {
            try {
                CallOpParam param = new CallOpParam();
                currentCall.hangup(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 强制挂断所有呼叫并释放当前呼叫
     */
    public boolean forcedHangup() {
        // Drops every call at the endpoint, then releases the wrapper and clears callSate right
        // away without waiting for a DISCONNECTED event.
        ep.hangupAllCalls();
        destroyCall();
        return true;
    }

    /**
     * If delete throws, currentCall stays set and callSate is not cleared.
     */
    private void destroyCall() {
        if (currentCall != null) {
            try {
                currentCall.delete();
                currentCall = null;
                callSate.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMessage(String destUri, String message) {
        SendInstantMessageParam prm = new SendInstantMessageParam();
        prm.setContent(message);
        // Unlike call URIs, no transport suffix is appended here. The message goes through the
        // object AccountHelper.getBuddy returns for the URI.
        String uri = "sip:" + destUri + "@" + domain;
        try {
            currentAccount.getBuddy(uri).sendInstantMessage(prm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送DTMF信号
     */
    public boolean sendDtmf(String data) {
        // Digits are sent only while a call is active. The result is true even when dialDtmf
        // throws.
        if (currentCall != null && currentCall.isActive()) {
            try {
                currentCall.dialDtmf(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * pjsip requires threads it did not create to be registered before they call into the library.
     * The check avoids registering the same thread twice.
     */
    public void threadRegistered(String name) {
        if (!ep.libIsThreadRegistered()) {
            try {
                ep.libRegisterThread(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public CallSate getCallSate() {
        return callSate;
    }

    /**
     * Reports the last registration code, except that 200 becomes 250 while do-not-disturb is on.
     * Any other code, such as 701 or 401, passes through unchanged.
     */
    public int getCode() {

        int code = registerStateCode;

        if (code == 200) {
            if (SipSetting.instance().isDonotDisturb()) {
                code = 250;
            } else {
                code = registerStateCode;
            }
        }

        return code;
    }

    public void setDebugLevel(int level) {
        ep.utilLogWrite(level, "logging_level_set", "");
    }

    public boolean isActive() {
        return currentCall != null && currentCall.isActive();
    }

    /**
     * 收到消息
     *
     * @param prm
     */
    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        // The sender URI is reduced to an account string before being posted with the message
        // body.
        String from = SIPStringUtils.getSipAccount(prm.getFromUri());
        Message message = new Message();
        message.setContent(prm.getMsgBody());
        message.setAccount(from);
        handler.obtainMessage(SIPConstant.KEY_INSTANT_MESSAGE, message).sendToTarget();
    }

    /**
     * 发送消息
     *
     * @param prm
     */
    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        String to = SIPStringUtils.getSipAccount(prm.getToUri());
        MessageState messageState = new MessageState();
        messageState.setAccount(to);
        messageState.setContent(prm.getMsgBody());
        messageState.setSipCode(prm.getCode());
        messageState.setCode(prm.getCode().swigValue());
        // A reason text is added only for non-200 results.
        if (prm.getCode() != pjsip_status_code.PJSIP_SC_OK) {
            messageState.setCode(prm.getCode().swigValue());
            messageState.setReason(ReturnCode.showCallReqStatus(prm.getCode().swigValue(), context));
        }
        handler.obtainMessage(SIPConstant.KEY_MESSAGE_STATE, messageState).sendToTarget();
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        final int statusCode = prm.getCode().swigValue();
        final String reason = prm.getReason();
        if (statusCode == 301 || statusCode == 302) {
            //CONFIG THE ACCOUNT INFO WITH THE CONTACT URI....
            String contact = SIPStringUtils.getContentFromSipMsg(prm.getRdata().getWholeMsg(), "Contact: <sip:(.*?)>");
            accCfg.getRegConfig().setRegistrarUri("sip:" + contact + transport_data);
            StringVector proxies = accCfg.getSipConfig().getProxies();
            proxies.clear();
            proxies.add("sip:" + contact + transport_data);
            try {
                currentAccount.modify(accCfg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("onRegState", "Redirect to " + contact);
        } else {
            // A 200 with zero expiration means the account is now unregistered, which is reported
            // as 701. The reason text travels as the message object.
            if (statusCode == 200 && prm.getExpiration() == 0) {
                registerStateCode = 701;
            } else {
                registerStateCode = statusCode;
            }
            handler.obtainMessage(SIPConstant.KEY_REG_STATE, registerStateCode, 0, reason).sendToTarget();
        }
    }

    @Override
    public void onCallState(Object call) {
        try {
            if (call instanceof OnCallStateParam) {
                // State events are ignored when no call is tracked, for example after forcedHangup
                // released it.
                if (currentCall == null) {
                    return;
                }

                CallInfo ci = currentCall.getInfo();
                pjsip_inv_state currentCallState = ci.getState();
                // CALLING is the outgoing side, so the remote account is recorded and an
                // INVITE_VIDEO_REQUEST state is posted.
                if (currentCallState == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                    String account = SIPStringUtils.getSipAccount(ci.getRemoteUri());
                    callSate.setAccount(account);
                    callSate.setState(SIPConstant.INVITE_VIDEO_REQUEST);
                    handler.obtainMessage(SIPConstant.KEY_CALL_STATE, callSate).sendToTarget();
                } else if (currentCallState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    callSate.setState(SIPConstant.CALL_CONNECTED);
                    handler.obtainMessage(SIPConstant.KEY_CALL_STATE, callSate).sendToTarget();
                } else if (currentCallState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    callSate.setState(SIPConstant.CALL_DISCONNECT);
                    // The last SIP status code of the call is stored as the result, for example
                    // 486 when the callee is busy.
                    callSate.setResult(ci.getLastStatusCode().swigValue());
                    // send a copy, since destroyCall() clears the shared state
                    CallSate clone = new CallSate(callSate);
                    handler.obtainMessage(SIPConstant.KEY_CALL_STATE, clone).sendToTarget();
                    // The call is released only after the copy is posted, leaving currentCall null
                    // for the next call.
                    destroyCall();
                }
            } else if (call instanceof OnCallMediaStateParam) {
                // For each video stream that becomes active, the video channel may be started
                // first. A new observer is registered every time this event fires, and it forwards
                // frame-size changes as VideoSize messages.
                CallInfo ci = currentCall.getInfo();
                CallMediaInfoVector media = ci.getMedia();
                for (int i = 0; i < media.size(); i++) {
                    CallMediaInfo cmi = media.get(i);
                    if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                        if (SipSetting.instance().beforeVideo()) {
                            MediaEngineHelper.instance().startVideoChannel(null, true);
                        }
                        MediaEngineHelper.instance().registerVideoStreamObserver(new VideoStreamObserver() {
                            @Override
                            public void OnVideoFrameSizeChanged(int video_channel, int width, int height) {
                                VideoSize videoSize = new VideoSize(width, height);
                                handler.obtainMessage(SIPConstant.KEY_VIDEO_SIZE_CHANGED, videoSize).sendToTarget();
                            }

                            @Override
                            public void OnIncomingRate(int video_channel, int framerate, int bitrate) {

                            }

                            @Override
                            public void OnOutgoingRate(int video_channel, int framerate, int bitrate) {

                            }
                        });
                    }
                }
            } else if (call instanceof OnIncomingCallParam) {
                OnIncomingCallParam prm = (OnIncomingCallParam) call;
                // Incoming calls replace currentCall with a wrapper bound to the native call id.
                currentCall = new CallHelper(currentAccount, prm.getCallId(), this);
                if (SipSetting.instance().isDonotDisturb()) {
                    // Under do-not-disturb the call is hung up at once and never reported. The
                    // wrapper is released when DISCONNECTED arrives.
                    hangup();
                    return;
                }
                CallInfo ci = currentCall.getInfo();
                String wholeMsg = prm.getRdata().getWholeMsg();
                String account = SIPStringUtils.getSipAccount(ci.getRemoteUri());
                callSate.setAccount(account);
                // The display name is read from a "displayName" header in the raw INVITE text.
                callSate.setDisplayName(SIPStringUtils.getSipHeader(wholeMsg, "displayName"));
                callSate.setState(SIPConstant.RECEIVE_VIDEO_REQUEST);
                handler.obtainMessage(SIPConstant.KEY_CALL_STATE, callSate).sendToTarget();

                if (currentCall != null) {
                    CallOpParam prm1 = getPrm();
                    // Sends 183 Session Progress so the caller sees the call proceeding while the
                    // app waits for acceptCall().
                    prm1.setStatusCode(pjsip_status_code.PJSIP_SC_PROGRESS);
                    try {
                        currentCall.answer(prm1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are caught here so none propagate out of the callback.
            e.printStackTrace();
        }
    }
}
