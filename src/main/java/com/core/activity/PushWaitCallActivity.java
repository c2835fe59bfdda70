/*
 * Shows a top-anchored screen that blocks touches, over the lock screen, while an incoming call
 * from a push or a deep link is synchronised with the SIP SDK. onCreate takes the call data from
 * the callContent JSON extra or from the room and caller query parameters, then starts a login and
 * a one-second polling loop on MyHandler. Each tick runs call(). That call either closes the
 * screen when the SDK is already active or, once registration reports 200, listens for call-state
 * changes and sends a call_sync message to the caller. A video request, or running out of retries,
 * ends the screen.
 */
package com.core.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.R;
import com.core.flutter.sip.service.CallManager;
import com.core.utils.LoggerUtils;
import com.dalvinix.constant.SIPConstant;
import com.dalvinix.core.JHSDKManager;
import com.dalvinix.core.callback.JHSDKListener;
import com.dalvinix.entity.CallSate;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PushWaitCallActivity extends AppCompatActivity implements JHSDKListener.CallStateChangedListener {
    private final MyHandler mHandler;
    private final int KEY_CALL = 1;
    private int callNum = 0;
    private JSONObject contentJSONObject;

    public PushWaitCallActivity() {
        mHandler = new MyHandler(this);
    }

    /**
     * Set once call() returns true, so call_sync is queued only once, while ticks keep running
     * until the screen closes.
     */
    private boolean isMessageOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on and shows the window above the keyguard; FLAG_NOT_TOUCH_MODAL lets
        // touches outside the window reach whatever lies behind it.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_wait_call);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);

        Uri uri = getIntent().getData();
        String callContent = getIntent().getStringExtra("callContent");
        // The extra wins over the URI. A URI counts only when both room and caller are non-empty;
        // otherwise the user is told and the screen closes.
        if(callContent != null && !"".equals(callContent)){
            LoggerUtils.e("-----------------------:   " + callContent);
            contentJSONObject = JSON.parseObject(callContent);
            call(this);
        }else if(uri != null){
            String room = uri.getQueryParameter("room");
            String caller = uri.getQueryParameter("caller");
            if(room != null && !"".equals(room) && caller != null && !"".equals(caller)){
                contentJSONObject = new JSONObject();
                contentJSONObject.put("room", room);
                contentJSONObject.put("caller", caller);
                call(this);
            }else{
                Toast.makeText(PushWaitCallActivity.this, "呼叫异常或者对方已经挂断！",Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{
            Toast.makeText(PushWaitCallActivity.this, "呼叫异常或者对方已经挂断！",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCallStateChanged(CallSate callInfo) {
        // A video request stops the polling and closes the screen; other states are ignored.
        if (callInfo.getState() == SIPConstant.RECEIVE_VIDEO_REQUEST) {
            mHandler.removeMessages(KEY_CALL);
            finish();
        }
    }

    /**
     * 登录
     */
    private void call(Context context) {
        // The login is started with null info, and the first tick follows one second later.
        CallManager.instance().login(null);
        mHandler.sendEmptyMessageDelayed(KEY_CALL, 1000);
        MiPushClient.clearNotification(context, 123454321);
    }

    /**
     * Returns true when polling no longer needs to call it. That is when the SDK is already active
     * (the screen is then closed), or when registration code is 200 and call data exists, after
     * the listener is added and call_sync is scheduled. Before registration, or on any exception,
     * it returns false, so the next tick retries.
     */
    public boolean call(){
        try {
            if(JHSDKManager.isActive()) {
                mHandler.removeMessages(KEY_CALL);
                finish();
                return true;
            }
            int registerCode = JHSDKManager.registerStateCode();
            if(contentJSONObject != null && registerCode == 200){
                JHSDKManager.addListener(this);
                String caller = contentJSONObject.getString("caller");
                String room = contentJSONObject.getString("room");
                LoggerUtils.e("----------------------------room: "+room);
                // The call_sync message carries the room as its content and goes to the caller 500
                // ms later.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JHSDKManager.sendMessage(caller, JSON.toJSONString(new HashMap<String, String>(){{
                            put("type", "call_sync");
                            put("content", room);
                        }}));
                    }
                }, 500);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        JHSDKManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumes every touch, so nothing in the window reacts.
        return true;
    }

    private class MyHandler extends Handler {
        private final WeakReference<PushWaitCallActivity> activityWeakReference;
        public MyHandler(PushWaitCallActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PushWaitCallActivity activity = this.activityWeakReference.get();
            if (activity != null &&  msg.what == KEY_CALL){
                // Example: ticks with callNum 0 to 9 run call() if still needed and reschedule
                // while the activity is not finishing. The tick with callNum 10 shows the failure
                // toast and finishes, unless a video request has already removed the pending tick.
                if(callNum < 10){
                    if(!isMessageOK){
                        isMessageOK = call();
                    }
                    if(!activity.isFinishing()){
                        mHandler.sendEmptyMessageDelayed(KEY_CALL, 1000);
                    }
                }else{
                    Toast.makeText(PushWaitCallActivity.this, "呼叫失败，梯口机可能已经挂断或者被别的终端接听！",Toast.LENGTH_SHORT).show();
                    finish();
                }
                callNum++;
            }
        }
    }
}
