package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.salesforce.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits a captured card photo: CLIP cuts the card out along its four corners and straightens it,
 * LIGHT stretches the brightness so the paper is light and the print dark. The result is written
 * to the target path as JPEG; the handler then gets R.id.image_processing_finish, or
 * R.id.image_processing_fail when the photo cannot be read or written.
 */
public class ImageEditTask extends AsyncTask<Void, Void, Boolean> {
    public enum IPType { CLIP, LIGHT, LIGHT_AND_CLIP }

    /** Longest side the photo is worked on at. */
    private static final int MAX_SIDE = 3200;

    private final boolean mIsClip, mIsLight;
    private final PhotoInfo mPhotoInfo;
    private final float[] mCorners;
    private final Handler mHandler;
    private final String mTargetPath;

    /**
     * @param corners      x0,y0 .. x3,y3 of the card in the photo (top-left, top-right,
     *                     bottom-right, bottom-left)
     * @param lightAndClip both steps, whatever the type says
     */
    public ImageEditTask(IPType type, PhotoInfo photoInfo, float[] corners, Handler handler, String targetPath,
                         boolean lightAndClip) {
        mIsClip = lightAndClip || type == IPType.CLIP || type == IPType.LIGHT_AND_CLIP;
        mIsLight = lightAndClip || type == IPType.LIGHT || type == IPType.LIGHT_AND_CLIP;
        mPhotoInfo = photoInfo;
        mCorners = corners;
        mHandler = handler;
        mTargetPath = targetPath;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        byte[] jpeg = ImageProcessingLib.getJpegBuffer(mPhotoInfo.mPath);
        if (jpeg == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            return false;
        }
        if (mIsClip) {
            bitmap = clip(bitmap, sampleSize);
        }
        if (mIsLight) {
            bitmap = light(bitmap);
        }
        try (FileOutputStream out = new FileOutputStream(mTargetPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(result ? R.id.image_processing_finish : R.id.image_processing_fail);
        }
    }

    /** Maps the four corners onto an upright rectangle as wide and high as the card's longer edges. */
    private Bitmap clip(Bitmap bitmap, int sampleSize) {
        if (mCorners == null || mCorners.length < 8) {
            return bitmap;
        }
        float[] src = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = mCorners[i] / sampleSize;
        }
        int width = Math.round(Math.max(distance(src, 0, 1), distance(src, 3, 2)));
        int height = Math.round(Math.max(distance(src, 0, 3), distance(src, 1, 2)));
        if (width < 16 || height < 16) {
            return bitmap;
        }
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return bitmap;
        }
        Bitmap clipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(clipped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return clipped;
    }

    private static float distance(float[] points, int a, int b) {
        return (float) Math.hypot(points[2 * a] - points[2 * b], points[2 * a + 1] - points[2 * b + 1]);
    }

    /** Stretches the brightness between the darkest and lightest 1% of the pixels to 0..255. */
    private static Bitmap light(Bitmap bitmap) {
        int[] histogram = new int[256];
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 256);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int c = bitmap.getPixel(x, y);
                histogram[(((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000]++;
                count++;
            }
        }
        int low = 0, high = 255;
        int sum = histogram[low];
        while (low < 255 && sum < count / 100) {
            sum += histogram[++low];
        }
        sum = histogram[high];
        while (high > 0 && sum < count / 100) {
            sum += histogram[--high];
        }
        if (high - low < 32 || (low == 0 && high == 255)) {
            return bitmap;
        }
        float scale = 255f / (high - low);
        float shift = -low * scale;
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
        Bitmap lighted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(lighted).drawBitmap(bitmap, 0, 0, paint);
        return lighted;
    }
}
