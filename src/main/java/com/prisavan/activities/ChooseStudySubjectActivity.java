/*
 * Lets the user pick the study subject of the current exam, or go on to switch exams. onCreate
 * reads the exam id and the current course, which arrives as JSON, from the intent, then builds
 * the list and listeners. loadCourses either fetches the exam's course list or reuses the home
 * screen's courses. Both paths store examCourses and post 1824 to messageHandler. The handler
 * shows the exam title, finds the current course's row and gives the list to the adapter, or, when
 * the list is empty, shows a dialog that closes the screen. Picking a different subject records it
 * in App, MainActivity and the per-user CipherSharedPreferences, then returns it to the caller
 * with RESULT_OK.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import app.adapter.CourseChooserAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习-考试-选择科目
 */

public class ChooseStudySubjectActivity extends BaseActivity {
    /**
     * 当前考试
     */
    private TextView examTitleView;
    /**
     * 切换考试
     */
    private TextView switchExamView;
    /**
     * 带回调的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 课程列表加载完成
                case 1824:
                    // examCourses is null when the home courses were never set or Gson produced
                    // nothing; in that case the message has no effect.
                    if (examCourses != null) {
                        //考试标题
                        examTitleView.setText(examCourses.getExamTitle());
                        // Stays -1 when no course id equals the current one, and the loop keeps
                        // the last match. currentCourse is swapped for the list's own instance, so
                        // later comparisons and the saved JSON use the fresh data.
                        int selectSubjectId = -1;
                        // 初始化科目表格
                        if (examCourses.getCourseList() != null && examCourses.getCourseList().size() > 0) {
                            for (int i = 0; i < examCourses.getCourseList().size(); i++) {
                                // currentCourse must be non-null here; it comes only from the
                                // courseListBean extra.
                                if (currentCourse.getId().equals(examCourses.getCourseList().get(i).getId())) {
                                    selectSubjectId = i;
                                    currentCourse = examCourses.getCourseList().get(i);
                                }
                            }
                            subjectAdapter.setCourses(examCourses.getCourseList(), selectSubjectId, currentCourse.getId());
                        } else {
                            // 弹出对话框提示用户
                            showConfirmDialog(getString(R.string.unknown_error), (dialog, which) -> {
                                // Confirming the dialog closes the screen without setting a
                                // result.
                                finish();
                            });
                        }
                    }
                    break;
            }
        }
    };
    private RecyclerView subjectsRecycler;
    private String examId;
    private CipherSharedPreferences userPrefs;
    private HomeSelectCourse.CourseListBean currentCourse;
    /**
     * 科目列表视图
     */
    private CourseChooserAdapter subjectAdapter;
    /**
     * 科目所属的考试
     */
    private HomeSelectCourse examCourses;

    /**
     * 根据考试id获取网络科目列表数据
     *
     * @param categoryId 考试id
     */
    private void requestCourses(String categoryId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // 考试id
        param.put("examId", categoryId);
        param.put("uid", App.loadAccount(activityContext).getUid());
        param.put("market", App.channelName);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                param, response -> {
                    // The loading dialog is dismissed before parsing, so it closes even when
                    // errcode is non-zero or the JSON is malformed.
                    dismissLoadingDialog();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        //返回状态码
                        int errcode = jObj.optInt("errcode");
                        if (errcode == 0) {
                            String title = jObj.optString("examTitle");
                            examCourses = new Gson().fromJson(jObj.toString(), HomeSelectCourse.class);
                            // The view work is posted to messageHandler, which runs on the looper
                            // of the thread that created the activity.
                            messageHandler.sendEmptyMessage(1824);
                        } else {
                            String errmsg = jObj.optString("errmsg");
                            AppLogger.logInfo("VolleyHttpUtil", errmsg);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }, error -> BaseActivity.showNetworkErrorToast(activityContext)
        );
    }

    // 数据处理的入口
    private void loadCourses() {
        // A null or empty examId means no exam was passed, so the courses already loaded for the
        // home screen are shown without a request.
        if (null != examId && !examId.isEmpty()) {
            // 请求课程列表
            requestCourses(examId);
        } else {
            // 使用首页的考试课程
            examCourses = App.getInstance().homeCourses;
            messageHandler.sendEmptyMessage(1824);
        }
    }


    // 设置监听
    private void setListeners() {
        switchExamView.setOnClickListener(view -> {
            //跳转切换考试
            if (NetworkUtils.isNetworkAvailable(ChooseStudySubjectActivity.this)) {
                Intent intent = new Intent(ChooseStudySubjectActivity.this, SelectExaminActivity.class);
                intent.putExtra("examId", examId);
                intent.putExtra("IsMyCourseNew", true);
                startActivity(intent);
            } else {
                toastResource(R.string.network_error);
            }
        });
        // 添加科目选择事件监听
        subjectAdapter.setOnItemClickListener((view, pos, selectSubjectItem) -> {
            // Tapping the subject that is already current just closes, with no result set, so the
            // caller sees RESULT_CANCELED.
            if (selectSubjectItem.getId().equals(currentCourse.getId())) {
                finish();
            } else {
                // 设置选中
                subjectAdapter.setSelectedPosition(pos);
                App.getInstance().firstCourse = selectSubjectItem;
                currentCourse = selectSubjectItem;
                MainActivity.defaultCourse = selectSubjectItem;
                // The choice is stored as JSON under "default_course" in the per-user preferences;
                // apply writes it in the background.
                CipherSharedPreferences.CipherEditor editor = userPrefs.edit();
                editor.putString("default_course", new Gson().toJson(currentCourse));
                editor.apply();
                App.isSoundOn = true;
                App.isInitialized = false;
                Intent intent = new Intent();
                // The chosen course goes back as JSON, together with the unchanged examId.
                intent.putExtra("courseListBean", new Gson().toJson(selectSubjectItem));
                intent.putExtra("examId", examId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initViews() {
        LinearLayout curExamLayout = findViewById(R.id.cur_examname_ll);
        examTitleView = findViewById(R.id.cur_examname_tv);
        switchExamView = findViewById(R.id.switch_exam_tv);
        subjectsRecycler = findViewById(R.id.choose_sub_rv);
        subjectsRecycler.setLayoutManager(new LinearLayoutManager(this));
        subjectAdapter = new CourseChooserAdapter();
        subjectsRecycler.setAdapter(subjectAdapter);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (!LoginUtils.applyDarkStatusBarText(this, true)) {
            // Used when dark status-bar text cannot be applied: black with alpha 0x55, i.e. 85 of
            // 255, about one third opacity.
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_study_sub);
        // 用户配置
        userPrefs = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(this).getUid(), Context.MODE_PRIVATE);
        // 获得传参
        if (getIntent() != null) {
            // 考试id
            examId = getIntent().getStringExtra("examId");
            // Gson returns null for a null JSON string, so a missing extra leaves currentCourse
            // null.
            currentCourse = new Gson().fromJson(getIntent().getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
            //来源
            String whereComeFrom = getIntent().getStringExtra("whereComeFrom");
        }
        // initViews must precede setListeners, which attaches to the adapter, and loadCourses,
        // whose result the handler passes into that adapter.
        initViews();
        setListeners();
        loadCourses();
    }

}
