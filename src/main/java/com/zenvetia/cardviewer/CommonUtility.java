package com.zenvetia.cardviewer;

import android.content.Context;
import android.util.TypedValue;

import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers of the card images screen.
 */
public class CommonUtility {

    /** Height of the action bar of the context's theme, 0 when the theme has none. */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Copies the rest of the source into the target; the caller closes both. */
    public static boolean copyFile(FileInputStream source, FileOutputStream target) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = source.read(buffer)) > 0) {
                target.write(buffer, 0, n);
            }
            target.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The whole JPEG file, or null when it can't be read. */
    public static byte[] getJpegBuffer(String path) {
        return FileUtil.readBytesFromFile(path);
    }
}
