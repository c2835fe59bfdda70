/*
 * TextureView that fills the size its parent offers until resize gives it an explicit size. After
 * that it always reports that size and ignores the measure specs. FaceTextureView uses this to
 * stretch the preview so it matches the camera's aspect ratio.
 */
package com.plugin.face.detect.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * 可按指定宽高测量的TextureView
 */
public class CustomTextureView extends TextureView {

    /**
     * -1 means no size has been set; both values must be set before the override applies.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    public CustomTextureView(Context context) {
        this(context, null);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int _width = View.MeasureSpec.getSize(widthMeasureSpec);
        int _height = View.MeasureSpec.getSize(heightMeasureSpec);
        // If either dimension is still unset, the view takes the sizes from the specs.
        if (-1 == mWidth || -1 == mHeight) {
            setMeasuredDimension(_width, _height);
        } else {
            setMeasuredDimension(mWidth, mHeight);
        }
    }

    /**
     * 重新设定宽高(进行预览画面角度适配)
     *
     * @param width
     * @param height
     */
    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // The layout request is queued on the view's message queue, so it runs after the caller
        // returns rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }
}
