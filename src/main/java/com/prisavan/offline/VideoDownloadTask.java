/*
 * Receives one video request's callbacks, sets the state each stage reaches on the record of the
 * row bound at that moment, stores it through the manager and then forwards the event to that row.
 * Because the row can be replaced mid-request, every write goes to the record the current holder
 * returns. switchViewHolder refuses after cancel or any ending callback. The manager must be set
 * before the first callback, since save and onFinished call it.
 */
package com.prisavan.offline;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

/**
 * xUtils request callback of one video download started by DownloadVideoManager: keeps the
 * record's state, length and progress in the "videodownload" table and tells the row bound to it.
 */
public class VideoDownloadTask implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>,
        Callback.Cancelable {
    private BaseDownloadHolder2 holder;
    private DownloadVideoManager manager;
    private Callback.Cancelable cancelable;
    private boolean cancelled;
    /**
     * Set under the object's lock by each ending callback, so a row can't be bound after the
     * request has ended.
     */
    private boolean done;

    public VideoDownloadTask(BaseDownloadHolder2 holder) {
        this.holder = holder;
    }

    public void setDownloadVideoManager(DownloadVideoManager manager) {
        this.manager = manager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /** Binds another row to the running request; false once the request has ended. */
    public synchronized boolean switchViewHolder(BaseDownloadHolder2 viewHolder) {
        if (viewHolder == null || cancelled || done) {
            return false;
        }
        holder = viewHolder;
        return true;
    }

    private DownloadVideoInfo info() {
        return holder.getVideoInfo();
    }

    /**
     * If the database update throws, the error is logged and the caller goes on to tell the row.
     */
    private void save(DownloadState state) {
        info().setState(state);
        try {
            manager.update(info());
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onWaiting() {
        save(DownloadState.WAITING);
        holder.onWaiting();
    }

    @Override
    public void onStarted() {
        save(DownloadState.STARTED);
        holder.onStarted();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Only reports with isDownloading true reach the record and the row.
        if (!isDownloading) {
            return;
        }
        DownloadVideoInfo info = info();
        info.setState(DownloadState.STARTED);
        info.setFileLength(total);
        // Percent in long arithmetic: 300 MB of 1,200 MB gives 25; a total of 0 or less gives 0
        // rather than a division by zero.
        info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
        save(DownloadState.STARTED);
        holder.onProgress(total, current);
        // The row works out the speed from the bytes and time of the previous report.
        info.setCurrentold(current);
        info.setLoadingdata(System.currentTimeMillis());
    }

    @Override
    public void onSuccess(File result) {
        synchronized (this) {
            done = true;
        }
        // The length of the file on disk replaces the last reported total.
        info().setFileLength(result.length());
        info().setProgress(100);
        save(DownloadState.FINISHED);
        holder.onFileReady(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (this) {
            done = true;
        }
        save(DownloadState.ERROR);
        holder.onError(ex, isOnCallback);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (this) {
            done = true;
        }
        save(DownloadState.STOPPED);
        holder.onCancelled(cex);
    }

    @Override
    public void onFinished() {
        // Hands the task back to the manager together with the record of the row bound at the end.
        manager.removeTask(info(), this);
    }

    @Override
    public void cancel() {
        // Without a cancelable, this only marks the task, which already makes switchViewHolder
        // refuse.
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
