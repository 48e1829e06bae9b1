/*
 * Lets the user pick the courses of one exam and records that choice before opening the home
 * screen. onCreate reads the exam id and entry flags, then calls fetchCoursesByExamId, which posts
 * the parsed course list to the UI handler with code 1824. onHandlerMessage stores that result in
 * the static currentCourse and calls bindCourseList to build the list and its tap handling. The
 * confirm button removes duplicates, saves category, default exam and default course to encrypted
 * preferences, and then calls submitInterestCourses. That method either opens MainActivity
 * directly or first uploads the chosen course ids. currentCourse is static, so both the instance
 * code and that static method read it.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.MyScrollView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ExaminSelectAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页课程选择界面
 */
public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener {


    private ExaminSelectAdapter subjectAdapter;
    private MyRecycleView subjectListView;
    private String examId;
    /**
     * Public and handed to the adapter; bindCourseList may replace it with the allCourses list
     * object, after which both names refer to the same list.
     */
    public List<HomeSelectCourse.CourseListBean> selectedCourses = new ArrayList<>();
    /**
     * Filled in onCreate from the cached home course list; bindCourseList uses it only for
     * preselection.
     */
    private List<HomeSelectCourse.CourseListBean> allCourses = new ArrayList<>();
    private TextView okView, titleView;
    private MyScrollView scrollView;
    /**
     * Read from the "isClass" and "isShowUnit" extras, defaulting to 0, and passed unchanged to
     * submitInterestCourses, where they choose the tab MainActivity opens on.
     */
    private int isClass,showUnit;//入口类型, 是否显示单元页面
    /**
     * Static so submitInterestCourses can read it, and replace it when isClass is 4; it outlives
     * any single activity instance.
     */
    private static HomeSelectCourse currentCourse;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_ok_tv://确认按钮点击事件
                // The flag is set before validation, so it is set even when the "至少选择一项" dialog
                // appears.
                App. isSplashShown = true;
                if (selectedCourses.size() <= 0) {
                    showMessageDialog("至少选择一项");
                } else {
                    if (selectedCourses.size() > 1) {
                        //循环删除集合中重复的数据
                        for (int i = 0; i < selectedCourses.size() - 1; i++) {
                            for (int j = selectedCourses.size() - 1; j > i; j--) {
                                if (selectedCourses.get(i).equals(selectedCourses.get(j))) {
                                    selectedCourses.remove(j);
                                }
                            }
                        }
                    }
                    //保存选课信息
                    if (currentCourse != null) {
                        currentCourse.setCourseList(selectedCourses);
                        // The whole HomeSelectCourse, now holding the trimmed selection, goes as
                        // JSON into the preferences opened with a null name.
                        CipherSharedPreferences.CipherEditor editor = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE).edit();
                        editor.putString("App_category", new Gson().toJson(currentCourse));
                        editor.apply();

                        //保存默认考试
                        BuyedCategory.ListBean listBean = new BuyedCategory.ListBean();
                        listBean.setCategoryId("" + currentCourse.getCategoryId());
                        listBean.setTitle(currentCourse.getExamTitle());
                        CipherSharedPreferences.CipherEditor userEditor = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(activityContext).getUid(), Context.MODE_PRIVATE).edit();

                        userEditor.putString("default_exam", new Gson().toJson(listBean));
                        userEditor.apply();
                    }

                    ///设置默认的首页课程
                    if (selectedCourses.size() > 0) {
                        // The first selected course becomes the home default, both in the static
                        // fields and in the per-user preferences, so later screens and launches
                        // can read it.
                        MainActivity.defaultCourse = App.getInstance().firstCourse = selectedCourses.get(0);
                        CipherSharedPreferences.CipherEditor editor = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(activityContext).getUid(), Context.MODE_PRIVATE).edit();
                        editor.putString("default_course", new Gson().toJson(selectedCourses.get(0)));
                        editor.apply();
                    }

                    // examId is passed as catId; upload and navigation happen in
                    // submitInterestCourses.
                    submitInterestCourses(activityContext, selectedCourses, examId, isClass,showUnit);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_select_corse_layout);

        ///获取页面参数
        Intent intent = getIntent();
        // For isClass 4 this extra has the "id,title,count" form that submitInterestCourses
        // splits.
        examId = intent.getStringExtra("examinid");
        isClass = intent.getIntExtra("isClass", 0);
        showUnit = intent.getIntExtra("isShowUnit", 0);
        // The request starts before any view is bound; views are looked up only when the response
        // reaches bindCourseList.
        fetchCoursesByExamId(activityContext, uiHandler, examId);

        if (App.getInstance().homeCourses != null && App.getInstance().homeCourses.getCourseList() != null) {
            allCourses = App.getInstance().homeCourses.getCourseList();
        }
        App. isSplashShown = true;
    }

    private void bindCourseList(final List<HomeSelectCourse.CourseListBean> courses) {
        // When the requested exam matches the cached home category, the cached list itself becomes
        // the selection, so the adapter shows it preselected. Because the same list object is
        // shared, later toggles also change the cached home course list.
        if (!TextUtils.isEmpty(examId) && App.getInstance().homeCourses != null && examId.equals(String.valueOf(App.getInstance().homeCourses.getCategoryId()))) {
            selectedCourses = allCourses;
        }

        okView = (TextView) findViewById(R.id.select_ok_tv);
        titleView = (TextView) findViewById(R.id.tetle_tv);
        scrollView = (MyScrollView) findViewById(R.id.myscroll_sv);

        // The adapter gets both the full list and the selection list; the listener below changes
        // the selection list in place.
        subjectAdapter = new ExaminSelectAdapter(courses, selectedCourses);

        subjectListView = (MyRecycleView) findViewById(R.id.subjectlist_rv);
        okView.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SelectSubjectActivity.this);
        subjectListView.setLayoutManager(mLayoutManager);
        subjectAdapter.setOnExaminClickListener(new ExaminSelectAdapter.OnExaminClickListener() {
            @Override
            public void onItemClick(View view) {
                // The row view's selected flag is the toggle. Its adapter position indexes back
                // into courses.
                if (view.isSelected()) {
                    view.setSelected(false);
                    int i = subjectListView.getChildAdapterPosition(view);
                    String courseId = courses.get(i).getId();
                    // Unselecting removes selection entries whose id equals the tapped course's
                    // id.
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (courseId.equals(selectedCourses.get(j).getId())) {
                            selectedCourses.remove(j);
                        }
                    }
                } else {
                    view.setSelected(true);
                    int i = subjectListView.getChildAdapterPosition(view);
                    // Adding does not check for an existing entry; any duplicate this makes is
                    // removed by the loop in the confirm handler.
                    selectedCourses.add(courses.get(i));
                }

            }


            @Override
            public void onItemLongClick(View view) {

            }

        });

        subjectListView.setAdapter(subjectAdapter);
        scrollView.setOnScrollChangeListener(new MyScrollView.ScrollYListener() {
            @Override
            public void onVerticalScroll(int scrollY) {
                // scrollY is converted to px and back to dp. The title row shows once the result
                // exceeds 300 and is hidden otherwise.
                int pxScrollerY = DisplayUtils.dpToPx(SelectSubjectActivity.this, scrollY);
                int dpScrollerY = DisplayUtils.pxToDp(SelectSubjectActivity.this, pxScrollerY);
                if (dpScrollerY > 300) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // 1824 is the code fetchCoursesByExamId uses when it posts its result.
            case 1824:
                HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                // A missing or empty course list shows the unknown-error dialog, and its button
                // closes the screen.
                if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && homeSelectCourse.getCourseList().size() > 0) {
                    currentCourse = homeSelectCourse;
                    bindCourseList(homeSelectCourse.getCourseList());
                } else {
                    showConfirmDialog(getString(R.string.unknown_error),
                            (whichButton, v) -> finish());
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    //http请求，通过考试id获取考试下的课程列表
    public static void fetchCoursesByExamId(final Context activityContext, final Handler uiHandler, final String examId) {
        // The account supplies session and uid; type is fixed at "1" and market is the app
        // channel.
        final HashMap<String, String> paramsJson = new HashMap<String, String>();
        paramsJson.put("sessionid", App.loadAccount(activityContext).getSessionid());
        paramsJson.put("examId", examId);
        paramsJson.put("uid", App.loadAccount(activityContext).getUid());
        paramsJson.put("type", "1");
        paramsJson.put("market", App.channelName);
        //第二步
        HttpRequestUtil.sendRequest(activityContext, activityContext.getClass().getSimpleName(), App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", paramsJson, new HttpRequestUtil.SuccessCallbacks() {
            @Override
            public void onSuccess(String resonse) {
                try {
                    final JSONObject rt = new JSONObject(resonse);
                    int errcode = rt.optInt("errcode");
                    // A nonzero errcode is only logged. No message is posted, so the screen gets
                    // no list and no dialog.
                    if (errcode == 0) {
                        // Gson maps the whole response object onto HomeSelectCourse.
                        HomeSelectCourse homeSelectCourse = new Gson().fromJson(rt.toString(), HomeSelectCourse.class);
                        // The category id is the leading id of examId (the id,title,count form
                        // gives its first part); a missing or non-numeric examId leaves it unset.
                        if (examId != null) {
                            try {
                                homeSelectCourse.setCategoryId(Integer.valueOf(examId.split(",")[0]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Posting through the handler lets onHandlerMessage bind the list on the
                        // handler's thread rather than inside the network callback.
                        uiHandler.obtainMessage(1824, homeSelectCourse).sendToTarget();
                    } else {
                        AppLogger.logInfo("VolleyHttpUtil", rt.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpRequestUtil.FailCallbacks() {
            @Override
            public void onFail(VolleyError error) {
                // A network failure only shows a toast.
                showNetworkErrorToast(activityContext);
            }
        });
    }


    /**
     * 完成选课信息上传，进入首页
     */
    public static void submitInterestCourses(final Context activityContext, final List<HomeSelectCourse.CourseListBean> courses,
                                             final String catId,int isClass,int showUnit) {

        // Joins the course ids with commas. Ids 11, 12 and 13 give "11,12,13"; an empty list gives
        // "".
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < courses.size(); i++) {
            sb.append(courses.get(i).getId());
            if (i != (courses.size() - 1)) {
                sb.append(",");//最后结尾不用加逗号
            }
        }
        String type="";//isClass为4时catId格式为：考试id,考试名称,登录次数

            // For isClass 4, catId is split on commas. "7,Nursing,3" sets the title to "Nursing",
            // App.loginCount to 3 and the category to 7, and a new currentCourse built from the
            // given courses replaces the static one.
            if (isClass == 4){
                currentCourse = new HomeSelectCourse();
                currentCourse.setCourseList(courses);
                currentCourse.setIsShowUnit(showUnit);
                currentCourse.setExamTitle(catId.split(",")[1]);
                App.loginCount = Integer.parseInt(catId.split(",")[2]);
                type = catId.split(",")[0];
                currentCourse.setCategoryId(Integer.parseInt(type));
            } else type = catId;

            // A null, empty or "0" category means nothing is uploaded, and the code moves straight
            // to MainActivity.
            if(type == null || type.isEmpty() || type.equals("0")){
                // Entries 1 and 4 open showtag 2 when showUnit is 1 and showtag 1 when it is 0;
                // any other showUnit starts nothing.
                if (isClass == 1 || isClass == 4) {
                    if (showUnit == 1){
                        Intent intent = new Intent(activityContext, MainActivity.class);
                        intent.putExtra("tag", 1);
                        intent.putExtra("showtag", 2);//跳转到首页不同的tab页面
                        intent.putExtra("homeSelectCourse", new Gson().toJson(currentCourse));
                        activityContext.startActivity(intent);
                    }else if (showUnit == 0){
                        Intent intent = new Intent(activityContext, MainActivity.class);
                        intent.putExtra("tag", 1);
                        intent.putExtra("showtag", 1);//跳转到首页不同的tab页面
                        intent.putExtra("homeSelectCourse", new Gson().toJson(currentCourse));
                        activityContext.startActivity(intent);
                    }
                } else if (isClass == 0) {//进入首页
                    // For entry 0, showUnit -2 sets App.lastTabIndex to 9528 and opens showtag 5;
                    // any other showUnit opens showtag 1. isClass values other than 0, 1 and 4
                    // start no activity.
                    if (showUnit == -2)
                        App.lastTabIndex = 9528;
                    Intent intent = new Intent(activityContext, MainActivity.class);
                    intent.putExtra("tag", 1);
                    if (showUnit == -2){
                        intent.putExtra("showtag", 5);
                    } else intent.putExtra("showtag", 1);//跳转到首页不同的tab页面
                    intent.putExtra("homeSelectCourse", new Gson().toJson(currentCourse));
                    activityContext.startActivity(intent);
                }

            } else {
                // The upload sends the category and the comma-joined ids built above.
                final HashMap<String, String> paramsJson = new HashMap<String, String>();
                paramsJson.put("sessionid", App.loadAccount(activityContext).getSessionid());
                paramsJson.put("uid", App.loadAccount(activityContext).getUid());
                paramsJson.put("categoryId", type);
                paramsJson.put("courseIdList", sb.toString());
                //第三步
                String finalType = type;
                HttpRequestUtil.sendRequest(activityContext, activityContext.getClass().getSimpleName(), App.apiHost + "/exam/addUserInterestCourse", "【首页】第三步_上传用户感兴趣考试课程", paramsJson, new HttpRequestUtil.SuccessCallbacks() {
                    @Override
                    public void onSuccess(String resonse) {
                        try {
                            final JSONObject rt = new JSONObject(resonse);
                            int errcode = rt.optInt("errcode");
                            if (errcode == 0) {
                                // The routing repeats the direct path, but entries 1 and 4 also
                                // pass categoryId. A nonzero errcode does nothing.
                                if (isClass == 1 || isClass == 4) {
                                    if (showUnit == 1){
                                        Intent intent = new Intent(activityContext, MainActivity.class);
                                        intent.putExtra("tag", 1);
                                        intent.putExtra("showtag", 2);//跳转到首页不同的tab页面
                                        intent.putExtra("homeSelectCourse", new Gson().toJson(currentCourse));
                                        intent.putExtra("categoryId", finalType);
                                        activityContext.startActivity(intent);
                                    }else if (showUnit == 0){
                                        Intent intent = new Intent(activityContext, MainActivity.class);
                                        intent.putExtra("tag", 1);
                                        intent.putExtra("showtag", 1);//跳转到首页不同的tab页面
                                        intent.putExtra("homeSelectCourse", new Gson().toJson(currentCourse));
                                        intent.putExtra("categoryId", finalType);
                                        activityContext.startActivity(intent);
                                    }
                                } else if (isClass == 0) {//进入首页
                                    if (showUnit == -2)
                                        App.lastTabIndex = 9528;
                                    Intent intent = new Intent(activityContext, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    if (showUnit == -2){
                                        intent.putExtra("showtag", 5);
                                    } else intent.putExtra("showtag", 1);//跳转到首页不同的tab页面
                                    intent.putExtra("homeSelectCourse", new Gson().toJson(currentCourse));
                                    activityContext.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new HttpRequestUtil.FailCallbacks() {
                    @Override
                    public void onFail(VolleyError error) {
                        // On failure only a toast appears, and the user stays on this screen.
                        showNetworkErrorToast(activityContext);
                    }
                });
            }

    }
}
