/*
 * Face-capture screen that sits on the shared CameraHandle singleton. When the preview surface is
 * ready it opens the front camera. Once the camera is open, the preview and overlay are resized to
 * the camera's aspect ratio and a DrawHelper is built. Each detection result updates the tip text
 * from the face's position and eye distance, and draws its box. photograph() opens a 100 ms
 * window: the first well-placed frame in it is cropped to a centred square, saved, and reported
 * through IPhotographCallback. onDestroy must be called to unregister from the singleton.
 */
package com.plugin.face.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plugin.face.R;
import com.plugin.face.detect.camera.CameraHandle;
import com.plugin.face.detect.camera.i.CameraListener;
import com.plugin.face.detect.camera.utils.CameraUtils;
import com.plugin.face.detect.face.entity.FaceInfo;
import com.plugin.face.detect.face.i.DetectCallback;
import com.plugin.face.detect.face.view.CustomTextureView;
import com.plugin.face.detect.face.view.DrawHelper;
import com.plugin.face.detect.face.view.DrawInfo;
import com.plugin.face.detect.face.view.FaceRectView;
import com.plugin.face.utils.PictureCompressUtil;

import java.util.List;

public class FaceTextureView extends RelativeLayout {

    private static final String TAG = "FaceTextureView";

    private FaceRectView fRectView;
    private TextView tViewTips;
    private CustomTextureView customTextureView;
    /**
     * 统一原始预览view宽度
     */
    private int tViewInitWidth;
    /**
     * 统一原始预览view高度
     */
    private int tViewInitHeight;
    private DrawHelper drawHelper;
    private String tips;
    /**
     * Capture request flag, set by photograph() and cleared either by a successful crop or by the
     * 100 ms timeout.
     */
    private boolean photograph = false;
    private IPhotographCallback iPhotographCallback;

