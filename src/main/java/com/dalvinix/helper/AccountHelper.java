/*
 * Wraps a pjsua2 Account and forwards its instant message, incoming call and registration events
 * to the one SIPCallback given at construction. The constructor also changes the given
 * AccountConfig: TURN credential type and transport, plus automatic sending and showing of video.
 * Those settings only take effect if the same config is used to create the account afterwards. A
 * map keyed by buddy URI tracks the Buddy objects made through this account, so getBuddy can reuse
 * an existing one instead of creating it again.
 */
package com.dalvinix.helper;

import android.util.Log;

import com.dalvinix.core.callback.SIPCallback;

import java.util.HashMap;
import java.util.Objects;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountInfo;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pj_turn_tp_type;
import org.pjsip.pjsua2.pjsip_cred_data_type;

public class AccountHelper extends Account {
    public AccountInfo info;
    public Long id;
    private SIPCallback callback;

    public AccountHelper(AccountConfig config, SIPCallback callback) {
        super();
        this.callback = callback;

        config.getNatConfig().setTurnPasswordType(pjsip_cred_data_type.PJSIP_CRED_DATA_PLAIN_PASSWD.swigValue());
        config.getNatConfig().setTurnConnType(pj_turn_tp_type.PJ_TURN_TP_UDP);
        config.getVideoConfig().setAutoTransmitOutgoing(true);//设置自动发送编码（如果拨打出去后会自动发送编码）
        config.getVideoConfig().setAutoShowIncoming(true);//设置自动显示解码（如果拨打出去后对方接通会自动显示解码）

    }


    /**
     * Two AccountHelper objects are equal when their id fields are equal, including when both are
     * null. Any other object falls back to the inherited comparison.
     */
    @Override
    public boolean equals(Object o ) {
        if( o != null && o.getClass() == AccountHelper.class)
            return Objects.equals(((AccountHelper) o).id, this.id);
        return super.equals(o);
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        super.onInstantMessage(prm);
        callback.onInstantMessage(prm);
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        super.onInstantMessageStatus(prm);
        callback.onInstantMessageStatus(prm);
    }



    /**
     * Incoming calls go straight to callback.onCallState, and the base implementation is not
     * called.
     */
    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        callback.onCallState(prm);
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        callback.onRegState(prm);
    }

    private HashMap<String,Buddy> buddyList = new HashMap<>();

    /**
     * If create throws, the native buddy is deleted and null is returned. When the URI is already
     * in the map, the new buddy is still returned but is neither stored nor subscribed.
     */
    public Buddy	addBuddy(String buddy_uri,BuddyConfig bud_cfg) {
        Buddy bud = new Buddy();
        try {
            bud.create(this, bud_cfg);
        } catch (Exception e) {
            bud.delete();
            bud = null;
        }
        if (bud != null && !buddyList.containsKey(buddy_uri)) {
            buddyList.put(buddy_uri,bud);
            if (bud_cfg.getSubscribe()) {
                try {
                    //try to subscribe presence when we already have account configured
                    bud.subscribePresence(true);
                }catch(Exception e) {
                    Log.e("MyBuddy", e.toString());
                }
            }
        }
        return bud;
    }

    /**
     * Removes only the first map entry whose value equals bud, then frees the native object.
     */
    public void delBuddy(Buddy bud) {
        buddyList.values().remove(bud);
        bud.delete();
    }

    /**
     * For a URI not yet in the map, this creates a subscribing buddy through addBuddy, which
     * returns null if creation fails.
     */
    public Buddy getBuddy(String buddy_uri){
        if (!buddyList.containsKey(buddy_uri)){
            BuddyConfig cfg = new BuddyConfig();
            cfg.setUri(buddy_uri);
            cfg.setSubscribe(true);
            return addBuddy(buddy_uri,cfg);
        }
        return buddyList.get(buddy_uri);
    }

    public void delBuddy(String buddy_uri){
        Buddy buddy = buddyList.get(buddy_uri);
        buddyList.remove(buddy_uri);
        buddy.delete();
    }


}
