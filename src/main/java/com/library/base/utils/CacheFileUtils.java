package com.library.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheFileUtils {

    static {
        System.getProperty("line.separator");
    }

    /**
     * Format file size
     *
     * @param size Size to be formatted
     * @return Formatted file size
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(final long size) {
        // Negative input returns a message string, not a size.
        if (size < 0) {
            return "shouldn't be less than zero!";
        }
        if (size < 1024) {
            // Thresholds are powers of 1024. The 0.0005 is added before %.1f rounding, e.g. 1536
            // -> 1.5005 -> "1.5KB".
            return String.format("%.1fB", (double) size + 0.0005);
        } else if (size < 1048576) {
            return String.format("%.1fKB", (double) size / 1024 + 0.0005);
        } else if (size < 1073741824) {
            return String.format("%.1fMB", (double) size / 1048576 + 0.0005);
        } else {
            return String.format("%.1fGB", (double) size / 1073741824 + 0.0005);
        }
    }

    /**
     * clearCache already removes the internal cache directory itself. Deleting a directory that no
     * longer exists returns true, and exceptions here are swallowed.
     */
    public static void clearAllCache(Context context) {
        try {
            CacheFileUtils.clearCache(context);
            File file = new File(context.getCacheDir(), "image_manager_disk_cache");
            CacheFileUtils.deleteDir(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all files in the cache directory
     *
     * @param context The context.
     * @return {@code true}: success<br> {@code false}: fail
     */
    public static boolean clearCache(final Context context) {
        // The result for the external cache is ignored. The return value reflects only the
        // internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
        return deleteDir(context.getCacheDir());
    }

    /**
     * Delete all files in the directory.
     *
     * @param dir The directory.
     * @return {@code true}: success<br> {@code false}: fail
     */
    public static boolean deleteDir(final File dir) {
        // Removes the directory itself as well as its contents. Stops at the first entry that
        // fails, leaving the remaining entries in place.
        if (dir == null) return false;
        // Directory doesn't exist.
        if (!dir.exists()) return true;
        // It isn't a directory.
        if (!dir.isDirectory()) return false;
        // Delete all files in the directory.
        final File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (final File file : files) {
                if (file.isFile()) {
                    if (!deleteFile(file)) return false;
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Delete the file.
     *
     * @param file The file.
     * @return {@code true}: success<br> {@code false}: fail
     */
    public static boolean deleteFile(final File file) {
        // null gives false, a missing path gives true, and a directory gives false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * Get the total size of cache from the directory and the external cache directory according to the context.
     *
     * @param context The context.
     * @return Size with the unit
     */
    public static String getTotalCacheSize(final Context context) {
        // A missing directory contributes -1 to the sum. The result is "" only when the total is
        // exactly -1, e.g. an empty internal cache plus a missing external cache.
        long cacheSize = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        cacheSize += getFolderSize(context.getCacheDir());
        return cacheSize == -1 ? "" : formatFileSize(cacheSize);
    }

    /**
     * Get the size of files in the directory.
     *
     * @param dir The directory.
     * @return The size of files(Byte) in the directory
     */
    public static long getFolderSize(final File dir) {
        // Null, missing and non-directory inputs all give -1.
        if (!isExistingDirectory(dir)) return -1;
        long size = 0;
        final File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (final File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Prefers the external cache while storage is mounted, and falls back to the internal cache if
     * it exists. With neither, the result starts with the text "null".
     */
    public static String getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            } else {
                cachePath = null;
            }
        } else {
            cachePath = null;
        }
        if (cachePath == null) {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                cachePath = cacheDir.getPath();
            }
        }
        return cachePath + File.separator + uniqueName;
    }

    /**
     * Determine whether there is a directory with the directory.
     *
     * @param file The file.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isExistingDirectory(File file) {
        return isFileExists(file) && file.isDirectory();
    }

    /**
     * Determine whether the file exists.
     *
     * @param file The file.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

}
