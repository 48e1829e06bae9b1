/*
 * Drives the class page of the main screen. It picks an exam, loads that exam's courses into tabs,
 * checks the user's access to the selected course, and then loads the course's page data,
 * statistics and live list. Control usually runs from onResume to loadSelectedCategory, then to
 * either request 10086 or loadExamCourses, then to course selection and checkUserPower (request
 * 38184), then to updateStudyStatus, which for state "2" calls loadClassPage, which ends with
 * requestLiveList (request 785). Responses to requestApi calls arrive in handleJsonResponse keyed
 * by request code, while loadClassPage and loadExamCourses handle their responses inline.
 * Selection state is shared with other screens through App fields, MainActivity.defaultCourse and
 * a per-user CipherSharedPreferences file.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.DailyPracticeAct;
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.activities.LiveOrVideoCountActivity;
import com.prisavan.activities.LivePreviewAct;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.PerformanceReportAct;
import com.prisavan.activities.QuizActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SignInActivity;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.TestBaseManagementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoLearningActivity;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.CourseData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveListData;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.MyListView;
import com.prisavan.view.RedPointTextView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan.view.CategoryPopup;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.LiveListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the class page. It is also the click listener for most of its own views, so onClick
 * dispatches on view id.
 */
public class MyClassFragment extends BaseFragmentNew implements View.OnClickListener {
    /**
     * Courses of the current exam, one per tab, in tab order. onTabSelected indexes it by tab
     * position, so it must stay in step with the tabs that refreshCourseTabs builds.
     */
    private List<HomeSelectCourse.CourseListBean> courselist = new ArrayList<HomeSelectCourse.CourseListBean>();
    /**
     * Per-user preferences opened in onCreateView. The chosen exam is saved here as JSON under
     * "default_exam", and the 777 handler reads it back.
     */
    private CipherSharedPreferences prefs;
    private TextView correctRateText, oddDaysText, liveCountText,
            vodCountText, classTimeText, courseText, shuatiNumText, liveTimeText,
            gotoBuyCourseText, myClassNameText, correctRateCountText,gotoBuyClassText;
    private TextView brushNumText;
    private Button analysisButton;
    private LinearLayout livePreviewLayout, dailyPracticeLayout, videoStudyLayout, doExerciseLayout,
            correctRateLayout, myQuestLayout, signInLayout, liveStudyLayout;

    private VpSwipeRefreshLayout swipeContainer;
    private RelativeLayout dailyPracticeContainer, signInContainer, videoStudyContainer,
            brushQuesContainer, qaContainer, noBuyCourseLayout, networkLayout, noBuyClassLayout;
    /**
     * Static, so it holds the last MainActivity that created any instance of this fragment. It is
     * the context used for the Intents started from the click handlers.
     */
    private static MainActivity activity;
    /**
     * recordId and CXMark come from the 38184 response. courseId and categoryId are stored by
     * checkUserPower so that updateStudyStatus and the buy/restudy button can act on the last
     * checked course. studyState is the raw state string that updateStudyStatus switches on.
     */
    private String recordId, CXMark, studyState = "", courseId, categoryId;
    private String examTitle = "";
    /**
     * Which action the goto_buycourse button runs. updateStudyStatus sets it to 0 (course
     * selection), 1 (restudy), 2 (unfreeze), 3 (sign agreement) or 13 (pay-balance dialog), and
     * onClick branches on these values.
     */
    private int buyStatus = 0;
    private LiveListData liveListData;
    private LiveListAdapter adapter;
    /**
     * 当前选中的课程
     */
    private HomeSelectCourse.CourseListBean courseBean;
    private RedPointTextView livePreviewText, dailyPracticeText, dailyClockText;
    private TextView myQuestText;
    private TextView noNetworkRefreshText;
    private RelativeLayout liveRelayout;
    public RelativeLayout titleBar;
    private String currentExamId;
    private Dialog payDialog;

    private TabLayout tabLayout;
    public int tabPosition;
    private LinearLayout tabLinear;
    /**
     * 当前选中的考试
     */
    public BuyedCategory.ListBean curentExam;
    /**
     * 购买的考试列表
     */
    private BuyedCategory buyedExamList;
    /**
     * 当前课程是否需要签署协议
     */
    private boolean isSignAnAgreementBoolean = false;
    /**
     * The live list. showLiveList sets liveRelayout as its empty view.
     */
    private MyListView liveListView;
    public TextView titleBarName;
    /**
     * Time of the last throttled message in milliseconds. updateStudyStatus uses it to change the
     * course text or show the error dialog at most once per 2000 ms.
     */
    private long lastToastTime = 0;

