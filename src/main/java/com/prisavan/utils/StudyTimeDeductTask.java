package com.prisavan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts class time against the user's study hours: while started, every full minute on the
 * screen is sent to the backend, which takes it off the hours left on the course.
 */
public class StudyTimeDeductTask {
    static final long PERIOD_MS = 60000L;
    private final Context context;
    private final String module;
    private String courseId;
    /**
     * The main looper: ticks and their requests start on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Every tick sends 60 seconds and re-posts itself, so it repeats until cancel removes
            // it.
            deduct(PERIOD_MS / 1000);
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public StudyTimeDeductTask(Context context, String module, HomeSelectCourse.CourseListBean course) {
        this(context, module, course == null ? null : course.getId());
    }

    public StudyTimeDeductTask(Context context, String module, String courseId) {
        this.context = context;
        this.module = module;
        this.courseId = courseId;
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        // Takes effect from the next tick, since deduct reads courseId when it runs.
        courseId = course == null ? null : course.getId();
    }

    /** Starts counting; a second start while counting changes nothing. */
    public void start() {
        // The guard keeps a second tick from being posted, which would send every minute twice.
        if (!started) {
            started = true;
            // The first deduction comes only after a full minute, so less than a minute on screen
            // sends nothing.
            handler.postDelayed(tick, PERIOD_MS);
        }
    }

    public void start(HomeSelectCourse.CourseListBean course) {
        setCourse(course);
        start();
    }

    public void resume() {
        start();
    }

    /** Stops counting; the part of a minute not yet counted is dropped. */
    public void cancel() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        cancel();
    }

    /** The screen is shown (counting) or hidden (not counting). */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            start();
        } else {
            cancel();
        }
    }

    void deduct(long seconds) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // A missing course or module is sent as an empty string.
        params.put("courseid", courseId == null ? "" : courseId);
        params.put("module", module == null ? "" : module);
        params.put("duration", String.valueOf(seconds));
        HttpRequestUtil.sendRequest(context, "StudyTimeDeductTask", App.apiHost + "/myStudyCenter/deductStudyTime",
                "【学时】扣减上课时间", params, response -> AppLogger.logDebug("StudyTimeDeductTask", response), null);
    }
}
