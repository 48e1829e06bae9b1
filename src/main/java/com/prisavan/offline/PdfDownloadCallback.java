package com.prisavan.offline;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;

/**
 * Binds a PDF download row to its view; every callback here is a no-op, so any behaviour comes
 * from BaseDownloadHolder.
 */
public class PdfDownloadCallback extends BaseDownloadHolder {
    public PdfDownloadCallback(View itemView, DownloadPDFInfo pdfDownloadInfo) {
        super(itemView, pdfDownloadInfo);
    }

    @Override
    public void onProgress2(long total, long current) {

    }

    @Override
    public void onFileReady(File file) {

    }

    @Override
    public void onError3(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onStarted2() {

    }

    @Override
    public void onFinished() {

    }
}
