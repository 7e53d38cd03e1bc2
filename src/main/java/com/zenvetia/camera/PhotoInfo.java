package com.zenvetia.camera;

/**
 * The photo an ImageEditTask works on.
 */
public class PhotoInfo {
    /** Full path of the JPEG file. */
    public String mPath;

    public PhotoInfo(String path) {
        mPath = path;
    }
}
