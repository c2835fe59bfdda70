/*
 * Keeps one shared SIP entry point for the app. init stores the context, creates the incoming-call
 * notification channel, starts the SDK, and tries a login from saved data. login merges the passed
 * LoginInfo with the JSON stored under "LOGIN_INFO". If SIPService is not running, login only
 * starts it, and the service then logs in from that same stored JSON; otherwise login signs in
 * directly with SID and JWT headers. The listener callbacks pass registration and message events
 * to SIPStreamHandler, and open VideoScreenActivity for two call states.
 */
package com.core.flutter.sip.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.core.flutter.sip.SIPStreamHandler;
import com.core.flutter.sip.entity.LoginInfo;
import com.core.utils.LoggerUtils;
import com.core.utils.StringUtils;
import com.mobile.push.utils.SPUtils;
import com.dalvinix.constant.SIPConstant;
import com.dalvinix.core.JHSDKManager;
import com.dalvinix.core.callback.JHSDKListener;
import com.dalvinix.entity.CallSate;
import com.dalvinix.entity.Message;
import com.dalvinix.entity.MessageState;
import com.dalvinix.ui.activity.VideoScreenActivity;

import org.pjsip.pjsua2.SipHeader;

public class CallManager implements JHSDKListener.RegistrStateChangedListener, JHSDKListener.CallStateChangedListener,
        JHSDKListener.MessageStateListener, JHSDKListener.MessageReceivedListener {
    /**
     * Set only by init; login, isServiceWorked and onCallStateChanged all read it, so init must
     * run before any of them.
     */
    private Context context;

    private final int CALL_TYPE = 0;

    /**
     * Holder idiom: the JVM creates the instance once, on the first call, under its
     * class-initialisation lock.
     */
    public static CallManager instance() {
        return Instance.instance;
    }

    private static class Instance {
        @SuppressLint("StaticFieldLeak")
        private static final CallManager instance = new CallManager();
    }

    public CallManager() {
    }


    /**
     * Order matters: context is assigned before login(null), because login reads SharedPreferences
     * and starts the service through it, and the SDK is initialised before any login can reach it.
     */
    public void init(Context context) {
        this.context = context;

        // 初始化 通知频道
        initCallNoticeChannel(context);

        // 初始化 SDK
        JHSDKManager.init(context);

        // A null argument means "use whatever LoginInfo was saved earlier"; on a first launch with
        // nothing saved this returns without doing anything.
        login(null);
    }


    /**
     * The argument wins over storage and is saved before the field check, so a LoginInfo with a
     * null account, password or uuid is stored but not used to log in. With a null argument and
     * nothing stored it returns at once, and with a null argument the stored record is used.
     */
    public void login(LoginInfo llInfo) {
        LoginInfo loginInfo = null;
        // 从本地读取登录信息
        String loginInfoStr = SPUtils.getString(context, "LOGIN_INFO", "");
        // An empty or missing preference leaves loginInfo null instead of parsing.
        if (!StringUtils.isEmpty(loginInfoStr)) loginInfo = JSON.parseObject(loginInfoStr, LoginInfo.class);

        // 入参为空且本地为空，直接返回
        if (llInfo == null && loginInfo == null) return;

        // 入参为空，则用本地登录信息登录
        if (llInfo == null) llInfo = loginInfo;
        // 入参存在，且本地存储登录信息
        else SPUtils.putString(context, "LOGIN_INFO", JSON.toJSONString(llInfo));


        // 判断参数是否合法
        if (llInfo.getAccount() == null || llInfo.getPassword() == null || llInfo.getUuid() == null) return;

        // 判断Service是否运行，没有则启动 SIPService
        boolean sipService = isServiceWorked(context);
        // When the service is not running, this call only starts it and skips the direct login
        // below. SIPService.onStartCommand then reads the LOGIN_INFO saved above and logs in,
        // which is why the save has to happen first.
        if (!sipService) {
            Intent sipIntent = new Intent(context, SIPService.class);
            sipIntent.setPackage(context.getPackageName());

            // From Android O a background start needs startForegroundService, and the service then
            // has to call startForeground soon; SIPService.onCreate does that on O and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(sipIntent);
            else context.startService(sipIntent);
        }

        // 登录
        if (sipService) {
            // 签名Hender
            SipHeader sipHeader = new SipHeader();
            // SID carries the uuid and JWT carries the password, with the literal "jwt" as the
            // second login argument; SIPService.onStartCommand builds the same headers, so change
            // both together.
            sipHeader.setHName("SID");
            sipHeader.setHValue(llInfo.getUuid());

            SipHeader sipJWT = new SipHeader();
            sipJWT.setHName("JWT");
            sipJWT.setHValue(llInfo.getPassword());

            JHSDKManager.login(llInfo.getAccount(), "jwt", sipHeader, sipJWT);
        }

        // Uses the error level, so this line is printed even when debug logging is off.
        LoggerUtils.e("登陆SIP: " + llInfo + "   SIPService: " + sipService);
    }

    @Override
    public void onRegistrStateChanged(int code, String message) {
        // Forwards the registration code and text unchanged to SIPStreamHandler.
        SIPStreamHandler.instance().registrState(code, message);
    }

    @Override
    public void onMessageReceived(Message message) {
        SIPStreamHandler.instance().sipMessage(message);
    }

    @Override
    public void onMessageState(MessageState messageState) {
        SIPStreamHandler.instance().messageState(messageState);
    }

    @Override
    public void onCallStateChanged(CallSate callSate) {
        LoggerUtils.e("--------------------------------------:   " + callSate.toString());
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
        Intent intent = new Intent(context, VideoScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the two video-request states open the screen, each passing the CallSate serialized
        // under the key "CallSate"; every other state is only logged.
        switch (callSate.getState()) {
            case SIPConstant.RECEIVE_VIDEO_REQUEST -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CallSate", callSate);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            case SIPConstant.INVITE_VIDEO_REQUEST -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CallSate", callSate);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Android keeps the settings of the first channel created under an id, so later changes to
     * sound, lights or vibration here do not reach devices that already have
     * "CALL_NOTIFY_CHANNEL". Below O nothing is created.
     */
    private void initCallNoticeChannel(Context context) {
        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifyChannel = new NotificationChannel("CALL_NOTIFY_CHANNEL", "梯口机呼叫通知", NotificationManager.IMPORTANCE_HIGH);
            notifyChannel.enableLights(true);
            notifyChannel.setLightColor(Color.RED);
            notifyChannel.enableVibration(true);

            // The ringtone comes from the app's raw/ringtone_long resource, addressed by package
            // name.
            notifyChannel.setSound(Uri.parse("android.resource://" + context.getPackageName()
                    + "/raw/ringtone_long"), null);
            notifyChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Values alternate between wait and vibrate times in milliseconds, starting with a 100
            // ms wait.
            notifyChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notifyChannel.setDescription("门口机呼叫通知，接听呼叫。");

            notifyManager.createNotificationChannel(notifyChannel);
        }
    }

    /**
     * Matches running services by a fixed class-name string, so it must track SIPService's fully
     * qualified name if that class moves or is renamed.
     */
    private boolean isServiceWorked(Context mContext) {
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : myManager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.core.flutter.sip.service.SIPService".equals(serviceInfo.service.getClassName())) return true;
        }
        return false;
    }

}
