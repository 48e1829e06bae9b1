/*
 * Shows a course's live-stream or video-watching record for an exam: three header figures (count,
 * total length, watched length) and a paged list of records below them. Startup first fetches the
 * exam's course list, picks a course and only then loads the header and the first record page, so
 * nothing loads until that list arrives. Each request carries a code (1 header, 2 records, 1824
 * courses); success handlers parse the JSON and post a message with the same code to uiHandler,
 * where the views are updated. Paging state and courseId are shared by refresh, load-more, course
 * switching and returns from detail screens, which all reset to page 1 and reload.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.FanliCategory;
import com.prisavan.bean.LiveHeadData;
import com.prisavan.bean.LiveOrVodListData;
import com.prisavan.bean.VodHeadData;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CourseChooseAdapter;
import app.adapter.LiveOrVodAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【班级】 直播/视频记录
 * 直播记录/观看视频 记录
 */
public class LiveOrVideoCountActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * Set once from the intent and never changed; it picks the "live" or "vod" request type, the
     * header labels, the header bean class and what a record tap opens.
     */
    private boolean isLive = false;
    private XListView recordListView;
    private RelativeLayout noDataLayout;
    private LiveOrVodListData listData;
    /**
     * pageIndex is 1-based and is the page last requested; pageCount comes from each record
     * response and caps load-more; pageSize is sent on every record request.
     */
    private int pageIndex = 1, pageSize = 10, pageCount = 0;
    private LiveOrVodAdapter recordAdapter = new LiveOrVodAdapter(this);
    private TextView videoTypeWatchCountTv, allCountTimeTv;
    private TextView watchedTimeTv;
    private RelativeLayout chooseCourseLayout;
    private TextView videoTypeTv, videoTypeCountTitleTv;
    private TextView countNumTv;
    private TextView tilteTv;
    private ListView list;
    /**
     * Despite the name, this tracks whether the course drop-down is open; the title tap flips it.
     */
    private boolean isAllCourse = false;
    private CourseChooseAdapter adapter = new CourseChooseAdapter(this);
    private String examId = "";//考试id
    /**
     * May arrive empty from the intent, in which case the first course in the exam's list is
     * adopted when that list is parsed.
     */
    private String courseId;
    /**
     * showCourses reads the course list at this index, so it must point inside that list; it keeps
     * its default 0 when courseId matches no course.
     */
    private int courseIndex;//所选的课程组中的position

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_or_vod_count);
        isLive = getIntent().getBooleanExtra("isFromLivePage", false);
        examId = getIntent().getStringExtra("examid");
        courseId = getIntent().getStringExtra("courseId");
        initViews();
        // Header and record requests are not sent here; they start from showCourses once the
        // course list has been parsed.
        loadExamCourses();
    }

    /**
     * Both indicators are stopped whichever gesture started the load; the refresh time is stamped
     * only after a successful response, not after a failure.
     */
    private void finishLoad(boolean isRefreshFinish) {
        recordListView.stopRefresh();
        recordListView.stopLoadMore();
        if (isRefreshFinish) {
            recordListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }


    /**
     * Header and records are requested separately with their own request codes, so either can
     * succeed or fail on its own.
     */
    private void loadPage() {
        //获取视频直播，观看视频头部3个数据
        requestHeadData();
        requestRecords();
    }


    private void requestRecords() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        // Same key and values as the header request, so both calls always describe the same mode
        // and course.
        map.put("type", isLive ? "live" : "vod");
        map.put("courseid", courseId);
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(pageSize));
        // The host prefix is chosen by substring test in order, so an apiHost containing both
        // "test" and "yufa" gets the "test" prefix; any other host gets "pe".
        StringBuilder url = new StringBuilder("http://");
        if (App.apiHost.contains("test")) {
            url.append("test");
        } else if (App.apiHost.contains("yufa")) {
            url.append("yufa");
        } else {
            url.append("pe");
        }
        url.append(".analytics-api.example:8088/learning/getVodOrliveRecord");
        // In debug mode the whole URL built above is discarded and the path is appended to
        // App.apiHost instead.
        if (App.isDebugMode) {
            url.setLength(0);
            url.append(App.apiHost);
            url.append("/learning/getVodOrliveRecord");
        }
        // Code 2 routes the reply to the record branch of onJsonSuccess or to the page rollback in
        // the failure handlers.
        requestApiWithCode(url.toString(), "【班级】app直播或视频记录", map, 2);


    }

    /**
     * 视频直播和观看视频 3个数据
     */
    private void requestHeadData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("type", isLive ? "live" : "vod");
        map.put("courseid", courseId);
        StringBuilder url = new StringBuilder("http://");
        if (App.apiHost.contains("test")) {
            url.append("test");
        } else if (App.apiHost.contains("yufa")) {
            url.append("yufa");
        } else {
            url.append("pe");
        }
        url.append(".analytics-api.example:8088/learning/getVod3Date");
        if (App.isDebugMode) {
            url.setLength(0);
            url.append(App.apiHost);
            url.append("/learning/getVod3Date");
        }
        // Code 1 routes the reply to the header branch; on failure the three header figures are
        // shown as "0".
        requestApiWithCode(url.toString(), "【班级】学情分析_app视频记录顶部3数据", map, 1);
    }

    /**
     * 获取考试下的课程列表
     */
    private void loadExamCourses() {
        // With an empty examId no request is made here, so the page stays without header data or
        // records.
        if (!"".equals(examId)) {
            requestExamCourses(this);
        }
    }

    private void initViews() {
        chooseCourseLayout = (RelativeLayout) findViewById(R.id.choose_course);
        tilteTv = (TextView) findViewById(R.id.tetle_tv);
        list = (ListView) findViewById(R.id.course_list);
        countNumTv = (TextView) findViewById(R.id.count_num_tv);
        videoTypeTv = (TextView) findViewById(R.id.video_type);
        videoTypeTv.setText(isLive ? "观看直播数" : "观看视频数");
        videoTypeCountTitleTv = (TextView) findViewById(R.id.video_type_count_title);
        videoTypeCountTitleTv.setText(isLive ? "直播总时长" : "视频总时长");
        videoTypeWatchCountTv = findViewById(R.id.video_type_watch_count);
        videoTypeWatchCountTv.setText(isLive ? "直播观看时长" : "视频观看时长");
        allCountTimeTv = findViewById(R.id.all_count_time);
        watchedTimeTv = findViewById(R.id.alerady_watch_time);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
        recordListView = (XListView) findViewById(R.id.have_data);
        // Pull-to-refresh calls onRefresh and pull-up calls onLoadMore; load-more is later
        // switched on or off by the record response.
        recordListView.setPullLoadEnable(true);
        recordListView.setPullRefreshEnable(true);// 启用下拉刷新
        recordListView.setXListViewListener(this);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // If the light status-bar mode cannot be set, a semi-transparent dark bar colour is used
        // instead.
        if (!LoginUtils.setStatusBarLightMode(this, true))
            LoginUtils.setStatusBarColor(this, 0x55000000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the record-detail screen started for video records and 5 is the code handed to
        // CourseOpener for live records; on an OK return either one reloads header and page 1 from
        // scratch.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            recordAdapter.clearDetails();

            loadPage();
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            recordAdapter.clearDetails();
            loadPage();
        }
    }



    @Override
    public void onRefresh() {
        // Only the records reload on pull-down; the header figures are left as they were.
        pageIndex = 1;
        recordAdapter.clearDetails();
        requestRecords();
    }

    @Override
    public void onLoadMore() {
        // Example: with pageCount 3, load-more on page 2 requests page 3, while on page 3 it does
        // nothing.
        if (pageIndex < pageCount) {
            pageIndex++;
            requestRecords();
        }
    }

    @Override
    protected void onError2(int requestCode) {
        switch (requestCode) {
            case 1:
                // Header failures show zeros rather than leaving the previous course's figures on
                // screen.
                setHeadData("0", "0", "0");
                break;
            case 2:
                // onLoadMore raised pageIndex before requesting, so stepping back lets the next
                // pull retry the same page; e.g. a failed page 3 leaves pageIndex at 2. Page 1 is
                // never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                finishLoad(false);
                // Message 2 re-evaluates the empty state so a failed first page shows the no-data
                // layout.
                uiHandler.sendEmptyMessage(2);
                break;
        }

    }

    @Override
    protected void onRequestFailed(int requestCode) {
        // Same handling as onError2, so either failure path leaves paging and the empty view in
        // the same state.
        switch (requestCode) {
            case 1:
                setHeadData("0", "0", "0");
                break;
            case 2:
                if (pageIndex > 1) {
                    pageIndex--;
                }
                finishLoad(false);
                uiHandler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * 获取课程列表
     **/
    public void requestExamCourses(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("examId", examId);
        map.put("uid", App.loadAccount(context).getUid());
        // Unlike the header and record calls, this always goes to App.apiHost, and code 1824 sends
        // the reply to the course-list branch.
        requestApiWithCode(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map, 1824);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            //把头部3个数据
            case 1:
                // The cast must match the class chosen in onJsonSuccess; both use isLive, which
                // never changes after onCreate.
                if (isLive) {
                    LiveHeadData data = (LiveHeadData) msg.obj;
                    setHeadData(data.getWatch_live_number(), data.getTotal_timelength(), data.getWatch_live_timelength());
                } else {
                    VodHeadData data = (VodHeadData) msg.obj;
                    setHeadData(data.getWatch_video_number(), data.getTotal_timelength(), data.getWatch_video_timelength());
                }

                break;
            case 2:
                // The decision uses everything accumulated in the adapter, so an empty later page
                // still shows the list if earlier pages had rows.
                if (recordAdapter.getCount() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    recordListView.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.GONE);
                }
                break;
            case 1824: {
                // The list built in the 1824 branch of onJsonSuccess travels in msg.obj, and its
                // type is not checked at runtime.
                List<FanliCategory.ExamListBean.CourseListBean> courses = (List<FanliCategory.ExamListBean.CourseListBean>) msg.obj;
                showCourses(courses);
                break;
            }
        }
    }



    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int requestCode) {
        switch (requestCode) {
            case 1:
                //顶部三个数据
                Message message = new Message();
                if (isLive) {
                    message.obj = new Gson().fromJson(jsonObject.toString(), LiveHeadData.class);
                } else {
                    message.obj = new Gson().fromJson(jsonObject.toString(), VodHeadData.class);
                }
                message.what = 1;
                uiHandler.sendMessage(message);
                break;
            case 2:
                // Each page's rows are appended to the adapter; clearing happens only where
                // pageIndex is reset to 1.
                listData = new Gson().fromJson(jsonObject.toString(), LiveOrVodListData.class);
                // The page count arrives as a string and is parsed here; a non-numeric value
                // throws.
                pageCount = Integer.valueOf(listData.getPagecount());
                if (listData.getList().size() > 0) {
                    recordAdapter.addDetails(listData.getList());
                }
                // Pull-up stays enabled unless this is exactly the last page; with pageCount 0 and
                // pageIndex 1 it stays on, but onLoadMore then does nothing because 1 < 0 is
                // false.
                if (pageIndex == pageCount) {
                    recordListView.setPullLoadEnable(false);
                } else {
                    recordListView.setPullLoadEnable(true);
                }

                // The empty-state check is queued before the indicators stop, so it sees the rows
                // just added.
                uiHandler.sendEmptyMessage(2);
                finishLoad(true);
                break;
            case 1824: {
                JSONArray courses = jsonObject.optJSONArray("courseList");
                List<FanliCategory.ExamListBean.CourseListBean> courseList = new ArrayList<>();
                // Each course is parsed on its own; with a preset courseId the matching position
                // becomes courseIndex, and with none the first course's id and index are adopted.
                for (int i = 0; i < courses.length(); i++) {
                    FanliCategory.ExamListBean.CourseListBean course = new Gson().fromJson(courses.optJSONObject(i).toString(), FanliCategory.ExamListBean.CourseListBean.class);
                    if (!TextUtils.isEmpty(courseId)) {
                        if (courseId.equals(course.getId())) {
                            courseIndex = i;
                        }
                    } else {
                        // Example: no courseId and courses with ids "7" and "9" gives courseIndex
                        // 0 and courseId "7".
                        if (i == 0) {
                            courseIndex = i;
                            courseId = course.getId();
                        }
                    }
                    courseList.add(course);
                }
                // The finished list goes to onHandlerMessage, whose 1824 case calls showCourses.
                Message msg = new Message();
                msg.what = 1824;
                msg.obj = courseList;
                uiHandler.sendMessage(msg);
                break;
            }
        }

    }

    private void showCourses(List<FanliCategory.ExamListBean.CourseListBean> courseList) {
        // This is the first header and record load, made with the courseId settled while parsing
        // the course list.
        loadPage();
        tilteTv.setText(courseList.get(courseIndex).getTitle());
        tilteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow icon follows the state: pull-up while the chooser is shown, pull-down
                // while it is hidden.
                isAllCourse = !isAllCourse;
                if (!isAllCourse) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tilteTv.setCompoundDrawables(null, null, drawable, null);
                    chooseCourseLayout.setVisibility(View.GONE);
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tilteTv.setCompoundDrawables(null, null, drawable, null);
                    chooseCourseLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        chooseCourseLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                // Tapping the chooser's backdrop closes it, but isAllCourse is not reset here, so
                // the next title tap flips it back to false and keeps the chooser hidden.
                chooseCourseLayout.setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tilteTv.setCompoundDrawables(null, null, drawable, null);
            }
        });
        adapter.setCourses(courseList);
        adapter.setSelectedIndex(courseIndex);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                tilteTv.setText(adapter.getItem(position).getTitle());
                Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tilteTv.setCompoundDrawables(null, null, drawable, null);

                // Picking the course already selected only closes the chooser and does not reload.
                if (adapter.getSelectedIndex() != position) {
                    adapter.setSelectedIndex(position);
                    adapter.notifyDataSetChanged();
                    // The new courseId is the adapter's item id for that row turned into a string;
                    // resetting to page 1 and clearing the rows before loadPage keeps the old
                    // course's records out.
                    courseId = adapter.getItemId(position) + "";
                    courseIndex = position;
                    pageIndex = 1;
                    recordAdapter.clearDetails();
                    loadPage();
                }
                chooseCourseLayout.setVisibility(View.GONE);
            }
        });
        recordListView.setAdapter(recordAdapter);
        // Live records open through CourseOpener with request code 5; video records open the
        // play-history screen with code 3. Both returns reload in onActivityResult.
        recordListView.setOnItemClickListener((parent, view, position, id) -> {
            if (isLive) {
                new CourseOpener((BaseActivity) activityContext, recordAdapter.getItem(position).getChannelnumber(), recordAdapter.getItem(position).getModule(),
                        courseId, 5).open();
            } else {
                Intent intent = new Intent(this,
                        PlayHistoryVodCountActivity.class);
                intent.putExtra("moduleID", recordAdapter.getItem(position).getModule());
                intent.putExtra("channelnumber", recordAdapter.getItem(position).getChannelnumber());
                intent.putExtra("courseId", courseId);
                startActivityForResult(intent, 3);
            }
        });
    }


    /***
     * 设置头部三个数据
     */
    private void setHeadData(String countNum, String countTime, String watchedTime) {
        // The count is shown as given, while both durations are passed through
        // MyClassFragment.formatDuration; failure paths pass "0" for all three.
        countNumTv.setText(countNum);
        allCountTimeTv.setText(MyClassFragment.formatDuration(countTime));
        watchedTimeTv.setText(MyClassFragment.formatDuration(watchedTime));
    }
}
