// Stand-in for the BaijiaYun download SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.download;

import com.baijiahulian.common.networkv2.HttpException;

/** Called on the main thread. */
public interface DownloadListener {
    void onStarted(DownloadTask task);

    void onProgress(DownloadTask task);

    void onPaused(DownloadTask task);

    void onFinish(DownloadTask task);

    void onError(DownloadTask task, HttpException e);

    void onDeleted(DownloadTask task);
}
