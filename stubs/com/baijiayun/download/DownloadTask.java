// Stand-in for the BaijiaYun download SDK (not served; needs native code and a remote service): only what this app calls.
// A task fetches its file over plain HTTP (resuming with a Range request) into the target folder.
package com.baijiayun.download;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

public class DownloadTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DownloadManager manager;
    private final DownloadModel videoModel;
    private final DownloadModel signalModel;
    private volatile TaskStatus status;
    private volatile boolean stopRequested;
    private volatile boolean deleted;
    private DownloadListener listener;
    private Thread worker;

    DownloadTask(DownloadManager manager, DownloadModel videoModel, TaskStatus status) {
        this.manager = manager;
        this.videoModel = videoModel;
        this.status = status;
        if (videoModel.type == DownloadType.Playback) {
            // The playback's signal (chat, slides) has no file in this stand-in: only its ids.
            signalModel = new DownloadModel();
            signalModel.type = DownloadType.Playback;
            signalModel.title = videoModel.title;
            signalModel.roomId = videoModel.roomId;
            signalModel.sessionId = videoModel.sessionId;
            signalModel.videoToken = videoModel.videoToken;
        } else {
            signalModel = null;
        }
    }

    public DownloadModel getVideoDownloadInfo() {
        return videoModel;
    }

    public DownloadModel getSignalDownloadInfo() {
        return signalModel;
    }

    public String getVideoFilePath() {
        return new File(videoModel.targetFolder, videoModel.targetName).getPath();
    }

    public long getTotalLength() {
        return videoModel.totalLength;
    }

    public long getDownloadedLength() {
        return videoModel.downloadLength;
    }

    /** Percent done. */
    public float getProgress() {
        return videoModel.totalLength <= 0 ? 0 : videoModel.downloadLength * 100f / videoModel.totalLength;
    }

    public TaskStatus getTaskStatus() {
        return status;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (deleted || status == TaskStatus.Downloading || status == TaskStatus.Finish
                || (worker != null && worker.isAlive())) {
            return;
        }
        stopRequested = false;
        status = TaskStatus.Downloading;
        post(l -> l.onStarted(this));
        worker = new Thread(this::download, "BJYDownload-" + videoModel.targetName);
        worker.start();
    }

    public synchronized void pause() {
        if (status == TaskStatus.Downloading) {
            stopRequested = true;
        } else if (status == TaskStatus.New || status == TaskStatus.Error) {
            status = TaskStatus.Pause;
            post(l -> l.onPaused(this));
        }
    }

    /** Stops the download and removes the file; the listener hears onDeleted. */
    synchronized void delete() {
        deleted = true;
        stopRequested = true;
        new File(getVideoFilePath()).delete();
        handler.post(() -> {
            if (listener != null) {
                listener.onDeleted(this);
            }
        });
    }

    private void download() {
        HttpURLConnection connection = null;
        File file = new File(getVideoFilePath());
        try {
            if (videoModel.url == null) {
                throw new HttpException("no video service address for " + videoModel.title);
            }
            // A playback's media is the one the service's playback record names.
            String url = videoModel.type == DownloadType.Playback ? BJYPlayerSDK.playbackUrl(videoModel.roomId,
                    videoModel.sessionId, videoModel.videoToken, null) : videoModel.url;
            if (url == null) {
                throw new HttpException("no playback media for " + videoModel.title);
            }
            file.getParentFile().mkdirs();
            long have = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpException("HTTP " + code + " for " + videoModel.title);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            videoModel.downloadLength = append ? have : 0;
            videoModel.totalLength = length < 0 ? 0 : videoModel.downloadLength + length;
            int lastPercent = (int) getProgress();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while (!stopRequested && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    videoModel.downloadLength += n;
                    if ((int) getProgress() != lastPercent) {
                        lastPercent = (int) getProgress();
                        post(l -> l.onProgress(this));
                    }
                }
            }
            if (stopRequested) {
                end(TaskStatus.Pause, null);
            } else {
                videoModel.totalLength = videoModel.downloadLength;
                end(TaskStatus.Finish, null);
            }
        } catch (HttpException e) {
            end(TaskStatus.Error, e);
        } catch (IOException e) {
            end(TaskStatus.Error, new HttpException(e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void end(TaskStatus endStatus, HttpException error) {
        if (deleted) {
            new File(getVideoFilePath()).delete();
            return;
        }
        status = endStatus;
        manager.save();
        if (endStatus == TaskStatus.Pause) {
            post(l -> l.onPaused(this));
        } else if (endStatus == TaskStatus.Finish) {
            post(l -> l.onFinish(this));
        } else {
            post(l -> l.onError(this, error));
        }
    }

    /** Tells the listener on the main thread. */
    private void post(final Consumer<DownloadListener> call) {
        handler.post(() -> {
            if (listener != null && !deleted) {
                call.accept(listener);
            }
        });
    }
}
