/*
 * Stand-in for the maker's image-process module (com.zenvetia.imageprocess), which can't be had:
 * the options of ImageProcessMain (extra "ImageProcessPref"): the source and target paths; the
 * plain processor needs neither the mode nor the data folder.
 */
package com.zenvetia.imageprocess;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageProcessPref implements Serializable {
    public ArrayList<String> mPaths;

    public ImageProcessPref(ArrayList<String> paths, int mode, String dataDir) {
        mPaths = paths;
    }
}
