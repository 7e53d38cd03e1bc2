package com.zenvetia.bcr.worldcard.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Only the image's size (outWidth, outHeight; -1 when it is no image). */
    public static BitmapFactory.Options getSizeOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** The largest power of two that keeps the image at least maxW x maxH; above 1 means downsampling. */
    public static int computeSampleSize(int w, int h, int maxW, int maxH) {
        int sampleSize = 1;
        if (maxW <= 0 || maxH <= 0) {
            return sampleSize;
        }
        while (w / (sampleSize * 2) >= maxW && h / (sampleSize * 2) >= maxH) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The sample size loadBitmapAndSizeLimitBySampling(path, targetW, targetH) decodes with, so
     * that rectangles in file pixels can be mapped onto that bitmap.
     */
    public static int computeSampleSizeTwoSide(int w, int h, int targetW, int targetH) {
        return computeSampleSize(w, h, targetW, targetH);
    }

    public static Bitmap loadBitmapAndSizeLimitBySampling(String path, int maxW, int maxH) {
        BitmapFactory.Options size = getSizeOptions(path);
        if (size.outWidth <= 0 || size.outHeight <= 0) {
            return null;
        }
        return loadBitmapAndSizeLimitBySampling(path, computeSampleSizeTwoSide(size.outWidth, size.outHeight, maxW, maxH));
    }

    public static Bitmap loadBitmapAndSizeLimitBySampling(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decoded near the size and filtered down to fit into w x h, keeping its proportions. */
    public static Bitmap loadClearBitmapForLayout(String path, int w, int h) {
        Bitmap bitmap = loadBitmapAndSizeLimitBySampling(path, w, h);
        if (bitmap == null || w <= 0 || h <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Draws an unattached view laid out at exactly w x h. */
    public static Bitmap createBitmapFromView(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveBitmapToJPG(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
