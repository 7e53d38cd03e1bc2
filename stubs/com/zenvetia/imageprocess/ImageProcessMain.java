/*
 * Stand-in for the maker's image-process module (com.zenvetia.imageprocess), which can't be had:
 * a plain processor that copies the source image (paths[0]) to the target (paths[1]) as it is and
 * finishes at once. It always answers with extras: JUDGE_CODE_ID 0 done (IMAGE_PROCESS_TYPE 0,
 * the content did not move), 1 the source file is missing, 4 the copy failed.
 */
package com.zenvetia.imageprocess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProcessMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageProcessPref pref = (ImageProcessPref) getIntent().getSerializableExtra("ImageProcessPref");
        int code = !new File(pref.mPaths.get(0)).isFile() ? 1 : copy(pref.mPaths.get(0), pref.mPaths.get(1)) ? 0 : 4;
        Intent result = new Intent();
        result.putExtra("JUDGE_CODE_ID", code);
        result.putExtra("IMAGE_PROCESS_TYPE", 0);
        setResult(RESULT_OK, result);
        finish();
    }

    private static boolean copy(String src, String dst) {
        if (new File(src).getAbsolutePath().equals(new File(dst).getAbsolutePath())) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
