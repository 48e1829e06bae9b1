/*
 * Lists the courses of the current exam category with their learning report data and opens a
 * report detail for a tapped course. onCreate starts two requests in sequence: requestCourseIds
 * gets the category's courses from /exam/findCourceByExamId and joins their ids into courseIds,
 * then requestReportList sends those ids to /myStudyCenter/findLearningReportList and builds the
 * list from the returned interestExam. courseIds is filled from homeCourses before the first
 * request, so the second still has ids when the first fails or returns no courses.
 */
package com.prisavan.activities.module2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.DetailsOfTheReportActivity;
import com.prisavan.bean.InterestExam;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.adapter.ExamCourseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告系列的选择考试科目页面
 */

public class LearningReportBKQuetionActivity extends BaseActivity {
    /**
     * Comma-separated course ids filled from homeCourses, then replaced by the joined ids from
     * findCourceByExamId when that returns courses.
     */
    private String courseIds;
    private ListView reportListView;
    private InterestExam interestExam;

    //【学习报告】获取本考试下所有选择的科目
    private void requestReportList() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
        params.put("courseIds", courseIds);
        // The loading indicator starts here, and both the success and the error callbacks close
        // it.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/myStudyCenter/findLearningReportList",
                "【学习报告】获取本考试下所有选择的科目", params,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errorCode = jsonObject.optInt("errcode");
                            // Any non-zero errcode leaves the screen without a list and shows no
                            // message.
                            if (errorCode == 0) {
                                JSONObject object = jsonObject.optJSONObject("interestExam");
                                // interestExam must be present on success; the parsed object feeds
                                // both the adapter and the row click handler.
                                interestExam = new Gson().fromJson(object.toString(), InterestExam.class);
                                showReportList(interestExam);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        toastResource(R.string.network_error);
                    }
                });

    }

    private void requestCourseIds() {
        // Filled first so requestReportList still has ids if the course list call fails or comes
        // back empty.
        courseIds = App.getInstance().homeCourses.getCourseIds();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", App.loadAccount(activityContext).getUid());
        paramsMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        paramsMap.put("examId", App.getInstance().homeCourses.getCategoryId() + "");
        paramsMap.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", paramsMap,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);//将序列化的string装换为json类型
                            // getInt throws when errcode is missing; the catch then skips
                            // requestReportList.
                            int errorCode = jsonObject.getInt("errcode");//用返回值的errcode是否为0来判别是否成功
                            if (errorCode == 0) {//更新页面
                                JSONArray jarr = jsonObject.optJSONArray("courseList");
                                if (jarr != null && jarr.length() > 0) {
                                    StringBuilder strb = new StringBuilder();
                                    // 拼接所有接口返回的课程ids（分割，后台需要拼接后的字段）
                                    for (int i = 0; i < jarr.length(); i++) {
                                        // For ids 12 and 34 the builder holds "12,34," and the
                                        // trailing comma is removed below, giving "12,34".
                                        strb.append(((JSONObject) jarr.get(i)).optString("id")).append(",");
                                    }
                                    // 删除结尾的逗号
                                    if (strb.length() > 0) {
                                        strb.replace(strb.length() - 1, strb.length(), "");
                                    }
                                    courseIds = strb.toString();
                                }
                                // Called for errcode 0 even when courseList is empty, in which
                                // case the ids from homeCourses are sent.
                                requestReportList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure still moves on to the report request with the ids from
                        // homeCourses.
                        requestReportList();
                    }
                });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // 设置沉浸式状态栏
        if (!LoginUtils.checkStatusBarSupport(this, true))
            LoginUtils.setStatusBarColor(this, 0x55000000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定XML
        setContentView(R.layout.learning_report_activity_layout_bk_question);
        requestCourseIds();
    }

    /**
     * Looks up and wires the list each time it is called; a tap reads exam.getCourseList() at the
     * tapped position, so the adapter rows must follow that list's order.
     */
    private void showReportList(final InterestExam exam) {
        reportListView = (ListView) findViewById(R.id.learning_report_lv);
        reportListView.setEmptyView(findViewById(R.id.no_data));
        ExamCourseAdapter adapter = new ExamCourseAdapter(activityContext, exam);
        reportListView.setAdapter(adapter);
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LearningReportBKQuetionActivity.this,DetailsOfTheReportActivity.class);
                intent.putExtra("courseId",exam.getCourseList().get(position).getId())
                        .putExtra("coursetitle",exam.getCourseList().get(position).getTitle());
                startActivity(intent);
            }
        });
    }
}
