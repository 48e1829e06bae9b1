/*
 * Shows a learner's course page: a title, today's, continuous and cumulative study figures, a
 * horizontally paged question-bank strip, and lists of video and live courses, all filled from one
 * course-detail request. onCreate works out the selected course and exam id from the intent or
 * from App state, builds the views and listeners, then calls loadSelectedCourse. That sets the
 * title and calls requestCourseDetail, whose reply is handled by the 268501008 case of onSuccess2.
 * Picking another subject (result 546), a new intent or an exam change all lead back to
 * loadSelectedCourse, so courseId and selectedCourse must be updated before it runs. Item taps
 * route to other screens, some only after a server lookup.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYRecommendAGoodLessonActivity;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.LiveModule;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.VideoCourseBean;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.CourseItemDecoration;
import com.prisavan.view.MyListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.IntelligentQuesbankAdapter;
import app.adapter.MyCourseAdapter3;
import app.adapter.MyCourseVideoAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 我的课程数据
 */
public class MyCourseActivityNew extends BaseActivity implements MyCourseAdapter3.OnItemClickListener {
    /*标题*/
    private TextView subjectNameView;
    /*返回按钮*/
    private ImageView backButton;

    /*科目ID*/
    private String courseId;
    /*今日学习时常*/
    private TextView todayMinutesView;
    /*持续学习天数*/
    private TextView continuousDaysView;
    /*学习累计时长*/
    private TextView cumulativeHoursView;
    /*共几天*/
    private String studyTimeText;
    /*今日学习*/
    private String todayMinutes;
    /*累计学习时长*/
    private String cumulativeHours;
    /*智能题库列表*/
    private RecyclerView questionBankRecycler;
    /*智能题库适配器*/
    private IntelligentQuesbankAdapter questionBankAdapter;
    /*水平滚动*/
    private LinearLayoutManager layoutManager;
    /*题库数据*/
    private List<MyCourseNewModel> questionBankCourses = new ArrayList<>();
    /*智能题库列表装饰*/
    private CourseItemDecoration itemDecoration;

    /********************************************* 专业课*/
    /*课程信息*/
    private HomeSelectCourse categoryInfo;

    /*选择科目数据*/
    private String categoryId;

    /*专业课xml*/
    private LinearLayout videoCourseLayout;
    /*专业课列表*/
    private MyListView videoCourseList;
    /*专业课列表适配器*/
    private MyCourseVideoAdapter videoCourseAdapter;
    /*专业课列表数据*/
    private List<VideoCourseBean> videoCourses = new ArrayList<>();

    /*直播课*/
    private LinearLayout liveCourseLayout;
    /*直播课列表*/
    private MyListView liveCourseList;
    /*直播课列表适配器*/
    private MyCourseVideoAdapter liveCourseAdapter;
    /*直播课列表数据*/
    private List<VideoCourseBean> liveCourses = new ArrayList<>();
    /*sp*/
    private CipherSharedPreferences userPrefs;
    /*选课状态*/
    private HomeSelectCourse.CourseListBean selectedCourse;

    /**
     * Static, so the value outlives this screen and is shared by every instance of it. It is set
     * in onCreate, onActivityResult and onNewIntent, and sent to the subject picker as the
     * "examId" extra.
     */
    public static String currentExamId;

