package com.prisavan.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * The app's cache folders (internal and external): their size as text, emptying them, and
 * deleting a file or folder.
 */
public class CacheManager {

    public static String getCacheSize(Context context) {
        // A null or missing folder adds 0 bytes.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void clearCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    /** Deletes the file or folder at path; true when nothing is left there. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Children go first because File.delete removes only empty folders.
        clear(file);
        // Also true when nothing existed at path.
        return file.delete() || !file.exists();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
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

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                clear(child);
                // Each child is emptied before its own delete; a failed delete is ignored. The top
                // folder itself is kept.
                child.delete();
            }
        }
    }
}
