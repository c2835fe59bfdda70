/*
 * Robolectric tests of application start-up and the launcher activity. The first test checks what
 * start-up creates without a saved account. It then saves a login, runs onCreate again, starts the
 * requested SIPService by hand and waits for a successful registration event. The second checks
 * the Mob SDK keys, the method channel's notImplemented reply, and that the face-reader view type
 * is registered.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.core.test.AppTest;
import com.dalvinix.core.JHSDKManager;
import com.mob.MobSDK;
import com.mobile.push.utils.SPUtils;
import com.plugin.face.view.FaceReaderView;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;

/** What Android starts: MyApplication, then the launcher MainActivity. */
public class AppStartTest extends AppTest {

    @Test
    public void theAppMakesTheCallChannelStartsTheSdkAndLogsInOnlyWithASavedAccount() {
        // Start-up alone must create the call notification channel and the SIP settings, but must
        // not ask for a service when no account is saved.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("CALL_NOTIFY_CHANNEL"));
        assertNotNull(JHSDKManager.SIP_SETTING());
        assertNull(shadowOf(app).getNextStartedService());

        // This is a saved login in the JSON form that start-up reads. Calling app.onCreate again
        // makes start-up see it.
        SPUtils.putString(app, "LOGIN_INFO", "{\"account\":\"1101\",\"password\":\"eyJ.1101\",\"uuid\":\"u-1101\"}");
        JHSDKManager.SIP_SETTING().setSipServer(SERVER);
        app.onCreate();
        startFlutter();
        // The current event count is taken before the service starts, so only later events are
        // searched for the registration.
        int seen = events.size();
        startRequestedService();
        assertEquals(200, awaitEvent("registrState", "arguments", seen).get("code"));
    }

    @Test
    public void mainActivityStartsMobAndGivesFlutterTheChannelsAndTheFaceView() {
        startFlutter();
        // MainActivity must have given Mob its key and secret and recorded the privacy policy as
        // granted.
        assertEquals("MOB_APP_KEY", MobSDK.getAppkey());
        assertEquals("MOB_APP_SECRET", MobSDK.getAppSecret());
        assertTrue(MobSDK.isPolicyGranted());
        // A method name the channel does not know gets notImplemented, not an error.
        assertEquals(NOT_IMPLEMENTED, call("none", null));
        PlatformView view = activity.getFlutterEngine().getPlatformViewRegistry()
                .createView(activity, "com.face.plugins/flutter_to_native.reader_view", map());
        assertTrue(view instanceof FaceReaderView);
        view.dispose();
    }
}
