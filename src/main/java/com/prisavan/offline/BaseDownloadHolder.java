/*
 * Base for a download row's view holder: it keeps the PDF download record shown in the row, and
 * subclasses react to each stage of that download through the abstract callbacks, from start and
 * progress through success, error, cancel or waiting.
 */
package com.prisavan.offline;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 继承这个类并实现自己的逻辑就可以了
 *
 */
public abstract class BaseDownloadHolder {

    protected DownloadPDFInfo downloadInfo;

    public BaseDownloadHolder(View convertView, DownloadPDFInfo milestone) {
        this.downloadInfo = milestone;
        // Binds the subclass's annotated view fields to views inside convertView through xUtils
        // view injection.
        x.view().inject(this, convertView);
    }

    public final DownloadPDFInfo getInfo() {
        return downloadInfo;
    }

    public void update(DownloadPDFInfo info) {
        this.downloadInfo = info;
    }

    // 刷新进度条
    public abstract void onLoading(long total, long current);

    // 任务开始下载时
    public abstract void onStarted();

    // 任务结束下载时
    public abstract void onSuccess(File result);

    // 任务下载时招错误时
    public abstract void onError(Throwable ex, boolean isOnCallback);

    // 任务取消下载时
    public abstract void onCancelled(Callback.CancelledException cex);

    // 任务等待时
    public abstract void onWaiting();

}
