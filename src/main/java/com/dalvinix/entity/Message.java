/*
 * Holds one received instant message: the account it concerns and its text.
 */
package com.dalvinix.entity;

/**
 * 收到的即时消息
 */
public class Message {
	private String account;
	private String content;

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
}
