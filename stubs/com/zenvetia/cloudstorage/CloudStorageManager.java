/*
 * Stand-in for the maker's cloud storage module (com.zenvetia.cloudstorage), which can't be had:
 * no cloud drive is reached. Signing in to a provider picks a local folder, files/cloudstorage/
 * <provider>, that acts as that provider's drive, and every request does its real file work
 * there. Requests run one after another on a worker thread and answer once each through their
 * listener, a moment after the call has returned "started" (true), as a network drive would.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudStorageManager {
    private static final CloudStorageManager sInstance = new CloudStorageManager();
    private static int sServiceProvider = 0;
    private static final long ANSWER_DELAY_MS = 100;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final AtomicInteger mTaskId = new AtomicInteger();

    public static CloudStorageManager getInstance() {
        return sInstance;
    }

    /** The provider signed in to, 0 when none. */
    public static int getServiceProvider() {
        return sServiceProvider;
    }

    /** Signs in to the provider: its drive folder is made when missing. */
    public boolean login(Context context, int provider) {
        sServiceProvider = provider;
        File root = root(context);
        return root.isDirectory() || root.mkdirs();
    }

    public boolean isLoggedIn(Context context) {
        return sServiceProvider != 0 && root(context).isDirectory();
    }

    /** Makes parent/name on the drive ("" is the root); -6 with the folder when it exists. */
    public boolean createFolder(Context context, String parent, String name, int driveType, CloudListener listener) {
        final File folder = new File(new File(root(context), parent), name);
        return start(context, listener, new Request() {
            @Override
            public int run(int taskId, CloudListener listener, Object[] data) {
                data[0] = new CloudEntry(folder);
                if (folder.isDirectory()) {
                    return -6;
                }
                return folder.mkdirs() ? 0 : -1;
            }
        });
    }

    /** Finds parent/name on the drive; data is null when there is no such folder. */
    public boolean getFolder(Context context, String parent, String name, int driveType, CloudListener listener) {
        final File folder = new File(new File(root(context), parent), name);
        return start(context, listener, new Request() {
            @Override
            public int run(int taskId, CloudListener listener, Object[] data) {
                data[0] = folder.isDirectory() ? new CloudEntry(folder) : null;
                return 0;
            }
        });
    }

    /** Lists a folder's files by name; data is an ArrayList of CloudEntry. */
    public boolean listFolder(Context context, final CloudEntry folder, int driveType, CloudListener listener) {
        return start(context, listener, new Request() {
            @Override
            public int run(int taskId, CloudListener listener, Object[] data) {
                File[] files = folder.mFile == null ? null : folder.mFile.listFiles();
                if (files == null) {
                    return -1;
                }
                Arrays.sort(files);
                ArrayList<CloudEntry> entries = new ArrayList<>();
                for (File file : files) {
                    if (file.isFile()) {
                        entries.add(new CloudEntry(file));
                    }
                }
                data[0] = entries;
                return 0;
            }
        });
    }

    public boolean uploadFile(Context context, final CloudEntry folder, final String fileName, final String localPath,
                              int driveType, CloudListener listener) {
        return start(context, listener, new Request() {
            @Override
            public int run(int taskId, CloudListener listener, Object[] data) throws IOException {
                File target = new File(folder.mFile, fileName);
                copy(taskId, new File(localPath), target, listener);
                data[0] = new CloudEntry(target);
                return 0;
            }
        });
    }

    public boolean downloadFile(Context context, final String localPath, final CloudEntry file, int driveType,
                                CloudListener listener) {
        return start(context, listener, new Request() {
            @Override
            public int run(int taskId, CloudListener listener, Object[] data) throws IOException {
                File target = new File(localPath);
                target.getParentFile().mkdirs();
                copy(taskId, file.mFile, target, listener);
                data[0] = file;
                return 0;
            }
        });
    }

    public boolean deleteFile(Context context, final CloudEntry file, int driveType, CloudListener listener) {
        return start(context, listener, new Request() {
            @Override
            public int run(int taskId, CloudListener listener, Object[] data) {
                return file.mFile != null && file.mFile.delete() ? 0 : -1;
            }
        });
    }

    private interface Request {
        int run(int taskId, CloudListener listener, Object[] data) throws IOException;
    }

    private File root(Context context) {
        return new File(new File(context.getFilesDir(), "cloudstorage"), String.valueOf(sServiceProvider));
    }

    private boolean start(Context context, final CloudListener listener, final Request request) {
        if (!isLoggedIn(context)) {
            return false;
        }
        final int taskId = mTaskId.incrementAndGet();
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                int returnCode;
                String message = "";
                Object[] data = new Object[1];
                try {
                    Thread.sleep(ANSWER_DELAY_MS);
                    returnCode = request.run(taskId, listener, data);
                } catch (Exception e) {
                    returnCode = -1;
                    message = String.valueOf(e.getMessage());
                }
                listener.onReturn(taskId, returnCode, message, data[0]);
            }
        });
        return true;
    }

    private static void copy(int taskId, File source, File target, CloudListener listener) throws IOException {
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                listener.onProgress(taskId, done, total);
            }
        }
    }
}
