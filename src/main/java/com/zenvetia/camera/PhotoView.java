package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Shows a photo file fitted into the view, turned by the rotate buttons in steps of 90 degrees.
 */
public class PhotoView extends ImageView {
    /** Longest side the photo is decoded at for showing. */
    private static final int MAX_SIDE = 2048;

    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;
    /** Clockwise rotation in degrees, 0..270. */
    private int mRotation = 0;

    public PhotoView(Context context, String imagePath) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        byte[] jpeg = ImageProcessingLib.getJpegBuffer(imagePath);
        if (jpeg != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        }
        setImageBitmap(mBitmap);
    }

    /** Maps the photo's pixels onto the view. */
    public Matrix getImageViewMatrix() {
        return mMatrix;
    }

    public void leftRotate() {
        mRotation = (mRotation + 270) % 360;
        fit();
    }

    public void rightRotate() {
        mRotation = (mRotation + 90) % 360;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Turns the photo and fits it into the view, centred. */
    private void fit() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mMatrix.reset();
        mMatrix.postRotate(mRotation);
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(bounds);
        Matrix fit = new Matrix();
        fit.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.postConcat(fit);
        setImageMatrix(mMatrix);
        invalidate();
    }
}
