package com.zenvetia.camera;

import com.zenvetia.bcr.worldcard.utilities.FileUtil;

/**
 * JPEG helpers of the camera screens.
 */
public class ImageProcessingLib {

    /** The bytes of the JPEG file, or null when it is missing, empty or unreadable. */
    public static byte[] getJpegBuffer(String path) {
        byte[] buffer = FileUtil.readBytesFromFile(path);
        return buffer == null || buffer.length == 0 ? null : buffer;
    }
}
