/*
 * Carries the send status of one instant message: account, content, a PJSIP status code kept both
 * as an enum and as an int, and a reason text. The two codes are set separately, and nothing here
 * keeps them in step.
 */
package com.dalvinix.entity;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * 即时消息发送状态
 */
public class MessageState {
	private String account;
	private String content;
	private pjsip_status_code sipCode;
	private int code;
	private String reason;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public pjsip_status_code getSipCode() {
		return sipCode;
	}

	public void setSipCode(pjsip_status_code sipCode) {
		this.sipCode = sipCode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
