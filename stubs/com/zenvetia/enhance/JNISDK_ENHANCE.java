/*
 * Stand-in for the maker's native image-enhancement library (com.zenvetia.enhance), which can't be
 * had: a plain one. The image is kept as it is: AutoImageProcess writes the JPEG bytes unchanged
 * as the engine bitmap, which JNISDK.Understanding_BizCard_Batch reads back (isJpeg 0), and
 * HoughTrans_Color gives the corners of the whole image.
 */
package com.zenvetia.enhance;

import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class JNISDK_ENHANCE {
    /** Corners x0,y0 .. x3,y3 (top-left, top-right, bottom-right, bottom-left); -1 if not an image. */
    public static int HoughTrans_Color(byte[] jpeg, int mode, int[] coord) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return -1;
        int r = opts.outWidth - 1, b = opts.outHeight - 1;
        int[] corners = {0, 0, r, 0, r, b, 0, b};
        System.arraycopy(corners, 0, coord, 0, 8);
        return 0;
    }

    /** Writes the image unchanged to bitmapOutPath; 1 when written, -1 on failure. */
    public static int AutoImageProcess(byte[] jpeg, int zoomSize, int processType, int[] colorBlock,
                                       byte[] bitmapOutPath, byte[] jpegPath, int flag) {
        try (FileOutputStream out = new FileOutputStream(new String(bitmapOutPath))) {
            out.write(jpeg);
            return 1;
        } catch (IOException e) {
            return -1;
        }
    }
}
