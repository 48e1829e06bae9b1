/*
 * Static helpers for the app's download storage. They build video and PDF folder paths under the
 * app-specific external files directory, grab a frame from a video, format byte counts as text,
 * delete a single file, and check external storage state and free space. The methods share no
 * state and can be called in any order.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/*
 * 缓存路径
 */
public class StorageUtils {
    /**
     * 视频下载路径
     */
    public static String getVideoDownloadDir(Context context){
        // Appends the video subfolder, ending in a slash, to the app-specific external files
        // directory, so a file name can be concatenated directly.
        return context.getExternalFilesDir("") +"/ytk/videodownload/";
    }


    /**
     * PDF下载路径
     */
    public static String getPdfDownloadDir(Context context){
        return context.getExternalFilesDir("") +"/ytk/pdfdownload/";
    }


    /**
     * 提取视频封面
     */
    public static Bitmap extractVideoFrame(String video) {
        // Returns null if the source cannot be read or no frame is produced. The retriever is
        // released in every case, and any error from release is ignored.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            bitmap = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }


    /**
     * 计算文件大小
     */
    public static String formatFileSize(double size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // Finds the base-1024 exponent by logarithm. For 1536 the ratio is about 1.06, truncated
        // to 1, so 1536/1024 prints as "1.5 KB". For 500 it is 0, so the result is "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * 删除文件
     */
    public static boolean deleteFile(String filepath) {
        File file = new File(filepath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * 判断外存是否可用（可读写）
     */
    public static Boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            // 只读状态不算可用
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
        return false;
    }

    /**
     * 格式化大小：si 为 true 时按 1000 进位，否则按 1024
     */
    public static String formatSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) {
            return size + " B";
        }
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // Takes the exponent in the chosen base, capped at the TB index. With si true, 1500 gives
        // 1 and prints "1.5 KB". Values below one unit have already returned above.
        int digitGroups = Math.min(units.length - 1, (int) (Math.log(size) / Math.log(unit)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(unit, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 外部存储剩余可用空间（字节）
     */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
