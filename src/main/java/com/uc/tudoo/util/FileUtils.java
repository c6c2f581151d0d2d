package com.uc.tudoo.util;

import android.os.Environment;

import com.uc.tudoo.common.BaseApplication;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return !EmptyUtils.isEmpty(path) && new File(path).exists();
    }

    /** Size in bytes of a file, or of every file under a directory. */
    public static long getSize(String path) {
        return EmptyUtils.isEmpty(path) ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Deletes a file, or a directory with everything under it. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Free bytes on the storage the app's data goes to: external storage when it is mounted (as
     * AppConfig chooses its paths), otherwise the app's files dir. File.getUsableSpace reads the
     * same figure as StatFs.getAvailableBytes, and also under Robolectric, whose StatFs reports
     * 0 bytes for any path a test has not registered.
     */
    public static long getDataAvailableSize() {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = BaseApplication.getAppContext().getFilesDir();
        }
        return dir.getUsableSpace();
    }
}
