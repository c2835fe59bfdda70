/*
 * A named HandlerThread that registers its own name with the SIP helper once its looper is
 * prepared. This happens before Looper.loop runs, so registration comes before any message posted
 * to the thread is handled.
 */
package com.dalvinix.core;

import android.os.HandlerThread;

import com.dalvinix.helper.SIPHelper;

/**
 * SIP 工作线程，在 SIP 库中登记后再执行任务
 */
public class SipThread extends HandlerThread {
	private final SIPHelper sipHelper;

	public SipThread(SIPHelper sipHelper, String name) {
		super(name);
		this.sipHelper = sipHelper;
	}

	@Override
	protected void onLooperPrepared() {
		sipHelper.threadRegistered(getName());
	}
}
