/*
 * Describes one call: the peer account, a display name, a device type and int state and result
 * codes. It is Serializable so it can be passed as an Intent extra, as VideoScreenActivity reads
 * it under the key "CallSate". Instances are mutable; the copy constructor gives an independent
 * snapshot, and clear resets an instance for reuse.
 */
package com.dalvinix.entity;

import java.io.Serializable;

/**
 * 呼叫状态
 */
public class CallSate implements Serializable {
	private String account;
	private String displayName;
	private String deviceType;
	private int state;
	private int result;

	public CallSate() {
	}

	/**
	 * Copies all five fields. The strings are immutable, so later setters or clear() on the source
	 * leave the copy unchanged.
	 */
	public CallSate(CallSate callSate) {
		this.account = callSate.account;
		this.displayName = callSate.displayName;
		this.deviceType = callSate.deviceType;
		this.state = callSate.state;
		this.result = callSate.result;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Restores the state of a freshly constructed object: references become null and both codes
	 * become 0.
	 */
	public void clear() {
		account = null;
		displayName = null;
		deviceType = null;
		state = 0;
		result = 0;
	}

	@Override
	public String toString() {
		return "CallSate{account=" + account + ", displayName=" + displayName + ", deviceType=" + deviceType
				+ ", state=" + state + ", result=" + result + "}";
	}
}
