/*
 * Shows the user's collected courses as a paged, pull-to-refresh list. Each resume rebuilds the
 * views and requests page 1. Pull-to-refresh resets pageIndex to 1 and load-more advances it, and
 * both call requestCollectedLessons. The reply comes back to onJsonSuccess under request code
 * 2048, which appends the parsed courses, decides from the server's pagecount whether more pages
 * can load, and posts message 2048 so onHandlerMessage binds the list and makes it visible. The
 * failure callbacks step pageIndex back by one, so the next load-more asks for the same page
 * again.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.prisavan.App;
import com.prisavan.bean.CollectedCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CollectedCourseAdapter;

import com.prisavan.activities.ExamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述 :   收藏的课程
 */
public class CollectedLessonsActivity extends BaseActivity implements XListView.XListViewListener {


    private XListView listView;
    private CollectedCourseAdapter adapter;
    private List<CollectedCourse> courses = new ArrayList<>();
    /**
     * 1-based page number sent as pagecurrent; refresh sets it, load-more increments it and
     * failures roll it back.
     */
    private int pageIndex = 1;
    private int pageSize = 15;

    /**
     * Shown in place of the list when a reply carries no courses.
     */
    private LinearLayout noContentLayout;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collected_lessons_activity_layout);

    }

    //获取列表
    private void requestCollectedLessons() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // Keeps the page sent to the server at 1 or above.
        if (pageIndex <= 0)
            pageIndex = 1;
        params.put("categoryId", "1414");
        params.put("pagecurrent", String.valueOf(pageIndex));
        // Request code 2048 routes the reply to the 2048 branch of onJsonSuccess.
        requestApiWithCode(App.apiHost + "/commodity/getCommodityCollectList",
                "【选课】获取商品收藏列表"
                , params, 2048);

    }


    /**
     * 初始化视图
     */
    private void initListView() {
        listView = (XListView) findViewById(R.id.collected_lessons_lv);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_ll);
        // The list stays hidden until the first 2048 message makes it visible.
        listView.setVisibility(View.GONE);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new CollectedCourseAdapter(activityContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // XListView puts a header row at position 0, so adapter positions run one ahead of
                // the courses list; only positions 1..courses.size() map to a course and are shifted back by one.
                if (position < 1 || position > courses.size()) {
                    return;
                }
                position = position - 1;

                // Type "2" opens the recommended-lesson screen with product id, course id, grade
                // and module; any other type opens the catalogue with only the commodity id.
                if ("2".equals(courses.get(position).getType())) {
                    Intent intent = new Intent(CollectedLessonsActivity.this, RecommendAGoodLessonActivity.class);
                    intent.putExtra("videoProductID", courses.get(position).getId());
                    intent.putExtra("courseId", courses.get(position).getCourseid());
                    intent.putExtra("grade", courses.get(position).getGrade());
                    intent.putExtra("module", ExamUtils.getInstance().getModule(activityContext, courses.get(position).getId(), "1"));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CollectedLessonsActivity.this, CourseCatalogueActivity.class);
                    intent.putExtra("commodityId", courses.get(position).getId());
                    startActivity(intent);
                }

            }
        });
    }


    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int requesetCode) {
        stopLoading(true);
        switch (requesetCode) {
            case 2048:
                int pagecount = jsonObject.optInt("pagecount");
                JSONArray courseArray = jsonObject.optJSONArray("list");
                // Load-more stays enabled only while pages remain: with pagecount 3, page 2
                // enables it and page 3 disables it; a missing pagecount reads as 0 through optInt
                // and disables it.
                if (pageIndex >= 1 && pageIndex < pagecount)
                    listView.setPullLoadEnable(true);
                else
                    listView.setPullLoadEnable(false);


                if (courseArray != null && courseArray.length() > 0) {
                    // Clearing only for page 1 makes a refresh replace the list while later pages
                    // append to it.
                    if (1 == pageIndex) {
                        courses.clear();
                    }

                    for (int i = 0; i < courseArray.length(); i++) {
                        CollectedCourse collectedCourse = new Gson().fromJson(courseArray.optJSONObject(i).toString(), CollectedCourse.class);
                        courses.add(collectedCourse);
                        // A message is posted for each parsed course, and each one rebinds the
                        // whole list on the UI thread.
                        uiHandler.obtainMessage(2048).sendToTarget();
                    }

                } else {
                    // An empty or missing array hides the list and shows the no-content layout.
                    AppLogger.logInfo(logTag, " collectedCourse list 为空 (收藏课程信息为空) --------------");
                    listView.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onJsonSuccess(jsonObject, requesetCode);
                break;
        }


    }


    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 2048:
                adapter.setCourses(courses);
                noContentLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }


    @Override
    protected void onError2(int request) {
        // Undoes the increment from onLoadMore: a failed request for page 3 leaves pageIndex at 2,
        // so the next load-more asks for 3 again; page 1 is never lowered.
        if (pageIndex > 1)
            pageIndex = pageIndex - 1;

        stopLoading(false);

    }


    @Override
    protected void onRequestFailed(int requestCode) {
        if (pageIndex > 1)
            pageIndex = pageIndex - 1;

        stopLoading(false);
    }

    /**
     * Ends both the refresh and the load-more indicators; only a successful reply stamps the
     * refresh time.
     */
    private void stopLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success)
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));

    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestCollectedLessons();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        requestCollectedLessons();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list, views and adapter are rebuilt and the first page is fetched on every resume,
        // so returning to this screen reloads from scratch.
        courses.clear();
        pageIndex = 1;
        initListView();
        requestCollectedLessons();

    }
}
