/*
 * File helpers for checking, reading, copying, renaming, deleting and zipping files by path. Image
 * sizes come from BitmapUtil, and copyFileForResize hands large images to the native
 * JpegFileResize and otherwise falls back to copyFile. copyFile and zipFiles both stream through
 * the private copy loop. I/O errors are printed and reported as false or null rather than thrown.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.graphics.BitmapFactory;

import com.zenvetia.bcr.JNISDK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class FileUtil {

    /** false for a null or blank path. */
    public static boolean isFileExists(String path) {
        return StringUtil.isValid(path) && new File(path).exists();
    }

    public static boolean isReadableFile(String path) {
        return StringUtil.isValid(path) && isReadableFile(new File(path));
    }

    public static boolean isReadableFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    public static boolean deleteFile(String path) {
        return StringUtil.isValid(path) && deleteFile(new File(path));
    }

    /** true when the file was there and is gone. */
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** The whole file, or null when it is missing or cannot be read. */
    public static byte[] readBytesFromFile(String path) {
        if (!isReadableFile(path)) {
            return null;
        }
        File file = new File(path);
        // Sized from the file's length when it is opened; the loop below fills it because a single
        // read may return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                // -1 is end of stream; if the file shrank meanwhile, the rest of the array stays
                // zero.
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies an image, downscaled to at most 1600 pixels a side when it needs downsampling for
     * 1600x1200 or has more than 2,000,000 pixels (the rule BatchRecognizeService uses).
     */
    public static boolean copyFileForResize(String src, String dst) {
        BitmapFactory.Options size = BitmapUtil.getSizeOptions(src);
        int sampleSize = BitmapUtil.computeSampleSize(size.outWidth, size.outHeight, 1600, 1200);
        // outWidth is -1 for a non-image, which is copied unchanged. For example, 4000x3000 gives
        // sample size 2: 2000x1500 still covers 1600x1200, but 1000x750 does not, so it is
        // resized. 1800x1300 gives sample size 1, but its 2,340,000 pixels exceed the limit, so it
        // is resized too.
        if (size.outWidth > 0 && (sampleSize > 1 || size.outWidth * size.outHeight > 2000000)) {
            JNISDK.JpegFileResize(src.getBytes(), sampleSize, 1600, dst.getBytes());
            // The native call's result is not used, so success is judged only by whether dst
            // exists afterwards.
            return isFileExists(dst);
        }
        return copyFile(src, dst);
    }

    public static boolean renameFile(String from, String to) {
        return isFileExists(from) && new File(from).renameTo(new File(to));
    }

    /** Zips the files into targetDir + zipName, each under its own name, AES-encrypted when a password is given. */
    public static boolean zipFiles(ArrayList<String> paths, String targetDir, String zipName, String password) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        // targetDir is joined to zipName directly, so it must end with a separator.
        File zipFile = new File(targetDir + zipName);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile), password == null ? null : password.toCharArray())) {
            for (String path : paths) {
                // Unreadable paths are skipped, so the zip can hold fewer entries than paths and
                // still count as success.
                if (!isReadableFile(path)) {
                    continue;
                }
                ZipParameters entry = new ZipParameters();
                entry.setFileNameInZip(new File(path).getName());
                entry.setEncryptFiles(password != null);
                // The method takes effect only on entries with encryption on, that is, when a
                // password was given.
                entry.setEncryptionMethod(EncryptionMethod.AES);
                zip.putNextEntry(entry);
                try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written archive is removed on failure.
            zipFile.delete();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
