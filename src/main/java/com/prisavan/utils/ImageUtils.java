package com.prisavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saving pictures the user keeps. */
public class ImageUtils {

    /**
     * Writes bitmap as name (e.g. "/123.jpg") under the app's pictures folder, adds it to the
     * gallery and returns the file path (null when it could not be written).
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap, String name) {
        // The app's external pictures folder needs no storage permission. It is null when external
        // storage is unavailable, hence the internal folder as fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        String path = writeBitmap(bitmap, new File(dir, name));
        if (path != null) {
            try {
                // A gallery failure still returns the path, because the file has already been
                // written.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), null);
            } catch (Exception e) {
                AppLogger.logWarn("ImageUtils", "not added to the gallery: " + e);
            }
        }
        return path;
    }

    /** Writes bitmap to file (JPEG unless the name ends in .png); the path, or null on failure. */
    static String writeBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return null;
        }
        File dir = file.getParentFile();
        // Creates missing parent folders and gives up with null if that fails.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG ignores the quality value.
            bitmap.compress(format, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLogger.logWarn("ImageUtils", "could not write " + file + ": " + e);
            return null;
        }
    }
}