    /**
     * The title comes from the intent's "title" extra if it is non-empty, otherwise from the short
     * title, otherwise from the full title. selectedCourse must therefore be non-null whenever no
     * title extra is present.
     */
    private void loadSelectedCourse() {

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            subjectNameView.setText(getIntent().getStringExtra("title"));
        } else {
            if (selectedCourse.getShortTitle() != null) {
                subjectNameView.setText(selectedCourse.getShortTitle());
            } else {
                subjectNameView.setText(selectedCourse.getTitle());
            }
        }
        // The refresh always reads the courseId field as it is now, so every caller assigns
        // courseId before calling this method.
        requestCourseDetail();
    }

    /**
     * Asks the server for member-system goods of one module for the current course and user. The
     * reply is handled by case 19 of onSuccess2, which opens SelectServicesActivity for the first
     * entry. onItemClick sets selectedModuleId right after this call, and that field is read only
     * when the reply is handled.
     */
    private void loadMembersByModule(String moduleId) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("module", moduleId);
        requestParams.put("market", App.market);
        requestParams.put("courseid", courseId);
        requestParams.put("uid", App.getUser(this).getUid());
        String apiUrl = App.baseUrl + "/commodity/getMembersByModule";
        String logTag = "【选课】根据模块id获取会员制商品列表";
        // Must match the "case 19" branch in onSuccess2, or the reply is ignored.
        int requestCode = 19;
        boolean isCancel = false;
        boolean isCancelOnDestroy = false;

        requestApiFull(apiUrl, logTag, requestParams, requestCode,
                isCancel, isCancelOnDestroy);
    }

    /**
     * Looks up every view and creates both course-list adapters, but attaches neither. The list
     * adapters are attached only in onSuccess2, once their data is non-empty. Must run before
     * bindListeners, which sets click listeners on the adapters created here.
     */
    private void initViews() {
        backButton = findViewById(R.id.gobcak_iv);
        /*标题*/
        subjectNameView = findViewById(R.id.subject_shortname);
        /*切换科目*/
        ImageView switchExamView = findViewById(R.id.switch_exam);
        /*今日学习时长*/
        todayMinutesView = findViewById(R.id.study_today_minute);
        /*持续学习天数*/
        continuousDaysView = findViewById(R.id.continuous_learning_day);
        /*累计学习时长*/
        cumulativeHoursView = findViewById(R.id.cumulative_study_hours);
        /***智能题库 */
        questionBankRecycler = findViewById(R.id.intelligent_quesbank_rv);

        // 专业课
        /*专业课*/
        videoCourseLayout = findViewById(R.id.video_course);
        /*课程列表*/
        videoCourseList = findViewById(R.id.video_course_rv);

        // 直播课
        /*直播课*/
        liveCourseLayout = findViewById(R.id.live_course);
        /*课程列表*/
        liveCourseList = findViewById(R.id.live_course_rv);

        // 设置布局
        layoutManager = new LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false);
        // A horizontal linear layout turns the question-bank list into a sideways strip.
        questionBankRecycler.setLayoutManager(layoutManager);
        questionBankAdapter = new IntelligentQuesbankAdapter();

        //添加列表装饰，已有时不重复添加
        itemDecoration = new CourseItemDecoration(this, questionBankAdapter);
        if (questionBankRecycler.getItemDecorationCount() > 0) {
            if (questionBankRecycler.getItemDecorationAt(0) == null) {
                questionBankRecycler.addItemDecoration(itemDecoration);
            }
        } else {
            questionBankRecycler.addItemDecoration(itemDecoration);
        }
        // PagerSnapHelper makes each fling settle with one item centred, so the strip pages item
        // by item instead of scrolling freely.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(questionBankRecycler);

        // 专业课
        videoCourseAdapter = new MyCourseVideoAdapter();
        // 直播课
        liveCourseAdapter = new MyCourseVideoAdapter();
    }

    /**
     * Wires the back button, the subject switcher and both course-list adapters. The adapters must
     * already exist, so this runs after initViews.
     */
    private void bindListeners() {
        /*返回*/
        backButton.setOnClickListener(view -> onBackPressed());

        /*切换科目*/
        findViewById(R.id.switch_exam_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current exam id and the selected course serialised to JSON. The
                // picker's answer comes back through onActivityResult with request code 546.
                Intent mIntent = new Intent(MyCourseActivityNew.this, ChooseStudySubjectActivity.class);
                mIntent.putExtra("examId", currentExamId);
                mIntent.putExtra("courseListBean", new Gson().toJson(selectedCourse));
                startActivityForResult(mIntent, 546);
            }
        });

        // When App.isPaused is false, the tap opens the video module chosen by the bean's type.
        // Otherwise LoginGuard.checkLogin runs and nothing opens.
        videoCourseAdapter.setOnItemClickListener((view, position, videoCourseS) -> {
            if (!App.isPaused) {
                //专业课模块
                openVideoModule(videoCourseS.getType(), videoCourseS, courseId);
            } else {
                LoginGuard.checkLogin(activityContext);
            }
        });

        liveCourseAdapter.setOnItemClickListener((view, position, videoCourseS) -> {
            // 1. 检查是否未登录
            if (!App.isPaused) {
                // 2. 判断课程是否已购买
                if ("1".equals(videoCourseS.getIsBuy())) {
                    // A bought live course goes through the live-module lookup, which picks the
                    // exact live list or falls back to the module overview.
                    openLiveModule(videoCourseS);
                } else {
                    // 3. 未购买，跳转商品详情页
                    activityContext.startActivity(new Intent(activityContext, CommodityDetailsActivity.class)
                            .putExtra("id", videoCourseS.getMemberSystemId()));
                }
            } else {
                // 4. 未登录，跳转登录页
                LoginGuard.checkLogin(activityContext);
            }

        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the picker leaves the current course and
        // ids untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //从选择科目获取存储的数据
                case 546:
                    // An exam id updates both currentExamId and categoryId. categoryId is later
                    // compared in onNewIntent to decide between a plain reload and fetching the
                    // exam's course list.
                    if (data.getStringExtra("examId") != null) {
                        currentExamId = data.getStringExtra("examId");
                        categoryId = data.getStringExtra("examId");
                    }
                    //选择科目名称
                    selectedCourse = new Gson().fromJson(data.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
                    // If the "courseListBean" extra is missing, Gson returns null and the course
                    // saved under "default_course" in this user's preferences is used instead.
                    if (selectedCourse == null) {
                        selectedCourse = new Gson().fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                    }
                    //课程id
                    courseId = selectedCourse.getId();
                    loadSelectedCourse();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_course_new_layout);

        // 初始化UserSharedPreferences
        userPrefs = new CipherSharedPreferences(activityContext, "user_" + App.getUser(this).getUid(), Context.MODE_PRIVATE);

        /*课程信息*/
        categoryInfo = App.getInstance().homeCourses;

        //选课状态
        selectedCourse = new Gson().fromJson(getIntent().getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
        // If no course JSON came with the intent, the course held in App's currentCourse is used.
        if (selectedCourse == null) {
            selectedCourse = App.getInstance().currentCourse;
        }
        if (getIntent() != null) {
            // The examId extra wins unless it is empty or "0". Otherwise the category id of App's
            // homeCourses is turned into a string, so an extra of "0" with category id 12 gives
            // "12".
            if (!TextUtils.isEmpty(getIntent().getStringExtra("examId")) && !getIntent().getStringExtra("examId").equals("0")) {
                currentExamId = getIntent().getStringExtra("examId");
            } else {
                currentExamId = categoryInfo.getCategoryId() + "";
            }

            // An explicit courseId extra takes priority over the selected course's own id.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("courseId"))) {
                courseId = getIntent().getStringExtra("courseId");
            } else {
                courseId = selectedCourse.getId();
            }
        }
        // The order matters: views first, then listeners that use the adapters created with them,
        // then the first data load.
        initViews();

        bindListeners();

        loadSelectedCourse();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The intent is replaced so that later getIntent calls, such as the "title" lookup in
            // loadSelectedCourse, see the new extras.
            setIntent(intent);

            // A non-empty course JSON replaces the selection and courseId. If there is no examId
            // extra, the change is stored but no request is made.
            if (intent.getStringExtra("courseListBean") != null && !intent.getStringExtra("courseListBean").isEmpty()) {
                selectedCourse = new Gson().fromJson(intent.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
                courseId = selectedCourse.getId();
            }

            if (!TextUtils.isEmpty(intent.getStringExtra("examId"))) {
                // categoryId is assigned only in onActivityResult. Until a subject has been picked
                // there, any non-empty examId takes the loadExamCourses path.
                if (intent.getStringExtra("examId").equals(categoryId)) {
                    loadSelectedCourse();
                } else {
                    currentExamId = intent.getStringExtra("examId");
                    loadExamCourses(currentExamId);
                }
            }

        }
    }

    /*专业课*/
    private void openVideoModule(String types, VideoCourseBean videoCourseS, String courseId) {
        // Without a current course in App the tap does nothing. The server then reports which
        // video source the module uses, and the reply chooses the screen.
        if (App.getInstance().currentCourse == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("module", videoCourseS.getModule());
        params.put("courseid", courseId);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.baseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", params, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("errcode") == 0) {
                    // optInt yields 0 when "videosource" is absent. Only the value 3 switches to
                    // the BJY screens.
                    int videoSource = object.optInt("videosource");
                    // Module "14" always opens a TV-style player, whatever the bean's type. Every
                    // other module is routed by type, and a type other than "videogoods",
                    // "vipMember" or "member" opens nothing.
                    if (TextUtils.equals(videoCourseS.getModule(), "14")) {
                        Class<?> cls = TvActivity.class;
                        //判断判断视频源
                        if (videoSource == 3) {
                            //百家云
                            cls = BJYTvActivity.class;
                        }
                        Intent intent = new Intent(activityContext, cls);
                        intent.putExtra("title", videoCourseS.getTitle());
                        intent.putExtra("memberSystemid", videoCourseS.getMemberSystemId());
                        intent.putExtra("module", videoCourseS.getModule());
                        intent.putExtra("videohistoryTitle", videoCourseS.getTitle());
                        intent.putExtra("isHomeVideo", true);

                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    } else {
                        if ("videogoods".equals(types)) {
                            if (videoSource == 3) {
                                //百家云商品
                                Intent intent = new Intent(activityContext, BJYRecommendAGoodLessonActivity.class);
                                intent.putExtra("videoProductID", videoCourseS.getMemberSystemId());
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("grade", videoCourseS.getGrade());
                                activityContext.startActivity(intent);
                            } else {
                                //单个商品
                                Intent intent = new Intent(activityContext, RecommendAGoodLessonActivity.class);
                                intent.putExtra("videoProductID", videoCourseS.getMemberSystemId());
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("grade", videoCourseS.getGrade());
                                activityContext.startActivity(intent);
                            }
                        } else if ("vipMember".equals(types) || TextUtils.equals("member", types)) {
                            //会员制
                            Intent intent = new Intent(this, VideoModuleListActivity.class);
                            intent.putExtra("videoProductID", videoCourseS.getMemberSystemId());
                            intent.putExtra("Videosource", videoSource);
                            intent.putExtra("moduletitle", videoCourseS.getTitle());
                            intent.putExtra("moduleid", videoCourseS.getModule());
                            // this.courseId is the field as it is when the reply arrives, while
                            // the other branches use the parameter captured at tap time. The two
                            // differ if the course changed in between.
                            intent.putExtra("courseId", this.courseId);
                            startActivity(intent);
                        }
                    }
                } else {
                    //请求未成功时按单个商品处理
                    Intent intent = new Intent(activityContext, RecommendAGoodLessonActivity.class);
                    intent.putExtra("videoProductID", videoCourseS.getMemberSystemId());
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("grade", videoCourseS.getGrade());
                    activityContext.startActivity(intent);
                }
            } catch (JSONException e) {
                // A response body that is not valid JSON, like a network error below, falls back
                // to the general video module screen with the current course and categoryId.
                Intent intent = new Intent(activityContext, HomeVideoModuleActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("categoryId", categoryId);
                activityContext.startActivity(intent);
                e.printStackTrace();
            }
        }, error -> {
            Intent intent = new Intent(activityContext, HomeVideoModuleActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("categoryId", categoryId);
            activityContext.startActivity(intent);
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onSuccess2(String result, int what) throws Exception {
        super.onSuccess2(result, what);
        // Dispatches on the request code given when the request was made: 19 from
        // loadMembersByModule, 268501008 from requestCourseDetail.
        switch (what) {
            case 19: {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("errcode") == 0) {
                    jsonObject.optString("courseName");
                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {


                            if (!App.isPaused) {
                                // Only the first goods entry is used. Its memberSystemid is paired
                                // with the module remembered in selectedModuleId.
                                SelectServices.ListBean list = new Gson().fromJson(jsonArray.optString(0), SelectServices.ListBean.class);
                                Intent intent = new Intent(this, SelectServicesActivity.class);
                                intent.putExtra("module", selectedModuleId);
                                intent.putExtra("fromid", 1);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("memberSystemid", list.getMemberSystemid());
                                startActivity(intent);
                            } else {
                                LoginGuard.checkLogin(activityContext);
                            }
                        }
                    }
                }
            }
            break;
            case 268501008: {
                // All three lists are cleared before parsing, so a refresh replaces the previous
                // course's items instead of appending to them. The adapters hold these same list
                // objects.
                questionBankCourses.clear();
                videoCourses.clear();
                liveCourses.clear();
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("errcode") == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("courseList");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyCourseNewModel myCourseNewModel = new Gson().fromJson(jsonArray.get(i).toString(), MyCourseNewModel.class);
                            questionBankCourses.add(myCourseNewModel);
                        }
                    }
                    /*专业课*/
                    JSONArray jsonVodArray = jsonObject.optJSONArray("jsonVodArray");
                    if (jsonVodArray.length() > 0) {
                        for (int i = 0; i < jsonVodArray.length(); i++) {
                            VideoCourseBean videoCourseS = new Gson().fromJson(jsonVodArray.get(i).toString(), VideoCourseBean.class);
                            videoCourses.add(videoCourseS);
                        }
                    }
                    /*直播课*/
                    JSONArray jsonLiveArray = jsonObject.optJSONArray("jsonLiveArray");
                    if (jsonLiveArray.length() > 0) {
                        for (int i = 0; i < jsonLiveArray.length(); i++) {
                            VideoCourseBean videoCourseS = new Gson().fromJson(jsonLiveArray.get(i).toString(), VideoCourseBean.class);
                            liveCourses.add(videoCourseS);
                        }
                    }
                    // Both durations arrive in seconds. optInt gives 0 when a key is missing,
                    // which shows as "0" and "0.0".
                    int InoTodayStudyTime = jsonObject.optInt("todayStudyTime");

                    int InototalTime = jsonObject.optInt("totalTime");

                    // Rounded to whole minutes: 150 s gives 2.5, which rounds to 3, and 89 s gives
                    // about 1.48, which rounds to 1.
                    todayMinutes = Math.round(InoTodayStudyTime / 60.0) + "";
                    //总时长(秒)换算为小时
                    cumulativeHours = new DecimalFormat("0.0").format(InototalTime / 3600.0);
                    //共几天
                    studyTimeText = jsonObject.optString("studytime");

                    todayMinutesView.setText(todayMinutes);
                    cumulativeHoursView.setText(cumulativeHours);
                    continuousDaysView.setText(studyTimeText);

                    // The whole question-bank section, header included, is hidden when the reply
                    // has no courses. The adapter is attached only when there is data.
                    if (questionBankCourses.size() > 0) {
                        findViewById(R.id.intelligent_question_bank).setVisibility(View.VISIBLE);
                        questionBankRecycler.setVisibility(View.VISIBLE);
                        questionBankAdapter.setCourses(questionBankCourses, MyCourseActivityNew.class.getSimpleName());
                        questionBankRecycler.setAdapter(questionBankAdapter);
                    } else {
                        findViewById(R.id.intelligent_question_bank).setVisibility(View.GONE);
                        questionBankRecycler.setVisibility(View.GONE);
                    }
                    // The notify runs even when the section is hidden, so the adapter never keeps
                    // showing rows from the previous course.
                    questionBankAdapter.notifyDataSetChanged();


                    /*专业课*/
                    if (videoCourses.size() > 0) {
                        // Each section is shown and its adapter reattached only when its list is
                        // non-empty. Otherwise the whole block is hidden.
                        videoCourseLayout.setVisibility(View.VISIBLE);
                        videoCourseAdapter.setVideos(videoCourses);
                        videoCourseList.setAdapter(videoCourseAdapter);
                    } else {
                        videoCourseLayout.setVisibility(View.GONE);
                    }
                    /*直播课*/
                    if (liveCourses.size() > 0) {
                        liveCourseLayout.setVisibility(View.VISIBLE);
                        liveCourseAdapter.setVideos(liveCourses);
                        liveCourseList.setAdapter(liveCourseAdapter);
                    } else {
                        liveCourseLayout.setVisibility(View.GONE);
                    }
                    videoCourseAdapter.notifyDataSetChanged();
                    liveCourseAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    /**
     * Module id of the last item that started a member-goods lookup. It is read only when the case
     * 19 reply is handled.
     */
    private String selectedModuleId;

    /**
     * Routes a question-bank tap by its isBuy state. "0" or "2" route by title, or by the update
     * flag when the title matches neither special name. Next, a push whose isUrl is not "-1" is
     * handed to JumpUtil. Last, "1" or "-1" open the module directly. The push check comes first,
     * so it wins over direct module navigation for bought items.
     */
    @Override
    public void onItemClick(View itemView, int position, MyCourseNewModel myCourseNewModel) {
        if ("0".equals(myCourseNewModel.getIsBuy()) || "2".equals(myCourseNewModel.getIsBuy())) {

            // Titles are compared exactly, and only 高频题库 and 考前押题 get special routes. getTitle
            // must be non-null here.
            if (myCourseNewModel.getTitle().equals("高频题库")) {
                if (!App.isPaused) {
                    Intent intent = new Intent(activityContext, SelectServicesActivity.class);
                    intent.putExtra("module", "20");
                    intent.putExtra("fromid", 3);
                    intent.putExtra("highBuy", true);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                } else {
                    //弹到登录界面
                    LoginGuard.checkLogin(activityContext);
                }
            } else if (myCourseNewModel.getTitle().equals("考前押题")) {
                // The lookup is asynchronous, so selectedModuleId is set before its reply is
                // handled even though the assignment comes after the call.
                loadMembersByModule(myCourseNewModel.getModule());
                selectedModuleId = myCourseNewModel.getModule();
            } else {
                // Other unbought items open only when isUpdate is "1". Otherwise the tap does
                // nothing.
                if ("1".equals(myCourseNewModel.getIsUpdate())) {
                    if (!App.isPaused) {
                        //我的课程进题库
                        Intent intent = new Intent(itemView.getContext(), SelectServicesActivity.class);
                        intent.putExtra("module", myCourseNewModel.getModule());
                        intent.putExtra("upcoursetag", 1);
                        intent.putExtra("fromid", 2);
                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    } else {
                        //弹到登录界面
                        LoginGuard.checkLogin(activityContext);
                    }
                }
            }
        } else if (myCourseNewModel.getPush() != null && !"-1".equals(myCourseNewModel.getPush().getIsUrl())) {
            if (myCourseNewModel.getPush() != null) {
                JumpUtil.getInstance().jump(activityContext, new JumpParam().setGtPush(myCourseNewModel.getPush().toString()));
            }

        } else if ("1".equals(myCourseNewModel.getIsBuy()) || "-1".equals(myCourseNewModel.getIsBuy())) {
            // The module string must be numeric or parseInt throws. The navigator uses the item's
            // own courseId rather than this screen's courseId.
            ModuleNavigator mModuleNavigator = new ModuleNavigator(Integer.parseInt(myCourseNewModel.getModule()), myCourseNewModel.getTitle(), this);
            mModuleNavigator.setCourseId(myCourseNewModel.getCourseId());
            mModuleNavigator.startTargetActivity();
        }
    }

    /**
     * Requests the live modules of App's current category, which must be non-null because its id
     * goes into the parameters and into every fallback intent.
     */
    private void openLiveModule(VideoCourseBean bean) {
        // 构建直播模块参数
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        params.put("market", App.market);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("type", "1");
        // 发起直播模块请求
        requestApiFull(App.baseUrl + "/live/getLiveModule", "【班级】获取直播模块",
                params, 4880, true, true);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.baseUrl + "/live/getLiveModule", "【班级】获取直播模块", params, courseResponse -> {
            // Both callbacks dismiss the loading dialog before navigating, so it never stays open
            // after a reply.
            dismissLoadingDialog();
            try {
                JSONObject courseObj = new JSONObject(courseResponse);
                // 处理有直播模块数据的情况
                if (courseObj.has("liveModule")) {

                    LiveModule liveModule = null;
                    JSONArray liveModuleArray = courseObj.optJSONArray("liveModule");
                    if (liveModuleArray != null && liveModuleArray.length() > 0) {

                        for (int k = 0; k < liveModuleArray.length(); k++) {
                            LiveModule module = new Gson().fromJson(liveModuleArray.optJSONObject(k).toString(),
                                    LiveModule.class);
                            // The loop does not stop at a match, so if several modules share the
                            // memberSystemId the last one is used.
                            if (TextUtils.equals(bean.getMemberSystemId(), module.getMemberSysId())) {
                                liveModule = module;
                            }
                        }
                    }

                    // A match opens that module's live list with its own courseId and live id.
                    // With no match, or no "liveModule" key, the category's live-module overview
                    // opens.
                    if (liveModule != null) {
                        // 进入对应的直播列表
                        Intent intent = new Intent(this, HomeLiveListActivity.class);
                        intent.putExtra("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
                        intent.putExtra("courseId", liveModule.getCourseId());
                        intent.putExtra("liveid", liveModule.getLiveid());
                        startActivity(intent);
                    } else {
                        activityContext.startActivity(new Intent(activityContext, HomeLiveModuleActivity.class)
                                .putExtra("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId())));
                    }
                } else {
                    activityContext.startActivity(new Intent(activityContext, HomeLiveModuleActivity.class)
                            .putExtra("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId())));
                }
            } catch (Exception e) {
                // A parse failure is only logged, so the tap then opens nothing.
                e.printStackTrace();
            }
        }, CourseError -> {
            // 处理请求失败
            dismissLoadingDialog();
            activityContext.startActivity(new Intent(activityContext, HomeLiveModuleActivity.class)
                    .putExtra("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId())));
        });
    }


    /**
     * Loads the course list of an exam and makes one of its courses current. It saves the category
     * to the user's preferences, updates App's shared course state and then reloads the page.
     * Failures only log or toast and leave the page as it was.
     */
    private void loadExamCourses(String examId) {
        // 1. 构建请求参数
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("market", App.market);

        // 2. 发起考试课程列表请求
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                params,
                examResponse -> {
                    try {
                        // 3. 解析响应数据
                        dismissLoadingDialog();
                        JSONObject challengeObj = new JSONObject(examResponse);
                        if (challengeObj.optInt("errcode") == 0) {
                            categoryInfo = new Gson().fromJson(challengeObj.toString(),HomeSelectCourse.class);
                            // The whole response is parsed as the category, and its id is forced
                            // to examId, which must be numeric or parseInt throws.
                            categoryInfo.setCategoryId(Integer.parseInt(examId));
                            // 4. 保存课程信息
                            CipherSharedPreferences.CipherEditor userEditor = userPrefs.edit();
                            userEditor.putString("App_category", new Gson().toJson(categoryInfo));
                            userEditor.apply();

                            // The category is saved even when its course list is empty. In that
                            // case the selection is kept and nothing reloads.
                            if (categoryInfo != null && categoryInfo.getCourseList() != null && categoryInfo.getCourseList().size() > 0) {
                                // 5. 处理课程数据
                                boolean courseFound = false;
                                for (HomeSelectCourse.CourseListBean courseListBean : categoryInfo.getCourseList()) {

                                    if (courseListBean.getId().equals(courseId)) {
                                        //找到当前课程
                                        App.getInstance().currentCourse = courseListBean;
                                        selectedCourse = courseListBean;
                                        courseFound = true;
                                        break;
                                    }
                                }
                                // If the current course is not in the exam, the first is chosen:
                                // with courseId "A" and courses "B" and "C", the selection and
                                // courseId both become "B".
                                if (!courseFound) {
                                    //默认选择第一个
                                    selectedCourse = App.getInstance().currentCourse = categoryInfo.getCourseList().get(0);
                                    courseId = selectedCourse.getId();
                                }

                                App.getInstance().homeCourses = categoryInfo;
                                // 同步课程列表
                                if (App.getInstance().currentCategory != null) {
                                    if (App.getInstance().currentCategory.getCourseList() != null) {
                                        App.getInstance().currentCategory.setCourseList(categoryInfo.getCourseList());
                                    }
                                }
                                loadSelectedCourse();
                            }
                        } else {
                            AppLogger.logInfo("VolleyHttpUtil", challengeObj.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // 处理请求失败
                    BaseActivity.showNetworkErrorToast(activityContext);
                });
    }


    /**
     * Fetches the page data for whatever courseId holds now. The reply fills every section through
     * the 268501008 case of onSuccess2.
     */
    private void requestCourseDetail() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", App.getUser(activityContext).getUid());
        requestParams.put("sessionid", App.getUser(activityContext).getSessionid());
        requestParams.put("courseId", courseId);
        String apiUrl = App.baseUrl + "/myStudyCenter/findMyCourseDetailNew";
        String logTag = "【我的课程】我的课程详情";
        int requestCode = 268501008;
        boolean showProgressDialog = false;
        boolean cancelPreviousRequests = false;

        requestApiFull(apiUrl, logTag, requestParams, requestCode,
                showProgressDialog, cancelPreviousRequests);
    }


}
