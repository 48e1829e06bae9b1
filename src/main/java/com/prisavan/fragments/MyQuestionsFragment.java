/*
 * Lists the courses of the current exam category and lets the user pick one to see its questions,
 * with pull-to-refresh and a bottom-bar badge on the host screen. Requests go through requestApi
 * with a task id; onJsonSuccess sorts results by that id and hands view work to onMessage through
 * handler: 1824 rebuilds the course adapter, 34453 sets the badge, and 263 uses the stored isBuy
 * to open the question list or offer a purchase. initViews and onResume both request the badge and
 * the course list, and refreshData repeats them after a pull. getCategoryId supplies the category
 * for both the course tap and the course-list request.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyQuestionListActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.CourseList;
import com.prisavan.utils.CourseStudyEntry;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CourseListAdapter;

import org.json.JSONObject;

public class MyQuestionsFragment extends BaseFragmentNew {
    private View rootView;
    /**
     * Host activity cast at view creation; the badge is updated only when it is a MainActivity.
     */
    private BaseActivity activity;
    private ListView listView;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private List<CourseList> courses;
    private CourseListAdapter adapter;
    /**
     * Purchase flag from a 263 response; only "1" opens the question list.
     */
    private String isBuy;
    /**
     * Id of the last tapped course; onMessage reads it when the 263 result arrives.
     */
    private String selectedCourseId;
    /**
     * Read from arguments; true hides the background and title bar in initViews.
     */
    private boolean isBack;
    /**
     * Last badge value reported by the tab-bar response.
     */
    private boolean hasRedDot = false;

    /**
     * Prefers the bought category, then the home courses' category turned into text, and returns
     * "" when neither is set.
     */
    private String getCategoryId() {
        if (App.getInstance().buyedCategory != null) {
            return App.getInstance().buyedCategory.getCategoryId();
        } else {
            if (App.getInstance().homeCourses != null) {
                return String.valueOf(App.getInstance().homeCourses.getCategoryId());
            } else {
                return "";
            }
        }
    }

    /**
     * 初始化各个View控件
     */
    private void initViews() {
        // isBack must already be read from arguments, since it decides whether the background and
        // title bar are hidden.
        if (isBack) {
            rootView.findViewById(R.id.main_view_background).setVisibility(View.GONE);
            rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
        listView = (ListView) rootView.findViewById(R.id.listview);
        ImageView mores = (ImageView) rootView.findViewById(R.id.act_myquestion_mores);
        emptyView = rootView.findViewById(R.id.no_questions_layout);
        listView = (ListView) rootView.findViewById(R.id.listview);
        swipeRefreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // A pull calls refreshData, which reloads after a delay.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
        });
        // Starts empty; each course response swaps in a new list object.
        courses = new ArrayList<>();
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position is read straight from the adapter, and the course id is kept
                // for the 263 case in onMessage.
                selectedCourseId = ((CourseList) adapter.getItem(position)).getId();
                Map<String, String> mHashMap = new HashMap<>();
                mHashMap.put("courseId", selectedCourseId);
                // Uses the same "courseId" and "CategoryId" key spellings as the question list
                // fragments' arguments.
                mHashMap.put("CategoryId", getCategoryId());

                // getCategoryId is evaluated again here; the course title, the extras map and
                // MyQuestionListActivity are handed to CourseStudyEntry, and checkUserPower is
                // called on it.
                CourseStudyEntry entry = new CourseStudyEntry(context, getCategoryId(), selectedCourseId, ((CourseList) adapter.getItem(position)).getTitle(), MyQuestionListActivity.class);
                entry.setExtras(mHashMap);
                entry.checkUserPower();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is allowed only at the very top: first row visible and its top at
                // 0. Scrolled by 5 pixels, the top is -5 and swipe is off; an empty list also
                // turns it off.
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    swipeRefreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // The first loads run here; onResume then requests both again.
        loadClassTabbar();
        loadCourses(true);
    }

    private void refreshData() {
        // Waits 1000 ms, then reloads without the loading indicator; the spinner is cleared as
        // soon as the requests are sent, not when they answer.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadClassTabbar();
                loadCourses(false);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_questions_fragment, null, false);
        activity = (BaseActivity) getActivity();
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        isBack = getArguments().getBoolean("isBack", false);
        initViews();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads badge and courses each time the fragment resumes, with the loading indicator.
        loadClassTabbar();
        loadCourses(true);
    }

    /**
     * Sends the category id as examId with type and dataType fixed at 2; the answer comes back
     * under task 1824, and needLoading is passed on to requestApi.
     */
    private void loadCourses(boolean needLoading) {
        Map<String, String> param = new HashMap<>();
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("examId", getCategoryId());
        param.put("uid", App.loadAccount(context).getUid());
        param.put("type", "2");
        param.put("market", App.channelName);
        param.put("dataType", "2");
        requestApi(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表",
                param, 1824, true, needLoading);
    }

    public static MyQuestionsFragment newInstance(boolean isBack) {
        MyQuestionsFragment it = new MyQuestionsFragment();
        Bundle bd = new Bundle();
        bd.putBoolean("isBack", isBack);//是否显示标题栏
        it.setArguments(bd);
        return it;
    }

    /**
     * 小红点
     */
    public void updateMainRedDot(boolean show) {
        // Only a MainActivity host carries the bottom-bar badge; any other host, or none, returns
        // at once.
        if (!(activity instanceof MainActivity)) {
            return;
        }
        if (activity != null && (activity instanceof MainActivity)
                && MainActivity.mainBarAdapter != null) {
            ((MainActivity) activity).mainBarAdapter.setShowType8Badge(show);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 263:
                // Any value other than "1", including null before a 263 result, leads to the
                // purchase dialog.
                if ("1".equals(isBuy)) {
                    Intent intent = new Intent(context, MyQuestionListActivity.class);
                    intent.putExtra("courseId", selectedCourseId);
                    intent.putExtra("CategoryId", getCategoryId());
                    context.startActivity(intent);
                } else {
                    // The confirm button opens VIPCoursesActivity; the refuse button calls
                    // dismissLoading.
                    showTwoButtonDialog(null, "您尚未购买课程，请先购买课程。", "立即购买",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int taskId, View view) {
                                    startActivity(new Intent(getActivity(), VIPCoursesActivity.class));
                                }
                            }, "残忍拒绝", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int taskId, View view) {
                                    dismissLoading();
                                }
                            });
                }
                break;
            case 1824:
                // A new adapter is built on the current courses object, since onJsonSuccess swaps
                // that object for a new list on each response.
                adapter = new CourseListAdapter(context, courses);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int taskId) throws Exception {
        super.onJsonSuccess(jsonObject, taskId);
        switch (taskId) {
            case 263:
                isBuy = jsonObject.optString("isBuy");
                // The view work for this result happens in onMessage, through handler.
                handler.sendEmptyMessage(263);
                break;
            case 1824:
                // Clears the old list, then the reference is replaced; if the field is missing,
                // courses falls back to an empty list.
                courses.clear();
                courses = new Gson().fromJson(jsonObject.optString("courseList"),
                        new TypeToken<List<CourseList>>() {
                        }.getType());
                if (courses == null) {
                    courses = new ArrayList<>();
                }
                // The adapter is rebuilt in onMessage through handler rather than here.
                handler.obtainMessage(1824).sendToTarget();
                break;
            case 34453:
                // The badge shows only when redDot is present and equals "1"; an absent field or
                // any other value hides it.
                if (jsonObject.has("redDot") && "1".equals(jsonObject.optString("redDot"))) {
                    hasRedDot = true;
                } else {
                    hasRedDot = false;
                }
                updateMainRedDot(hasRedDot);
                break;
            default:
                break;
        }
    }

    /**
     * 读取底部是否有小红点提醒
     */
    public void loadClassTabbar() {
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("market", App.channelName);
        // homeCourses falls back to "" when unset, as getCategoryId does.
        mHashMap.put("categoryId", App.getInstance().homeCourses != null
                ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : "");
        mHashMap.put("type", "8");
        mHashMap.put("uid", App.loadAccount(context).getUid());
        mHashMap.put("sessionid", App.loadAccount(context).getSessionid());
        showLoading(false);
        // Its answer returns under task 34453, which sets hasRedDot and the badge.
        requestApi(App.apiHost + "/exam/findClassTabbar", "【首页】获取该考试是否有班级",
                mHashMap, 34453, true, false);
    }
}
