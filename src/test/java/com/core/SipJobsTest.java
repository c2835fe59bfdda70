/*
 * Registration and instant-message tests that go from the method channel through the SIP SDK to
 * the test server and back. Each test reads the channel's events after a recorded count:
 * registration results carry code, state and reason, and message results carry a code and reason.
 * One test turns on do-not-disturb, one logs in from the boot receiver, and the last shuts the
 * stack down; each restores shared state in finally.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.core.receiver.BootReceiver;
import com.core.test.AppTest;
import com.core.test.SipPeer;
import com.dalvinix.core.JHSDKManager;
import com.dalvinix.helper.MediaEngineHelper;
import com.mobile.push.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Registration and instant messages, from the method channel through the SIP SDK to kamailio and back. */
public class SipJobsTest extends AppTest {

    @Test
    public void loginSavesTheAccountAndRegistersInTheForeground() {
        startFlutter();
        // Counted before login, so the event at this index must be the first one that login
        // produced.
        int seen = events.size();
        login("1001");
        // The first event after login must be the registration result: code 200 with its state and
        // reason texts.
        assertEquals(map("code", 200, "state", "在线", "reason", "注册成功"), events.get(seen).get("arguments"));
        // The account must be saved as LOGIN_INFO JSON.
        assertEquals("1001", JSON.parseObject(SPUtils.getString(app, "LOGIN_INFO", "")).getString("account"));
        // The service must be running in the foreground, so it posted a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The password passed by login() must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("eyJhbGciOiJIUzI1NiJ9.1001")));
    }

    @Test
    public void aRefusedRegistrationReachesDartWithItsReason() {
        startFlutter();
        call("sip:setSipServer", map("sipServerAddr", SERVER));
        // The server rejects this password, so the registration event must carry 403 and its
        // reason text.
        call("sip:login", map("account", "1002", "password", "revoked", "uuid", "uuid-1002"));
        int seen = events.size();
        // login() is not used here because it waits for registration; the service is started by
        // hand instead.
        startRequestedService();
        assertEquals(map("code", 403, "state", "离线", "reason", "账号或密码错误"), awaitEvent("registrState", "arguments", seen));
    }

    @Test
    public void logoutForgetsTheAccountAndUnregisters() {
        startFlutter();
        login("1003");
        call("sip:logout", null);
        // Logging out must report code 701 and save LOGIN_INFO as an empty string.
        assertEquals(map("code", 701, "state", "离线", "reason", "注销成功"), awaitEvent("registrState", "arguments"));
        assertEquals("", SPUtils.getString(app, "LOGIN_INFO", ""));
    }

    @Test
    public void sendMessageReachesTheOtherAccountOrReportsTheServersAnswer() throws Exception {
        try (SipPeer peer = new SipPeer("RM-2001", SERVER)) {
            startFlutter();
            login("1004");
            call("sip:sendMessage", map("account", "RM-2001", "content", "你好"));
            // The text sent to a registered account must reach the peer unchanged, and Dart must
            // then get a messageState with 200.
            assertEquals("你好", SipPeer.await(peer.messages));
            assertEquals(200, awaitEvent("messageState", "messageState").get("code"));
            call("sip:sendMessage", map("account", "RM-9999", "content", "在吗"));
            Map<String, Object> state = awaitEvent("messageState", "messageState");
            // An unregistered account gives 404 with its reason text.
            assertEquals(404, state.get("code"));
            assertEquals("对方不存在或未注册", state.get("reason"));
        }
    }

    @Test
    public void aJsonMessageFromAnotherAccountReachesDart() throws Exception {
        try (SipPeer peer = new SipPeer("OD-2002", SERVER)) {
            startFlutter();
            login("1005");
            // A JSON body from another account must be accepted with 200 and reach Dart parsed
            // into a map under message.
            assertEquals(200, peer.sendMessage("1005", "{\"type\":\"unlock\",\"content\":\"1\"}"));
            assertEquals(map("type", "unlock", "content", "1"), awaitEvent("sipMessage", "message"));
        }
    }

    @Test
    public void doNotDisturbTurnsARegistrationInto250() {
        // Set before login, so the first event after login reports code 250 instead of 200;
        // finally turns it off again for later tests.
        JHSDKManager.SIP_SETTING().setDonotDisturb(true);
        try {
            startFlutter();
            int seen = events.size();
            login("1006");
            assertEquals(map("code", 250, "state", "离线", "reason", "呼叫免打扰"), events.get(seen).get("arguments"));
        } finally {
            JHSDKManager.SIP_SETTING().setDonotDisturb(false);
        }
    }

    @Test
    public void onBootTheSavedAccountLogsIn() {
        SPUtils.putString(app, "LOGIN_INFO", "{\"account\":\"1007\",\"password\":\"eyJ.1007\",\"uuid\":\"u-1007\"}");
        JHSDKManager.SIP_SETTING().setSipServer(SERVER);
        startFlutter();
        // The boot broadcast with a saved login and server must make the app request SIPService,
        // which then registers with 200.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        int seen = events.size();
        startRequestedService();
        assertEquals(200, awaitEvent("registrState", "arguments", seen).get("code"));
    }

    @Test
    public void onDestroyShutsTheStackDown() throws Exception {
        try (SipPeer peer = new SipPeer("OD-2003", SERVER)) {
            startFlutter();
            login("1008");
            // The helper is taken before shutdown so its ep field can be watched after
            // JHSDKManager.onDestroy.
            Object sipHelper = ReflectionHelpers.getField(MediaEngineHelper.instance(), "control");
            JHSDKManager.onDestroy();
            await(() -> ReflectionHelpers.getField(sipHelper, "ep") == null);
            // After shutdown, a message sent to the account must not get 200.
            assertNotEquals(200, peer.sendMessage("1008", "{}"));
        } finally {
            // 下一个测试用新的 SIP 栈
            ReflectionHelpers.setStaticField(Class.forName("com.dalvinix.core.CoreImpl"), "instance", null);
            // This runs in finally so later tests in the same JVM get a started SDK even when an
            // assertion above fails.
            JHSDKManager.init(app);
        }
    }
}
