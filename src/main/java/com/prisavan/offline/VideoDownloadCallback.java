/*
 * Hands an item View and a DownloadVideoInfo record to BaseDownloadHolder2. It overrides that
 * class's callbacks for progress (total, current), a ready File, error, cancellation, start and
 * waiting.
 */
package com.prisavan.offline;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;

public class VideoDownloadCallback extends BaseDownloadHolder2 {
    public VideoDownloadCallback(View itemView, DownloadVideoInfo downloadVideoInfo) {
        super(itemView, downloadVideoInfo);
    }

    @Override
    public void onProgress(long total, long current) {

    }

    @Override
    public void onFileReady(File file) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onWaiting() {

    }
}
