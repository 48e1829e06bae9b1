package download;

import java.io.File;

/** Outcome of a PdfDownloadTask, reported on the main thread. */
public interface PdfDownloadListener {
    /**
     * The file holds the whole download; it is already under its final name.
     */
    void onSuccess(File file);

    void onFailure(String errorinfo);

    /** Percentage of the file received so far (0-100; 0 while the size is unknown). */
    void onProgress(int received);
}
