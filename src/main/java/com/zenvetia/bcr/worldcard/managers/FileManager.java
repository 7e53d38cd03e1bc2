/*
 * Builds the app's storage paths on shared storage and in its private data directory, creates the
 * card-data folders, and copies the SQLite card database between the private databases folder and
 * the tmp folder. The static path fields start empty, so initDir or createDirs(Context) must run
 * before the database backup methods are used; until then TEMP_PATH is empty and the backup copy
 * resolves to a bare relative file name. After a database copy or delete, the affected path goes
 * to the media scanner. Size formatting and mount-state checks are standalone helpers.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileManager {

    private final static String TAG = "FileManager";

    /**
     * Device data directory path.
     */
    public static final String DATA_PATH = Environment.getDataDirectory().getAbsolutePath() + File.separator;

    /**
     * The path for the photos
     */
    public static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;

    /**
     * The path for the sdcard
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Filled by initDir or createDirs(Context); each folder path ends with a separator so a file
     * name can be appended directly.
     */
    public static String ROOT_PATH = "";
    public static String THUMBNAILS_PATH = "";
    public static String IMAGES_PATH = "";
    public static String BITMAPS_PATH = "";
    public static String TEMP_PATH = "";
    public static String BACKUP_PATH = "";
    public static String WCXF_PATH = "";
    public static String V_CARD_PATH = "";
    public static String CSV_PATH = "";

    /**
     * private data files path.
     * it can access from inside this package.
     */
    public static String PRIVATE_ROOT_PATH = "";
    /**
     * Both are built from the private root, which comes from the application's dataDir and not
     * from the storage preference.
     */
    public static String PRIVATE_DB_PATH = "";
    public static String PRIVATE_LIB_PATH = "";

    /**
     * Only computes paths and creates nothing on disk. SDCARD_PATH is replaced by the stored
     * preference plus a separator; for example, a preference of "/storage/emulated/0" gives
     * ROOT_PATH "/storage/emulated/0/worldcard_mobile_sf/" and TEMP_PATH
     * ".../worldcard_mobile_sf/tmp/".
     */
    public static void initDir(Context context) {
        SDCARD_PATH = AppPreferenceManager.getCardDataPathValue(context) + File.separator;
        ROOT_PATH = SDCARD_PATH + getAppDirName(context) + File.separator;
        THUMBNAILS_PATH = ROOT_PATH + "thumbnails" + File.separator;
        IMAGES_PATH = ROOT_PATH + "images" + File.separator;
        BITMAPS_PATH = ROOT_PATH + "bitmap" + File.separator;
        TEMP_PATH = ROOT_PATH + "tmp" + File.separator;
        BACKUP_PATH = ROOT_PATH + "backup" + File.separator;
        WCXF_PATH = ROOT_PATH + "wcxf" + File.separator;
        V_CARD_PATH = ROOT_PATH + "vCard" + File.separator;
        CSV_PATH = ROOT_PATH + "csv" + File.separator;

        PRIVATE_ROOT_PATH = context.getApplicationContext().getApplicationInfo().dataDir + File.separator;
        PRIVATE_DB_PATH = PRIVATE_ROOT_PATH + "databases" + File.separator;
        PRIVATE_LIB_PATH = PRIVATE_ROOT_PATH + "bcr" + File.separator;
    }

    /**
     * Adds a separator between path and the app folder, so "/mnt/x" becomes
     * "/mnt/x/worldcard_mobile_sf/"; the createDirs(Context, String) overload adds none and needs
     * path to already end with one.
     */
    public static String targetDir(Context context, final String path) {
        return path + File.separator + getAppDirName(context) + File.separator;
    }

    /**
     * build 生產結構.
     */
    public static void createDirs(Context context, final String path) {
        // Builds local paths only and leaves the static path fields untouched, so a different
        // storage root can be prepared without changing the active one.
        final String root_path = path + getAppDirName(context) + File.separator;
        final String thumbnails_path = root_path + "thumbnails" + File.separator;
        final String images_path = root_path + "images" + File.separator;
        final String bitmaps_path = root_path + "bitmap" + File.separator;
        final String temp_path = root_path + "tmp" + File.separator;
        final String backup_path = root_path + "backup" + File.separator;
        final String wcxf_path = root_path + "wcxf" + File.separator;
        final String vCard_path = root_path + "vCard" + File.separator;
        final String csv_path = root_path + "csv" + File.separator;

        // mkdirs also creates the missing app root folder as a parent of each subfolder; the
        // boolean results are ignored.
        FileManager.createDir(thumbnails_path);
        FileManager.createDir(images_path);
        FileManager.createDir(bitmaps_path);
        FileManager.createDir(temp_path);
        FileManager.createDir(backup_path);
        FileManager.createDir(wcxf_path);
        FileManager.createDir(vCard_path);
        FileManager.createDir(csv_path);

        // The .nomedia marker makes the media scanner skip these three folders; bitmap, backup,
        // wcxf, vCard and csv stay visible.
        createNomediaFile(thumbnails_path);
        createNomediaFile(images_path);
        createNomediaFile(temp_path);
    }

    /**
     * Returns true if the path already exists or mkdirs creates it, and false only when creation
     * fails.
     */
    public static boolean createDir(String dir) {
        File file = new File(dir);
        return (file.exists() || file.mkdirs());
    }

    /**
     * dir must end with a separator, because the marker name is appended directly. An existing
     * marker is left as is, and an IOException is printed, not thrown.
     */
    public static void createNomediaFile(String dir) {
        final String dir2 = dir + ".nomedia";
        File file = new File(dir2);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生產結構.
     */
    public static void createDirs(Context context) {
        // Uses the current SDCARD_PATH: the external storage root by default, or the preference
        // value if initDir ran first. Unlike the other overload, it updates the static fields.
        ROOT_PATH = SDCARD_PATH + getAppDirName(context) + File.separator;
        boolean isExists = new File(ROOT_PATH).exists();
        // isExists is taken once before any folder is created; the log lines below repeat this
        // value instead of each createDir result.
        PPLog.debugLog("20190403", "路徑 = " + ROOT_PATH + ", 是否存在 = " +isExists);
        THUMBNAILS_PATH = ROOT_PATH + "thumbnails" + File.separator;
        IMAGES_PATH = ROOT_PATH + "images" + File.separator;
        BITMAPS_PATH = ROOT_PATH + "bitmap" + File.separator;
        TEMP_PATH = ROOT_PATH + "tmp" + File.separator;
        BACKUP_PATH = ROOT_PATH + "backup" + File.separator;
        WCXF_PATH = ROOT_PATH + "wcxf" + File.separator;
        V_CARD_PATH = ROOT_PATH + "vCard" + File.separator;
        CSV_PATH = ROOT_PATH + "csv" + File.separator;

        FileManager.createDir(THUMBNAILS_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +THUMBNAILS_PATH + " 結果 = " + isExists);
        FileManager.createDir(IMAGES_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +IMAGES_PATH + " 結果 = " + isExists);
        FileManager.createDir(BITMAPS_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +BITMAPS_PATH + " 結果 = " + isExists);
        FileManager.createDir(TEMP_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +TEMP_PATH + " 結果 = " + isExists);
        FileManager.createDir(BACKUP_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +BACKUP_PATH + " 結果 = " + isExists);
        FileManager.createDir(WCXF_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +WCXF_PATH + " 結果 = " + isExists);
        FileManager.createDir(V_CARD_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +V_CARD_PATH + " 結果 = " + isExists);
        FileManager.createDir(CSV_PATH);
        PPLog.debugLog("20190403", "創建路徑 = " +CSV_PATH + " 結果 = " + isExists);

        createNomediaFile(THUMBNAILS_PATH);
        createNomediaFile(IMAGES_PATH);
        createNomediaFile(TEMP_PATH);

        PRIVATE_ROOT_PATH = context.getApplicationContext().getApplicationInfo().dataDir + File.separator;
        PRIVATE_DB_PATH = PRIVATE_ROOT_PATH + "databases" + File.separator;
        PRIVATE_LIB_PATH = PRIVATE_ROOT_PATH + "bcr" + File.separator;
    }

    /**
     * When backup is true, the database is copied from the private databases folder to TEMP_PATH;
     * when false, the tmp copy is written back over the private one. Returns true only after the
     * copy and the scan request; it returns false when the external storage root is not writable
     * or any exception occurs, such as a missing source file.
     */
    public static boolean backupDatabase(Context context, boolean backup) {
        try {

            // The writability check on the external storage root also gates a restore, even though
            // that restore writes into private storage.
            if (Environment.getExternalStorageDirectory().canWrite()) {
                String currentDBPath = context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard_sf.sqlite";
                String backupDBPath = TEMP_PATH + "worldcard_sf.sqlite";

                if (!backup) {
                    currentDBPath = TEMP_PATH + "worldcard_sf.sqlite";
                    backupDBPath = context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard_sf.sqlite";
                }

                File currentDB = new File(currentDBPath);
                File backupDB = new File(backupDBPath);

                // If the destination is missing, mkdirs creates its parent folders and a directory
                // with the file's own name. The delete below removes that empty directory, or an
                // old copy. For example, with no tmp folder, tmp/ and tmp/worldcard_sf.sqlite/ are
                // created, then the latter is removed, leaving tmp/ ready for FileOutputStream.
                if(!backupDB.exists()) {
                    backupDB.mkdirs();
                }

                if(backupDB.exists()) {
                    backupDB.delete();
                }

                // The source is opened before the inner try, so a missing source goes straight to
                // the outer catch. Once it is open, the finally block closes it even if the
                // destination cannot be opened.
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = null;
                try {
                    dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    src.close();
                    if (dst != null)
                        dst.close();
                }

                // The scan is requested for the destination path in both directions, including the
                // private database path on restore.
                callMediaScanner(context, new String[] {backupDBPath});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }

        return false;
    }

    /**
     * The scan runs asynchronously. A null MIME type array lets the scanner infer the type from
     * the file extension; the callback only logs the result.
     */
    public static void callMediaScanner(Context context, String[] filePaths) {
        MediaScannerConnection.scanFile(context, filePaths, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i(TAG, "onScanCompleted path = " + path);
                        Log.i(TAG, "onScanCompleted uri = " + uri);
                    }
                });
    }

    /**
     * Only checks that the tmp copy exists; it also returns false when the external storage root
     * is not writable.
     */
    public static boolean hasBackupDatabase(Context context) {
        try {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                String backupDBPath = TEMP_PATH + "worldcard_sf.sqlite";
                File backupDB = new File(backupDBPath);
                if(backupDB.exists())
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }

        return false;
    }

    /**
     * Success means the file is absent afterwards, so this returns true when no backup existed at
     * all. The scan runs whether or not anything was deleted.
     */
    public static boolean deleteBackupDatabase(Context context) {
        try {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                String backupDBPath = TEMP_PATH + "worldcard_sf.sqlite";
                PPLog.debugLog("20190326", "備份的數據庫路徑 : " + backupDBPath);
                File backupDB = new File(backupDBPath);
                boolean delete = false;
                if (backupDB.exists())
                    delete = backupDB.delete();

                callMediaScanner(context, new String[] {backupDBPath});
                PPLog.debugLog("20190326", "備份的數據庫刪除 : " + delete);
                return !backupDB.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }

        return false;
    }

    /**
     * Has no storage writability check because it targets the private databases folder; it returns
     * true whenever the file is absent afterwards.
     */
    public static boolean deleteDatabase(Context context) {
        try {
            String currentDBPath = context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard_sf.sqlite";
            PPLog.debugLog("20190326", "數據庫刪除, 路徑是 : " + currentDBPath);
            File currentDB = new File(currentDBPath);
            boolean delete = false;
            if (currentDB.exists())
                delete = currentDB.delete();

            callMediaScanner(context, new String[] {currentDBPath});
            PPLog.debugLog("20190326", "數據庫刪除 : " + delete);
            return !currentDB.exists();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
            PPLog.debugLog("20190326", "數據庫刪除 失敗!");
        }

        return false;
    }

    /**
     * Uses binary thresholds of 1024, 1024² and 1024³. For example, 1023 gives "1023 bytes" and
     * 1536 gives "1.50 KB"; negative sizes fall into the bytes branch. String.format uses the
     * default locale, so the decimal separator can be a comma.
     */
    public static String getFileSizeString(long size) {
        if (size < 1024L) {
            return size + " bytes";
        } else if (size < 1048576L) {
            return String.format("%.2f", size / 1024.) + " KB";
        } else if (size < 1073741824L) {
            return String.format("%.2f", size / 1048576.) + " MB";
        } else {
            return String.format("%.2f", size / 1073741824.) + " GB";
        }
    }

    /**
     * A read-only mount is not MEDIA_MOUNTED, so it returns false.
     */
    public static boolean hasMountedSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the same constant for every context; all the path builders above depend on it.
     */
    public static String getAppDirName(Context context) {
        return "worldcard_mobile_sf";
    }

}
