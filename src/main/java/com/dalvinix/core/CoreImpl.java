/*
 * Runs the SDK core as a process-wide singleton that owns a SIPHelper, a background SIP thread and
 * a result handler. Public calls such as login, makeCall and hangup are posted as tasks to
 * sipHandler, so SIPHelper work runs on the SIP thread in posting order and these methods return
 * before it finishes. The handler given to SIPHelper receives Messages keyed by SIPConstant KEY_
 * values. ServiceHandler turns them into callbacks on listeners of the matching JHSDKListener
 * sub-interface, or into a Toast for KEY_ERROR. init must run before instance() or any other
 * method.
 */
package com.dalvinix.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvinix.constant.SIPConstant;
import com.dalvinix.core.callback.JHSDKListener;
import com.dalvinix.core.i.Core;
import com.dalvinix.entity.CallSate;
import com.dalvinix.entity.MessageState;
import com.dalvinix.entity.SipSetting;
import com.dalvinix.entity.VideoSize;
import com.dalvinix.helper.MediaEngineHelper;
import com.dalvinix.helper.SIPHelper;
import com.dalvinix.utils.AccountUtils;
import com.dalvinix.utils.ReturnCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pjsip.pjsua2.SipHeader;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

class CoreImpl implements Core{
	private Context context;
	private Handler handler;
	private List<JHSDKListener> listeners;
	private SIPHelper sipHelper;
	private Handler sipHandler;


	/**
	 * Set by the first init call; later init calls keep it.
	 */
	private static CoreImpl instance;

	/**
	 * Throws RuntimeException instead of returning null when init has not run, so every
	 * JHSDKManager call except init fails at once before initialization.
	 */
	public static CoreImpl instance(){
		if(null == instance){
			throw(new RuntimeException("sdk has not been uninitialized"));
		}
		return instance;
	}
	
	/**
	 * Order matters: handler must exist before SIPHelper receives it, and SIPHelper before
	 * MediaEngineHelper is initialized with it. The thread is started before its looper is read,
	 * and tasks posted to sipHandler run on that thread one at a time.
	 */
	private CoreImpl(Context context){
		VideoCaptureDeviceInfoAndroid.setContext(context);
		// A Handler built without a Looper binds to the looper of the thread running init, so
		// listener callbacks are delivered on that thread.
		handler = new ServiceHandler(this);
		listeners = new ArrayList<JHSDKListener>();
		SipSetting.instance().initSetting(context);
		sipHelper = new SIPHelper(context,handler);
		MediaEngineHelper.instance().initMediaEngine(context,sipHelper);
		this.context = context;
		SipThread st = new SipThread(sipHelper, "sip_thread");
		st.start();
		sipHandler = new Handler(st.getLooper());
	}

	/**
	 * A second call is ignored, even with a different Context.
	 */
	public static void init(Context context){
		if(null == instance){
			instance = new CoreImpl(context);
		}
	}

