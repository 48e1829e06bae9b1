/*
 * Sends study and usage logs over HTTP and schedules a repeating task. Each instance fixes a
 * random page id and its creation time at construction; the watchvod, livepreview, watchlive and
 * shuati reports go through sendLog, which layers common request parameters, account and course
 * fields, the page id and the report's own fields into one JSON string posted as "content".
 * reportCollectLog instead builds a flat parameter set with device and version data and a fixed
 * duration, and posts it to a path on App.baseUrl. startTimer runs a caller's task every 10
 * seconds on a one-thread executor until stopTimer.
 */
package com.prisavan.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyRecordTimer {

    //记录过的课程id
    private String courseId;
    private Future scheduledTask;
    private String action;
    /**
     * Checked first by every report method; while it is false they send nothing.
     */
    private Boolean enabled = true;
    private Context context;
    //页面id，区分每个页面
    private String pageId;
    //开始页面的时间
    private String startTime;
    //定时上报用的线程池
    private ScheduledExecutorService executor;

    /**
     * pageId and startTime are set once here, so all reports from one instance share them.
     */
    public StudyRecordTimer(Context context) {
        this.context = context;
        //生成唯一id
        this.pageId = UUID.randomUUID().toString();
        this.startTime = String.valueOf(System.currentTimeMillis());
        this.executor = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * Gives only action and module; callers add or override other keys afterwards.
     */
    private HashMap<String, String> buildParams(String action, String modulename) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("module", modulename);
        return params;
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        this.courseId = course.getId();
    }

    public void setCourseId(String id) {
        this.courseId = id;
    }

    /**
     * 点播上报
     *
     * @param moduleid   模块id
     * @param modulename 模块名称
     */
    public void reportWatchVod(String moduleid, String modulename) {
        if (!enabled) {
            return;
        }
        HashMap<String, String> params = buildParams("watchvod", modulename);
        params.put("channelnumber", moduleid);
        sendLog(params);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 直播预览
     *
     * @param moduleid   模块id
     * @param modulename 模块名称
     */
    public void reportLivePreview(String moduleid, String modulename) {
        if (!enabled) {
            return;
        }
        HashMap<String, String> params = buildParams("livepreview", modulename);
        params.put("channelnumber", moduleid);
        sendLog(params);
    }

    /**
     * 直播上报
     *
     * @param moduleid   直播id
     * @param modulename 直播名称
     */
    public void reportWatchLive(String moduleid, String modulename) {
        if (!enabled) {
            return;
        }
        HashMap<String, String> params = buildParams("watchlive", modulename);
        params.put("channelnumber", moduleid);
        sendLog(params);
    }

    /**
     * courseid comes from setCourse or setCourseId when non-empty, otherwise from the app's first
     * course; with neither, the key is left out. Account values are read through App.loadAccount
     * on each call.
     */
    private HashMap<String, String> buildCommonParams() {
        HashMap<String, String> excludeParams = new HashMap<String, String>();
        excludeParams.put("sessionid", App.loadAccount(context).getSessionid());
        excludeParams.put("userid", App.loadAccount(context).getUid());
        if (this.courseId != null && !this.courseId.isEmpty()) {
            excludeParams.put("courseid", this.courseId);
        } else if (App.getInstance().firstCourse != null) {
            excludeParams.put("courseid", String.valueOf(App.getInstance().firstCourse.getId()));
        }
        return excludeParams;
    }

    /**
     * 刷题上报
     *
     * @param parms      上报参数
     * @param Chapterid  模块名称
     */
    public void reportShuati(HashMap<String, String> parms, String Chapterid) {
        if (!enabled) {
            return;
        }
        // The caller's parms are added after action and module, so a key such as "action" in parms
        // replaces "shuati".
        HashMap<String, String> params = buildParams("shuati",Chapterid);
        params.putAll(parms);
        sendLog(params);
    }

    private void sendLog(HashMap<String, String> params) {
        // Later putAll calls overwrite earlier keys, so precedence runs common params, then
        // account and course, then pageid, then the report's own fields; e.g. a report field named
        // pageid would replace this instance's UUID.
        HashMap<String, String> allParams = CommonParamsUtil.getCommonParams(context);
        allParams.putAll(buildCommonParams());
        allParams.put("pageid", pageId);
        allParams.putAll(params);
        JSONObject content = new JSONObject(allParams);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("content", content.toString());
        //根据当前接口环境选择日志地址
        String url = App.baseUrl.contains("http://staging.api.example") ? "https://staging-studylog.example/CollectLog"
                : App.baseUrl.contains("http://test.api.example") ? "https://test-studylog.example/CollectLog"
                : "https://studylog.example/CollectLog";
        // The url chosen above tests the staging marker first and falls back to the last endpoint
        // when baseUrl matches neither marker.
        HttpRequestUtil.request(context, StudyRecordTimer.class.getSimpleName(), url, "\u5b66\u4e60\u65e5\u5fd7", requestParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is only checked to parse as JSON, with a parse failure
                        // printed; request errors are ignored.
                        try {
                            new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
    }

    /**
     * 学习时长上报
     *
     * @param channelNumber 频道号
     * @param module        模块名称
     * @param zyCourseId    课程id
     */
    public void reportCollectLog(String channelNumber, String module, String zyCourseId) {
        if (!this.enabled) {
            return;
        }
        // Screen size is read in pixels and sent as width*height, e.g. 1080*2340.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // currentCourse on the app is read here with no null check, so it must be set before this
        // call.
        params.put("categoryId", String.valueOf(App.getInstance().currentCourse.getCategoryId()));
        params.put("module", module);
        params.put("channelnumber", channelNumber);
        params.put("os", "android");
        params.put("resolution", widthPixels + "*" + heightPixels);
        // Without setAction, or after an empty one, the action defaults to watchvod.
        if (TextUtils.isEmpty(action)) {
            params.put("action", "watchvod");
        } else {
            params.put("action", action);
        }
        // pageid here is the creation time in milliseconds, not the UUID that sendLog sends.
        params.put("pageid", startTime);
        params.put("market", App.market);
        params.put("version", versionName);
        // appbuild is the text after the last dot of the version, so "1.0" gives "0"; a version
        // without a dot is sent whole because lastIndexOf returns -1.
        params.put("appbuild", versionName.substring(versionName.lastIndexOf(".") + 1));
        params.put("mobiletype", String.format("%s %s", Build.BRAND, Build.MODEL));
        params.put("addTime", TimeUtils.getCurrentTime());
        // duration is fixed at 10, the same as startTimer's period in seconds.
        params.put("duration", "10");
        params.put("zyCourseId", zyCourseId);
        HttpRequestUtil.request(context, StudyRecordTimer.class.getSimpleName(), App.baseUrl + "/zy/collectLog", "\u5b66\u4e60\u65e5\u5fd7", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug("/zy/collectLog", "  " + response);
                    }
                }, null);
    }

    //每10秒执行一次任务
    public void startTimer(TimerTask task) {
        // First run comes after 10 s, then every 10 s. Calling this again overwrites the stored
        // Future; stopTimer shuts the executor down, which ends every schedule. If a run throws,
        // the executor suppresses later runs.
        if (executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        scheduledTask = executor.scheduleAtFixedRate(task, 10000L, 10000L, TimeUnit.MILLISECONDS);
    }

    public void stopTimer() {
        Future task = this.scheduledTask;
        if (task != null) {
            // true interrupts a run already in progress.
            task.cancel(true);
            this.scheduledTask = null;
        }
        // startTimer checks isShutdown and builds a new executor, so stop and start can alternate.
        executor.shutdown();
    }

}
