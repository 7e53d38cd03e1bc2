package com.zenvetia.camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Options of the Camera screen (extra "CAMERA_PREF").
 */
public class CameraPref implements Serializable {
    /** Folder the shots are saved in. */
    public String mStorePath;
    /** Mode 0: front name, back name, thread number, card ID; modes 2 and 3: the one file name. */
    public String[] mFileNames;
    public ArrayList<Integer> mLanguageResIDs;
    public ArrayList<Byte> mLanguageKernelIDs;
    public byte mSelectedLanguageKernelID;
    public int mSelectedLanguageResID;
    /** 0 card capture, 2 profile photo, 3 replace one card side. */
    public int mMode;
    /** Mode 0: finish after one card; mode 3: the back side is taken. */
    public boolean mFlag;

    public CameraPref(String storePath, String[] fileNames, ArrayList<Integer> languageResIDs,
                      ArrayList<Byte> languageKernelIDs, byte selectedLanguageKernelID,
                      int selectedLanguageResID, int mode, boolean flag) {
        mStorePath = storePath;
        mFileNames = fileNames;
        mLanguageResIDs = languageResIDs;
        mLanguageKernelIDs = languageKernelIDs;
        mSelectedLanguageKernelID = selectedLanguageKernelID;
        mSelectedLanguageResID = selectedLanguageResID;
        mMode = mode;
        mFlag = flag;
    }
}
