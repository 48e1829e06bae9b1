/*
 * Shows a category's video modules, filtered by course tabs. Loading runs in two steps:
 * requestCourseList, then on errcode 0 message 1824 builds the tabs with an "all" entry first and
 * calls loadModules. Its reply under code 514 fills allModules, and message 514 runs showModules,
 * which shows every module and selects the tab of the intent's courseId. Choosing a tab filters
 * shownModules by that course. Tapping a module fetches its video source and opens a player chosen
 * by module and source. Failures show networkLayout, whose refresh button restarts the course-list
 * step.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.HomeVideoModuleList;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.TabLayoutUtils;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.ModuleAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVideoModuleActivity extends BaseActivity {

    private String categoryId; //类目id
    private String courseId; //课程id


    private RelativeLayout networkLayout;

    private TabLayout courseTabs;
    private RecyclerView moduleRecycler;
    /**
     * After message 1824, index 0 holds the added "all" entry, so tab positions equal indexes into
     * this list.
     */
    private HomeSelectCourse courseData;
    /**
     * Points at an element of courseData's course list, so the setId in the module click also
     * changes that element's id.
     */
    private HomeSelectCourse.CourseListBean selectedCourse;

    private ModuleAdapter2 moduleAdapter;

    private ArrayList<HomeVideoModuleList> allModules = new ArrayList<>();
    /**
     * The filtered subset handed to the adapter through setModules.
     */
    private ArrayList<HomeVideoModuleList> shownModules = new ArrayList<>();

    /**
     * Time of the last player launch; used for the 2-second gap in openModuleVideo.
     */
    private long lastClickTime = 0;


    /**
     * 点击不同的tab显示不同的模块
     *
     * @param position tab位置
     */
    private void filterModulesByTab(int position) {
        shownModules.clear();
        // Position 0 is the "all" tab. Any other tab keeps only modules whose courseId equals the
        // selected course's id; a tab for course "17" keeps modules with courseId "17".
        if (position != 0) {
            for (int i = 0; i < allModules.size(); i++) {
                if (TextUtils.equals(selectedCourse.getId(), allModules.get(i).getCourseId())) {
                    shownModules.add(allModules.get(i));
                }
            }
        } else {
            shownModules.addAll(allModules);
        }
        // When nothing matches, the "no module" view replaces the list and setModules is not
        // called.
        if (shownModules.size() == 0) { //无模块
            moduleRecycler.setVisibility(View.GONE);
            findViewById(R.id.novideomodule).setVisibility(View.VISIBLE);
        } else {
            moduleRecycler.setVisibility(View.VISIBLE);
            findViewById(R.id.novideomodule).setVisibility(View.GONE);
            moduleAdapter.setModules(shownModules);
        }
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * The argument is true when the request worked: true hides the error layout, false shows it
     * with a network error.
     */
    private void setNetworkVisible(boolean visible) {
        if (visible) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * 显示全部模块，并选中传入课程对应的tab
     */
    private void showModules() {
        shownModules.clear();
        shownModules.addAll(allModules);
        if (shownModules.size() == 0) {
            moduleRecycler.setVisibility(View.GONE);
            findViewById(R.id.novideomodule).setVisibility(View.VISIBLE);
        } else {
            moduleRecycler.setVisibility(View.VISIBLE);
            findViewById(R.id.novideomodule).setVisibility(View.GONE);
            moduleAdapter.setModules(shownModules);
        }
        moduleAdapter.notifyDataSetChanged();
        // The loop keeps the last matching index. With no match, tab 0 is selected.
        if (!TextUtils.isEmpty(courseId)) {
            int position = 0;
            for (int i = 0; i < courseData.getCourseList().size(); i++) {
                if (TextUtils.equals(courseId, courseData.getCourseList().get(i).getId())) { //如果课程id相同则显示响应的位置
                    position = i;
                }
            }
            // Selecting a different tab fires onTabSelected, which filters the modules for that
            // course.
            courseTabs.getTabAt(position).select();
        }
    }

    private void requestCourseList() {

        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // The course list is keyed by examId, using the same category fallback as the module
        // request.
        map.put("examId", TextUtils.equals(categoryId, "") ? App.getInstance().homeCourses.getCategoryId() + "" : categoryId);
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("type", "1");
        map.put("market", App.channelName);
        Context context = activityContext;
        HttpRequestUtil.sendRequest(context
                , context.getClass().getSimpleName()
                , App.apiHost + "/exam/findCourceByExamId"
                , "【首页】第二步_输出考试下课程列表"
                , map, response -> {
                    try {
                        JSONObject httpJson = new JSONObject(response);
                        int errcode = httpJson.optInt("errcode");
                        // Only errcode 0 replaces courseData, and only then is message 1824 sent.
                        // Otherwise the network error layout is shown so the user can retry.
                        if (errcode == 0) {
                            courseData = new Gson().fromJson(httpJson.toString(), HomeSelectCourse.class);
                            uiHandler.sendEmptyMessage(1824);
                        } else {
                            setNetworkVisible(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    setNetworkVisible(false);
                    showNetworkErrorToast(activityContext);
                });
    }

    //初始化数据
    private void loadModules() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("type", "4");
        map.put("market", App.channelName);
        // An empty categoryId falls back to the home course's category id.
        map.put("categoryId", TextUtils.equals(categoryId, "") ? App.getInstance().homeCourses.getCategoryId() + "" : categoryId);
        // The reply is handled under request code 514 in onJsonSuccess.
        requestApiFull(App.apiHost + "/index/getModuleListNew", "【首页】获取模块", map, 514, true, false);
    }

    private void initViews() {
        networkLayout = findViewById(R.id.rl_network);
        // Retrying starts again from the course list, which in turn loads the modules again.
        findViewById(R.id.no_network_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCourseList();
            }
        });

        courseTabs = findViewById(R.id.tb_video_module_course);
        courseTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition(); //第几个tab
                // Tabs are built from courseData's list in the same order, so the tab position
                // indexes it directly.
                selectedCourse = courseData.getCourseList().get(position);
                filterModulesByTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        moduleAdapter = new ModuleAdapter2();
        moduleRecycler = findViewById(R.id.video_module_gridlistview);
        moduleRecycler.setLayoutManager(new LinearLayoutManager(this));
        moduleRecycler.setAdapter(moduleAdapter);
        moduleAdapter.setOnModuleClickListener(new ModuleAdapter2.OnModuleClickListener() {
            @Override
            public void onModuleClick(View view, HomeVideoModuleList module) {
                // The module's course id becomes the selected course id, which openModuleVideo
                // sends as courseid.
                selectedCourse.setId(module.getCourseId());
                openModuleVideo(module);
            }
        });

    }

    @Override
    protected void onRequestFailed(int requestCode) {
        // Failed requests reported by the base class show the error layout, the same as onError2.
        setNetworkVisible(false);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_video_module);
        readIntentExtras(getIntent());
        initViews();
        requestCourseList();
    }


    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        // Any successful reply hides the error layout before the request code is checked.
        setNetworkVisible(true);
        switch (requestCode) {
            case 514:
                if (json.has("moduleList")) {
                    JSONArray jsonArray = json.optJSONArray("moduleList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject listItem = jsonArray.optJSONObject(i);
                            Gson gson = new Gson();
                            HomeVideoModuleList bean = gson.fromJson(listItem.toString(), HomeVideoModuleList.class);
                            allModules.add(bean);
                        }
                    }
                }
                uiHandler.sendEmptyMessage(514);
                break;
        }
    }

    /**
     * 从intent提取出跳转时传来的值
     */
    private void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        if (!TextUtils.isEmpty(courseId)) {
            // A courseId of 0 or below means no course was given. For example, "-1" becomes "",
            // and showModules then skips tab selection.
            int parseInt = Integer.parseInt(courseId);
            if (parseInt <= 0) { //courseId 小于等于0时视为未指定课程
                courseId = "";
            }
        }
    }

    @Override
    protected void onError2(int requestCode) {
        setNetworkVisible(false);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 514:
                showModules();
                break;
            case 1824:
                //添加全部选项
                HomeSelectCourse.CourseListBean allCourse = new HomeSelectCourse.CourseListBean();
                allCourse.setTitle("全部");
                allCourse.setShortTitle("全部");
                allCourse.setId("0");
                // Putting the "all" entry (id "0") first shifts every real course one position to
                // the right.
                courseData.getCourseList().add(0, allCourse);
                // Old tabs are removed first, so a retry does not duplicate them.
                courseTabs.removeAllTabs();
                for (int i = 0; i < courseData.getCourseList().size(); i++) {
                    TabLayout.Tab tab = courseTabs.newTab();
                    tab.setText(courseData.getCourseList().get(i).getShortTitle());
                    courseTabs.addTab(tab);
                }
                // The "all" tab is current by the time modules load, so selectedCourse points at
                // the entry with id "0".
                courseTabs.getTabAt(0).select();
                TabLayoutUtils.setTabSpacing(courseTabs, 38);
                // Modules are only requested after the tabs exist, because showModules
                // selects a tab.
                loadModules();
                break;
            default:
                super.onHandlerMessage(msg);
        }
    }

    //选择模块播放
    private void openModuleVideo(HomeVideoModuleList module) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("module", module.getModule());
        paramsMap.put("courseid", selectedCourse.getId());

        HttpRequestUtil.sendRequest(
                activityContext
                , logTag
                , App.apiHost + "/video/getModuleVideoSource"
                , "【班级】根据模块ID获取视频模块视频源"
                , paramsMap, response -> {
                    // The loading dialog is closed before the reply is examined.
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int statusCode = json.optInt("errcode");
                        String message = json.optString("errmsg");

                        if (statusCode == 0) {
                            int videosource = json.optInt("videosource");
                            Class mClass = ViewVideoAct.class;
                            // Module "14" opens TvActivity, or BJYTvActivity when videosource is
                            // 3. Other modules open ViewVideoAct, or BJYViewVideoAct when
                            // videosource is 3.
                            if ("14".equals(module.getModule())) {
                                mClass = TvActivity.class;
                                if (videosource == 3) {
                                    //百家云tv
                                    mClass = BJYTvActivity.class;
                                }
                            } else if (videosource == 3) {
                                mClass = BJYViewVideoAct.class;
                            }

                            long currentTime = System.currentTimeMillis();
                            // The time is checked when the reply arrives and updated only when a
                            // screen is opened. Two replies 1500 ms apart open only one player.
                            if ((currentTime - lastClickTime) > 2 * 1000) {
                                lastClickTime = currentTime;
                                Intent intent = new Intent(activityContext, mClass);
                                intent.putExtra("title", module.getTitle());
                                intent.putExtra("memberSystemid", module.getId());
                                intent.putExtra("module", module.getModule());
                                intent.putExtra("videohistoryTitle", module.getTitle());
                                intent.putExtra("isHomeVideo", true);
                                intent.putExtra("courseId", module.getCourseId());
                                startActivity(intent);
                            }
                        } else {
                            showMessageDialog(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, null);

    }



}
