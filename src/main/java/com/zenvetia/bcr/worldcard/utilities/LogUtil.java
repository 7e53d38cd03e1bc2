package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.defs.AppDefs;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Debug logs kept in the app's files folder; callers add their own line ends. Written only in debug
 * builds (AppDefs.ENABLE_DEBUG), and never throws.
 */
public class LogUtil {

    public static void writeToLogFile(Context context, String text) {
        append(context, "log.txt", text);
    }

    public static void writeToFile(Context context, String text) {
        append(context, "sync_log.txt", text);
    }

    private static void append(Context context, String name, String text) {
        if (!AppDefs.ENABLE_DEBUG || context == null || text == null) {
            return;
        }
        try (Writer writer = new FileWriter(context.getFilesDir() + "/" + name, true)) {
            writer.write(text);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
