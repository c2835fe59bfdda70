/*
 * Robolectric tests on the AppTest Flutter harness that drive the push layer through its entry
 * points. They cover starting the vendor SDKs chosen by manufacturer, storing each vendor's token
 * and looking it up, and a call push that logs in, registers with the test SIP server and sends
 * the door a call_sync MESSAGE. They also cover the waiting screen's timeout paths and delivery of
 * notices to Dart. Build.MANUFACTURER is overwritten to pick the vendor, so restoreMaker runs
 * after every test to put back the value captured at class load.
 */
package com.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.core.R;
import com.core.activity.MainActivity;
import com.core.activity.PushActivity;
import com.core.activity.PushWaitCallActivity;
import com.core.flutter.sip.entity.LoginInfo;
import com.core.test.AppTest;
import com.core.test.SipPeer;
import com.core.utils.PlaySoundPool;
import com.dalvinix.core.JHSDKManager;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.push.RemoteMessage;
import com.mobile.push.huawei.HuaweiPushService;
import com.mobile.push.jpush.receiver.JPushRegisterReceiver;
import com.mobile.push.utils.SPUtils;
import com.mobile.push.vivo.receiver.VivoPushReceiver;
import com.mobile.push.xiaomi.XiaomiPushReceiver;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class PushJobsTest extends AppTest {
    /**
     * Read once at class load, before any test changes it.
     */
    private static final String MAKER = Build.MANUFACTURER;

    @After
    public void restoreMaker() {
        setMaker(MAKER);
    }

    @Test
    public void initPushStartsTheMakersSdkAndJPush() {
        // Clears SDK and manager static state, so assertions below can only pass if init sets it
        // again in this test.
        ReflectionHelpers.setStaticField(MiPushClient.class, "appId", null);
        ReflectionHelpers.setStaticField(HeytapPushManager.class, "pushCallback", null);
        ReflectionHelpers.setStaticField(JPushInterface.class, "inited", false);
        ReflectionHelpers.setField(PushMessageManage.instance(), "pushMessage", null);
        UPSNotificationMessage tapped = new UPSNotificationMessage();
        tapped.setParams(Map.of("id", "alarm-2001", "type", "alarm"));
        // A notification click arrives before the engine starts and before init.
        new VivoPushReceiver().onNotificationMessageClicked(app, tapped);
        startFlutter();
        // With the maker set to Xiaomi, init must start that SDK and JPush while leaving OPPO's
        // callback unset.
        setMaker("Xiaomi");
        call("sdk:init:push", null);

        assertSame(app, PushMessageManage.instance().getPushMessage());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("MESSAGE_NOTIFY_CHANNEL"));
        assertEquals("XIAOMI_APP_ID", MiPushClient.getAppId());
        assertEquals("XIAOMI_APP_KEY", MiPushClient.getAppKey());
        assertNull(HeytapPushManager.getPushCallback());
        assertTrue(JPushInterface.isInited());
    }

    @Test
    public void vendorTokensAreStoredAndGivenForTheDeviceMaker() {
        startFlutter();
        // Tokens come in by each vendor's own route: JPush and Huawei report directly, while vivo
        // and OPPO only report after init has run under their maker.
        new JPushRegisterReceiver().onRegister(app, "jpush-token");
        Robolectric.buildService(HuaweiPushService.class).create().get().onNewToken("huawei-token");
        MiPushCommandMessage registered = new MiPushCommandMessage();
        registered.setCommand("register");
        registered.setCommandArguments(List.of("xiaomi-token"));
        new XiaomiPushReceiver().onReceiveRegisterResult(app, registered);
        setMaker("vivo");
        call("sdk:init:push", null);
        new VivoPushReceiver().onReceive(app, new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("regId", "vivo-token"));
        // State 0 from vivo's action listener completes its registration after the token
        // broadcast.
        PushClient.getInstance(app).getPushActionListener().onStateChanged(0);
        setMaker("OPPO");
        call("sdk:init:push", null);
        HeytapPushManager.getPushCallback().onRegister(0, "oppo-token");

        // Every answer carries the JPush token as the unify pair, plus the current maker's own
        // token. An unknown maker such as Google falls back to type JIGUANG with the JPush token.
        assertEquals(pushToken("OPPO", "oppo-token"), call("sip:getPushToken", null));
        setMaker("HUAWEI");
        assertEquals(pushToken("HUAWEI", "huawei-token"), call("sip:getPushToken", null));
        setMaker("Xiaomi");
        assertEquals(pushToken("XIAOMI", "xiaomi-token"), call("sip:getPushToken", null));
        setMaker("vivo");
        assertEquals(pushToken("VIVO", "vivo-token"), call("sip:getPushToken", null));
        setMaker("Google");
        assertEquals(pushToken("JIGUANG", "jpush-token"), call("sip:getPushToken", null));
    }

    @Test
    public void callPushLogsInSyncsTheRoomWithTheCallerAndClosesOnTheCall() throws Exception {
        startFlutter();
        call("sdk:init:push", null);
        call("sip:setSipServer", map("sipServerAddr", SERVER));
        // The login saved in preferences under LOGIN_INFO is what the call push uses to register
        // account 2101.
        LoginInfo saved = new LoginInfo("2101", "eyJhbGciOiJIUzI1NiJ9.2101", "uuid-2101");
        SPUtils.putString(app, "LOGIN_INFO", JSON.toJSONString(saved));
        try (SipPeer door = new SipPeer("OD-2101", SERVER)) {
            MiPushMessage push = new MiPushMessage();
            push.setContent("{\"type\":\"call\",\"room\":\"R-2101\",\"caller\":\"OD-2101\"}");
            // A pass-through call push opens PushWaitCallActivity; its intent is then built into a
            // live activity.
            new XiaomiPushReceiver().onReceivePassThroughMessage(app, push);
            Intent opened = shadowOf(app).getNextStartedActivity();
            PushWaitCallActivity waiting = Robolectric.buildActivity(PushWaitCallActivity.class, opened).setup().get();
            // Only registrState events after this index count, so an earlier registration cannot
            // satisfy the wait.
            int seen = events.size();
            startRequestedService();
            await(() -> events.stream().skip(seen).anyMatch(e -> "registrState".equals(e.get("method"))
                    && ((Map<?, ?>) e.get("arguments")).get("code").equals(200)));
            // Two seconds of main-looper time let the queued call_sync MESSAGE go out; the door
            // receives JSON naming room R-2101.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(map("type", "call_sync", "content", "R-2101"), JSON.parseObject(SipPeer.await(door.messages)));

            // The door's INVITE finishes the waiting screen; the local hangup rejects it, and the
            // door sees 603 as its final answer.
            door.call("2101", Map.of());
            await(waiting::isFinishing);
            JHSDKManager.hangup();
            assertEquals(603, door.awaitFinal());
            await(() -> !JHSDKManager.isActive());

            Intent byUri = new Intent(Intent.ACTION_VIEW, Uri.parse("intercom://call?room=R-2102&caller=OD-2101"));
            Robolectric.buildActivity(PushWaitCallActivity.class, byUri).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(map("type", "call_sync", "content", "R-2102"), JSON.parseObject(SipPeer.await(door.messages)));
        }
    }

    @Test
    public void waitCallClosesWithAToastWithoutACallOrARegistration() {
        // Without call data, the screen closes at once with a toast.
        assertTrue(Robolectric.buildActivity(PushWaitCallActivity.class).setup().get().isFinishing());
        assertEquals("呼叫异常或者对方已经挂断！", ShadowToast.getTextOfLatestToast());

        // Logged out, with call data but no registration: the screen is still open after 10 s and
        // closed by 11 s, so its timeout falls between the two.
        JHSDKManager.logout();
        await(() -> JHSDKManager.registerStateCode() != 200);
        Intent push = new Intent().putExtra("callContent", "{\"type\":\"call\",\"room\":\"R-2201\",\"caller\":\"OD-2201\"}");
        PushWaitCallActivity waiting = Robolectric.buildActivity(PushWaitCallActivity.class, push).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(waiting.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waiting.isFinishing());
        assertEquals("呼叫失败，梯口机可能已经挂断或者被别的终端接听！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticePushPlaysTheSoundAndReachesDartOncePerId() {
        startFlutter();
        call("sdk:init:push", null);
        // The sound pool is read from the singleton so the test can see which resource played.
        SoundPool soundPool = ReflectionHelpers.getField(PlaySoundPool.instance(), "soundPool");
        shadowOf(soundPool).clearPlayed();
        HuaweiPushService huawei = Robolectric.buildService(HuaweiPushService.class).create().get();
        String notice = "{\"id\":\"notice-2301\",\"type\":\"notice\",\"content\":\"停水\",\"title\":\"物业\"}";
        // The same notice is delivered twice but reaches Dart once, because delivery is
        // deduplicated by id; the title does not appear in the Dart message.
        huawei.onMessageReceived(new RemoteMessage(notice));
        huawei.onMessageReceived(new RemoteMessage(notice));
        UPSNotificationMessage alarm = new UPSNotificationMessage();
        alarm.setParams(Map.of("id", "alarm-2301", "type", "alarm", "content", "烟感"));
        new VivoPushReceiver().onNotificationMessageClicked(app, alarm);

        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.notice));
        assertEquals(List.of(map("id", "notice-2301", "type", "notice", "content", "停水"),
                map("id", "alarm-2301", "type", "alarm", "content", "烟感")), pushMessages());
    }

    @Test
    public void pushActivityHandsTheMessageToDartOrOpensTheApp() {
        startFlutter();
        Intent notification = new Intent().putExtra("id", "push-2401").putExtra("type", "notice")
                .putExtra("content", "停电").putExtra("title", "物业");
        assertTrue(Robolectric.buildActivity(PushActivity.class, notification).setup().get().isFinishing());
        assertEquals(List.of(map("id", "push-2401", "type", "notice", "content", "停电")), pushMessages());

        // With the event stream cancelled, nobody on the Dart side listens, so PushActivity opens
        // MainActivity instead. The id changes so the message is not a repeat.
        dart.cancel(EVENTS, null);
        notification.putExtra("id", "push-2402");
        Robolectric.buildActivity(PushActivity.class, notification).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void setMaker(String maker) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
    }

    private static Map<String, Object> pushToken(String type, String token) {
        // The unify pair is always JIGUANG with the JPush token; only type and token vary.
        return map("unifyType", "JIGUANG", "unifyToken", "jpush-token", "type", type, "token", token);
    }

    /** The messages the Dart side got as pushMessage so far. */
    private List<Object> pushMessages() {
        // Idling first lets posted deliveries reach events before they are filtered.
        shadowOf(Looper.getMainLooper()).idle();
        return events.stream().filter(e -> "pushMessage".equals(e.get("method"))).map(e -> e.get("message")).toList();
    }
}
