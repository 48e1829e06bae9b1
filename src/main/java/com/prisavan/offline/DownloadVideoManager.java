/*
 * Manages every video download in the process as one shared instance: records live in their own
 * local database and an in-memory list, and each download is an xUtils HTTP GET written straight
 * to a file. enqueueDownload applies the 100-video cap and the urlid duplicate check, picks a
 * unique .mp4 path under the video directory, then calls startDownload. That method reuses a
 * record matching label and path or saves a new one, either hands a new holder to a task already
 * running or starts a request, and registers the task in the callbacks map that cancelTask and
 * deleteDownload use.
 */
package com.prisavan.offline;

import android.widget.Toast;

import com.prisavan.bean.VideoHistory;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.database.DbOpener;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.download.StorageUtils;

/**
 * 注意：DownloadVideoManager是一个单例类, 所以你可以在任何地方使用. 而不必担心多次创建 DbManager等浪费资源.
 */

public final class DownloadVideoManager {

    /**
     * All requests from this manager share this executor, created with a pool size of two and FIFO
     * ordering.
     */
    private final Executor executor = new PriorityExecutor(2, true);
    private VideoResultListener listener;
    /**
     * Filled once from the database in the constructor; afterwards only startDownload and
     * deleteDownload change it, and getAll returns it directly.
     */
    private final List<DownloadVideoInfo> videoList = new ArrayList<DownloadVideoInfo>();
    /**
     * Running tasks keyed by their video record; an entry means a request was started for that
     * record and has not ended yet.
     */
    private final ConcurrentHashMap<DownloadVideoInfo, VideoDownloadTask> callbacks
            = new ConcurrentHashMap<DownloadVideoInfo, VideoDownloadTask>(5);
    private final DbManager db;

    private static volatile DownloadVideoManager instance;

    private DownloadVideoManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()

