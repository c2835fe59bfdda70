/*
 * Call tests against a SIP peer registered on the test server. A listener collects every call
 * state the SDK reports, and awaitState polls that list. screen() builds the VideoScreenActivity
 * that the app asked Android to start, and engine() reads the media engine by reflection to check
 * sending, renderer, camera and video settings. Settings changed by a test are reset in @After
 * because SIP_SETTING is shared across tests.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.cloudrtc.R;
import com.cloudrtc.mediaengine.MediaEngine;
import com.core.test.AppTest;
import com.core.test.SipPeer;
import com.dalvinix.core.JHSDKManager;
import com.dalvinix.core.callback.JHSDKListener;
import com.dalvinix.entity.CallSate;
import com.dalvinix.helper.MediaEngineHelper;
import com.dalvinix.ui.activity.VideoScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Calls between the app and a JAIN-SIP door station through kamailio, and the call screen. */
public class CallJobsTest extends AppTest {
    /**
     * CopyOnWriteArrayList lets the SDK's threads add states while the test thread streams over
     * the list.
     */
    private final List<CallSate> states = new CopyOnWriteArrayList<>();
    /**
     * Records a new CallSate built from each reported one rather than keeping the reported object
     * itself.
     */
    private final JHSDKListener.CallStateChangedListener listener = callSate -> states.add(new CallSate(callSate));

    @Before
    public void listenForCallStates() {
        // Camera and microphone are granted up front so the call screen and media engine can open
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        JHSDKManager.addListener(listener);
    }

    @After
    public void stopListening() {
        JHSDKManager.removeListener(listener);
        // Turned off here even if a test failed, so the next test starts with incoming calls
        // allowed and video on any network.
        JHSDKManager.SIP_SETTING().setDonotDisturb(false);
        JHSDKManager.SIP_SETTING().setOnlyWifiVideo(false);
    }

    private void awaitState(int state) {
        // Passes once any recorded state matches, at any position, so earlier calls' states would
        // not block it.
        await(() -> states.stream().anyMatch(s -> s.getState() == state));
    }

    /** The call screen that the app asked Android for. */
    private ActivityController<VideoScreenActivity> screen() {
        // peekNextStartedActivity only waits; getNextStartedActivity then takes the intent, so a
        // later screen() call sees the next start.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoScreenActivity.class, intent).setup();
    }

    private MediaEngine engine() {
        // mediaEngine is a private field, so it is read by reflection.
        return ReflectionHelpers.getField(MediaEngineHelper.instance(), "mediaEngine");
    }

