/*
 * Background download of one file: run streams the response into a .part file beside the target,
 * reports progress as it goes, then renames it to the target. Every listener call is posted to the
 * main looper, so callbacks run on the UI thread whatever thread runs the task.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one handout (PDF) to a file on a background thread. The file is written under a
 * temporary name and renamed when complete, so a broken download never leaves a partial PDF.
 */
public class PdfDownloadTask extends Thread {
    private final String url;
    private final File file;
    private final PdfDownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PdfDownloadTask(String url, File file, PdfDownloadListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 fails with the code in the message and writes no file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fail("下载失败(" + conn.getResponseCode() + ")");
                return;
            }
            // -1 when the server sends no length; percent then stays 0.
            long total = conn.getContentLength();
            long received = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    received += n;
                    // E.g. 8192 of 200000 bytes gives 4; posting only on change keeps the UI to at
                    // most 101 progress calls when the size is known.
                    final int percent = total > 0 ? (int) (received * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mainHandler.post(() -> listener.onProgress(percent));
                    }
                }
            }
            if (!part.renameTo(file)) {
                fail("文件保存失败");
                return;
            }
            mainHandler.post(() -> listener.onSuccess(file));
        } catch (IOException e) {
            // Removes the partial file so a failed download leaves no .part behind.
            part.delete();
            fail("下载失败，请检查网络");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(final String message) {
        mainHandler.post(() -> listener.onFailure(message));
    }
}