                .setDbName("videodownload")
                .setDbVersion(1);
        db = DbOpener.open(daoConfig);
        try {
            List<DownloadVideoInfo> list = db.selector(DownloadVideoInfo.class).findAll();
            if (list != null) {
                for (DownloadVideoInfo info : list) {
                    if (info.getState().getValue() < DownloadState.FINISHED.getValue()) {
                        // At construction no task can be registered yet, so a record whose state
                        // value is below FINISHED is shown as STOPPED; the stored row is not
                        // rewritten.
                        info.setState(DownloadState.STOPPED);
                    }
                    videoList.add(info);
                }
            }
        } catch (DbException ex) {
            // On a query failure the error is logged and the list simply starts empty.
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    public static DownloadVideoManager getInstance() {
        if (instance == null) {
            // The lock plus a second null check ensures a single manager even when several threads
            // call this at once; volatile makes the finished object visible to them.
            synchronized (DownloadVideoManager.class) {
                if (instance == null) {
                    instance = new DownloadVideoManager();
                }
            }
        }
        return instance;
    }

    static {
        // Runs once when the class loads, before any database is opened, so DownloadState columns
        // map through the integer converter.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new StateColumnConverter());
    }

    public List<DownloadVideoInfo> getAll() {
        List<DownloadVideoInfo> list = new ArrayList<>();
        // Hands back the internal list itself, so changes made later by this manager show through
        // it.
        if (videoList != null)
            return videoList;
        else
            return list;
    }

    public int size() {
        return videoList.size();
    }

    public void update(DownloadVideoInfo info) throws DbException {
        db.update(info);
    }

    public List<DownloadVideoInfo> getUnfinished() {
        List<DownloadVideoInfo> list = new ArrayList<>();
        if (videoList != null) {
            for (DownloadVideoInfo info : videoList)
                if (info.getState().getValue() != DownloadState.FINISHED.getValue())
                    list.add(info);

        }
        return list;
    }

    public void cancelTask(DownloadVideoInfo info) {
        Callback.Cancelable cancelable = callbacks.get(info);
        if (cancelable != null)
            cancelable.cancel();
    }

    /** Drops the entry of a task that has ended; a task started since for the same record keeps its own. */
    void removeTask(DownloadVideoInfo info, VideoDownloadTask task) {
        callbacks.remove(info, task);
    }

    public List<DownloadVideoInfo> getFinished() {
        List<DownloadVideoInfo> list = new ArrayList<>();
        if (videoList != null) {
            for (DownloadVideoInfo info : videoList)
                if (info.getState().getValue() == DownloadState.FINISHED.getValue())
                    list.add(info);
        }
        return list;
    }

    public interface VideoResultListener {
        void onResult(boolean isOk);
    }

    public boolean hasUrlId(String urlid) {
        boolean result = false;
        try {
            DownloadVideoInfo videoInfo = db.selector(DownloadVideoInfo.class)
                    .where("urlid", "=", urlid).findFirst();
            if (videoInfo != null) {
                result = true;
            }
        } catch (DbException e) {
            // A database error counts as "not stored", which lets enqueueDownload accept the
            // video.
            e.printStackTrace();
        }
        return result;
    }

    public synchronized Boolean enqueueDownload(String url, String label, String urlid,String filename, Boolean showresult) throws DbException {
        Boolean result = false;
        // Finished and unfinished records both count: once 100 are stored, each further request is
        // refused and reported as false.
        if (size() >= 100) {
            ToastUtils.makeText(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
            if (listener != null)
                listener.onResult(result);
        } else if (hasUrlId(urlid)) {
            // A stored urlid blocks a new download even when the earlier one has finished.
            ToastUtils.makeText(x.app(), "该视频已经存在下载列表中，\n不可重复添加下载！", Toast.LENGTH_LONG).show();
            if (listener != null)
                listener.onResult(result);
        } else {
            if (StorageUtils.isExternalStorageMounted()) {
                // The nanoTime suffix makes every call produce a different file name, so
                // startDownload always creates a new record from this path.
                String suffix = "ytk_videodownload" + System.nanoTime(); // 设置filename
                startDownload(url,
                        label,
                        urlid,
                        StorageUtils.getVideoDownloadDir(x.app()) + suffix+".mp4",
                        TimeUtils.getTitleOr(filename),
                        true,
                        false,
                        null);
                result = true;
                if (showresult)
                    ToastUtils.makeText(x.app(), "已开始下载，\n本视频请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
            } else
                ToastUtils.makeText(x.app(), "外部存储不可用", Toast.LENGTH_LONG).show();
            // Reports true only when external storage was mounted and startDownload finished
            // without throwing.
            if (listener != null)
                listener.onResult(result);
        }
        return result;
    }

    public synchronized void startDownload(String url, String label, String urlid, String target,
                                           String categorylabel,
                                           boolean autoResume, boolean autoRename,
                                           BaseDownloadHolder2 secondHolder) throws DbException {
        // Makes the path absolute so it compares equal to the fileSavePath stored earlier.
        target = new File(target).getAbsolutePath();
        DownloadVideoInfo videoInfo = db.selector(DownloadVideoInfo.class)
                .where("label", "=", label)
                .and("fileSavePath", "=", target)
                .findFirst();
        if (videoInfo != null) {
            Callback.Cancelable cancelable = callbacks.get(videoInfo);
            // A task for this record is still registered: when it accepts the new holder, the
            // current request continues and the method returns; when it refuses, the task is
            // cancelled and a new request starts below.
            if (cancelable != null) {
                if (secondHolder == null) {
                    secondHolder = new VideoDownloadCallback(null, videoInfo);
                }
                if (((VideoDownloadTask) cancelable).switchViewHolder(secondHolder)) {
                    return;
                } else {
                    cancelable.cancel();
                }
            }
        }

        if (videoInfo == null) {
            videoInfo = new DownloadVideoInfo();
            videoInfo.setUrl(url);
            // The record also keeps the URL as transformed by VideoHistory.deleteDefitionFlag,
            // next to the original URL.
            videoInfo.setUrlnodef(VideoHistory.deleteDefitionFlag(url));
            videoInfo.setAutoRename(autoRename);
            videoInfo.setAutoResume(autoResume);
            videoInfo.setLabel(label);
            videoInfo.setUrlid(urlid);
            videoInfo.setCategorylabel(categorylabel);
            videoInfo.setFileSavePath(target);
            // Inserts the row and copies the generated id into videoInfo before it becomes a map
            // key.
            db.saveBindingId(videoInfo);
        }
        if (secondHolder == null) {
            secondHolder = new VideoDownloadCallback(null, videoInfo);
        } else {
            // A caller's holder is pointed at this record through setVideoInfo; without one, a
            // default VideoDownloadCallback is built for it.
            secondHolder.setVideoInfo(videoInfo);
        }
        VideoDownloadTask callback = new VideoDownloadTask(secondHolder);
        callback.setDownloadVideoManager(this);
        callback.switchViewHolder(secondHolder);
        RequestParams params = new RequestParams(url);
        params.setAutoResume(videoInfo.isAutoResume());
        params.setAutoRename(videoInfo.isAutoRename());
        params.setSaveFilePath(videoInfo.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        Callback.Cancelable cancelable = x.http().get(params, callback);
        callback.setCancelable(cancelable);
        callbacks.put(videoInfo, callback);
        // When an equal record is already listed, it is replaced by this object at its old
        // position, so order is kept and the list holds the instance the task was given.
        if (videoList.contains(videoInfo)) {
            int index = videoList.indexOf(videoInfo);
            videoList.remove(videoInfo);
            videoList.add(index, videoInfo);
        } else
            videoList.add(videoInfo);
    }

    // 删除下载
    public void deleteDownload(DownloadVideoInfo videoInfo) throws DbException {
        // Deleting the row comes first; if it throws, the running download keeps going and the
        // list is unchanged.
        db.delete(videoInfo);
        cancelTask(videoInfo);
        videoList.remove(videoInfo);//删除下载
    }
}
