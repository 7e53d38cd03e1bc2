/*
 * Stand-in for the maker's cloud storage module (com.zenvetia.cloudstorage), which can't be had:
 * a file or folder on the drive.
 */
package com.zenvetia.cloudstorage;

import java.io.File;

public class CloudEntry {
    public String mName;
    public Long mFileSize;
    /** Where the entry lives in the local folder that acts as the drive. */
    File mFile;

    public CloudEntry() {
    }

    CloudEntry(File file) {
        mFile = file;
        mName = file.getName();
        mFileSize = file.isFile() ? file.length() : 0L;
    }
}
