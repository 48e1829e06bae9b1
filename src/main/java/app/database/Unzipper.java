/*
 * Extracts a zip archive into a target folder on a background thread using SupZipTool. It deletes
 * the archive after a zero result and reports the outcome to an optional listener. Listener calls
 * run on the worker thread, so any UI work there has to be posted to the main thread.
 */
package app.database;

import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.util.SupZipTool;

import java.io.File;

public class Unzipper {

    public static int STATE_UNZIPPING = 11;
    public static int STATE_DONE = 12;
    public static int STATE_ERROR = 13;

    public interface UnzipListener {
        void onSuccess();

        void onError(int err, String message);
    }

    UnzipListener listener;
    File zipFile;
    String destDir;
    int state;
    public Thread worker;

    public Unzipper(UnzipListener listener, File zipFile, String destDir) {
        this.listener = listener;
        this.zipFile = zipFile;
        this.destDir = destDir;
    }

    public void start() {
        // While a worker is running, this call does nothing. Once the worker has ended, start
        // extracts again on a new thread.
        if ((worker != null) && worker.isAlive()) {
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                state = STATE_UNZIPPING;
                // 调用解压缩的接口
                ELog.i("UnZiper", "" + zipFile.getAbsolutePath());
                ELog.i("UnZiper", "" + destDir);
                int result = SupZipTool.decompressZipDecAndSplitFile(zipFile.getAbsolutePath(), destDir);
                // A non-zero result counts as failure: the code and its SupZipTool message go to
                // onError, and the zip file is kept.
                if (result != 0) {
                    state = STATE_ERROR;
                    if (listener != null) {
                        listener.onError(result, SupZipTool.getResultMessage(result));
                    }
                } else {
                    // The archive is removed before state becomes STATE_DONE and before onSuccess
                    // is called.
                    zipFile.delete();
                    state = STATE_DONE;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }
        });

        worker.start();
    }
}
