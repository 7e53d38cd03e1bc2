/*
 * Stand-in for the maker's file explorer module (com.zenvetia.fileexplorer), which can't be had:
 * the picker's options. Only what the plain picker uses is kept: mode, folder and file extension.
 */
package com.zenvetia.fileexplorer;

import java.io.Serializable;
import java.util.ArrayList;

public class FEPref implements Serializable {
    /** 0 pick many photos for recognition, 1 pick one image. */
    public int mMode;
    public String mRootPath;
    public String mExtension;

    public FEPref(int mode, int p2, int maxSelect, String rootPath, String extension, int layoutResID,
                  int p7, int p8, int sortIconRes, int p10, int p11, int p12, int selectAllIconRes,
                  int unselectAllIconRes, int zoomIconRes, int zoomOpenIconRes,
                  ArrayList<Integer> languageResIDs, ArrayList<Byte> languageKernelIDs,
                  int selectedLanguageResID, byte selectedLanguageKernelID, boolean isRecognizeMode,
                  int extractionFlags, boolean p23, boolean enableAutoFinish) {
        mMode = mode;
        mRootPath = rootPath;
        mExtension = extension;
    }

    /** The same without the recognition languages (picking images for a card's sides or photo). */
    public FEPref(int mode, int p2, int maxSelect, String rootPath, String extension, int layoutResID,
                  int p7, int p8, int sortIconRes, int p10, int p11, int p12, int selectAllIconRes,
                  int unselectAllIconRes, int zoomIconRes, int zoomOpenIconRes, boolean isRecognizeMode,
                  int extractionFlags, boolean p23, boolean enableAutoFinish) {
        this(mode, p2, maxSelect, rootPath, extension, layoutResID, p7, p8, sortIconRes, p10, p11, p12,
                selectAllIconRes, unselectAllIconRes, zoomIconRes, zoomOpenIconRes, null, null, 0, (byte) 0,
                isRecognizeMode, extractionFlags, p23, enableAutoFinish);
    }
}