    @Test
    public void anIncomingCallRingsIsAcceptedAndEndsWithTheDoorStationsBye() throws Exception {
        // Two cameras are registered: back at index 0 mounted at 90°, front at index 1 mounted at
        // 270°.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        try (SipPeer door = new SipPeer("OD-3001", SERVER)) {
            startFlutter();
            login("RM-3001");
            // With a front camera, video is sent from it, rotated by its mounting angle.
            MediaEngineHelper.instance().initMediaEngine(app, ReflectionHelpers.getField(MediaEngineHelper.instance(), "control"));
            door.call("RM-3001", Map.of("X-displayName", "1号门口机"));
            // 183 Session Progress must reach the door station before the screen is checked.
            assertEquals(183, (int) SipPeer.await(door.responses));
            ActivityController<VideoScreenActivity> screen = screen();
            CallSate ringing = (CallSate) screen.getIntent().getSerializableExtra("CallSate");
            // The ringing screen's CallSate carries state 35, the caller's account, and the
            // X-displayName header as its display name.
            assertEquals(35, ringing.getState());
            assertEquals("OD-3001", ringing.getAccount());
            assertEquals("outdoor", ringing.getDeviceType());
            assertEquals("1号门口机", ringing.getDisplayName().trim());

            // Accepting on the screen must send 200 to the door and move the call to state 37,
            // with voice and video both sending.
            screen.get().findViewById(R.id.btnAccept).performClick();
            assertEquals(200, door.awaitFinal());
            awaitState(37);
            await(() -> engine().GetVoiceEngine().sending && engine().GetVideoEngine().sending);
            assertEquals(screen.get().findViewById(R.id.sViewRemote), engine().GetVideoEngine().renderer);
            // The front camera (index 1) is used with its 270° mount angle as the rotation.
            assertEquals(List.of(1, 270), List.of(engine().GetVideoEngine().cameraId, engine().GetVideoEngine().rotation));

            // A BYE from the door station ends the call (state 30), closes the screen and clears
            // the video renderer.
            assertEquals(200, door.bye());
            awaitState(30);
            assertTrue(screen.get().isFinishing());
            assertNull(engine().GetVideoEngine().renderer);
        }
    }

    /** Calls the door station from the method channel and lets it answer; returns the INVITE it got. */
    private String callOut(SipPeer door, String to) throws Exception {
        // The header map's room entry must go out as an X-room header, and the call first reaches
        // state 36 before the door answers.
        call("sip:makeCall", map("account", to, "header", map("room", "0101"), "callSate", map("displayName", "门口机")));
        awaitState(36);
        String invite = SipPeer.await(door.invites);
        door.answer();
        awaitState(37);
        return invite;
    }

    @Test
    public void anOutgoingCallCarriesTheHeadersAndEndsWithHangUpOnTheScreen() throws Exception {
        try (SipPeer door = new SipPeer("OD-3002", SERVER)) {
            startFlutter();
            login("RM-3002");
            String invite = callOut(door, "OD-3002");
            assertTrue(invite.contains("X-room: 0101"));
            ActivityController<VideoScreenActivity> screen = screen();
            // On an outgoing call the accept button is hidden.
            assertEquals(View.GONE, screen.get().findViewById(R.id.btnAccept).getVisibility());

            // Hanging up on the screen must send BYE to the door station.
            screen.get().findViewById(R.id.btnHangup).performClick();
            assertEquals("BYE", SipPeer.await(door.byes));
            awaitState(30);
        }
    }

    @Test
    public void dtmfDuringACallReachesThePeer() throws Exception {
        try (SipPeer door = new SipPeer("OD-3003", SERVER)) {
            startFlutter();
            login("RM-3003");
            callOut(door, "OD-3003");
            JHSDKManager.sendDtmf("5");
            // DTMF digit 5 must reach the peer as an INFO whose body contains Signal=5.
            assertTrue(SipPeer.await(door.infos).contains("Signal=5"));
            JHSDKManager.hangup();
            awaitState(30);
        }
    }

    @Test
    public void doNotDisturbHangsUpAnIncomingCallWithoutAScreen() throws Exception {
        try (SipPeer door = new SipPeer("OD-3004", SERVER)) {
            startFlutter();
            login("RM-3004");
            JHSDKManager.SIP_SETTING().setDonotDisturb(true);
            door.call("RM-3004", Map.of());
            // With do-not-disturb on, the call is declined with 603. No ringing state 35 is
            // recorded and no screen is started.
            assertEquals(603, door.awaitFinal());
            awaitState(30);
            assertFalse(states.stream().anyMatch(s -> s.getState() == 35));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void videoOnlyOnWifiOffersAudioOnlyWithoutWifi() throws Exception {
        try (SipPeer door = new SipPeer("OD-3005", SERVER)) {
            startFlutter();
            login("RM-3005");
            JHSDKManager.SIP_SETTING().setOnlyWifiVideo(true);
            String invite = callOut(door, "OD-3005");
            // With video limited to Wi-Fi, the offer has an audio media line and no video line.
            assertTrue(invite.contains("m=audio"));
            assertFalse(invite.contains("m=video"));
            JHSDKManager.hangup();
            awaitState(30);
        }
    }

    @Test
    public void theVideoChannelFollowsTheVideoSizeSetting() {
        // Each row holds a video-size setting and its expected width, height, frame rate and
        // bitrate. The unknown name other falls back to 640x480 at 10 fps with bitrate 256, while
        // vga-h gets the same size with bitrate 384.
        String[][] cases = {{"qvga", "320", "240", "10", "256"}, {"hd", "1280", "720", "25", "1024"},
                {"cif", "352", "288", "15", "384"}, {"vga-h", "640", "480", "10", "384"}, {"other", "640", "480", "10", "256"}};
        for (String[] size : cases) {
            JHSDKManager.SIP_SETTING().setVideoSize(size[0]);
            // setupVideoChannel is private, so it is called by reflection after each setting
            // change.
            ReflectionHelpers.callInstanceMethod(MediaEngineHelper.instance(), "setupVideoChannel");
            MediaEngine.VideoEngine video = engine().GetVideoEngine();
            // The setting's name is used as the assertion message, so a failure shows which row
            // broke.
            assertEquals(size[0], size[1] + "x" + size[2] + "@" + size[3] + "/" + size[4],
                    video.width + "x" + video.height + "@" + video.fps + "/" + video.bitrate);
        }
    }
}
