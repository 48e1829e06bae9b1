/*
 * Asks the backend which video source the module and course use, then starts the matching screen.
 * play sends the request. On errcode 0 it reads videosource and calls open with whether it equals
 * 3, which picks the BaijiaYun or the app's own activities. A non-zero errcode shows the server's
 * message, a JSON error is only logged, and a network failure shows a toast. pageTag chooses
 * between the goods page and the lesson page.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.RecommendAGoodLessonActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYRecommendAGoodLessonActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a recorded video from a jump (JumpUtil pageId 20 "章节课", 12 "精讲课堂" or a page link):
 * asks which player the module's videos use (3 BaijiaYun, any other the app's own player) and
 * starts the lesson's screen, or for "精讲课堂" the video goods' screen.
 */
public class VideoPlayLauncher {
    private static final String TAG = "VideoPlayLauncher";
    /**
     * A pageTag equal to this opens the video goods screen with commodityId and grade. Any other
     * value opens the lesson screen and is passed on as its title.
     */
    private static final String GOODS_PAGE = "精讲课堂";

    private final Context context;
    private final String courseId;
    private final String module;
    private final String videoId;
    private final String commodityId;
    private final String grade;
    private final String pageTag;

    public VideoPlayLauncher(Context context, String courseId, String module, String videoId, String commodityId,
                             String grade, String pageTag) {
        this.context = context;
        this.courseId = courseId;
        this.module = module;
        this.videoId = videoId;
        this.commodityId = commodityId;
        this.grade = grade;
        this.pageTag = pageTag;
    }

    public void play() {
        Map<String, String> params = new HashMap<>();
        // A null module or courseId is sent as an empty string.
        params.put("module", module == null ? "" : module);
        params.put("courseid", courseId == null ? "" : courseId);
        HttpRequestUtil.sendRequest(context, TAG, App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源",
                params, response -> {
                    int source;
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt returns 0 when errcode is missing, so a response without it
                        // counts as success.
                        if (json.optInt("errcode") != 0) {
                            ToastUtils.makeText(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A missing videosource also reads as 0, which opens the app's own player.
                        source = json.optInt("videosource");
                    } catch (JSONException e) {
                        AppLogger.logWarn(TAG, String.valueOf(e));
                        return;
                    }
                    open(source == 3);
                }, error -> ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show());
    }

    private void open(boolean baijiayun) {
        Intent intent;
        if (TextUtils.equals(GOODS_PAGE, pageTag)) {
            intent = new Intent(context, baijiayun ? BJYRecommendAGoodLessonActivity.class : RecommendAGoodLessonActivity.class)
                    .putExtra("videoProductID", commodityId)
                    .putExtra("grade", grade);
        } else {
            intent = new Intent(context, baijiayun ? BJYViewVideoAct.class : ViewVideoAct.class)
                    .putExtra("kpid", videoId)
                    .putExtra("module", module)
                    .putExtra("title", pageTag);
        }
        // Both kinds of screen receive courseId.
        intent.putExtra("courseId", courseId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
