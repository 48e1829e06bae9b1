/*
 * Shows the signed-in user's courses as a paged list with pull-to-refresh and load-more. Pulling
 * down resets pageIndex to 1, loading more advances it, and each request sends the current page to
 * the course-list API under call id 65545. handleResponse parses the reply into the shared courses
 * list on a background path, then posts message 1 so onHandlerMessage updates the list, the
 * empty-state tips and load-more on the UI thread. pageIndex, courses and total are shared between
 * the request, parsing and display steps.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.MyCourseAdapter2;

import com.prisavan.App;
import com.prisavan.bean.MyCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程界面---新版的
 */
public class MyCourseActivity extends BaseActivity implements XListView.XListViewListener {
    private TextView selectBuyCourseTv;
    private LinearLayout tipsLayout;
    private XListView courseListView;
    private MyCourseAdapter2 adapter;
    private List<MyCourse> courses = new ArrayList<>(); // 我的课程列表。
    /**
     * Total course count from the last response; compared with courses.size() to decide whether
     * load-more stays on.
     */
    private int total;

    /**
     * Starts at 1; handleResponse empties the list only when this is 1, so a refresh replaces
     * results and later pages append.
     */
    private int pageIndex = 1;// 请求页码
    private void initViews() {
        selectBuyCourseTv = (TextView) this.findViewById(R.id.select_buy_course_tv);
        tipsLayout = (LinearLayout) this.findViewById(R.id.tips_ll);
        courseListView = (XListView) this.findViewById(R.id.my_course_rv);
        /*
         * 设置我的课程适配器
         */
        adapter = new MyCourseAdapter2(activityContext);
        courseListView.setAdapter(adapter);
        /* 设置我的课程xlistview 支持下拉刷新和上滑加载 */
        courseListView.setPullLoadEnable(true);
        courseListView.setPullRefreshEnable(true);
        courseListView.setXListViewListener(this);
        // Opens MainActivity with showtag 4 only when a network is available; otherwise only the
        // error is shown.
        selectBuyCourseTv.setOnClickListener(v -> {
            if(NetworkUtils.isNetworkAvailable(activityContext)) {
                Intent intent = new Intent(activityContext, MainActivity.class);
                intent.putExtra("showtag", 4);
                startActivity(intent);
            }else{
                showNetworkError();
            }
        });
    }

    /**
     * 设置刷新状态
     */
    private void finishLoading() {
        courseListView.stopRefresh();/* 恢复下拉刷新状态 */
        courseListView.stopLoadMore();/* 恢复上滑加载状态 */
        courseListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));/* 设置刷新时间 */
    }

    @Override
    protected void handleResponse(String responseData, int callId, Object taskExtraData) throws Exception {
        // 65545 is the call id loadCourseList passes to requestApi; other ids go to the base
        // class.
        if (callId == 65545) {
            JSONObject jsonObj = new JSONObject(responseData);
            int errcode = jsonObj.optInt("errcode");
            total = jsonObj.optInt("total");

            // Clearing happens before errcode is checked, so a failed first-page reply still
            // leaves the list empty and the tips shown.
            if (pageIndex == 1) {
                courses.clear();
            }
            /*
             * 判断是否读取成功
             */
            if (errcode == 0) {
                JSONArray courseList = jsonObj.optJSONArray("courseList");
                if (courseList != null && courseList.length() > 0) {// 如果请求的数据不为空
                    int size = courseList.length();
                    for (int i = 0; i < size; i++) {
                        String mycourses = courseList.get(i).toString();
                        // Each array element is turned back into JSON text and mapped by Gson onto
                        // MyCourse.
                        MyCourse myCourse = new Gson().fromJson(mycourses, MyCourse.class);
                        courses.add(myCourse);
                    }
                } else if (pageIndex == 1) {
                    // An empty or missing courseList on the first page leaves the list empty;
                    // pages already loaded are kept otherwise.
                    courses.clear();
                }
            }
            // Posted even when errcode is nonzero, so the refresh and load-more indicators always
            // stop.
            uiHandler.sendEmptyMessage(1);
        } else {
            super.handleResponse(responseData, callId, taskExtraData);
        }
    }

    /**
     * 上滑加载, 获取更多
     */
    @Override
    public void onLoadMore() {
        AppLogger.logDebug(logTag, "我的课程--上拉加载更多开始！");
        // The page is advanced before the request, so after page 1 a load-more asks for page 2 and
        // handleResponse appends its items.
        pageIndex++;
        loadCourseList(true);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /*
     * 读取我的课程数据
     */
    public void loadCourseList(boolean showWaitingDialog) {
        // Page size is fixed at 16; with a total of 40, pages 1 to 3 hold 16, 16 and 8 courses.
        HashMap<String, String> requestParams = new HashMap<>(16);
        // 获取sessionid
        requestParams.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // 获取uid
        requestParams.put("uid", App.loadAccount(activityContext).getUid());
        // 当前页码
        requestParams.put("pageCurrent", "" + pageIndex);
        // 获取分页大小
        requestParams.put("pageSize", String.valueOf(16));
        // 应用市场渠道
        requestParams.put("market", App.channelName);
        requestParams.put("categoryId", "1414");
        requestApi(App.apiHost + "/myStudyCenter/findMyCourseList",
                "【我的课程】我的课程新版", requestParams, 65545, showWaitingDialog, true);
    }
    public void reloadCourseList() {
        loadCourseList(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up its views, and the adapter must
        // exist before the first load reports back.
        setContentView(R.layout.com_my_course_layout);
        initViews();
        reloadCourseList();
    }

    /**
     * 下拉刷新 重新加载
     */
    @Override
    public void onRefresh() {
        AppLogger.logDebug(logTag, "我的课程--下拉刷新开始！");
        pageIndex = 1;
        loadCourseList(true);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The refresh and load-more indicators are stopped whether or not the list is empty.
                finishLoading();
                if (courses.size() > 0) {
                    courseListView.setVisibility(View.VISIBLE);
                    adapter.setCourses(courses);
                    // With a total of 40, two pages give 32 courses and load-more stays on; the
                    // third page brings 40 and turns it off.
                    courseListView.setPullLoadEnable(total > courses.size());
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    // The empty list is still handed over so the adapter drops any rows shown
                    // before.
                    adapter.setCourses(courses);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
