/*
 * Lets the user pick an exam from categories loaded from the server, then, depending on intent
 * extras, either returns the pick to the caller, opens the subject screen, opens the new course
 * screen, or loads that exam's courses and makes them the home selection. requestExams fills
 * examCategories, and showExamList builds the adapter and preselects selectedExam; onItemClick
 * then acts on selectedExam, checking isMyCourseNew first, then examClass, then isVipPage. In the
 * course path, fetchCoursesByExam stores homeSelectCourse in shared static fields and posts
 * message 1824. onHandlerMessage answers it by joining the course ids, calling
 * uploadInterestCourses and finishing; a successful upload opens MainActivity.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.view.ListViewForScrollView;
import com.prisavan.view.MyScrollView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ExamSelectAdapter;
import app.adapter.LargeClassAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExaminActivity extends BaseActivity implements ExamSelectAdapter.OnExamClickListener {
    private ListViewForScrollView examListView;
    private MyScrollView scrollView;
    /**
     * Filled by requestExams and passed as is to showExamList and the adapter, so the adapter
     * shows this same list.
     */
    private List<ExamByCategory> examCategories = new ArrayList<>();
    /**
     * The exam every click acts on, whichever row was tapped; showExamList sets it to the exam
     * matching examId or the current home category, and it stays null when nothing matches.
     */
    public ExamByCategory.ExamListBean selectedExam = null;
    private RelativeLayout titleLayout;
    /**
     * From the "isClass" extra, default 0; 0 sends a click down the course-fetch path, any other
     * value goes to openNextStep.
     */
    private int examClass;
    /**
     * From the "examId" extra; used to preselect an exam and, when the same exam is picked again
     * with examClass 0, to close without refetching.
     */
    private String examId;
    private LargeClassAdapter adapter = null;
    private String[] categoryNames = null;
    /**
     * From the "isVipPage" extra; when true, openNextStep returns the pick to the caller instead
     * of opening another screen.
     */
    private boolean isVipPage = false;//vip相关页面跳转过来
    /**
     * From the "IsMyCourseNew" extra; when true, a click opens MyCourseActivityNew and examClass
     * is not checked.
     */
    private boolean isMyCourseNew = false;
    /**
     * Set only by a successful fetchCoursesByExam response; onHandlerMessage and
     * uploadInterestCourses both read it, so they must run after that response.
     */
    private HomeSelectCourse homeSelectCourse;

    /**
     * 转换像素单位px为DP
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest dp, e.g. 451 px at density 3 gives
        // 150.33 + 0.5 = 150.83, cast to 150.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * In the VIP case the exam id goes back as "examId" on the launching intent with RESULT_OK;
     * otherwise SelectSubjectActivity gets the id, examClass and the clicked tag as "isShowUnit",
     * and this screen stays open.
     */
    private void openNextStep(String categoryId, int selectedItem) {
        if (isVipPage) {//跳过班级选择
            setResult(RESULT_OK, getIntent().putExtra("examId", categoryId));
            finish();
        } else {
            // 显示对应的考试/分类/班级
            Intent intent = new Intent(activityContext, SelectSubjectActivity.class);
            intent.putExtra("examinid", categoryId);
            intent.putExtra("isClass", examClass);
            intent.putExtra("isShowUnit", selectedItem);
            activityContext.startActivity(intent);
        }
    }

    private void loadExams() {
        requestExams();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Falls back to a semi-transparent black status bar when the light status bar cannot be
        // set.
        if (!LoginUtils.setLightStatusBar(this, true)) {
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * 按分类获取考试列表
     */
    public void requestExams() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                try {
                    JSONObject jResult = new JSONObject(response);
                    int errcode = jResult.optInt("errcode");
                    if (errcode == 0) {
                        JSONArray industryList = jResult.optJSONArray("industryList");
                        ExamByCategory category = new ExamByCategory();
                        for (int i = 0; i < industryList.length(); i++) {
                            JSONObject jExamByCategory = industryList.optJSONObject(i);
                            category = (new Gson()).fromJson(jExamByCategory.toString(), ExamByCategory.class);
                            examCategories.add(category);
                        }
                        showExamList(examCategories);
                    } else {
                        toastResource(R.string.unknown_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                uiHandler.post(() -> toastResource(R.string.network_error));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_layout);
        // Extras are read before loadExams because the response handler and later clicks depend on
        // examId, examClass and the flags.
        examClass = getIntent().getIntExtra("isClass", 0);
        isVipPage = getIntent().getBooleanExtra("isVipPage", false);
        examId = getIntent().getStringExtra("examId");
        isMyCourseNew = getIntent().getBooleanExtra("IsMyCourseNew", false);
        loadExams();
    }

    @Override
    public void onItemClick(View view, int selectTag) {
        if (null != adapter) {
            CipherSharedPreferences sp = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
            CipherSharedPreferences.CipherEditor editor = sp.edit();
            adapter.notifyDataSetChanged();
            if (isMyCourseNew) {
                editor.putString("categoryId", selectedExam.getId());
                editor.apply();
                Intent intent = new Intent(this, MyCourseActivityNew.class);
                intent.putExtra("examId", selectedExam.getId());
                startActivity(intent);
                // The same pair of App flags is set after a successful course fetch.
                App.isAutoLogin = true;
                App.isInitialized = false;
                finish();
            } else {
                if (examClass == 0) {
                    editor.putString("categoryId", selectedExam.getId());
                    editor.apply();
                    // If the tapped exam is the one passed in, the screen just closes; a null or
                    // empty examId always leads to a fetch.
                    if (!TextUtils.isEmpty(examId) && examId.equals(selectedExam.getId())) {
                        finish();
                    } else {
                        fetchCoursesByExam(selectedExam.getId());
                    }
                } else {
                    // 调用下一步
                    openNextStep(selectedExam.getId(), selectTag);
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View v) {//长按
    }

    /**
     * Posts session id, uid, examId, type "1" and the channel name to /exam/findCourceByExamId. On
     * errcode 0 the whole response becomes homeSelectCourse; any other errcode only logs errmsg,
     * and a network error shows a toast. categoryId must be a decimal integer string, since
     * Integer.valueOf parses it.
     */
    private void fetchCoursesByExam(final String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.loadAccount(this).getUid());
        params.put("type", "1");
        params.put("market", App.channelName);
        HttpRequestUtil.sendRequest(this, SelectExaminActivity.class.getSimpleName(), App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jExamList = new JSONObject(response);
                    int errcode = jExamList.optInt("errcode");
                    if (0 == errcode) {
                        homeSelectCourse = (new Gson()).fromJson(jExamList.toString(), HomeSelectCourse.class);
                        if (null != homeSelectCourse) {
                            homeSelectCourse.setCategoryId(Integer.valueOf(categoryId));
                            // Both MainActivity and the App instance get the same object;
                            // showExamList later reads App's copy to preselect the current exam.
                            MainActivity.homeSelectCourse = App.getInstance().homeCourses = homeSelectCourse;
                            // The default course is replaced only when the list is non-empty; with
                            // an empty list the earlier default stays.
                            if (homeSelectCourse.getCourseList().size() > 0) {
                                MainActivity.defaultCourse = App.getInstance().firstCourse =
                                        homeSelectCourse.getCourseList().get(0);
                            }
                            App.isAutoLogin = true;
                            App.isInitialized = false;
                            // The upload and finish happen in onHandlerMessage, after
                            // homeSelectCourse is set above.
                            uiHandler.sendEmptyMessage(1824);
                        }
                    } else {
                        AppLogger.logInfo("VolleyHttpUtil", jExamList.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.showNetworkErrorToast(activityContext);
            }
        });
    }

    /**
     * 上传用户感兴趣的考试课程
     *
     * @param categoryId   考试id
     * @param courseIdList 课程id，格式：1,2,3,4,5
     */
    public void uploadInterestCourses(String categoryId, String courseIdList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("categoryId", categoryId);
        params.put("courseIdList", courseIdList);
        HttpRequestUtil.sendRequest(activityContext, activityContext.getClass().getSimpleName(), App.apiHost + "/exam/addUserInterestCourse", "【首页】第三步_上传用户感兴趣考试课程", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jResult = new JSONObject(response);
                    int errcode = jResult.optInt("errcode");
                    if (0 == errcode) {
                        Intent intent = new Intent(activityContext, MainActivity.class);
                        intent.putExtra("tag", 1);
                        intent.putExtra("showtag", 1);
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.showNetworkErrorToast(activityContext);
            }
        });
    }

    /**
     * Views are looked up here instead of in onCreate, so the first call must come after
     * setContentView, as it does from the response handler.
     */
    private void showExamList(List<ExamByCategory> examCategories) {
        this.scrollView = findViewById(R.id.myscroll_sv);
        this.examListView = findViewById(R.id.examin_lv);
        titleLayout = findViewById(R.id.tetle_rl);
        if (null != examCategories && examCategories.size() > 0) {
            for (int i = 0; i < examCategories.size(); i++) {
                // break leaves only the inner loop, so later categories are still searched and a
                // later match replaces an earlier one.
                for (int j = 0; j < examCategories.get(i).getExamList().size(); j++) {
                    if (!TextUtils.isEmpty(examId)) {
                        if (examId.equals(examCategories.get(i).getExamList().get(j).getId())) {
                            selectedExam = examCategories.get(i).getExamList().get(j);
                            break;
                        }
                    } else {
                        // With no examId, the match is against App's home category as a string,
                        // e.g. categoryId 12 is compared with "12".
                        if (null != App.getInstance().homeCourses && examCategories.get(i).getExamList().get(j).getId().equals(String.valueOf(App.getInstance().homeCourses.getCategoryId()))) {
                            selectedExam = examCategories.get(i).getExamList().get(j);
                            break;
                        }
                    }
                }
            }
            // With an empty list no adapter is set, so onItemClick ignores clicks, while the
            // scroll listener below is still attached.
            this.adapter = new LargeClassAdapter(this, examCategories);
            this.examListView.setAdapter(adapter);
        }
        scrollView.setOnScrollChangeListener(scrollY -> {
            // scrollY goes to pixels and back, e.g. 301 at density 2 gives 602 px and then 301 dp,
            // which is over 300 and shows the title bar.
            int pixelsY = SelectExaminActivity.this.dpToPx(SelectExaminActivity.this, scrollY);
            int dpY = SelectExaminActivity.this.pxToDp(SelectExaminActivity.this, pixelsY);
            if (dpY > 300) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        });
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 1824:
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < homeSelectCourse.getCourseList().size(); i++) {
                    sb.append(homeSelectCourse.getCourseList().get(i).getId());
                    if (i != homeSelectCourse.getCourseList().size() - 1) {
                        sb.append(",");
                    }
                }
                uploadInterestCourses(homeSelectCourse.getCategoryId() + "", sb.toString());
                finish();
                break;
        }
    }
}