	/**
	 * Skips a listener that is already present by equals, so the same object is not notified twice
	 * per event.
	 */
	public void addListener(JHSDKListener listener) {
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	public void removeListener(JHSDKListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Builds a new list of the listeners that implement clazz; isInstance guards the unchecked
	 * cast, and dispatch iterates this copy.
	 */
	@SuppressWarnings("unchecked")
	private <T> List<T> getListener(Class<T> clazz){
		List<T> list = new ArrayList<T>();
		for (JHSDKListener listener : listeners) {
			if(clazz.isInstance(listener)){
				list.add((T) listener);
			}
		}
		return list;
	}

	@Override
	public SipSetting SIP_SETTING() {
		return SipSetting.instance();
	}

	@Override
	public int registerStateCode() {
		return sipHelper.getCode();
	}
	
	@Override
	public void login(final String account,final String password,final SipHeader... sipHeaders) {
		if(null != account){
			SipSetting.instance().setAccount(account);
		}
		if(null != password){
			SipSetting.instance().setPassword(password);
		}
		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.register(SipSetting.instance().getAccount(),SipSetting.instance().getPassword(),sipHeaders);
			}
		});
	}

	@Override
	public void logout() {
		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.unRegister();
			}
		});
	}

	@Override
	public boolean isActive() {
		return sipHelper.isActive();
	}

	@Override
	public void makeCall(final String account, final Map<String,String> header, final CallSate callSate) {
		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.makeCall(account,header,callSate);
			}
		});
	}

	@Override
	public void acceptCall() {
		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.acceptCall();
			}
		});
	}

	/**
	 * Queues hangup at once and forcedHangup one second later on the same SIP thread, so
	 * forcedHangup runs after hangup whatever the result of hangup.
	 */
	@Override
	public void hangup() {
		sipHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sipHelper.forcedHangup();
			}
		}, 1000);

		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.hangup();	
			}
		});
	}

	@Override
	public void sendMessage(final String account, final String msg) {
		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.sendMessage(account, msg);
			}
		});
	}

	@Override
	public void sendDtmf(final String msg) {
		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.sendDtmf(msg);
			}
		});
	}

	@Override
	public void onDestroy() {
		sipHandler.post(new Runnable() {
			@Override
			public void run() {
				sipHelper.onDestroy();
			}
		});
	}

	private class ServiceHandler extends Handler{

		WeakReference<CoreImpl> coreRef;

		public ServiceHandler(CoreImpl core){
			this.coreRef = new WeakReference<CoreImpl>(core);

		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CoreImpl core =  coreRef.get();
			// Drops the message if the CoreImpl has already been collected.
			if(null == core) return;
			// A what value with no matching case is ignored.
			switch (msg.what) {
			case SIPConstant.KEY_REG_STATE:
				int code = msg.arg1;
				String reason;
				// For code 420 the reason is the string carried in msg.obj; every other code gets
				// its text from ReturnCode.showReqStatus.
				if(code == 420){
					reason = (String)msg.obj;
				}else{
					reason = ReturnCode.showReqStatus(code, context);
				}
				// When the code is 200 and SipSetting.isDonotDisturb() is true, listeners receive
				// 250 with a fixed text instead of 200 and its reason.
				if(code == 200){
					if(SipSetting.instance().isDonotDisturb()){
						for (JHSDKListener.RegistrStateChangedListener listener : getListener(JHSDKListener.RegistrStateChangedListener.class)) {
							listener.onRegistrStateChanged(250,"呼叫免打扰");
						}
					}else{
						for (JHSDKListener.RegistrStateChangedListener listener : getListener(JHSDKListener.RegistrStateChangedListener.class)) {
							listener.onRegistrStateChanged(code,reason);
						}
					}
				}else{
					for (JHSDKListener.RegistrStateChangedListener listener : getListener(JHSDKListener.RegistrStateChangedListener.class)) {
						listener.onRegistrStateChanged(code,reason);
					}
				}
				break;
			case SIPConstant.KEY_CALL_STATE:
				for (JHSDKListener.CallStateChangedListener listener : getListener(JHSDKListener.CallStateChangedListener.class)) {
					// The CallSate gets a device type derived from its account by AccountUtils
					// before the listener sees it.
					CallSate callState = (CallSate)msg.obj;
					callState.setDeviceType(AccountUtils.getDeviceType(callState.getAccount()));
					listener.onCallStateChanged(callState);
				}
				break;
			case SIPConstant.KEY_INSTANT_MESSAGE:
				for (JHSDKListener.MessageReceivedListener listener  : getListener(JHSDKListener.MessageReceivedListener.class)) {
					listener.onMessageReceived((com.dalvinix.entity.Message)msg.obj);
				}
				break;
			case SIPConstant.KEY_MESSAGE_STATE:
				for (JHSDKListener.MessageStateListener listener  : getListener(JHSDKListener.MessageStateListener.class)) {
					listener.onMessageState((MessageState)msg.obj);
				}
				break;
			case SIPConstant.KEY_VIDEO_SIZE_CHANGED:
				for (JHSDKListener.VideoChangedListener listener  : getListener(JHSDKListener.VideoChangedListener.class)) {
					listener.onVideoStateChanged((VideoSize)msg.obj);
				}
				break;
			case SIPConstant.KEY_UNINITIALIZED:
				for (JHSDKListener.JHSDKException listener  : getListener(JHSDKListener.JHSDKException.class)) {
					// msg.obj must be non-null here, since toString is called on it.
					listener.exception(msg.arg1,msg.obj.toString());
				}
				break;
			case SIPConstant.KEY_ERROR:
				// Shows the text of msg.obj as a short Toast; no listener is called.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
