package com.prisavan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Saves where the user is in a video or a live replay, so playback resumes there next time. The
 * screen's task runs every 10 s while running (it asks the screen for the position); a report is
 * sent only while reporting is enabled and when the position has moved since the last report of
 * that video.
 */
public class VideoPositionReporter {
    static final long PERIOD_MS = 10000L;
    private final Context context;
    /**
     * One thread: tasks run off the main thread, one at a time.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    private Future<?> scheduled;
    /**
     * Volatile because it is read on the executor thread and set from the caller's thread.
     */
    private volatile boolean running = true;
    private boolean reportEnabled = true;
    private String courseId;
    private String lastCode;
    private String lastPosition;

    public VideoPositionReporter(Context context) {
        this.context = context;
    }

    public void setCurrentCourse(HomeSelectCourse.CourseListBean course) {
        courseId = course == null ? null : course.getId();
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        setCurrentCourse(course);
    }

    /** Runs task every 10 s (first run after 10 s) while running; replaces an earlier task. */
    public void setTask(final TimerTask task) {
        // The earlier task is cancelled first, so only one task is ever scheduled.
        cancel();
        // If task throws, scheduleAtFixedRate suppresses all later runs of it.
        scheduled = executor.scheduleAtFixedRate(() -> {
            if (running) {
                // The TimerTask is used only as a Runnable; its own cancel() does not stop these
                // runs, only cancel() here does.
                task.run();
            }
        }, PERIOD_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public void startReporting(TimerTask task) {
        // Resets running, so a reporter paused with setRunning(false) runs again.
        running = true;
        setTask(task);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        // False keeps the schedule but makes each run do nothing.
        this.running = running;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    public void cancel() {
        if (scheduled != null) {
            // With false, a run already in progress is allowed to finish.
            scheduled.cancel(false);
            scheduled = null;
        }
    }

    public void stopReporting() {
        cancel();
    }

    public void stop() {
        cancel();
    }

    /** Stops the timer for good. */
    public void release() {
        cancel();
        // After shutdown, setTask is rejected by the executor, so a released reporter cannot be
        // restarted.
        executor.shutdown();
    }

    /** Saves the position (as the caller counts it) of video code in module. */
    public void reportVideoPosition(String code, String position, String module, String title, String courseId) {
        Map<String, String> params = buildParams(code, position, module, title, courseId);
        if (params != null) {
            HttpRequestUtil.sendRequest(context, "VideoPositionReporter", App.apiHost + "/video/addplayposition",
                    "【视频】保存播放位置", params, response -> AppLogger.logDebug("VideoPositionReporter", response), null);
        }
    }

    public void reportPosition(String code, String position, String module, String title, String courseId) {
        reportVideoPosition(code, position, module, title, courseId);
    }

    public void report(String code, String position, String module, String title, String courseId) {
        reportVideoPosition(code, position, module, title, courseId);
    }

    /** Saves the position of a live replay (read back by /live/getlastplayposition). */
    public void reportLivePosition(String channelNumber, String position, String module, String liveType, String title,
                                   String courseId) {
        Map<String, String> params = buildParams(channelNumber, position, module, title, courseId);
        if (params != null) {
            params.put("livetype", liveType == null ? "" : liveType);
            HttpRequestUtil.sendRequest(context, "VideoPositionReporter", App.apiHost + "/live/addplayposition",
                    "【直播】保存回放位置", params, response -> AppLogger.logDebug("VideoPositionReporter", response), null);
        }
    }

    /** The request fields, or null when nothing is to be sent (disabled, no video, no progress). */
    Map<String, String> buildParams(String code, String position, String module, String title, String courseId) {
        // Video and live reports share lastCode and lastPosition, so a repeat of the last pair is
        // skipped whichever kind it was.
        if (!reportEnabled || TextUtils.isEmpty(code) || TextUtils.isEmpty(position)
                || (code.equals(lastCode) && position.equals(lastPosition))) {
            return null;
        }
        // Recorded before sending, so a request that fails is not retried with the same position.
        lastCode = code;
        lastPosition = position;
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("code", code);
        params.put("lastposition", position);
        params.put("type", module == null ? "" : module);
        params.put("title", title == null ? "" : title);
        // A course id passed in wins. The one set with setCurrentCourse is only the fallback.
        params.put("courseid", TextUtils.isEmpty(courseId) ? (this.courseId == null ? "" : this.courseId) : courseId);
        return params;
    }
}
