/*
 * Shows a course's recorded-video modules and past live terms in one list, and sends a tapped
 * entry to the matching player screen. onCreate reads the course from the intent bundle, builds
 * the list and wires clicks, then requests the module list under tag 25137. onJsonSuccess fills
 * videoItems, and the handler switches between the list and the empty view on the main thread. A
 * module "26" entry with a term id opens LiveLearningActivity directly. Any other entry first
 * requests its video source under tag 25138, and that reply goes through dispatchModuleClick. The
 * fields module, title and termId carry the last tap's values into these later callbacks, so a
 * second tap before a reply arrives replaces them.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VideoLearningListBean;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.VideoListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描      述：视频学习
 */

public class VideoLearningActivity extends BaseActivity {
    /**
     * Taken from the intent; falls back to the app-wide first course when the extra is missing or
     * does not parse.
     */
    private HomeSelectCourse.CourseListBean course;
    /**
     * Set by the click listener and read only when the 25138 reply arrives, so they always reflect
     * the most recent tap.
     */
    private String module, title;
    private String categoryId;// 类别信息
    /**
     * Reassigned on every tap from the tapped item, and used only when that item's module is "26".
     */
    private String termId;//直播考期id（往期直播)

    private RelativeLayout liveEmptyView;
    public CipherSharedPreferences prefs;// 配置信息
    private RecyclerView videoRecycler;
    private List<VideoLearningListBean> videoItems = new ArrayList<>();
    private VideoListAdapter videoAdapter;
    private TextView titleView;
    private ImageView backButton;
    private ClassListBaen classList;

    @Override
    protected void onRequestFailed(int failType) {
        // Both request tags show the same generic error dialog; any other fail type is ignored
        // here.
        switch (failType) {
            case 25137://获取某个课程的视频和往期直播模块
            case 25138://根据模块ID获取视频模块视频源
                showMessageDialog(getString(R.string.unknown_error));
                break;
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_learning);
        // Read later by openChapterPlayer to resume the last-played knowledge point.
        prefs = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
        // readCourseExtras must run before initViews, which reads the course title. initViews must
        // run before bindListeners, which attaches to the adapter and the back button.
        readCourseExtras(getIntent());
        initViews();
        bindListeners();
        requestModules();
    }

    /**
     * 接收课程,类别信息
     */
    private void readCourseExtras(Intent intent) {
        // The caller must supply a "myCourseBundle" bundle; the course arrives as a JSON string
        // and Gson returns null for a null string, which triggers the fallback below.
        Bundle extras = intent.getBundleExtra("myCourseBundle");
        categoryId = extras.getString("categoryId");
        course = new Gson().fromJson(extras.getString("course"), HomeSelectCourse.CourseListBean.class);
        if (course == null) {
            course = App.getInstance().firstCourse;
        }
    }

    /**
     * 初始化view
     */
    private void initViews () {
        backButton = findViewById(R.id.gobcak_iv);
        titleView = findViewById(R.id.title_tv);
        liveEmptyView = findViewById(R.id.relayout_live);
        videoRecycler = findViewById(R.id.video_learning_rv);
        titleView.setText(course.getTitle());
        videoAdapter = new VideoListAdapter();
        videoRecycler.setLayoutManager(new LinearLayoutManager(activityContext));
        videoRecycler.setAdapter(videoAdapter);
    }

    /**
     * 网络请求
     */
    private void requestModules() {
        // Sends the logged-in account's uid and session id together with the course id; the reply
        // comes back through onJsonSuccess with tag 25137.
        HashMap<String, String> hashMaps = new HashMap<>();
        hashMaps.put("uid", App.loadAccount(this).getUid());
        hashMaps.put("sessionid", App.loadAccount(this).getSessionid());
        hashMaps.put("courseid", course.getId());
        requestApiWithCode(App.apiHost + "/video/getvideoAndTermLiveModulelistbycid", "【班级】获取某个课程的视频和往期直播模块", hashMaps, 25137);
    }

