package com.prisavan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FileOpener {

    /**
     * 打开文件
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            // The authority must match a provider declared in the manifest and the file must lie
            // under one of its configured paths, otherwise this throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(
                    context,
                    "com.prisavan_health.fileProvider",
                    file);
        } else {
            uri = Uri.fromFile(file);
        }

        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, getMimeType(file));
        // If no installed app handles the URI and type, this throws ActivityNotFoundException,
        // which is not caught here.
        context.startActivity(intent);
        return;
    }

    private static String getMimeType(File file) {
        String suffix = "";
        String name = file.getName();
        final int idx = name.lastIndexOf(".");
        if (idx > 0) {
            // The suffix keeps its leading dot so it matches the map's keys, and it is lowercased
            // so uppercase extensions still match.
            suffix = name.substring(idx, name.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeMap = getMimeTypeMap();
            if (!TextUtils.isEmpty(suffix)
                    && mimeMap.keySet().contains(suffix)) {
                return mimeMap.get(suffix);
            }
        }
        return "*/*";
    }

    /**
     * Shared by all callers and filled lazily by getMimeTypeMap.
     */
    private static final HashMap<String, String> mimeTypes = new HashMap<>();

    /**
     * Returns the shared map itself, not a copy, so changes a caller makes affect every later
     * lookup.
     */
    public static HashMap<String, String> getMimeTypeMap() {
        // Filled only while empty; once filled it keeps its entries, so later calls skip the puts
        // unless a caller clears the map.
        if (mimeTypes.size() == 0) {
            mimeTypes.put(".3gp", "video/3gpp");
            mimeTypes.put(".apk", "application/vnd.android.package-archive");
            mimeTypes.put(".asf", "video/x-ms-asf");
            mimeTypes.put(".avi", "video/x-msvideo");
            mimeTypes.put(".bin", "application/octet-stream");
            mimeTypes.put(".bmp", "image/bmp");
            mimeTypes.put(".c", "text/plain");
            mimeTypes.put(".chm", "application/x-chm");
            mimeTypes.put(".class", "application/octet-stream");
            mimeTypes.put(".conf", "text/plain");
            mimeTypes.put(".cpp", "text/plain");
            mimeTypes.put(".doc", "application/msword");
            mimeTypes.put(".docx", "application/msword");
            mimeTypes.put(".exe", "application/octet-stream");
            mimeTypes.put(".gif", "image/gif");
            mimeTypes.put(".gtar", "application/x-gtar");
            mimeTypes.put(".gz", "application/x-gzip");
            mimeTypes.put(".h", "text/plain");
            mimeTypes.put(".htm", "text/html");
            mimeTypes.put(".html", "text/html");
            mimeTypes.put(".jar", "application/java-archive");
            mimeTypes.put(".java", "text/plain");
            mimeTypes.put(".jpeg", "image/jpeg");
            mimeTypes.put(".jpg", "image/jpeg");
            mimeTypes.put(".js", "application/x-javascript");
            mimeTypes.put(".log", "text/plain");
            mimeTypes.put(".m3u", "audio/x-mpegurl");
            mimeTypes.put(".m4a", "audio/mp4a-latm");
            mimeTypes.put(".m4b", "audio/mp4a-latm");
            mimeTypes.put(".m4p", "audio/mp4a-latm");
            mimeTypes.put(".m4u", "video/vnd.mpegurl");
            mimeTypes.put(".m4v", "video/x-m4v");
            mimeTypes.put(".mov", "video/quicktime");
            mimeTypes.put(".mp2", "audio/x-mpeg");
            mimeTypes.put(".mp3", "audio/x-mpeg");
            mimeTypes.put(".mp4", "video/mp4");
            mimeTypes.put(".mpc", "application/vnd.mpohun.certificate");
            mimeTypes.put(".mpe", "video/mpeg");
            mimeTypes.put(".mpeg", "video/mpeg");
            mimeTypes.put(".mpg", "video/mpeg");
            mimeTypes.put(".mpg4", "video/mp4");
            mimeTypes.put(".mpga", "audio/mpeg");
            mimeTypes.put(".msg", "application/vnd.ms-outlook");
            mimeTypes.put(".ogg", "audio/ogg");
            mimeTypes.put(".pdf", "application/pdf");
            mimeTypes.put(".png", "image/png");
            mimeTypes.put(".pps", "application/vnd.ms-powerpoint");
            mimeTypes.put(".ppt", "application/vnd.ms-powerpoint");
            mimeTypes.put(".pptx", "application/vnd.ms-powerpoint");
            mimeTypes.put(".prop", "text/plain");
            mimeTypes.put(".rar", "application/x-rar-compressed");
            //绑定rc文件
            mimeTypes.put(".rc", "text/plain");
            mimeTypes.put(".rmvb", "audio/x-pn-realaudio");
            mimeTypes.put(".rtf", "application/rtf");
            mimeTypes.put(".sh", "text/plain");
            mimeTypes.put(".tar", "application/x-tar");
            mimeTypes.put(".tgz", "application/x-compressed");
            mimeTypes.put(".txt", "text/plain");
            mimeTypes.put(".wav", "audio/x-wav");
            mimeTypes.put(".wma", "audio/x-ms-wma");
            mimeTypes.put(".wmv", "audio/x-ms-wmv");
            mimeTypes.put(".wps", "application/vnd.ms-works");
            mimeTypes.put(".xml", "text/plain");
            mimeTypes.put(".xls", "application/vnd.ms-excel");
            mimeTypes.put(".xlsx", "application/vnd.ms-excel");
            mimeTypes.put(".z", "application/x-compress");
            mimeTypes.put(".zip", "application/zip");
            mimeTypes.put("", "*/*");
        }
        return mimeTypes;
    }
}
