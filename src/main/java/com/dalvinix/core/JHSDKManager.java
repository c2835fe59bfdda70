/*
 * Exposes the SDK as static methods that each forward to the CoreImpl singleton. init must be
 * called first with a Context; it creates the core once. Every other method goes through
 * CoreImpl.instance(), which throws RuntimeException if init has not run. Login, logout, call,
 * message, DTMF and destroy calls only queue work on the SIP thread and return before it
 * completes; their results arrive through registered JHSDKListener callbacks.
 */
package com.dalvinix.core;

import android.content.Context;

import com.dalvinix.core.callback.JHSDKListener;
import com.dalvinix.entity.CallSate;
import com.dalvinix.entity.SipSetting;

import java.util.Map;

import org.pjsip.pjsua2.SipHeader;

/**
 * SDK 管理类
 */
public class JHSDKManager {
	
	/**
	 * Repeated calls keep the core built with the first Context.
	 */
	public static void init(Context context){	
		CoreImpl.init(context);
	}

	public static SipSetting SIP_SETTING(){
		return CoreImpl.instance().SIP_SETTING();
	}

	public static int registerStateCode(){
		return CoreImpl.instance().registerStateCode();
	}
	
	/**
	 * sip注册
	 * @param account
	 * @param password
	 */
	public static void login(String account,String password,SipHeader... sipHeaders){
		CoreImpl.instance().login(account, password,sipHeaders);
	}

	/**
	 * 注销sip帐号
	 */
	public static void logout(){
		CoreImpl.instance().logout();
	}

	public static boolean isActive(){
		return CoreImpl.instance().isActive();
	}

	/**
	 * 呼叫
	 * @param account
	 */
	public static void makeCall(String account,Map<String,String> header,CallSate callSate){
		CoreImpl.instance().makeCall(account,header,callSate);
	}
	/**
	 * 接听电话
	 */
	public static void acceptCall(){
		CoreImpl.instance().acceptCall();
	}
	
	/**
	 * Queues a normal hangup and, one second later, a forced hangup.
	 */
	public static void hangup(){
		CoreImpl.instance().hangup();
	}

	/**
	 * 发dtmf 命令给对方设备
	 */
	public static void sendDtmf(String msg){
		CoreImpl.instance().sendDtmf(msg);
	}

	/**
	 * 发送即时消息
	 * @param account
	 * @param msg
	 */
	public static void sendMessage(String account,String msg){
		CoreImpl.instance().sendMessage(account,msg);
	}

	/**
	 * 在activity onDestory  时调用此方法
	 */
	public static void onDestroy(){
		CoreImpl.instance().onDestroy();
	}

	/**
	 * sdk 监听器
	 * @param listener
	 */
	public static void addListener(JHSDKListener listener){
		CoreImpl.instance().addListener(listener);
	}

	/**
	 * 移除 sdk 监听器
	 * @param listener
	 */
	public static void removeListener(JHSDKListener listener){
		CoreImpl.instance().removeListener(listener);
	}
}
