package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the previewed photo and draws it zoomed and moved. ImagePreview's touch handling sets the
 * zoom (mZoomMatrix, mScale) and the move (mOffsetMatrix); the two together give mDisplayMatrix.
 */
public class ZoomLayout extends FrameLayout {
    /** Zoomed in beyond the base scale. */
    public boolean mIsScale = false;
    public float mScale = 1f;
    /** The scale the photo is shown at when not zoomed, and its parts on each axis. */
    public float mBaseScale = 1f;
    public float mBaseScaleX = 1f;
    public float mBaseScaleY = 1f;
    public Matrix mZoomMatrix = new Matrix();
    public Matrix mOffsetMatrix = new Matrix();
    public Matrix mDisplayMatrix = new Matrix();

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The zoom followed by the move, as it is drawn. */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(getImageViewMatrix());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
