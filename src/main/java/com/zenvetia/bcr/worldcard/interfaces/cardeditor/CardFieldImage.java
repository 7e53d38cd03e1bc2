package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Card image that can point out one recognized field: the field's box (in the stored image's
 * pixels) is framed with corner marks and brought into view, zoomed in when it is small.
 */
public class CardFieldImage extends ImageView {
    /** The field box takes at most this part of the view when zoomed to. */
    private static final float FIELD_VIEW_RATIO = 0.8f;
    /** Zoom limit over the fitted size. */
    private static final float MAX_ZOOM = 3f;

    private boolean mCenterHorizontal = true;
    private boolean mCenterVertical = true;
    private int mSampleSize = 1;
    private boolean mIsFrontImage = true;
    /** Highlighted field box in bitmap pixels, null when none. */
    private RectF mHighLine;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CardFieldImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(0x29, 0xB6, 0xF6));
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Where the fitted image sits when it is smaller than the view. */
    public void setCenterImage(boolean centerHorizontal, boolean centerVertical) {
        mCenterHorizontal = centerHorizontal;
        mCenterVertical = centerVertical;
        fit();
    }

    /** Shows a bitmap decoded at 1/sampleSize of the stored image. */
    public void initial(Context context, Bitmap bitmap, int sampleSize) {
        mSampleSize = Math.max(1, sampleSize);
        mHighLine = null;
        setImageBitmap(bitmap);
        fit();
    }

    public void setFrontImage(boolean isFront) {
        mIsFrontImage = isFront;
    }

    /**
     * Frames the field box of the given side and brings it into view; a box of the side not shown
     * is ignored.
     */
    public void moveToLocation(boolean isFront, Rect fieldRect, boolean isPortrait) {
        if (fieldRect == null || isFront != mIsFrontImage || getDrawable() == null) {
            return;
        }
        mHighLine = new RectF(fieldRect.left / (float) mSampleSize, fieldRect.top / (float) mSampleSize,
                fieldRect.right / (float) mSampleSize, fieldRect.bottom / (float) mSampleSize);
        float viewWidth = getWidth(), viewHeight = getHeight();
        float fitScale = fitScale();
        if (viewWidth <= 0 || viewHeight <= 0 || fitScale <= 0 || mHighLine.width() <= 0 || mHighLine.height() <= 0) {
            invalidate();
            return;
        }
        float scale = Math.min(viewWidth * FIELD_VIEW_RATIO / mHighLine.width(),
                viewHeight * FIELD_VIEW_RATIO / mHighLine.height());
        scale = Math.max(fitScale, Math.min(scale, fitScale * MAX_ZOOM));
        float imageWidth = getDrawable().getIntrinsicWidth() * scale;
        float imageHeight = getDrawable().getIntrinsicHeight() * scale;
        float dx = clamp(viewWidth / 2 - mHighLine.centerX() * scale, viewWidth, imageWidth, mCenterHorizontal);
        float dy = clamp(viewHeight / 2 - mHighLine.centerY() * scale, viewHeight, imageHeight, mCenterVertical);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
        invalidate();
    }

    /** Back to the fitted image, without a frame. */
    public void resetImageAndCleanHighLine() {
        mHighLine = null;
        fit();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighLine == null) {
            return;
        }
        RectF r = new RectF();
        getImageMatrix().mapRect(r, mHighLine);
        float corner = Math.min(r.width(), r.height()) / 4;
        float[] lines = {
                r.left, r.top, r.left + corner, r.top, r.left, r.top, r.left, r.top + corner,
                r.right, r.top, r.right - corner, r.top, r.right, r.top, r.right, r.top + corner,
                r.left, r.bottom, r.left + corner, r.bottom, r.left, r.bottom, r.left, r.bottom - corner,
                r.right, r.bottom, r.right - corner, r.bottom, r.right, r.bottom, r.right, r.bottom - corner};
        canvas.drawLines(lines, mPaint);
    }

    private float fitScale() {
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0 || getDrawable().getIntrinsicHeight() <= 0) {
            return 0;
        }
        return Math.min(getWidth() / (float) getDrawable().getIntrinsicWidth(),
                getHeight() / (float) getDrawable().getIntrinsicHeight());
    }

    private void fit() {
        float scale = fitScale();
        if (scale <= 0) {
            return;
        }
        float dx = getWidth() - getDrawable().getIntrinsicWidth() * scale;
        float dy = getHeight() - getDrawable().getIntrinsicHeight() * scale;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mCenterHorizontal ? dx / 2 : 0, mCenterVertical ? dy / 2 : 0);
        setImageMatrix(mMatrix);
    }

    /** Keeps the image over the view where it is large enough, else places it as when fitted. */
    private static float clamp(float offset, float viewSize, float imageSize, boolean center) {
        if (imageSize <= viewSize) {
            return center ? (viewSize - imageSize) / 2 : 0;
        }
        return Math.max(viewSize - imageSize, Math.min(0, offset));
    }
}
