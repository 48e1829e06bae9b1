/*
 * Small storage helpers: a mounted check for external storage, the app's download folder path, and
 * human-readable file sizes.
 */
package app.database;

import android.content.Context;
import android.os.Environment;

import java.text.DecimalFormat;

public class StorageUtils {

    public static Boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED gives true; read-only and every other state give false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }
        return false;
    }

    /**
     * 返回下载文件夹
     */
    public static String getDownloadDirectory(Context context) {
        return context.getExternalFilesDir("") + "/ytk/download/";
    }

    public static String formatFileSize(double fileS) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        if (fileS <= 0) {
            return "0KB";
        }
        // The unit index is the whole part of log base 1024. For 1536 that log is about 1.06, so i
        // is 1 and the output is 1.5 KB.
        int i = (int) (Math.log10(fileS) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(fileS / Math.pow(1024, i)) + " " + units[i];
    }

}
