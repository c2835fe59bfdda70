/*
 * Background service that keeps the app registered for SIP events. onCreate adds it as an SDK
 * listener and, on Android O and later, posts an ongoing low-priority notification and goes
 * foreground. Each start command logs in again from the "LOGIN_INFO" JSON that CallManager.login
 * saves. The callbacks pass registration and message events to SIPStreamHandler and open
 * VideoScreenActivity for the two video-request states, and onDestroy removes the listener.
 */
package com.core.flutter.sip.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.core.R;
import com.core.flutter.sip.SIPStreamHandler;
import com.core.flutter.sip.entity.LoginInfo;
import com.core.receiver.NotificationClickReceiver;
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

public class SIPService extends Service implements JHSDKListener.RegistrStateChangedListener, JHSDKListener.CallStateChangedListener,
        JHSDKListener.MessageStateListener, JHSDKListener.MessageReceivedListener {
    /**
     * Id of the service's own notification channel, separate from CallManager's call channel.
     */
    private final String CHANNEL_ID_STRING = "SIP_SERVICE_CHANNEL";
    /**
     * Fixed id, so re-posting replaces the same notification.
     */
    private final int notificationId = 12131415;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first so callbacks arrive as soon as the service exists; onDestroy removes it
        // again.
        JHSDKManager.addListener(this);

        // Below O there is no notification and no startForeground, so the service runs as an
        // ordinary started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // IMPORTANCE_MIN keeps the persistent notification as quiet as possible.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, "后台服务通知", NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);

            // 通知栏点击广播
            Intent button = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            PendingIntent pendingIntent;
            // From Android S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
            // there; older versions use FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getBroadcast(this, 0, button, PendingIntent.FLAG_IMMUTABLE);
            else pendingIntent = PendingIntent.getBroadcast(this, 0, button, PendingIntent.FLAG_UPDATE_CURRENT);


            RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.server_notification);

            // The same variable now holds the app's launch intent, used for the button in the
            // custom layout.
            button = getPackageManager().getLaunchIntentForPackage(getPackageName());
            PendingIntent intent;
            // Request code 300, unlike the broadcast's 0, keeps the two PendingIntents apart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                intent = PendingIntent.getActivity(this, 300, button, PendingIntent.FLAG_IMMUTABLE);
            else intent = PendingIntent.getActivity(this, 300, button, PendingIntent.FLAG_UPDATE_CURRENT);

            // Tapping the tViewApp view opens the app; tapping anywhere else on the notification
            // sends the broadcast to NotificationClickReceiver.
            contentView.setOnClickPendingIntent(R.id.tViewApp, intent);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID_STRING)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setCustomContentView(contentView)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .build();
            // Required after startForegroundService; without it the system stops the service.
            startForeground(notificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // logInfo is null when nothing has been stored, and the check below covers that.
        LoginInfo logInfo = JSON.parseObject(SPUtils.getString(this, "LOGIN_INFO", ""), LoginInfo.class);

        // Stricter than CallManager.login, which only rejects null fields: empty strings are
        // rejected here too.
        if (logInfo != null && !StringUtils.isEmpty(logInfo.getAccount()) && !StringUtils.isEmpty(logInfo.getPassword()) && !StringUtils.isEmpty(logInfo.getUuid())) {
            // 签名Hender
            SipHeader sipHeader = new SipHeader();
            sipHeader.setHName("SID");
            sipHeader.setHValue(logInfo.getUuid());

            SipHeader sipJWT = new SipHeader();
            sipJWT.setHName("JWT");
            sipJWT.setHValue(logInfo.getPassword());
            // Runs on every start command, so each repeated startService call logs in again.
            JHSDKManager.login(logInfo.getAccount(), "jwt", sipHeader, sipJWT);
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so the SDK stops calling back into a destroyed service.
        JHSDKManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCallStateChanged(CallSate callSate) {
        LoggerUtils.e("--------------------------------------:   " + callSate.toString());
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity context.
        Intent intent = new Intent(this, VideoScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same dispatch as CallManager.onCallStateChanged: only the two video-request states open
        // the screen.
        switch (callSate.getState()) {
            case SIPConstant.RECEIVE_VIDEO_REQUEST -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CallSate", callSate);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            case SIPConstant.INVITE_VIDEO_REQUEST -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CallSate", callSate);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onMessageState(MessageState messageState) {
        // Each of these callbacks only relays the event to SIPStreamHandler.
        SIPStreamHandler.instance().messageState(messageState);
    }

    @Override
    public void onRegistrStateChanged(int code, String message) {
        SIPStreamHandler.instance().registrState(code, message);
    }

    @Override
    public void onMessageReceived(Message message) {
        SIPStreamHandler.instance().sipMessage(message);
    }
}