    /**
     * 数据点击事件
     */
    private void bindListeners() {
        //返回键
        backButton.setOnClickListener((view) -> {
            finish();
        });
        //点击
        videoAdapter.setOnVideoClickListener(((v, bean, position) -> {
            //获取点击的模块ID
            module = bean.getModule();
            //获取点击的模块标题
            title = bean.getTitle();
            //若为往期直播,获取考期id
            if (((!"".equals(bean.getTermid())) || bean.getTermid() != null)) {
                termId = bean.getTermid();
            }
            //若为26,并且考期id非null
            if (TextUtils.equals("26", module)) {
                if (termId != null) {
                    openLiveLesson(termId, bean.getCover());
                }
            } else {
                // Every other module needs both an id and a title before its video source is
                // requested.
                if (module != null && title != null) {
                    requestModuleSource(module);
                }
            }
        }));
    }

    /**
     * 根据模块请求视频源
     */
    private void requestModuleSource(String module) {
        // Returns without a request when the app-wide first course is null; the request itself
        // sends this screen's course id.
        if (App.getInstance().firstCourse == null) {
            return;
        }
        HashMap<String, String> hashMaps = new HashMap<>();
        hashMaps.put("module", module);
        hashMaps.put("courseid", course.getId());
        requestApiWithCode(App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", hashMaps, 25138);
    }

    @Override
    protected void onJsonSuccess(JSONObject dataJson, int tag) {
        super.onJsonSuccess(dataJson, tag);
        switch (tag) {
            case 25137://获取某个课程的视频和往期直播模块
                // Cleared first so that a repeated reply does not append duplicates. Recorded
                // modules are added before past live terms, so the list shows videos first.
                videoItems.clear();
                JSONArray videoArray = dataJson.optJSONArray("videomodulelist");
                JSONArray liveArray = dataJson.optJSONArray("liveTermList");
                VideoLearningListBean listBean = null;
                //录播课
                if (videoArray != null) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        try {
                            listBean = new Gson().fromJson(videoArray.get(i).toString(), VideoLearningListBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listBean = null;
                        }
                        videoItems.add(listBean);
                    }
                }
                //往期直播
                if (liveArray != null) {
                    for (int i = 0; i < liveArray.length(); i++) {
                        try {
                            listBean = new Gson().fromJson(liveArray.get(i).toString(), VideoLearningListBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listBean = null;
                        }
                        videoItems.add(listBean);
                    }
                }
                // View changes are handed to the handler as message 25137 rather than made here.
                handler.sendEmptyMessage(25137);
                break;

            case 25138:
                // Posted to the main thread because it starts another activity; module and title
                // are read from the fields when the post runs.
                handler.post(() -> {
                    // optInt yields 0 when "videosource" is absent, which selects the non-3 player
                    // classes.
                    int videoSource = dataJson.optInt("videosource");
                    dispatchModuleClick(videoSource, module, title);

                });
                break;
        }
    }

    @Override
    protected void onError2(int what) {
        switch (what) {
            case 25137:
            case 25138:
                handler.post(() -> {
                    showMessageDialog(getString(R.string.unknown_error));
                });
                break;
        }
    }


    /**
     * A Handler built with no looper argument uses the creating thread, here the activity's main
     * thread. Message 1000 shows msg.obj as dialog text.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000:
                    showMessageDialog(String.valueOf(msg.obj));
                    break;
                case 25137:
                    // On an empty list the adapter is not updated, so any earlier rows stay in it
                    // while the recycler is hidden behind the empty view.
                    if (videoItems != null && videoItems.size() != 0) {
                        liveEmptyView.setVisibility(View.GONE);
                        videoRecycler.setVisibility(View.VISIBLE);
                        videoAdapter.setVideoList(videoItems);
                    } else {
                        liveEmptyView.setVisibility(View.VISIBLE);
                        videoRecycler.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 根据来源跳转不同界面
     *
     * @param videoSource 视频来源
     * @param module      标题
     * @param report      模块ID
     */
    private void openVideoPlayer(int videoSource, String module, String report) {
        Intent intent;
        Class<ViewVideoAct> cl = ViewVideoAct.class;
        Class<BJYViewVideoAct> bl = BJYViewVideoAct.class;
        // Source 3 picks BJYViewVideoAct and any other value picks ViewVideoAct; for example,
        // source 3 with module "18" opens BJYViewVideoAct with module "18".
        intent = new Intent(activityContext, videoSource == 3 ? bl : cl);
        // "title" and "typeTitle" both receive the display title, and "module" receives the module
        // id.
        intent.putExtra("title", module);
        intent.putExtra("typeTitle", module);
        intent.putExtra("module", report);
        intent.putExtra("courseId", course.getId());
        startActivity(intent);
    }

    /**
     * 章节课
     *
     * @param videoSource
     * @param module      章节课标题
     */
    private void openChapterPlayer(int videoSource, String module) {
        HashMap<String, String> hashMaps = new HashMap<>();
        hashMaps.put("uid", App.loadAccount(activityContext).getUid());
        hashMaps.put("courseid", course.getId());
        hashMaps.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // Both the success and the error callbacks dismiss this loading dialog.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/knowPoint/getlist", "【章节课】获取章节考点列表", hashMaps, dataJson -> {
            dismissLoadingDialog();
            try {
                JSONObject contentJson = new JSONObject(dataJson);
                int errcode = contentJson.optInt("errcode");
                String errmsg = contentJson.optString("errmsg");
                // errcode defaults to 0 when absent, so a reply without the field is treated as
                // success; otherwise the server's errmsg is shown.
                if (errcode == 0) {
                    classList = new Gson().fromJson(contentJson.toString(), ClassListBaen.class);
                    // Only the first third-level item of the first branch is checked. An empty
                    // second- or third-level list skips opening the player.
                    if (classList != null && classList.getFst().size() > 0 && classList.getFst().get(0).getSnd().size() > 0 && classList.getFst().get(0).getSnd().get(0).getTrd().size() > 0 && classList.getFst().get(0).getSnd().get(0).getTrd().get(0) != null) {
                        String kpId = "";
                        // Resumes playback only for the same course. If "courseid_gjjcjj" matches
                        // this course, the stored "kpid_gjjcjj_lastPlay" is used, falling back to
                        // the first third-level id; any other course starts at that first id.
                        if (prefs.getString("courseid_gjjcjj", "").equals(course.getId())) {
                            kpId = prefs.getString("kpid_gjjcjj_lastPlay", classList.getFst().get(0).getSnd().get(0).getTrd().get(0).getId());
                        } else {
                            kpId = classList.getFst().get(0).getSnd().get(0).getTrd().get(0).getId();
                        }

                        Intent intent;
                        // Uses the same source split as openVideoPlayer: 3 selects BJYTvActivity,
                        // anything else TvActivity.
                        if (videoSource == 3) {
                            intent = new Intent(this, BJYTvActivity.class);
                        } else {
                            intent = new Intent(this, TvActivity.class);
                        }
                        intent.putExtra("ClassListBaen", new Gson().toJson(classList));
                        intent.putExtra("kpid", kpId);
                        // "title" gets the display title, passed in as the parameter named module,
                        // while "module" gets the field holding the tapped module id.
                        intent.putExtra("title", module);
                        intent.putExtra("module", this.module);
                        intent.putExtra("isClass", 1);
                        intent.putExtra("courseId", course.getId());
                        startActivity(intent);

                    }
                } else {
                    showMessageDialog(errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoadingDialog();
            toastResource(R.string.network_error);
        });
    }

    /**
     * 模块点击后分发，根据不同模块做不同跳转
     *
     * @param videoSource 视频来源（3为百家云）
     * @param module      模块ID
     */
    private void dispatchModuleClick(int videoSource, String module, String title) {
        if (module != null) {
            // Only "14" differs. "23", "18", "36" and every other id open openVideoPlayer, so "18"
            // opens the plain player and "14" first fetches the chapter list.
            switch (module) {
                case "23":
                case "18":
                case "36":
                    openVideoPlayer(videoSource, title, module);
                    break;
                case "14":// 章节课
                    openChapterPlayer(videoSource, title);
                    break;
                default:
                    openVideoPlayer(videoSource, title, module);
                    break;
            }
        }
    }

    /**
     * 录播直播列表点击进入
     *
     * @param termId 考期id
     */
    private void openLiveLesson(String termId, String cover) {
        Intent intent = new Intent(this, LiveLearningActivity.class);
        // Starts nothing unless both the course and the category id from the launching bundle are
        // present.
        if (course != null && categoryId != null) {
            intent.putExtra("termid", termId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId", course.getId());
            intent.putExtra("cover", cover);
            intent.putExtra("isFromVideo", true);
            startActivity(intent);
        }
    }
}
