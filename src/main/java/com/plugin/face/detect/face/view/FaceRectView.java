/*
 * A transparent overlay that draws the current face box as a green 4-pixel outline. resize makes
 * the view the same size as the preview. setRect only stores the box, so the caller has to
 * invalidate the view for it to be redrawn.
 */
package com.plugin.face.detect.face.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸框view
 */
public class FaceRectView extends View {

    /**
     * -1 marks that resize has not been called yet; until then the measured size comes from the
     * parent's specs.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * 当前人脸框，为null时不绘制
     */
    private Rect rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceRectView(Context context) {
        this(context, null);
    }

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getSize ignores the spec mode, so an AT_MOST or UNSPECIFIED size is taken as is.
        int _width = View.MeasureSpec.getSize(widthMeasureSpec);
        int _height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Both dimensions must be set; if either is still -1, the parent's sizes are used for
        // both.
        if (-1 == mWidth || -1 == mHeight) {
            setMeasuredDimension(_width, _height);
        } else {
            setMeasuredDimension(mWidth, mHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null box draws nothing, which is how the box is cleared.
        if (rect != null) {
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * 重新设定宽高(与预览view保持一致)
     *
     * @param width
     * @param height
     */
    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Posting runs layout and redraw on the UI thread, so resize can be called from another
        // thread such as a camera callback.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * 设置人脸框，null为清空
     *
     * @param rect 人脸框
     */
    public void setRect(Rect rect) {
        // Only stores the box. The view is redrawn only once something invalidates it.
        this.rect = rect;
    }
}
