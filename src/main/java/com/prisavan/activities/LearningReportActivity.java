/*
 * Shows a learning report for the exam category stored in App's homeCourses. onCreate starts a
 * two-step chain. requestCourseIds first takes the stored course ids, then asks the server for the
 * exam's courses and, if it gets any, swaps in a comma-joined list of their ids. It calls
 * requestReportList when errcode is 0 or when the request fails. The report reply is parsed into
 * interestExam, and showReport binds it to the list, whose rows open a detail screen for the
 * tapped course.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.InterestExam;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import app.adapter.LearningReportAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningReportActivity extends BaseActivity {


    private ListView reportList;
    /**
     * Set only by a report reply with errcode 0; item clicks read its course list.
     */
    private InterestExam interestExam;
    /**
     * Comma-separated course ids, filled by requestCourseIds before requestReportList sends them.
     */
    private String courseIds;

    /**
     * Shows the loading dialog before sending; with a non-zero errcode only the dialog is
     * dismissed and no list is shown.
     */
    private void requestReportList() {

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        // The same category id is sent as examId by the course lookup.
        params.put("categoryId", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("courseIds", courseIds);

        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/myStudyCenter/findLearningReportList", "【学习报告】获取本考试下所有选择的科目", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    int errcode = object.optInt("errcode");
                    if (errcode == 0) {
                        JSONObject interestExamObject = object.optJSONObject("interestExam");
                        interestExam = new Gson().fromJson(interestExamObject.toString(), InterestExam.class);
                        showReport(interestExam);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                // A network failure only shows a toast; the screen gets no list.
                toastResource(R.string.network_error);
            }
        });

    }



    private void requestCourseIds() {

        // Starts from the stored ids, which are still used if the server returns no courses or the
        // request fails.
        courseIds = App.getInstance().homeCourses.getCourseIds();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("examId", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("from", "androidapp");

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params, s -> {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int errcode = jsonObject.getInt("errcode");
                        if (errcode == 0) {
                            JSONArray courseList = jsonObject.optJSONArray("courseList");
                            if (courseList != null && courseList.length() > 0) {
                                StringBuilder sb = new StringBuilder();
                                // For ids 12 and 7 this builds "12,7,", which the trim below turns
                                // into "12,7".
                                for (int i = 0; i < courseList.length(); i++) {
                                    // The cast assumes every array element is a JSON object.
                                    JSONObject data = (JSONObject) courseList.get(i);
                                    sb.append(data.optString("id"));
                                    sb.append(",");
                                }
                                // drop the trailing comma
                                if (sb.length() > 0) {
                                    sb.replace(sb.length() - 1, sb.length(), "");
                                }
                                // Replaced only when the server returned at least one course;
                                // otherwise the stored value stays.
                                courseIds = sb.toString();
                            }

                            requestReportList();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, e -> {
                    // On a request error the report still loads, using the stored course ids.
                    requestReportList();
                });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (!LoginUtils.setStatusBarLightMode(this, true)) {
            // translucent black (0x55000000)
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_report_activity_layout);
        // Only the first step starts here; the course lookup then triggers the report request.
        requestCourseIds();
    }

    /**
     * Looks up the list view and builds a new adapter on each call; the no-data view shows while
     * the adapter is empty.
     */
    private void showReport(InterestExam interestExam) {
        reportList = (ListView) findViewById(R.id.learning_report_lv);
        reportList.setEmptyView(findViewById(R.id.no_data));

        LearningReportAdapter adapter = new LearningReportAdapter(activityContext, interestExam);
        reportList.setAdapter(adapter);
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LearningReportActivity.this, DetailsOfTheReportActivity.class);
                // The row position is used directly as an index into the course list, so adapter
                // rows must follow that list's order.
                intent.putExtra("courseId",interestExam.getCourseList().get(position).getId());
                intent.putExtra("coursetitle",interestExam.getCourseList().get(position).getTitle());
                startActivity(intent);
            }
        });
    }
}
