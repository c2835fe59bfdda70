/*
 * Declares four SIP event hooks; three take pjsua2 parameter objects, while onCallState takes an
 * untyped call object.
 */
package com.dalvinix.core.callback;

import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;

public interface SIPCallback {
	public void onRegState(OnRegStateParam prm);
	
	public void onCallState(Object call);
	
	public void onInstantMessage(OnInstantMessageParam prm);
	
	public void onInstantMessageStatus(OnInstantMessageStatusParam prm);
}
