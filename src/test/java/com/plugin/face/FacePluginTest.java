/*
 * Robolectric tests for the face capture plugin. They cover the platform view that previews a
 * camera, shows tips from a shadowed face detector, takes a photograph and switches camera, plus
 * DrawHelper's rect mapping, NV21 conversion and CameraUtils' choices. ShadowFaceDetector replaces
 * the native detector. face() sets its static fields, so every later detection reports that single
 * face, and tipsAfterFrame pushes a blank frame through the preview callback and reads the
 * resulting tip. Camera work runs on a looper thread named camera_thread, so idleCameraThread must
 * run after each step that opens, switches or releases a camera.
 */
package com.plugin.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.core.test.AppTest;
import com.plugin.face.detect.camera.CameraHandle;
import com.plugin.face.detect.camera.utils.BitmapUtils;
import com.plugin.face.detect.camera.utils.CameraUtils;
import com.plugin.face.detect.face.view.DrawHelper;
import com.plugin.face.detect.face.view.FaceRectView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Config(shadows = FacePluginTest.ShadowFaceDetector.class)
public class FacePluginTest extends AppTest {
    private static final String CHANNEL = "com.face.plugins/flutter_to_native.reader_view_0";
    private static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @Test
    public void viewTracksFacePhotographsSwitchesCameraAndStops() throws Exception {
        // Back camera id 0 at 90 degrees and front camera id 1 at 270; the view opens the front
        // one first, as the id check below shows.
        ShadowCamera.addCameraInfo(0, cameraInfo(BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(FRONT, 270));
        startFlutter();
        List<MethodCall> toDart = new ArrayList<>();
        dart.setDartHandler(CHANNEL, (call, result) -> toDart.add(call));
        // Unlike a device's, Robolectric's activity context has no display: give the view one that has.
        Context context = activity.createDisplayContext(activity.getWindowManager().getDefaultDisplay());
        PlatformView view = activity.getFlutterEngine().getPlatformViewRegistry()
                .createView(context, "com.face.plugins/flutter_to_native.reader_view", null);
        activity.setContentView(view.getView());
        shadowOf(Looper.getMainLooper()).idle();
        TextureView texture = activity.findViewById(R.id.customTextureView);
        // The surface callback is fired by hand with the laid-out view size; this starts opening
        // the camera on camera_thread.
        texture.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        idleCameraThread();
        Camera front = CameraHandle.instance().camera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Frames of 640x480 turn into 480x640 bitmaps; the detector sees them at half size, 240x320.
        assertEquals("请将人脸移至框内", tipsAfterFrame(front, 20, 160, 40));
        // With midX 20 the face lies outside the frame. At midX 120, eyes 20 are too small, 60 too
        // large, and 40 gives no tip, as the photograph step shows.
        assertEquals("请靠近一点", tipsAfterFrame(front, 120, 160, 20));
        assertEquals("请离远一点", tipsAfterFrame(front, 120, 160, 60));
        FaceRectView rectView = activity.findViewById(R.id.fRectView);
        Rect rect = rectView.getRect();
        // The last frame's face, at midX 120 (the middle of the 240-wide detector image), is drawn
        // centred and half the view wide, within one pixel.
        assertEquals(rectView.getWidth() / 2f, rect.exactCenterX(), 1);
        assertEquals(rectView.getWidth() / 2f, rect.width(), 1);

        dart.callNative(CHANNEL, "photograph", null, null);
        // The photograph is taken from the next frame with an accepted face; the tip is then
        // empty, and Dart gets success with the image path.
        assertEquals("", tipsAfterFrame(front, 120, 160, 40));
        assertEquals("success", toDart.get(0).method);
        File image = new File((String) ((Map<?, ?>) toDart.get(0).arguments).get("image"));
        assertEquals(new File(activity.getFilesDir(), "JHMobile/face/temp"), image.getParentFile());
        byte[] jpeg = Files.readAllBytes(image.toPath());
        // The saved JPEG is at most 50 KB, starts with the 0xFFD8 start-of-image marker, and
        // decodes 320 pixels wide.
        assertTrue(jpeg.length <= 50 * 1024);
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        dart.callNative(CHANNEL, "switchCamera", null, null);
        idleCameraThread();
        Camera back = CameraHandle.instance().camera;
        // Switching releases the front camera, opens back id 0 and starts its preview.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isPreviewing());

        // Disposing the view releases the camera and clears the handle's reference to it.
        view.dispose();
        idleCameraThread();
        assertNull(CameraHandle.instance().camera);
        assertTrue(shadowOf(back).isReleased());
    }

    @Test
    public void faceRectIsRotatedScaledAndMirroredOntoTheView() {
        // A 640x480 preview shown at 90 degrees on a 240x320 view; the face was found at half size.
        FaceDetector.Face face = face(100, 120, 20);
        assertEquals(new Rect(80, 100, 120, 150),
                new DrawHelper(640, 480, 240, 320, 90, 1, false, false, false).adjustRect(face, 0.5f));
        // The eighth constructor argument mirrors the rect across the 240-wide view: 80 to 120
        // becomes 240 - 120 = 120 to 240 - 80 = 160, with the vertical edges unchanged.
        assertEquals(new Rect(120, 100, 160, 150),
                new DrawHelper(640, 480, 240, 320, 90, 1, false, true, false).adjustRect(face, 0.5f));
    }

    @Test
    public void nv21ConvertsToColours() {
        // 4x2: the left pair of columns is red (Y 81, V 240, U 90), the right pair black (Y 16, V 128, U 128).
        byte[] nv21 = {81, 81, 16, 16, 81, 81, 16, 16, (byte) 240, 90, (byte) 128, (byte) 128};
        // NV21 puts the eight Y bytes first, then one V,U pair for each 2x2 block; a 4x2 image has
        // two blocks, left and right.
        Bitmap bitmap = BitmapUtils.nv21ToBitmap(nv21, 4, 2);
        // Red comes out as 254, the value this conversion yields for these inputs.
        assertEquals(Color.rgb(254, 0, 0), bitmap.getPixel(1, 1));
        assertEquals(Color.BLACK, bitmap.getPixel(2, 1));
    }

    @Test
    public void cameraUtilsPickPreviewSizeAndCameraId() {
        Camera.Parameters parameters = Camera.open(0).getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        // None of these sizes is 640x480. 800x600 wins, which is the smallest 4:3 size at least as
        // large as the request; 320x240 is too small and 1280x960 is larger.
        for (int[] size : new int[][] {{320, 240}, {1280, 960}, {960, 600}, {800, 600}, {640, 360}}) {
            shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
        }
        Camera.Size best = CameraUtils.getBestMatchedCapability(new Point(640, 480), parameters);
        assertEquals(new Point(800, 600), new Point(best.width, best.height));

        // addCameraInfo defines the camera at that id. A single front camera gets id 0; then back
        // 0 and front 1 give the mapping checked below.
        ShadowCamera.addCameraInfo(0, cameraInfo(FRONT, 270));
        assertEquals(0, CameraUtils.getCameraId(FRONT));
        ShadowCamera.addCameraInfo(0, cameraInfo(BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(FRONT, 270));
        assertEquals(1, CameraUtils.getCameraId(FRONT));
        assertEquals(0, CameraUtils.getCameraId(BACK));
        // Two back cameras enumerated before the front one.
        ShadowCamera.addCameraInfo(1, cameraInfo(BACK, 90));
        // With ids 0 and 1 back and 2 front, the front lookup must still return a front id.
        ShadowCamera.addCameraInfo(2, cameraInfo(FRONT, 270));
        assertTrue(CameraUtils.isFront(CameraUtils.getCameraId(FRONT)) && CameraUtils.isBack(1));
    }

    private String tipsAfterFrame(Camera camera, float midX, float midY, float eyesDistance) {
        face(midX, midY, eyesDistance);
        // A zeroed NV21 buffer of 640*480*3/2 bytes: a full Y plane plus the quarter-size V and U
        // data.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.tViewTips)).getText().toString();
    }

    private static void idleCameraThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("camera_thread")) shadowOf(looper).idle();
        }
        // Main-looper idling afterwards applies the UI updates the camera thread posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the detector report this face from now on, and returns it as found in a 1x1 bitmap. */
    private static FaceDetector.Face face(float midX, float midY, float eyesDistance) {
        ShadowFaceDetector.midX = midX;
        ShadowFaceDetector.midY = midY;
        ShadowFaceDetector.eyesDistance = eyesDistance;
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        // findFaces on a 1x1 RGB_565 bitmap runs the shadow methods. With eyesDistance 0, no face
        // is reported and faces[0] stays null.
        new FaceDetector(1, 1, 1).findFaces(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565), faces);
        return faces[0];
    }

    /** Plays the native face detector: it finds the one face set in the test. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * Static so that face() can set what every detector instance, including the plugin's,
         * reports.
         */
        static float midX;
        static float midY;
        static float eyesDistance;

        /**
         * Reports one face only when a positive eyes distance is set and the bitmap is RGB_565,
         * else none.
         */
        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            // the native side reads 565 pixels only
            return eyesDistance > 0 && bitmap.getConfig() == Bitmap.Config.RGB_565 ? 1 : 0;
        }

        /**
         * Writes the private fields behind Face's getters, with confidence fixed at 1.
         */
        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            ReflectionHelpers.setField(face, "mConfidence", 1f);
            ReflectionHelpers.setField(face, "mMidPointX", midX);
            ReflectionHelpers.setField(face, "mMidPointY", midY);
            ReflectionHelpers.setField(face, "mEyesDist", eyesDistance);
        }
    }
}
