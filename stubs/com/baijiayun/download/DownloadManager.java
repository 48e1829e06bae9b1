// Stand-in for the BaijiaYun download SDK (not served; needs native code and a remote service): only what this app calls.
// Tasks download from the video service at BJYPlayerSDK's domain; the task list is kept as JSON in the target folder.
package com.baijiayun.download;

import android.content.Context;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class DownloadManager {
    private static final String TASK_LIST = "bjy_download_tasks.json";
    private static DownloadManager instance;

    private final List<DownloadTask> tasks = new ArrayList<>();
    private String targetFolder;
    private List<VideoDefinition> preferredDefinitions = new ArrayList<>();

    private DownloadManager(Context context) {
        targetFolder = new File(context.getFilesDir(), "bjy_download").getPath();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    /** The first definition is the one asked of the video service. */
    public void setPreferredDefinitionList(List<VideoDefinition> definitions) {
        this.preferredDefinitions = definitions;
    }

    public synchronized List<DownloadTask> getAllTasks() {
        return new ArrayList<>(tasks);
    }

    /** Adds the tasks saved in the target folder that are not in the list yet. */
    public synchronized void loadDownloadInfo() {
        File file = new File(targetFolder, TASK_LIST);
        if (!file.exists()) {
            return;
        }
        DownloadModel[] models;
        try (Reader reader = new FileReader(file)) {
            models = new Gson().fromJson(reader, DownloadModel[].class);
        } catch (IOException | RuntimeException e) {
            return;
        }
        for (DownloadModel model : models) {
            if (find(model.type, model.videoId, model.roomId, model.sessionId) == null) {
                boolean done = model.totalLength > 0 && model.downloadLength >= model.totalLength
                        && new File(model.targetFolder, model.targetName).exists();
                tasks.add(new DownloadTask(this, model, done ? TaskStatus.Finish : TaskStatus.Pause));
            }
        }
    }

    public Observable<DownloadTask> newVideoDownloadTask(String title, long videoId, String token, String extraInfo) {
        return newTask(DownloadType.Video, title, videoId, 0, 0, token, extraInfo,
                "/vod/video/" + videoId, "video_" + videoId + ".mp4");
    }

    /** The stand-in's video service keeps one version of each playback, so the version is not asked for. */
    public Observable<DownloadTask> newPlaybackDownloadTask(String title, long roomId, long sessionId, String token,
                                                            String extraInfo, int version) {
        return newTask(DownloadType.Playback, title, 0, roomId, sessionId, token, extraInfo,
                "/vod/playback", "playback_" + roomId + "_" + sessionId + ".mp4");
    }

    /** Stops the task, deletes its file and forgets it; a null task is ignored. */
    public void deleteTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            tasks.remove(task);
        }
        task.delete();
        save();
    }

    private Observable<DownloadTask> newTask(final DownloadType type, final String title, final long videoId,
                                             final long roomId, final long sessionId, final String token,
                                             final String extraInfo, final String path, final String fileName) {
        return Observable.fromCallable(() -> {
            synchronized (this) {
                DownloadTask existing = find(type, videoId, roomId, sessionId);
                if (existing != null) {
                    return existing;
                }
                String url = BJYPlayerSDK.serviceUrl(path, token,
                        preferredDefinitions.isEmpty() ? null : preferredDefinitions.get(0));
                if (url == null) {
                    throw new HttpException("no video service address");
                }
                DownloadModel model = new DownloadModel();
                model.type = type;
                model.title = title;
                model.videoId = videoId;
                model.roomId = roomId;
                model.sessionId = sessionId;
                model.videoToken = token;
                model.extraInfo = extraInfo;
                model.url = url;
                model.targetFolder = targetFolder;
                model.targetName = fileName;
                DownloadTask task = new DownloadTask(this, model, TaskStatus.New);
                tasks.add(task);
                save();
                return task;
            }
        });
    }

    private DownloadTask find(DownloadType type, long videoId, long roomId, long sessionId) {
        for (DownloadTask task : tasks) {
            DownloadModel model = task.getVideoDownloadInfo();
            if (model.type == type && model.videoId == videoId && model.roomId == roomId
                    && model.sessionId == sessionId) {
                return task;
            }
        }
        return null;
    }

    synchronized void save() {
        List<DownloadModel> models = new ArrayList<>();
        for (DownloadTask task : tasks) {
            models.add(task.getVideoDownloadInfo());
        }
        File folder = new File(targetFolder);
        folder.mkdirs();
        try (Writer writer = new FileWriter(new File(folder, TASK_LIST))) {
            new Gson().toJson(models, writer);
        } catch (IOException e) {
            android.util.Log.w("DownloadManager", "task list not saved: " + e.getMessage());
        }
    }
}
