/*
 * Declares the SIP client operations a core implementation exposes: login and logout, messaging,
 * placing, answering and ending calls, DTMF, and access to the shared settings.
 */
package com.dalvinix.core.i;

import com.dalvinix.entity.CallSate;
import com.dalvinix.entity.SipSetting;

import java.util.Map;

import org.pjsip.pjsua2.SipHeader;

public interface Core {
    void login(String userName,String psw,SipHeader... headers);
    boolean isActive();
    int registerStateCode();
    void onDestroy();
    void sendMessage(String number,String msg);
    void logout();
    void acceptCall();
    void hangup();
    void sendDtmf(String dtmf);
    void makeCall(String to_number, Map<String,String> header, CallSate callSate);
    SipSetting SIP_SETTING();
}
