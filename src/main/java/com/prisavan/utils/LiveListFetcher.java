/*
 * Fetches the live-session list for a course and category: builds the request parameters from the
 * stored account and constructor arguments, sends them through HttpRequestUtil, and parses a
 * successful JSON reply into a LiveList for the caller's callback. Failures only show toasts, and
 * the callback is not called in those cases.
 */
package com.prisavan.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.LiveList;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveListFetcher {
    private BaseActivity activity;
    private String courseId, categoryId, liveId;
    private String TAG = LiveListFetcher.class.getSimpleName();

    public LiveListFetcher(BaseActivity activity, String courseId, String categoryId, String liveId) {
        this.activity=activity;
        this.courseId = courseId;
        this.categoryId = categoryId;
        this.liveId = liveId;
    }

    public void fetchLiveList(final ResultCallback successCallback) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        // An empty categoryId falls back to the app-wide home course category, but a null
        // categoryId is not equal to "" and is sent unchanged.
        params.put("categoryid", TextUtils.equals(categoryId,"")?String.valueOf(App.getInstance().homeCourses.getCategoryId()):categoryId);
        params.put("courseid", courseId);
        params.put("State", "1");
        params.put("liveid", liveId);
        // Only page 1 with a page size of 1000 is requested, so one call returns at most 1000
        // entries and no later pages are fetched.
        params.put("pageindex", "1");
        params.put("pagesize", "1000");

        HttpRequestUtil.sendRequest(activity, TAG, App.apiHost + "/live/getlivelist", "【直播】获取直播正式课列表",
                params, s -> {
                    try {
                        JSONObject jsonObjs = new JSONObject(s);
                        int errcode = jsonObjs.optInt("errcode");
                        String errMsg = jsonObjs.optString("errmsg");
                        // optInt defaults to 0, so a reply with no errcode field is also treated
                        // as success.
                        if (errcode == 0) {
                            LiveList list = new Gson().fromJson(jsonObjs.toString(),LiveList.class);
                            // With a null callback the parsed list is simply dropped.
                            if (successCallback != null) successCallback.onResult(list);
                        } else {
                            Logger.logError(activity.getClass().getSimpleName(), "-----getEvaluation 错误信息：" + errMsg + "-------");
                            ToastUtils.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any parse failure, including an exception thrown inside the callback,
                        // ends up in this generic unknown-error toast.
                        Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }, volleyError -> {
                    // Request-level failures reported by the HTTP layer show a network-error toast
                    // instead.
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Called only when errcode is 0 and parsing succeeds.
     */
    public interface ResultCallback {
        void onResult(LiveList liveList);
    }
}
