/*
 * Groups the SDK callback types under one parent interface, so addListener can accept any of them.
 * CoreImpl delivers each event only to listeners that implement the matching nested interface. One
 * object may implement several and receive each kind.
 */
package com.dalvinix.core.callback;

import com.dalvinix.entity.CallSate;
import com.dalvinix.entity.Message;
import com.dalvinix.entity.MessageState;
import com.dalvinix.entity.VideoSize;

public interface JHSDKListener {
	/**
	 * 呼叫状态监听
	 *
	 */
	public interface CallStateChangedListener extends JHSDKListener{
		public void onCallStateChanged(CallSate callSate);
	}
	/**
	 * 注册状态监听
	 *
	 */
	public interface RegistrStateChangedListener extends JHSDKListener{
		/**
		 * code is the registration status, or 250 in place of 200 when do-not-disturb is on.
		 */
		public void onRegistrStateChanged(int code,String reason);
	}

	/**
	 * 收到sip协议内容监听
	 *
	 */
	public interface MessageReceivedListener extends JHSDKListener{
		public void onMessageReceived(Message msg);
	}

	/**
	 * 即时消息状态监听
	 *
	 */
	public interface MessageStateListener extends JHSDKListener{
		public void onMessageState(MessageState state);
	}

	/**
	 * 视频大小监听
	 *
	 */
	public interface VideoChangedListener extends JHSDKListener{
		public void onVideoStateChanged(VideoSize videoSize);
	}
	
	/**
	 * sdk 出错回调
	 *
	 */
	public interface JHSDKException extends JHSDKListener{
		public void exception(int code,String msg);
	}
}
