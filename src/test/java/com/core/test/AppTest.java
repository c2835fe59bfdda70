package com.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.core.activity.MainActivity;
import com.core.application.MyApplication;
import com.core.flutter.sip.service.SIPService;
import com.dalvinix.core.JHSDKManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The app as Android starts it, with the Dart side played on MainActivity's channels and kamailio on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String METHODS = "com.dalvinix.plugins/flutter_to_native";
    public static final String EVENTS = "com.dalvinix.plugins/native_to_flutter";
    /**
     * A String marker, so a method that really returns "notImplemented" cannot be told apart from
     * an unknown one.
     */
    public static final Object NOT_IMPLEMENTED = "notImplemented";
    /**
     * Started once when the class loads, before any test; every login points at this address.
     */
    protected static final String SERVER = Kamailio.start();
    protected MyApplication app;
    protected MainActivity activity;
    protected BinaryMessenger dart;
    protected SIPService service;
    /** What arrived on the event channel, in order. */
    protected final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopService() {
        // The service is a static listener, so it is removed here to keep it from receiving later
        // tests' events.
        if (service != null) JHSDKManager.removeListener(service);
    }

    /** Launches MainActivity and listens on the event channel as the Dart side does. */
    protected void startFlutter() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Null arguments, as a plain Dart stream listen sends. Any error event fails the test.
        dart.listen(EVENTS, null, new EventChannel.EventSink() {
            @SuppressWarnings("unchecked")
            public void success(Object event) {
                events.add((Map<String, Object>) event);
            }

            public void error(String code, String message, Object details) {
                fail(code + " " + message);
            }

            public void endOfStream() {
            }
        });
    }

    /** Calls a method on the method channel as the Dart side does; the result, or NOT_IMPLEMENTED. */
    protected Object call(String method, Object arguments) {
        // An array because the callback cannot assign a local. out[0] is read as soon as
        // callNative returns, so a later reply is missed and null comes back.
        Object[] out = new Object[1];
        dart.callNative(METHODS, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                out[0] = result;
            }

            public void error(String code, String message, Object details) {
                fail(code + " " + message);
            }

            public void notImplemented() {
                out[0] = NOT_IMPLEMENTED;
            }
        });
        return out[0];
    }

    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, a non-String
        // key throws ClassCastException, and a repeated key keeps the last value.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        // Each round idles the main looper so posted callbacks run, then sleeps 20 ms for SIP
        // threads. The deadline is checked only between rounds.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next event of that method after those already seen; returns its arguments/message map. */
    protected Map<String, Object> awaitEvent(String method, String key) {
        // Counts only events after this call, so an event that already arrived is missed; the
        // three-argument form is for that case.
        return awaitEvent(method, key, events.size());
    }

    /** The same, after the first {@code seen} events: for an event that may come while the test still acts. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> awaitEvent(String method, String key, int seen) {
        await(() -> events.stream().skip(seen).anyMatch(e -> method.equals(e.get("method"))));
        // The first matching event after seen, not the latest.
        return (Map<String, Object>) events.stream().skip(seen).filter(e -> method.equals(e.get("method")))
                .findFirst().get().get(key);
    }

    /** Starts the SIPService that the app asked Android for, as Android does. */
    protected void startRequestedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("SIPService was not started", intent);
        assertEquals(SIPService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        service = Robolectric.buildService(SIPService.class, intent).create().startCommand(0, 1).get();
    }

    protected static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** Points the app at the test server and logs the account in through the method channel: registrState 200. */
    protected void login(String account) {
        call("sip:setSipServer", map("sipServerAddr", SERVER));
        int seen = events.size();
        // The password is built from the account, so each test's account has its own. The code of
        // the awaited event is not checked.
        call("sip:login", map("account", account, "password", "eyJhbGciOiJIUzI1NiJ9." + account, "uuid", "uuid-" + account));
        startRequestedService();
        awaitEvent("registrState", "arguments", seen);
    }
}
