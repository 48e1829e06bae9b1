package com.prisavan.download;

/**
 * DownloadManager3 for the CC replay videos: the same "download" table, rows with terrace "5".
 */
public class DownloadManager2 extends DownloadManager3 {
    private static DownloadManager2 instance;

    private DownloadManager2() {
        // This shares the "download" table, the running map and the executor with the "1" manager.
        // Only its video terrace differs.
        super("5");
    }

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }
}