    public FaceTextureView(Context context, IPhotographCallback iPhotographCallback) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.layout_face_texture_view, this, true);
        fRectView = findViewById(R.id.fRectView);
        tViewTips = findViewById(R.id.tViewTips);
        customTextureView = findViewById(R.id.customTextureView);
        customTextureView.setSurfaceTextureListener(surfaceTextureListener);
        // Posted so the size is read after the first layout pass; read earlier, the width and
        // height would still be 0.
        customTextureView.post(new Runnable() {
            @Override
            public void run() {
                tViewInitWidth = customTextureView.getWidth();
                tViewInitHeight = customTextureView.getHeight();
            }
        });
        this.iPhotographCallback = iPhotographCallback;

        // These registrations on the singleton are undone in onDestroy.
        CameraHandle.instance().addCameraListener(cameraListener);
        CameraHandle.instance().setDetectCallback(detectCallback);
    }

    public void switchCamera() {
        CameraHandle.instance().switchCamera(getContext(), customTextureView.getSurfaceTexture());
    }

    public void photograph() {
        //保证同一时间只有一次拍照
        if (photograph) {
            return;
        }
        photograph = true;
        // If no frame passes the checks within 100 ms, the request lapses and the prompt to move
        // the face into the frame is shown.
        fRectView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (photograph) {
                    photograph = false;
                    tViewTips.setText("请将人脸移至框内");
                }
            }
        }, 100);
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The front camera is opened regardless of the reported surface size.
            CameraHandle.instance().openCamera(getContext(), Camera.CameraInfo.CAMERA_FACING_FRONT, customTextureView.getSurfaceTexture());
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened(Camera camera, Camera.Size previewSize, int cameraId, int displayOrientation) {
            int width = previewSize.width;
            int height = previewSize.height;
            // At 90 or 270 degrees the preview is shown sideways, so a 640x480 preview counts as
            // 480 wide by 640 high.
            if (displayOrientation % 180 != 0) {
                width = previewSize.height;
                height = previewSize.width;
            }
            float w, h;
            // A portrait view keeps its height and sets width = height * previewWidth /
            // previewHeight. For a 1080x1920 view and a 480x640 preview, rate is 1.333 and w
            // becomes 1440; a landscape view keeps its width and scales its height the same way.
            if (tViewInitWidth <= tViewInitHeight) {
                float rate = (float) height / width;
                w = tViewInitWidth + tViewInitHeight / rate - tViewInitWidth;
                h = tViewInitHeight;
            } else {
                float rate = (float) width / height;
                w = tViewInitWidth;
                h = tViewInitHeight + tViewInitWidth / rate - tViewInitHeight;
            }
            //自身宽高
            customTextureView.resize((int) w, (int) h);
            fRectView.resize((int) w, (int) h);
            // The mirror flags are true only at 90 or 270 degrees: one for the back camera, one
            // for the front.
            boolean isHorizontalMirror = CameraUtils.isBack(cameraId) && displayOrientation % 180 != 0;
            boolean isFront = CameraUtils.isFront(cameraId) && displayOrientation % 180 != 0;

            // DrawHelper gets the unrotated preview size, the stretched view size and the mirror
            // flags, so it can map detector rectangles onto the overlay.
            drawHelper = new DrawHelper(previewSize.width, previewSize.height, (int) w, (int) h, displayOrientation
                    , cameraId, false, isHorizontalMirror, isFront);

        }

        @Override
        public void onCameraClosed() {

        }

        @Override
        public void onCameraError(Exception e) {

        }
    };

    private final DetectCallback detectCallback = new DetectCallback() {
        @Override
        public void detectCallback(FaceInfo faceInfo) {
            List<FaceDetector.Face> faceList = faceInfo.getFaces();
            final DrawInfo info = new DrawInfo();
            // Only the first face is used; with none, the tips keep their last value and an empty
            // DrawInfo is still drawn.
            if (faceList.size() > 0) {
                FaceDetector.Face face = faceList.get(0);
                info.setRect(drawHelper.adjustRect(face, faceInfo.getScale()));

                //因为检测时压缩,所以这边需要除以压缩参数
                PointF midPoint = new PointF();
                face.getMidPoint(midPoint);
                // A midpoint x of 160 at scale 0.5 becomes 320 in full-bitmap pixels.
                midPoint.x /= faceInfo.getScale();
                midPoint.y /= faceInfo.getScale();
                float midDistance = face.eyesDistance() / faceInfo.getScale();
                Bitmap bitmap = faceInfo.getBitmap();
                //设置有效方向
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The target zone comes from the shorter bitmap side over 1.5. For a 480x640
                // bitmap, minValue is 320, min 64, max 106 and minRadius 80. The midpoint must
                // fall in x 176 to 304 and y 240 to 400.
                int minValue = (int) ((width > height ? bitmap.getHeight() : bitmap.getWidth()) / 1.5);
                int min = minValue / 5;
                int max = minValue / 3;
                int minRadius = minValue / 4;
                float centerX = width / 2f;
                float centerY = height / 2f;
                if (midPoint.x < (int)(centerX - min) || midPoint.x > (int)(centerX + min) ||
                        midPoint.y < (int)(centerY - minRadius) || midPoint.y > (int)(centerY + minRadius)) {
                    tips = "请将人脸移至框内";
                } else {
                    // Eye distance gauges closeness: below min the face is too far away, above max
                    // too close.
                    if (midDistance < min) {
                        tips = "请靠近一点";
                    } else if (midDistance > max) {
                        tips = "请离远一点";
                    } else {
                        tips = "";
                        if (photograph) {
                            photograph = false;
                            final int size = minValue / 2;
                            // Crops a minValue square centred on the frame: for 480x640 it starts
                            // at (80, 160) and is 320 pixels wide, which always fits inside the
                            // shorter side.
                            final Bitmap bmp = Bitmap.createBitmap(bitmap, (int)(centerX - size), (int)(centerY - size), minValue, minValue, null, false);
                            // Saving and both callbacks run via post on the view's thread, and the
                            // cropped bitmap is recycled after the save.
                            tViewTips.post(new Runnable() {
                                @Override
                                public void run() {
                                    String path = PictureCompressUtil.compressAndGenImage(getContext(), bmp, "/JHMobile/face/temp/", 50);
                                    if (path != null) {
                                        iPhotographCallback.success(path);
                                    } else {
                                        iPhotographCallback.fail();
                                    }
                                    bmp.recycle();
                                }
                            });
                        }
                    }
                }
                // tips is a field read when the runnable runs, so if a later frame overwrites it
                // first, the latest value is what gets shown.
                tViewTips.post(new Runnable() {
                    @Override
                    public void run() {
                        tViewTips.setText(tips);
                    }
                });
            }
            fRectView.post(new Runnable() {
                @Override
                public void run() {
                    drawHelper.draw(fRectView, info);
                }
            });

        }
    };

    /**
     * Removes the camera listener, clears the detection callback on CameraHandle, then stops the
     * camera; FaceReaderView.dispose calls this.
     */
    protected void onDestroy() {
        CameraHandle.instance().removeCameraListener(cameraListener);
        CameraHandle.instance().setDetectCallback(null);
        CameraHandle.instance().stopCamera();
    }

}