    /**
     * Shows the no-network layout when hidden is false and removes it from layout (GONE) when
     * hidden is true.
     */
    private void setNetworkLayoutHidden(boolean hidden) {
        if (hidden)
            networkLayout.setVisibility(View.GONE);
        else
            networkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the page between two layouts. One shows the per-item entries (live, live preview,
     * daily practice, sign-in, video, exercise). The other shows the container-style entries with
     * the correct-rate row and the question area. Both sets are touched in every branch, so the
     * page never shows a mix.
     */
    private void updateLayoutForExam(String examId) {
        if ("1246".equals("1414")) {
            currentExamId = "1414";
            rootView.findViewById(R.id.live_linear).setVisibility(View.GONE);
            liveStudyLayout.setVisibility(View.GONE);
            livePreviewLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.class_live_tv).setVisibility(View.GONE);
            liveListView.setVisibility(View.GONE);
            liveRelayout.setVisibility(View.GONE);
            dailyPracticeLayout.setVisibility(View.GONE);
            signInLayout.setVisibility(View.GONE);
            videoStudyLayout.setVisibility(View.GONE);
            doExerciseLayout.setVisibility(View.GONE);
            correctRateLayout.setVisibility(View.VISIBLE);
            dailyPracticeContainer.setVisibility(View.VISIBLE);
            signInContainer.setVisibility(View.VISIBLE);
            videoStudyContainer.setVisibility(View.VISIBLE);
            brushQuesContainer.setVisibility(View.VISIBLE);
            myQuestText.setVisibility(View.VISIBLE);
            myQuestLayout.setVisibility(View.VISIBLE);
        } else if ("1244".equals("1414")) {
            liveStudyLayout.setVisibility(View.VISIBLE);
            livePreviewLayout.setVisibility(View.VISIBLE);
            liveListView.setVisibility(View.VISIBLE);
            liveRelayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.class_live_tv).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.live_linear).setVisibility(View.VISIBLE);
            dailyPracticeLayout.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.VISIBLE);
            videoStudyLayout.setVisibility(View.VISIBLE);
            doExerciseLayout.setVisibility(View.VISIBLE);
            correctRateLayout.setVisibility(View.GONE);
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            videoStudyContainer.setVisibility(View.GONE);
            brushQuesContainer.setVisibility(View.GONE);
            myQuestText.setVisibility(View.GONE);
            myQuestLayout.setVisibility(View.GONE);
        } else {
            // Shows the per-item live and study entries and hides all container-style entries, the
            // correct-rate row and the question area.
            liveStudyLayout.setVisibility(View.VISIBLE);
            livePreviewLayout.setVisibility(View.VISIBLE);
            liveListView.setVisibility(View.VISIBLE);
            liveRelayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.class_live_tv).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.live_linear).setVisibility(View.VISIBLE);
            dailyPracticeLayout.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.VISIBLE);
            videoStudyLayout.setVisibility(View.VISIBLE);
            doExerciseLayout.setVisibility(View.VISIBLE);

            correctRateLayout.setVisibility(View.GONE);
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            videoStudyContainer.setVisibility(View.GONE);
            brushQuesContainer.setVisibility(View.GONE);
            myQuestText.setVisibility(View.GONE);
            myQuestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 转换时间显示形式
     */
    public static String formatDuration(String secondString) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric string. A
        // fractional value such as "12.5" also fails, so callers must pass whole seconds.
        int second = Integer.valueOf(secondString);
        // preSecond is the remainder below one hour. For 3725 it is 125, which gives ss = 5.
        int preSecond = second % 3600;  // 除去小时 所剩的秒数
        int ss = preSecond % 60;  // 除去分钟 多余的秒数
        // For 3725, 3725 / 60 = 62 and 62 % 60 = 2 minutes, with hh = 3725 / 3600 = 1.
        int mm = (second / 60) % 60;   // 除去小时 所剩的分钟数
        int hh = second / 3600;   // 小时
        // Only minutes below one with zero hours drop the other units: "45" gives "45秒". Every
        // other case with hours prints hours, minutes and seconds: 3725 gives "1时2分5秒" and 3600
        // gives "1时0分0秒". Without hours it prints minutes and seconds: 1500 gives "25分0秒".
        if (mm < 1) {
            if (hh == 0)
                return ss + "秒";
            else
                return hh + "时" + mm + "分" + ss + "秒";
        } else if (mm >= 1 && mm < 10) {
            if (hh == 0)
                return mm + "分" + ss + "秒";
            else
                return hh + "时" + mm + "分" + ss + "秒";
        } else {
            if (hh == 0)
                return mm + "分" + ss + "秒";
            else
                return hh + "时" + mm + "分" + ss + "秒";
        }
    }

    private View rootView;



    /**
     * Callback for the confirm button of the dialog built by createPayDialog.
     */
    public interface ConfirmAction {
        public void onConfirm();
    }

    /**
     * Picks where the exam comes from. If another screen stored App.selectedCategory, the
     * bought-exam list is requested (10086) and its handler validates the selection. Otherwise the
     * fixed exam's courses are loaded directly and a matching App buyedCategory is built, which
     * loadExamCourses later reads for its vip course id.
     */
    private void loadSelectedCategory() {
        if (App.selectedCategory != null) {
            // The request only starts here. curentExam is set right after the call, and the 10086
            // handler may still replace App.selectedCategory with the first bought exam.
            requestCategoryList();
            curentExam = App.selectedCategory;
        } else {
            loadExamCourses("1414");
            App.getInstance().buyedCategory = new BuyedCategory.ListBean();
            App.getInstance().buyedCategory.setCategoryId("1414");
            App.getInstance().buyedCategory.setTitle("健康管理师考试题库");
        }
    }

    /**
     * Must run after findViews, because every listener is attached to a view field that findViews
     * fills.
     */
    private void bindListeners() {
        dailyPracticeLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);
        videoStudyLayout.setOnClickListener(this);
        doExerciseLayout.setOnClickListener(this);
        liveCountText.setOnClickListener(this);
        vodCountText.setOnClickListener(this);
        shuatiNumText.setOnClickListener(this);
        titleBarName.setOnClickListener(this);
        // Uses a throttled listener, so repeated taps in quick succession open the
        // course-selection screen only once.
        gotoBuyClassText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // CateID falls back from the current exam's category id, to the string form of App
                // homeCourses, to an empty string. The goto_buycourse case in onClick repeats this
                // same order.
                Intent intent = new Intent(activity, VIPCoursesActivity.class);
                if (curentExam != null && curentExam.getCategoryId() != null) {
                    intent.putExtra("CateID", curentExam.getCategoryId());
                } else if (App.getInstance().homeCourses != null) {
                    intent.putExtra("CateID", String.valueOf(App.getInstance().homeCourses));
                } else {
                    intent.putExtra("CateID", "");
                }
                startActivity(intent);
            }
        });
        gotoBuyCourseText.setOnClickListener(this);
        noNetworkRefreshText.setOnClickListener(this);
        livePreviewLayout.setOnClickListener(this);
        liveStudyLayout.setOnClickListener(this);
        analysisButton.setOnClickListener(this);
        correctRateCountText.setOnClickListener(this);
        dailyPracticeContainer.setOnClickListener(this);
        signInContainer.setOnClickListener(this);
        videoStudyContainer.setOnClickListener(this);
        brushQuesContainer.setOnClickListener(this);
        qaContainer.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // tabPosition is the index into courselist. The tabs are built from that list in
                // order, so both refer to the same course.
                int position = tab.getPosition();
                tabPosition = position;
                // Updates the local selection and App currentCourse in one assignment, so other
                // screens see the same course.
                courseBean = App.getInstance().currentCourse = courselist.get(position);
                if (curentExam == null) {
                    curentExam = new BuyedCategory.ListBean();
                }
                // The category is overwritten with the fixed exam id on every tab change, whatever
                // curentExam held before.
                curentExam.setCategoryId("1414");
                try {
                    // Any exception from updating MainActivity.defaultCourse is swallowed, so the
                    // access check below still runs.
                    MainActivity.defaultCourse.setId(courselist.get(position).getId(true));
                } catch (Exception ex) {
                }
                // Every tab selection rechecks access for the chosen course. The result, in
                // handler 38184, decides whether the course page loads.
                checkUserPower(courselist.get(position).getId(true), curentExam.getCategoryId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Looks up every view from rootView, so it has to run after inflation in onCreateView and
     * before bindListeners.
     */
    private void findViews() {
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBarName = rootView.findViewById(R.id.title_bar_name);
        courseText = rootView.findViewById(R.id.course_text);
        tabLayout = rootView.findViewById(R.id.home_tablayout);
        tabLinear = rootView.findViewById(R.id.tablinear);
        liveListView = rootView.findViewById(R.id.class_listview_live);
        liveRelayout = rootView.findViewById(R.id.relayout_live);
        liveCountText = rootView.findViewById(R.id.live_count_tv);
        liveTimeText = rootView.findViewById(R.id.class_live_time);
        vodCountText = rootView.findViewById(R.id.vod_count_tv);
        classTimeText = rootView.findViewById(R.id.class_tv_time);
        shuatiNumText = rootView.findViewById(R.id.go_shuatinum);
        brushNumText = rootView.findViewById(R.id.class_brush_num);
        livePreviewLayout = rootView.findViewById(R.id.linear_live_preview);
        livePreviewText = rootView.findViewById(R.id.live_preview_text);
        dailyPracticeLayout = rootView.findViewById(R.id.linear_a_daily_practice);
        signInLayout = rootView.findViewById(R.id.sign_in_text);
        dailyPracticeText = rootView.findViewById(R.id.a_daily_practice_text);
        dailyClockText = rootView.findViewById(R.id.daily_clock_text);
        liveStudyLayout = rootView.findViewById(R.id.class_study_live);
        videoStudyLayout = rootView.findViewById(R.id.class_study_video);
        doExerciseLayout = rootView.findViewById(R.id.class_study_do_exercise);
        oddDaysText = rootView.findViewById(R.id.odd_days);
        analysisButton = rootView.findViewById(R.id.class_student_analysis);
        noBuyClassLayout = rootView.findViewById(R.id.no_buy_class_rl);
        noBuyCourseLayout = rootView.findViewById(R.id.no_buy_course_rl);
        gotoBuyClassText = rootView.findViewById(R.id.goto_buyclass);
        myClassNameText = rootView.findViewById(R.id.my_class_name);
        // The class name is filled from App homeCourses only when it has a non-empty exam title.
        // Otherwise the layout's own text stays.
        if (App.getInstance().homeCourses != null && !TextUtils.isEmpty(App.getInstance().homeCourses.getExamTitle())) {
            myClassNameText.setText(App.getInstance().homeCourses.getExamTitle());
        }
        gotoBuyCourseText = rootView.findViewById(R.id.goto_buycourse);
        networkLayout = rootView.findViewById(R.id.rl_network);
        noNetworkRefreshText = rootView.findViewById(R.id.no_network_refresh);
        dailyPracticeContainer = rootView.findViewById(R.id.a_daily_practice_container_ejzj);
        signInContainer = rootView.findViewById(R.id.sign_in_container_ejzj);
        videoStudyContainer = rootView.findViewById(R.id.video_study_container_ejzj);
        brushQuesContainer = rootView.findViewById(R.id.brush_ques_container_ejzj);
        correctRateLayout = rootView.findViewById(R.id.correctRate_linear);
        correctRateCountText = rootView.findViewById(R.id.correctRate_count_tv);
        correctRateText = rootView.findViewById(R.id.class_correctRate_scale);
        myQuestText = rootView.findViewById(R.id.myQuest_tv);
        myQuestLayout = rootView.findViewById(R.id.myQuest_linear);
        qaContainer = rootView.findViewById(R.id.Q_A_container_ejzj);
        swipeContainer = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // 设置下拉刷新监听器
        swipeContainer.setColorSchemeResources(R.color.theme_bar_title);
        // A pull-to-refresh reruns the access check after a one-second delay through refreshData.
        swipeContainer.setOnRefreshListener(() -> refreshData());
    }


    /**
     * Applies the state from the 38184 response. An empty or null state shows the error dialog at
     * most once every 2 seconds and leaves buyStatus and the layouts as they were.
     */
    private void updateStudyStatus() {
        if (studyState == null || studyState.isEmpty()) {
            // Throttled against lastToastTime, so repeated empty states within 2000 ms show no
            // second dialog.
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                showErrorDialog("异常情况，详情请咨询您的私人学习顾问");
                lastToastTime = System.currentTimeMillis();
            }
            return;
        }

        switch (studyState) {
            // Not bought. The text is set on every call here, unlike the throttled messages in the
            // other cases.
            case "0":
                buyStatus = 0;
                courseText.setText("你还未购买此课程哦~");
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                gotoBuyCourseText.setText("去选课");
                break;
            case "1":
                // Agreement not signed. buyStatus 3 makes the button open SignAnAgreementActivity.
                buyStatus = 3;
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                gotoBuyCourseText.setText("立即签署");
                // The message changes only if more than 2 seconds have passed since the last one.
                // Within that window the previous text stays while the button label and layout
                // still update.
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("您还未签署相关协议，请签署后再来学习~");
                }
                break;
            case "2":
                // The user may study. The overlay is hidden, and the page data is loaded for the
                // courseId and categoryId stored by the last checkUserPower call.
                noBuyCourseLayout.setVisibility(View.GONE);
                loadClassPage(courseId, categoryId); // 获取课程显示信息
                break;
            case "3":
                // Expired purchase. It shares buyStatus 0 with "not bought", so the button leads
                // to course selection.
                buyStatus = 0;
                gotoBuyCourseText.setText("去选课");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程失效，请购买后重新进入~");
                }
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                break;
            case "4":
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                // Past its validity. buyStatus 1 sends the button into the restudy branch, which
                // also depends on CXMark.
                buyStatus = 1;
                gotoBuyCourseText.setText("申请重学");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程已过期，申请重学通过后方可继续学习~");
                }
                break;
            case "5":
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                // Frozen. buyStatus 2 makes the button open MyVIPCourseActivity with state "3".
                buyStatus = 2;
                gotoBuyCourseText.setText("申请解冻");

                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程已冻结，解除冻结后方可继续学习~");
                }
                break;
            case "13":
                // Only buyStatus changes. The overlay and texts keep whatever an earlier state
                // left, and the button then opens the pay-balance dialog.
                buyStatus = 13;
                break;
            default:
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("未知异常，详情请咨询您的私人学习顾问~");
                }
                break;
        }
    }

    private void refreshData() {
        // Runs one second after the pull. It reads the course and category from App, not from the
        // fragment fields, and it always stops the refresh spinner even when neither is set.
        swipeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both App values must be present. If either is missing, the spinner just stops
                // and no check is sent.
                if (App.getInstance().currentCourse != null && App.getInstance().buyedCategory != null) {
                    checkUserPower(App.getInstance().currentCourse.getId(), App.getInstance().buyedCategory.getCategoryId());
                }
                swipeContainer.setRefreshing(false);
            }
        }, 1000);// 1秒后刷新
    }

    /**
     * 展示考试筛选框
     */
    private void showCategoryPopup() {
        // The popup opens only for two or more bought exams. A null list, an empty list or a
        // single exam leaves the title tap with no effect.
        if (buyedExamList != null && buyedExamList.getList() != null &&
                buyedExamList.getList().size() != 0 && buyedExamList.getList().size() != 1) {
            CategoryPopup popup = new CategoryPopup(buyedExamList.getList(), curentExam, activity);
            popup.showAsDropDown(titleBar);
            // The title arrow points up while the popup is open and turns back down in the dismiss
            // listener.
            updateTitleArrow(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateTitleArrow(false);
                }
            });
        }
    }

    /**
     * 获取购买课程的考试列表
     */
    public void requestCategoryList() {
        // uid and sessionid come from the saved account. showAll is "1" and market is App.market.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.market);
        params.put("showAll", "1");
        showLoading(false);
        // The response arrives in handleJsonResponse under code 10086.
        requestApi(App.baseUrl + "/class/getMyCategoryList", "【班级】获取购买过商品的考试", params, 10086, false, false);
    }

    /**
     * Rebuilds the course tabs from courselist. It returns early if the views are not created yet.
     */
    public void refreshCourseTabs() {
        if (tabLayout == null) {
            return;
        }
        // Hides the whole tab row when the list is null or empty, so an exam without courses shows
        // no tabs.
        if (courselist != null && courselist.size() >= 1) {
            tabLinear.setVisibility(View.VISIBLE);
        } else {
            tabLinear.setVisibility(View.GONE);
        }
        if (courselist != null && courselist.size() > 0) {
            int selectedIndex = 0;
            // Old tabs are removed before adding, so calling this again does not add duplicate
            // tabs.
            tabLayout.removeAllTabs();
            for (int index = 0; index < courselist.size(); index++) {
                // A course whose full title equals App.lastMessageTitle becomes the selected tab,
                // and the title is cleared. Later rebuilds then default to the first tab. For
                // titles A, B, C and lastMessageTitle "B", selectedIndex becomes 1. Only the first
                // match counts, because the title is cleared right after it.
                if (App.lastMessageTitle != null && !App.lastMessageTitle.isEmpty() &&
                  App.lastMessageTitle.equals(courselist.get(index).getTitle(true))) {
                    App.lastMessageTitle = null;
                    selectedIndex = index;
                }
                // Tabs show the short title, while matching above uses the full title.
                tabLayout.addTab(tabLayout.newTab().setText(courselist.get(index).getShortTitle(true)));
            }
            // Selecting a tab goes through onTabSelected, which sets courseBean and starts the
            // access check for that course.
            tabLayout.getTabAt(selectedIndex).select();
            // Sets 10 dip side margins on each tab through setTabIndent.
            setTabIndent(tabLayout, 10, 10);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click except the no-network refresh does nothing until a course is selected,
        // including the title popup.
        if (courseBean == null && R.id.no_network_refresh != v.getId()) {
            return;
        }
        // While the course needs a signed agreement, every click except the title bar opens the
        // agreement screen instead of its own action. Only the exam popup stays reachable.
        if (isSignAnAgreementBoolean && R.id.title_bar_name != v.getId()) {
            Intent intent = new Intent(activity, SignAnAgreementActivity.class);
            intent.putExtra("courseId", courseBean.getId());
            intent.putExtra("from", false);
            startActivity(intent);
            return;
        }
        // Builds a fallback exam so the cases below can read a category id. It uses App
        // homeCourses' category id when present and otherwise "10".
        if (curentExam == null) {
            curentExam = new BuyedCategory.ListBean();
            if (App.getInstance().homeCourses != null) {
                curentExam.setCategoryId(String.valueOf(App.getInstance().homeCourses.getCategoryId()));
            } else {
                curentExam.setCategoryId("10");
            }
        }
        // Several cases share one handler because a per-item view and its container-style
        // counterpart, shown by the other layout, open the same screen.
        switch (v.getId()) {
            case R.id.Q_A_container_ejzj: // 答疑問答
                Intent qaIntent = new Intent(activity, QuizActivity.class);
                qaIntent.putExtra("courseId", courseBean.getId());
                qaIntent.putExtra("CategoryId", curentExam.getCategoryId());
                startActivity(qaIntent);
                break;
            case R.id.linear_a_daily_practice:
            case R.id.a_daily_practice_container_ejzj:
                Intent dailyPracticeIntent = new Intent(activity, DailyPracticeAct.class);
                dailyPracticeIntent.putExtra("courseId", courseBean.getId());
                startActivity(dailyPracticeIntent);
                break;
            case R.id.class_study_do_exercise: // 练习做题
            case R.id.brush_ques_container_ejzj:
                // The exercise screen needs a course id. An empty or null id shows a message and
                // starts nothing.
                if (courseBean.getId() == null || courseBean.getId().isEmpty()) {
                    showLoadingWithMessage("参数错误,请联系客服");
                    return;
                }
                Intent doExercise = new Intent(activity, TestBaseManagementActivity.class);
                doExercise.putExtra("courseId", courseBean.getId());
                doExercise.putExtra("courseName", courseBean.getTitle());
                startActivity(doExercise);
                break;
            case R.id.correctRate_count_tv:
                Intent accuracyAnalysisIntent = new Intent(activity, PerformanceReportAct.class);
                accuracyAnalysisIntent.putExtra("courseId", courseBean.getId());
                accuracyAnalysisIntent.putExtra("CategoryId", curentExam.getCategoryId());
                // Passes the label text as the title of the report screen. The analysis button
                // below does the same with its own label.
                accuracyAnalysisIntent.putExtra("titlename", correctRateCountText.getText());
                startActivity(accuracyAnalysisIntent);
                break;
            case R.id.class_student_analysis: // 进入学习分析页面
                Intent learningAnalysisIntent = new Intent(activity, PerformanceReportAct.class);
                learningAnalysisIntent.putExtra("courseId", courseBean.getId());
                learningAnalysisIntent.putExtra("CategoryId", curentExam.getCategoryId());
                learningAnalysisIntent.putExtra("titlename", analysisButton.getText());
                startActivity(learningAnalysisIntent);
                break;
            case R.id.class_study_live: // 进入直播页面
                Intent liveIntent = new Intent(activity, LiveLearningActivity.class);
                liveIntent.putExtra("categoryId", curentExam.getCategoryId());
                liveIntent.putExtra("courseId", courseBean.getId());
                startActivity(liveIntent);
                break;
            case R.id.linear_live_preview: // 进入直播预习页面
                Intent liveYxIntent = new Intent(activity, LivePreviewAct.class);
                liveYxIntent.putExtra("courseId", courseBean.getId());
                startActivity(liveYxIntent);
                break;
            case R.id.class_study_video:
            case R.id.video_study_container_ejzj:
                Intent videoIntent = new Intent(activity, VideoLearningActivity.class);
                Bundle bundle = new Bundle();
                // The video screen receives the whole selected course as JSON plus the category
                // id, wrapped in a Bundle under myCourseBundle.
                bundle.putString("course", new Gson().toJson(courseBean));
                bundle.putString("categoryId", curentExam.getCategoryId());
                videoIntent.putExtra("myCourseBundle", bundle);
                startActivity(videoIntent);
                break;
            case R.id.go_shuatinum: // 进入做题记录
                Intent studyHistoryIntent = new Intent(activity, StudyHistoryActivity.class);
                startActivity(studyHistoryIntent);
                break;
            case R.id.live_count_tv:
                Intent liveStudyCountIntent = new Intent(activity, LiveOrVideoCountActivity.class);
                liveStudyCountIntent.putExtra("examid", curentExam.getCategoryId());
                liveStudyCountIntent.putExtra("courseId", courseBean.getId());
                liveStudyCountIntent.putExtra("isFromLivePage", true);
                startActivity(liveStudyCountIntent);
                break;
            case R.id.vod_count_tv:
                Intent videoStudyCountIntent = new Intent(activity, LiveOrVideoCountActivity.class);
                videoStudyCountIntent.putExtra("examid", curentExam.getCategoryId());
                videoStudyCountIntent.putExtra("courseId", courseBean.getId());
                startActivity(videoStudyCountIntent);
                break;
            case R.id.goto_buycourse:
                // The action comes from buyStatus, which updateStudyStatus set from the last
                // access check.
                if (buyStatus == 0) {
                    Intent buyIntent = new Intent(activity, VIPCoursesActivity.class);
                    if (curentExam != null && curentExam.getCategoryId() != null) {
                        buyIntent.putExtra("CateID", curentExam.getCategoryId());
                    } else if (App.getInstance().homeCourses != null) {
                        buyIntent.putExtra("CateID", String.valueOf(App.getInstance().homeCourses));
                    } else {
                        buyIntent.putExtra("CateID", "");
                    }
                    startActivity(buyIntent);
                } else if (buyStatus == 1) {
                    // With no CXMark, the restudy form opens with the fixed exam id as CategoryID.
                    // The course name falls back to the exam title when the course title is empty.
                    if (CXMark == null || CXMark.isEmpty()) {
                        String title;
                        if (courseBean.getTitle() != null && !courseBean.getTitle().isEmpty()) {
                            title = courseBean.getTitle();
                        } else {
                            title = curentExam.getTitle();
                        }
                        startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class).putExtra("courseId", courseId)
                                .putExtra("coursetype", "").putExtra("coursename", title)
                                .putExtra("validity", "").putExtra("id", recordId).putExtra("CategoryID", "1414"));
                    } else if ("1".equals(CXMark)) {
                        // With CXMark "1", the same form opens, but with the categoryId stored by
                        // the last checkUserPower call.
                        String title;
                        if (courseBean.getTitle() != null && !courseBean.getTitle().isEmpty()) {
                            title = courseBean.getTitle();
                        } else {
                            title = curentExam.getTitle();
                        }
                        startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class).putExtra("courseId", courseId)
                                .putExtra("coursetype", "").putExtra("coursename", title)
                                .putExtra("validity", "").putExtra("id", recordId).putExtra("CategoryID", categoryId));
                    } else {
                        // Any other CXMark sends the fast-restudy request. Its response, code
                        // 38194, rechecks access.
                        requestFasterRelearn(courseId);
                    }
                } else if (buyStatus == 2) {
                    // Opens the course list in the state used for unfreezing.
                    startActivity(new Intent(getActivity(), MyVIPCourseActivity.class).putExtra("state", "3"));
                } else if (buyStatus == 3) {
                    // Uses the fragment's context here, while the other branches start activities
                    // from the fragment itself.
                    context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                } else if (buyStatus == 13) {
                    // The confirm button opens the order list. Only the leave button dismisses the
                    // dialog.
                    payDialog = createPayDialog(context, "支付尾款", "定金单学习时间已结束\n请支付尾款后继续学习", () ->
                      startActivity(new Intent(context, MyOrderActivity.class)));
                    payDialog.show();
                }
                break;
            case R.id.no_network_refresh:
                // Clearing currentExamId lifts the repeat guard in loadExamCourses, so the reload
                // below requests the courses again.
                currentExamId = null;
                loadSelectedCategory();
                break;
            case R.id.title_bar_name:
                showCategoryPopup();
                break;
            case R.id.sign_in_text:
            case R.id.sign_in_container_ejzj:
                dailyClockText.setShow(false);
                Intent signInIntent = new Intent(activity, SignInActivity.class);
                signInIntent.putExtra("categoryId", curentExam.getCategoryId());
                signInIntent.putExtra("courseId", courseBean.getId());
                startActivity(signInIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.com_myclass_fragment_layout, null);
        activity = (MainActivity) getActivity();
        // Preferences are kept in a separate file per user, named "user_" plus the account uid.
        // Switching accounts therefore reads a different saved default exam.
        String prefsFileName = "user_" + App.loadAccount((Context) activity).getUid();
        prefs = new CipherSharedPreferences(context, prefsFileName, Context.MODE_PRIVATE);
        // Views are found before listeners are bound, because bindListeners dereferences the
        // fields that findViews fills.
        findViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. loadExamCourses ignores a repeat of the same exam id, so returning
        // to the page does not rebuild the tabs.
        loadSelectedCategory();
        // Rechecks access for the course already selected, so a purchase, signature or restudy
        // done on another screen shows up when the user comes back.
        if (courseBean != null && curentExam != null) {
            checkUserPower(courseBean.getId(), curentExam.getCategoryId());
        }
    }

    /**
     * 改变自定义导航栏的箭头方向
     */
    public void updateTitleArrow(boolean isShow) {
        // setCompoundDrawables draws only within bounds set on the Drawable, so each icon is given
        // its own minimum size first.
        if (isShow) {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleBarName.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleBarName.setCompoundDrawables(null, null, drawable, null);
        }
    }
    /**
     * Requests at most 2 live classes (pagesize "2", State "3") for the selected course.
     * courseBean must be non-null. The response arrives as code 785.
     */
    public void requestLiveList(String categoryId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("categoryid", categoryId);
        params.put("courseid", courseBean.getId());
        params.put("State", "3");
        params.put("pagesize", "2");
        requestApi(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 785, false, false);
    }

    /**
     * Adds side margins to each tab by reading TabLayout's private tab strip through reflection.
     */
    public void setTabIndent(final TabLayout tabs, int leftDip, int rightDip) {

        Class<?> tabLayout = tabs.getClass();

        Field tabStrip = null;

        try {

            // If the field does not exist, the error is printed and the method returns without
            // changing the tabs.
            tabStrip = tabLayout.getDeclaredField("mTabStrip");

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        }

        if (tabStrip == null) {

            return;

        }

        // The field is private, so access must be enabled before it can be read.
        tabStrip.setAccessible(true);

        LinearLayout llTab = null;

        try {

            llTab = (LinearLayout) tabStrip.get(tabs);

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }

        if (llTab == null) {

            return;

        }

        // Converts dip to pixels with the system display metrics. For example, 10 dip at density
        // 2.0 gives 20 px.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));

        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));


        // Each tab is one child of the strip, so every tab gets the same treatment.
        for (int i = 0; i < llTab.getChildCount(); i++) {

            View child = llTab.getChildAt(i);

            // These paddings are raw pixels, not dips, so the visible gap changes with screen
            // density.
            child.setPadding(13, 0, 13, 0);

            // Width wraps content with weight 1, so extra row width is shared equally among the
            // tabs. The margins computed above are applied on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            params.leftMargin = left;

            params.rightMargin = right;

            child.setLayoutParams(params);

            child.invalidate();

        }

    }

    /**
     * 加载课程，根据不同的考试id，加载不同的课程数据
     */
    public void loadClassPage(String courseid, String categoryid) {
        // Before loading, it chooses between the per-item exercise entry and the container-style
        // question entry according to the category id.
        if ("1246".equals(categoryid)) {
            doExerciseLayout.setVisibility(View.GONE);
            brushQuesContainer.setVisibility(View.VISIBLE);
        } else if ("1244".equals(categoryid)) {
            doExerciseLayout.setVisibility(View.VISIBLE);
            brushQuesContainer.setVisibility(View.GONE);
        } else {
            brushQuesContainer.setVisibility(View.GONE);
            doExerciseLayout.setVisibility(View.VISIBLE);
        }
        // categoryId and courseId are the values stored by the checkUserPower call that led here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", categoryid);
        params.put("courseId", courseid);
        showLoading(false);
        // Handled inline rather than through handleJsonResponse. A non-zero errcode is only
        // logged, and a network error shows a toast.
        HttpRequestUtil.sendRequest(context, tag, App.baseUrl + "/class/getClassPageData", "【班级】获取班级页面数据", params, response -> {
            try {
                JSONObject jo = new JSONObject(response);
                // A missing errcode reads as 0 through optInt, so that response is treated as a
                // success.
                int errcode = jo.optInt("errcode");
                if (errcode == 0) {
                    // The whole response object is mapped onto CourseData by Gson.
                    CourseData courseData = new Gson().fromJson(jo.toString(), CourseData.class);
                    if (courseData != null) {
                        updateViewsFromCourseData(courseData, categoryid);
                        // Accuracy is parsed as a double, so a non-numeric value throws
                        // NumberFormatException, which is caught here so the rest still runs.
                        // The times go through formatDuration and need whole seconds.
                        try {
                            updateStatistics(DateStringUtils.formatWhole(Double.valueOf(Double.parseDouble(courseData.getAccuracy()))) + "%", courseData.getShuatiCount(), courseData.getLiveTimeLength(), courseData.getVodTimeLength());
                        } catch (NumberFormatException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    // The agreement flag gates onClick. "1" makes nearly every tap open the
                    // agreement screen, and any other value clears the gate.
                    if ("1".equals(courseData.getIsSignAgreetment())) {
                        isSignAnAgreementBoolean = true;
                    } else {
                        isSignAnAgreementBoolean = false;
                    }
                    //直播列表查询
                    requestLiveList("1414");
                } else {
                    // The server's errmsg goes only to the log, so the user sees no message for a
                    // non-zero errcode.
                    AppLogger.logInfo("VolleyHttpUtil", jo.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            BaseActivity.showNetworkErrorToast(context);
        });
    }

    /**
     * 快速重学
     *
     * @param courseId 课程id
     */
    public void requestFasterRelearn(String courseId) {
        // The response arrives as code 38194 in handleJsonResponse.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        showLoading(false);
        requestApi(App.baseUrl + "/myStudyCenter/fasterRelearn", "【我的课程】快速重学课程", params, 38194, false, false);
    }

    /**
     * 更新上部分信息
     */
    @SuppressLint("SetTextI18n")
    private void updateViewsFromCourseData(CourseData courseData, String categoryid) {
        // Fills the top section from CourseData and chooses which entries to show for the category
        // id.
        oddDaysText.setText(courseData.getExamDay());
        // Server flags use "0" for hide or false. Any other value, including a missing one, counts
        // as show or true.
        if ("0".equals(courseData.getIsBuy())) {
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }
        // The container-style daily practice and sign-in entries are driven by the server flags,
        // and live preview is always hidden here.
        if ("1246".equals(categoryid)) {
            livePreviewLayout.setVisibility(View.GONE);
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeContainer.setVisibility(View.GONE);
            } else {
                dailyPracticeContainer.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInContainer.setVisibility(View.GONE);
            } else {
                signInContainer.setVisibility(View.VISIBLE);
            }
        } else if ("1244".equals(categoryid)) {
            // The container-style entries are always hidden. The per-item live preview, daily
            // practice and sign-in entries follow the server flags.
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            if ("0".equals(courseData.getIsShowLiveYx())) {
                livePreviewLayout.setVisibility(View.GONE);
            } else {
                livePreviewLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeLayout.setVisibility(View.GONE);
            } else {
                dailyPracticeLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInLayout.setVisibility(View.GONE);
            } else {
                signInLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Same as the previous branch, so any category other than the two special ones uses
            // the per-item entries.
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            if ("0".equals(courseData.getIsShowLiveYx())) {
                livePreviewLayout.setVisibility(View.GONE);
            } else {
                livePreviewLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeLayout.setVisibility(View.GONE);
            } else {
                dailyPracticeLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInLayout.setVisibility(View.GONE);
            } else {
                signInLayout.setVisibility(View.VISIBLE);
            }
        }
        // Repeats the purchase check from the start. The overlay therefore ends as isBuy decides,
        // whatever the category branch did.
        if ("0".equals(courseData.getIsBuy())) {
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }
        // The red dot stays on an entry until the server reports it done with "1". Any other value
        // shows the dot.
        if ("1".equals(courseData.getIsStudyLiveYx())) {
            livePreviewText.setShow(false);
        } else {
            livePreviewText.setShow(true);
        }
        if ("1".equals(courseData.getIsStudyDayExam())) {
            dailyPracticeText.setShow(false);
        } else {
            dailyPracticeText.setShow(true);
        }
        if ("1".equals(courseData.getIsSignIn())) {
            dailyClockText.setShow(false);
        } else {
            dailyClockText.setShow(true);
        }
    }

    /**
     * 更新统计数据
     */
    private void updateStatistics(String accuracy, String quantity, String liveTime, String vodTime) {
        // accuracy arrives already formatted with a percent sign.
        correctRateText.setText(accuracy);
        // The count is shown as given, with the question-count suffix.
        brushNumText.setText(quantity + "道题");
        // Both times are seconds strings. A non-numeric value throws from formatDuration, and
        // loadClassPage catches that.
        liveTimeText.setText(formatDuration(liveTime));
        classTimeText.setText(formatDuration(vodTime));
    }

    /**
     * 获取考试下的课程列表
     */
    public void loadExamCourses(String categoryIds) {
        // The same exam id twice in a row is ignored. This keeps onResume, which calls this on
        // every return, from reloading and rebuilding the tabs. currentExamId is set before the
        // request, so a failed request is not retried for the same id until the no-network
        // refresh clears it.
        if (categoryIds.equals(currentExamId)) {
            // Ignores a repeat of the same exam id, as the existing comment describes.
            return;
        }
        currentExamId = categoryIds;
        // The layout is switched before the request, so it changes even if the request then fails.
        updateLayoutForExam(categoryIds);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", categoryIds);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", "2");
        // The response is handled inline. The loading indicator is dismissed on any reply, and a
        // network error shows a toast.
        HttpRequestUtil.sendRequest(context, tag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, response -> {
            dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                // The exam title is read before errcode is checked, so it is updated even on an
                // error reply.
                examTitle = jsonObject.optString("examTitle");
                // The list is cleared only after errcode is checked. An error response therefore
                // keeps the old courses, matching the tabs that still show them.
                if (errcode == 0) {
                    courselist.clear();
                    HomeSelectCourse homeSelectCourse = new Gson().fromJson(jsonObject.toString(), HomeSelectCourse.class);
                    // The title is set through the handler so it runs on the main thread.
                    handler.post(() -> titleBarName.setText(examTitle));
                    // A selection passed in from another screen becomes the current exam here. Its
                    // vip course id is kept so the matching course can be chosen, then the App
                    // value is cleared so it is applied only once.
                    if (App.selectedCategory != null) {
                        BuyedCategory.ListBean exam = new BuyedCategory.ListBean();
                        exam.setCategoryId(categoryIds);
                        exam.setTitle(examTitle);
                        exam.setVipCourseId(App.selectedCategory.getVipCourseId());
                        App.getInstance().buyedCategory = exam;
                        App.selectedCategory = null;
                        curentExam = exam;
                    }
                    // The arrow and click listener are removed from the title after a course list
                    // loads, so the exam popup cannot be opened from the title afterwards.
                    titleBarName.setCompoundDrawables(null, null, null, null);
                    titleBarName.setOnClickListener(null);
                    JSONArray jsonArray = jsonObject.getJSONArray("courseList");
                    // An empty list still rebuilds the tabs, which hides the tab row. No course is
                    // chosen and no access check is sent.
                    if (jsonArray.length() == 0) {
                        refreshCourseTabs();
                    } else {
                        // The parsed list replaces the field. Tab positions now index this new
                        // list.
                        courselist = homeSelectCourse.getCourseList();
                        refreshCourseTabs();
                        // A non-empty vip course id selects the course with that id. If nothing
                        // matches, courseBean keeps its previous value. With no vip course id, the
                        // first course is taken.
                        if (!App.getInstance().buyedCategory.isEmptyVipCourseId()) {
                            for (int i = 0; i < courselist.size(); i++) {
                                if (App.getInstance().buyedCategory.getVipCourseId().equals(courselist.get(i).getId())) {
                                    courseBean = App.getInstance().currentCourse = courselist.get(i);
                                    break;
                                }
                            }
                        } else {
                            // Sets courseBean and App currentCourse together, as onTabSelected
                            // does.
                            courseBean = App.getInstance().currentCourse = courselist.get(0);
                        }
                        // Keeps MainActivity.defaultCourse pointing at the chosen course.
                        MainActivity.defaultCourse.setId(courseBean.getId());
                        curentExam.setHomeCourseList(courselist);
                        // The current exam, with its course list attached, is saved as JSON under
                        // default_exam. The 777 handler uses it to restore the choice.
                        CipherSharedPreferences.CipherEditor edit = prefs.edit();
                        edit.putString("default_exam", new Gson().toJson(curentExam));
                        edit.apply();
                        // The access check for the chosen course decides, through
                        // updateStudyStatus, whether the page data loads.
                        checkUserPower(courseBean.getId(), categoryIds);
                    }
                } else {
                    AppLogger.logInfo("VolleyHttpUtil", jsonObject.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            BaseActivity.showNetworkErrorToast(context);
        });
    }

    @Override
    protected void onRequestStart(int requestCode) {
        // Shows the network layout and dismisses loading each time the base class reports a
        // request start.
        super.onRequestStart(requestCode);
        // A failed request shows the network layout. Responses 10086, 38184 and 777 hide it
        // again.
        setNetworkLayoutHidden(false);
        dismissLoading();
    }

    /**
     * Builds a centred dialog without a title, full screen width, on a transparent window, using
     * the shared two-button layout.
     */
    private Dialog createPayDialog(Context mContext, String positive, String content, ConfirmAction confirmAction) {
        // requestWindowFeature is called before setContentView, which Android requires.
        Dialog mDialog = new Dialog(mContext, R.style.dialog_style);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.act_trylogin_dialog, null);
        Window dlgwin = mDialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        dlgwin.setGravity(Gravity.CENTER);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgwin.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dlgwin.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width and height changes take effect only once the modified attributes are set back
        // on the window.
        dlgwin.setAttributes(lp);

        TextView contentTv = (TextView) contentView.findViewById(R.id.content_tv);
        TextView sevaluate_leave = (TextView) contentView.findViewById(R.id.sevaluate_leave);
        TextView evaluate_evaluate = (TextView) contentView.findViewById(R.id.evaluate_evaluate);
        contentTv.setText(content);
        evaluate_evaluate.setText(positive);
        // The leave button only dismisses the dialog.
        sevaluate_leave.setOnClickListener(v -> {
            mDialog.dismiss();
        });
        // The confirm button runs the action but leaves the dialog open. A null action makes it do
        // nothing.
        evaluate_evaluate.setOnClickListener(v -> {
            if (confirmAction != null) {
                confirmAction.onConfirm();
            }
        });
        mDialog.setContentView(contentView);
        return mDialog;
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) throws Exception {
        // Used by both exam-list cases to record whether the wanted exam is among the bought ones.
        boolean isSame = false;
        // Handles the replies to requests sent through requestApi, keyed by the code passed when
        // the request was sent.
        switch (requestCode) {
            // Bought-exam list. It validates App.selectedCategory against the list and then loads
            // that exam's courses.
            case 10086: // 获取购买的考试列表
                setNetworkLayoutHidden(true);
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {
                    buyedExamList = new Gson().fromJson(jsonObject.toString(), BuyedCategory.class);
                }
                // Without a pending selection, the list is only stored for the title popup and no
                // courses are loaded.
                if (App.selectedCategory == null) {
                    break;
                }
                // A selection not found in the list is replaced by the first bought exam. For list
                // [A, B] and selection C, exam A is loaded.
                if (buyedExamList.getList().size() != 0) {
                    noBuyClassLayout.setVisibility(View.GONE);
                    for (int index = 0; index < buyedExamList.getList().size(); index++) {
                        // App.selectedCategory was checked for null above. The caller only
                        // sends request 10086 after seeing that value non-null. The list may still
                        // be replaced before the response comes back.
                        if (TextUtils.equals(buyedExamList.getList().get(index).getCategoryId(), App.selectedCategory.getCategoryId())) {
                            isSame = true;
                            break;
                        }
                    }
                    if (!isSame) {
                        App.selectedCategory = buyedExamList.getList().get(0);
                    }
                } else {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                }
                // loadExamCourses builds curentExam from App.selectedCategory and then clears it.
                loadExamCourses(App.selectedCategory.getCategoryId());
                break;
            // Live list. It is stored but shown only when currentExamId is not "1246".
            case 785:
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {
                    liveListData = new Gson().fromJson(jsonObject.toString(), LiveListData.class);
                    if (!"1246".equals(currentExamId)) {
                        showLiveList(liveListData);
                    }
                }
                break;
            // The server message is shown either way. Only a success rechecks access, using the
            // first course and the fixed exam id.
            case 38194: // 快速重学返回
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {
                    showLoadingWithMessage(jsonObject.optString("errmsg"));
                    // The check uses the first course in the list, even if another tab is
                    // selected.
                    checkUserPower(courselist.get(0).getId(true), "1414");
                } else {
                    showLoadingWithMessage(jsonObject.optString("errmsg"));
                }
                break;
            // Access check. It stores the state and the restudy fields that updateStudyStatus and
            // the buy/restudy button use.
            case 38184: // 检查用户权限
                setNetworkLayoutHidden(true);
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {
                    if (jsonObject.has("state")) {
                        // updateStudyStatus runs only when the reply has a state key. Without one,
                        // the page keeps its previous status.
                        studyState = jsonObject.optString("state");
                        updateStudyStatus();
                    }
                    // recordId and CXMark keep their old values when the reply omits them.
                    if (jsonObject.has("id")) {
                        recordId = jsonObject.optString("id");
                    }
                    if (jsonObject.has("CXMark")) {
                        CXMark = jsonObject.optString("CXMark");
                    }
                    if (jsonObject.has("CXState")) {
                        jsonObject.optString("CXState");
                    }
                }
                break;
            // Bought-exam list used to restore the saved default exam. The title arrow is shown
            // only when there is more than one exam to choose from.
            case 777:
                setNetworkLayoutHidden(true);
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {
                    buyedExamList = new Gson().fromJson(jsonObject.toString(), BuyedCategory.class);
                }
                // An empty list shows the "no class bought" layout and loads nothing else.
                if (buyedExamList.getList().size() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                } else {
                    if (buyedExamList.getList().size() == 1) {
                        titleBarName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        titleBarName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.tab_icon_pulldown), null);
                    }
                    noBuyClassLayout.setVisibility(View.GONE);
                    // "0" is the default that means nothing is saved. Any saved exam is restored
                    // and then checked against the bought list.
                    if (!"0".equals(prefs.getString("default_exam", "0"))) {
                        String defaultExam = prefs.getString("default_exam", "0");
                        curentExam = new Gson().fromJson(defaultExam, BuyedCategory.ListBean.class);
                        App.getInstance().buyedCategory = curentExam;
                        for (int index = 0; index < buyedExamList.getList().size(); index++) {
                            if (TextUtils.equals(buyedExamList.getList().get(index).getCategoryId(), curentExam.getCategoryId())) {
                                isSame = true;
                                break;
                            }
                        }
                        // A saved exam that is no longer bought is replaced by the first one in
                        // the list.
                        if (!isSame) {
                            App.selectedCategory = buyedExamList.getList().get(0);
                            curentExam = App.selectedCategory;
                        }
                    } else {
                        // With nothing saved, the first bought exam becomes current.
                        curentExam = buyedExamList.getList().get(0);
                        App.getInstance().buyedCategory = curentExam;
                    }
                    // The course load runs through the repeat guard, so the same exam as the last
                    // load is not requested again.
                    loadExamCourses(curentExam.getCategoryId());
                    // Sets the title to the chosen exam's title on the main thread.
                    handler.post(() -> titleBarName.setText(curentExam.getTitle()));
                }
                break;
        }
    }

    /**
     * Every path that changes the course ends here. The ids are stored before sending so that
     * updateStudyStatus can load the page for the same course.
     */
    public void checkUserPower(String courseId, String categoryId) {
        // These fields are read later by the 38184 handler path and by the restudy branch of
        // onClick.
        this.courseId = courseId;
        this.categoryId = categoryId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);
        showLoading(false);
        requestApi(App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params, 38184, false, false);
    }

    /**
     * A failed request only dismisses loading here.
     */
    @Override
    protected void onRequestFailed(int requestCode) {
        dismissLoading();
    }

    /**
     * Passes the message on to the base class and then dismisses loading.
     */
    @Override
    protected void sendMessage(int what, int state, String msg) {
        super.sendMessage(what, state, msg);
        dismissLoading();
    }

    /**
     * A new adapter is created for each response, replacing the previous list.
     */
    private void showLiveList(LiveListData live) {
        adapter = new LiveListAdapter(context, live.getVip_list());
        liveListView.setAdapter(adapter);
        // liveRelayout shows when the adapter has no items.
        liveListView.setEmptyView(liveRelayout);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped live class with its channel number, type, course id and course
                // name. The activity is cast to BaseActivity, so the host must extend it.
                new CourseOpener((BaseActivity) getActivity(), adapter.getItem(position).getChannelNumber(),
                  adapter.getItem(position).getType(), adapter.getItem(position).getCourseId(),
                  adapter.getItem(position).getCourseName()).open();
            }
        });
    }
}
