/*
 * Pairs an item View with a DownloadPDFInfo record by passing both to BaseDownloadHolder. It
 * overrides that class's callbacks for loading progress (total, current), success with a File,
 * error, cancellation, start and waiting.
 */
package com.prisavan.offline;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;

public class PdfDownloadCallback extends BaseDownloadHolder {
    public PdfDownloadCallback(View itemView, DownloadPDFInfo pdfDownloadInfo) {
        super(itemView, pdfDownloadInfo);
    }

    @Override
    public void onLoading(long total, long current) {

    }

    @Override
    public void onSuccess(File file) {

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
