/*
 * Holds constants shared across the SDK: device type codes as ints and as strings, call type
 * labels, an SDK version string, and the Message.what keys that the handler in CoreImpl switches
 * on.
 */
package com.dalvinix.constant;

public class SIPConstant {

	public static final int OUTDOOR_TYPE = 1; 
	public static final int MANAGE_TYPE = 2; 
	public static final int WALL_TYPE = 3; 
	public static final int INDOOR_TYPE = 4; 
	public static final int VILLA_TYPE = 5; 
	public static final int PHONE_TYPE = 6; 
	
	/**
	 * Zero lies outside the one to six range used by the typed device codes above.
	 */
	public static final int NOT_CONFIG_TYPE =0;
	
	public static final String DEVICE_TYPE_WALL = "wall"; //围墙机
	public static final String DEVICE_TYPE_OUTDOOR = "outdoor"; //门口机
	public static final String DEVICE_TYPE_MENGAGE = "mengage";
	public static final String DEVICE_TYPE_VILLA = "villa"; //别墅机
	public static final String DEVICE_TYPE_MOBILE = "mobile"; //手机app
	
	public static final String CALL_TYEP_NORMAL = "CALL_TYEP_NORMAL"; //普通呼叫
	public static final String CALL_TYEP_MONITOR = "CALL_TYEP_MONITOR"; //监控呼叫
	
	/**
	 * Each KEY_ value must stay distinct, because ServiceHandler picks its case by Message.what; a
	 * new key needs its own case there, otherwise its messages are silently ignored.
	 */
	public static final int KEY_REG_STATE             = 0x01;
	public static final int KEY_CALL_STATE            = 0x02;
	public static final int KEY_INSTANT_MESSAGE       = 0x03;
	public static final int KEY_MESSAGE_STATE         = 0x04;
	public static final int KEY_VIDEO_SIZE_CHANGED    = 0x05;
	public static final int KEY_UNINITIALIZED     	  = 0x06;
	public static final int KEY_ERROR     	          = 0x07;
	
	public static final String SDK_VERSION = "1.0"; //sdk的版本号
	
	public static final String PREFIX_HEADE = "X-";
	
	public static final int CALL_CONNECTED = 37;
	public static final int CALL_DISCONNECT = 30;
	
	public static final int RECEIVE_VIDEO_REQUEST = 35; //收到对方的视屏请求
    public static final int INVITE_VIDEO_REQUEST = 36; //邀请

}
