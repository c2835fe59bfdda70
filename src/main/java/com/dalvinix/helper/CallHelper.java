/*
 * Wraps a pjsua2 Call and sends both call state and media state changes to the same
 * SIPCallback.onCallState. DTMF and transfer events are ignored.
 */
package com.dalvinix.helper;

import com.dalvinix.core.callback.SIPCallback;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;

public class CallHelper extends Call {
    private SIPCallback callback;

    public CallHelper(Account account, int call_id, SIPCallback callback) {
        super(account, call_id);
        this.callback = callback;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        callback.onCallState(prm);
    }

    @Override
    public  void onCallMediaState(OnCallMediaStateParam prm){
        callback.onCallState(prm);
    }

    @Override
    public void onCallDtmf() {
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
    }

    @Override
    public synchronized void delete() {
        super.delete();
        callback = null;
    }

    @Override
    public boolean isActive() {
        // swigCMemOwn is checked first, so the native isActive is only queried while this wrapper
        // still owns its native call, which is no longer the case after delete.
        return swigCMemOwn && super.isActive();
    }
}
