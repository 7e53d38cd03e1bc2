/*
 * Stand-in for the maker's image-process module (com.zenvetia.imageprocess), which can't be had:
 * the options of ImageProcessMain (extra "ImageProcessPref"). Mode 0 edits paths[0] into
 * paths[1]; mode 1 crops a profile photo from paths[0] into paths[1].
 */
package com.zenvetia.imageprocess;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageProcessPref implements Serializable {
    public ArrayList<String> mPaths;
    public int mMode;
    public String mDataDir;

    public ImageProcessPref(ArrayList<String> paths, int mode, String dataDir) {
        mPaths = paths;
        mMode = mode;
        mDataDir = dataDir;
    }
}
