/*
 * Holds one process-wide push setup that vendor receivers and the app share. init stores the app's
 * PushMessage callback and creates the notification channel. Each vendor init method registers
 * with its SDK only when Build.MANUFACTURER, upper-cased, equals that vendor's constant, and the
 * resulting token is saved through SPUtils under the vendor's key. getToken later reads those
 * saved values back, so a token stays empty until the matching registration has succeeded.
 * Receivers fetch the callback through instance().getPushMessage(), so messages reach the app only
 * after init has run.
 */
package com.mobile.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.mobile.push.constant.PushConstant;
import com.mobile.push.utils.LoggerUtils;
import com.mobile.push.utils.SPUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class PushMessageManage {

    /**
     * Callback that receivers hand message payloads to; it stays null until init is called, and
     * the receivers skip delivery while it is null.
     */
    private PushMessage pushMessage;

    private Context context;

    /**
     * Holder is a nested class, so the JVM creates INSTANCE exactly once, on the first call here,
     * without any explicit locking.
     */
    public static PushMessageManage instance() {
        return PushMessageManage.Holder.INSTANCE;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    private static class Holder {
        private final static PushMessageManage INSTANCE = new PushMessageManage();
    }

    /**
     * Must run before messages arrive, or they cannot reach the callback; a second call replaces
     * both the stored context and the callback.
     */
    public void init(Context context, PushMessage pushMessage) {
        this.context = context;
        this.pushMessage = pushMessage;
        //初始化消息通知通道，用于安卓8.0以上
        initMessageNoticeChannel(context);
    }

    /**
     * 初始化消息通知通道
     *
     * @param context 上下文
     */
    private void initMessageNoticeChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (Android 8.0), so on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("MESSAGE_NOTIFY_CHANNEL", "消息通知", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true); //设置提醒灯
            notificationChannel.setLightColor(Color.RED); //设置提醒灯颜色
            notificationChannel.enableVibration(true); //设置是否应在通知到来时振动
            //解析指定资源文件并转换为 Uri 标识符，资源目录一定为：android.resource://[package]/[res type]/[res id]
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notice");
            // The URI built above points at the raw resource named notice inside this app's own
            // package.
            notificationChannel.setSound(uri, null); //设置通知音
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //设置通知在锁屏界面上的可见性
            //设置消息通知震动的时间，数字意义 延迟、震动、延迟、震动.....
            long[] vibrations = new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L};
            // Values alternate between waiting and vibrating, in milliseconds: wait 100, vibrate
            // 200, wait 300, vibrate 400, and so on over nine entries.
            notificationChannel.setVibrationPattern(vibrations);
            notificationChannel.setDescription("消息通知，如社区通知、报警等。");
            // Notifications get this sound, light and vibration only when they are posted with the
            // channel id MESSAGE_NOTIFY_CHANNEL.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * 华为推送初始化
     *
     * @param context 上下文
     */
    public void initHuawei(final Context context) {
        String manufacturer = Build.MANUFACTURER;
        // For example, a manufacturer string of "Huawei" upper-cases to "HUAWEI" and matches; any
        // other value returns without registering.
        if (!PushConstant.DEVICE_HUAWEI_TYPE.equals(manufacturer.toUpperCase())) {
            return;
        }
        // 在子线程中获取token，token刷新时也会回调HuaweiPushService
        new Thread() {
            @Override
            public void run() {
                try {
                    // 从agconnect-services.json文件中读取 APP_ID
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    // 输入token标识 "HCM"
                    String tokenScope = "HCM";
                    // The app id comes from the agconnect configuration. getToken waits for the
                    // result, which is why it runs on the new thread and not the caller's.
                    String token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    // An empty token leaves any earlier stored value in place; an ApiException
                    // lands in the catch below and is only logged.
                    if (!TextUtils.isEmpty(token)) {
                        LoggerUtils.e("华为token：" + token);
                        SPUtils.putString(context, PushConstant.PUSH_HUAWEI_TOKEN, token);
                    }
                } catch (ApiException e) {
                    LoggerUtils.e(e.getMessage(), e);
                }
            }
        }.start();
    }

    /**
     * 小米推送初始化
     *
     * @param context   上下文
     * @param appId     小米开放平台应用ID
     * @param appKey    小米开放平台密钥
     */
    public void initXiaomi(Context context, String appId, String appKey) {
        String manufacturer = Build.MANUFACTURER;
        if (!PushConstant.DEVICE_XIAOMI_TYPE.equals(manufacturer.toUpperCase())) {
            return;
        }
        // This only registers with the SDK; this method stores no token.
        MiPushClient.registerPush(context, appId, appKey);
    }

    /**
     * OPPO推送初始化
     *
     * @param context       上下文
     * @param appkey        OPPO开放平台应用Key
     * @param appSecret     OPPO开放平台密钥
     */
    public void initOppo(final Context context, String appkey, String appSecret) {
        String manufacturer = Build.MANUFACTURER;
        if (!PushConstant.DEVICE_OPPO_TYPE.equals(manufacturer.toUpperCase())) {
            return;
        }
        HeytapPushManager.init(context, true);
        HeytapPushManager.register(context, appkey, appSecret, new ICallBackResultService() {
            @Override
            public void onRegister(int i, String s) {
                LoggerUtils.e("---------------------i: " + i + "   oppo token: " + s);
                // Code 0 is treated as success, and only then is the token s saved; otherwise the
                // earlier stored value stays.
                if (i == 0) {
                    SPUtils.putString(context, PushConstant.PUSH_OPPO_TOKEN, s);
                }
            }

            // The remaining callbacks are required by the interface and are left empty.
            @Override
            public void onUnRegister(int i) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }
        });

    }

    /**
     * VIVO推送初始化
     *
     * @param context 上下文
     */
    public void initVivo(final Context context) {
        String manufacturer = Build.MANUFACTURER;
        if (!PushConstant.DEVICE_VIVO_TYPE.equals(manufacturer.toUpperCase())) {
            return;
        }
        // vivo推送sdk初始化
        PushClient.getInstance(context).initialize();
        // 打开push开关, 关闭为turnOffPush
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                // State 0 is treated as success; the regId is then read back from the client and
                // stored under the same key that VivoPushReceiver.onReceiveRegId writes.
                if (i == 0) {
                    final String regId = PushClient.getInstance(context).getRegId();
                    SPUtils.putString(context, PushConstant.PUSH_VIVO_TOKEN, regId);
                }
            }
        });
    }

    /**
     * 极光推送初始化
     *
     * @param context 上下文
     */
    public void initJPush(Context context) {
        //初始化极光推送
        JPushInterface.setDebugMode(true);
        // Runs on every device, with no manufacturer check, and with the SDK's debug mode switched
        // on.
        JPushInterface.init(context);
    }


    /**
     * 获取终端ID
     *
     * @param context 上下文
     * @return 推送类型及对应token
     */
    public Map<String, String> getToken(Context context) {
        String manufacturer = Build.MANUFACTURER;
        Map<String, String> map = new HashMap<>();
        // unifyType and unifyToken always describe the JIGUANG channel, so every caller gets that
        // pair alongside the vendor-specific one.
        map.put("unifyType", PushConstant.DEVICE_JIGUANG_TYPE);
        map.put("unifyToken", SPUtils.getString(context, PushConstant.PUSH_JIGUANG_TOKEN, ""));
        // The manufacturer is checked in a fixed order, and the first match fills type and token.
        // For example, on "Xiaomi" type becomes XIAOMI, and token is the value under
        // PUSH_XIAOMI_TOKEN, or "" if nothing was saved.
        if (PushConstant.DEVICE_HUAWEI_TYPE.equals(manufacturer.toUpperCase())) {
            map.put("type", PushConstant.DEVICE_HUAWEI_TYPE);
            map.put("token", SPUtils.getString(context, PushConstant.PUSH_HUAWEI_TOKEN, ""));
        } else if (PushConstant.DEVICE_XIAOMI_TYPE.equals(manufacturer.toUpperCase())) {
            map.put("type", PushConstant.DEVICE_XIAOMI_TYPE);
            map.put("token", SPUtils.getString(context, PushConstant.PUSH_XIAOMI_TOKEN, ""));
        } else if (PushConstant.DEVICE_OPPO_TYPE.equals(manufacturer.toUpperCase())) {
            map.put("type", PushConstant.DEVICE_OPPO_TYPE);
            map.put("token", SPUtils.getString(context, PushConstant.PUSH_OPPO_TOKEN, ""));
        } else if (PushConstant.DEVICE_VIVO_TYPE.equals(manufacturer.toUpperCase())) {
            map.put("type", PushConstant.DEVICE_VIVO_TYPE);
            map.put("token", SPUtils.getString(context, PushConstant.PUSH_VIVO_TOKEN, ""));
        } else {
            // Any other manufacturer falls back to JIGUANG, so type and token then equal unifyType
            // and unifyToken.
            map.put("type", PushConstant.DEVICE_JIGUANG_TYPE);
            map.put("token", SPUtils.getString(context, PushConstant.PUSH_JIGUANG_TOKEN, ""));
        }
        return map;
    }
}
