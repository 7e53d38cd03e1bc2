/*
 * Stand-in for the maker's cloud storage module (com.zenvetia.cloudstorage), which can't be had:
 * the answer to one request of CloudStorageManager. returnCode 0 is success, -6 a folder that
 * already exists, -1 any other failure; data is the request's CloudEntry (null when not found).
 */
package com.zenvetia.cloudstorage;

public interface CloudListener {
    void onReturn(int taskId, int returnCode, String message, Object data);

    void onProgress(int taskId, long done, long total);
}
