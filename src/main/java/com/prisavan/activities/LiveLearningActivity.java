/*
 * Shows a course's live sessions in two tabbed lists: a time-ordered list of formal live classes
 * and a list of live modules. onCreate reads the intent extras, builds the views and sends the
 * course-list request (id 4872) plus one module request: 4880 when no term id is given, otherwise
 * 4896 for that term. onJsonSuccess parses each reply into vipList or moduleList and posts a
 * message with the same id to uiHandler; onHandlerMessage then hands the data to the adapters and
 * switches the visible panel. After the course list loads, a runnable refreshes the status of
 * visible rows every second until the next course-list reply or onDestroy.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.bean.LiveList;
import com.prisavan.bean.LiveModule;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.LiveListAdapter3;
import app.adapter.LiveModuleAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播学习页面
 */
public class LiveLearningActivity extends BaseActivity implements View.OnClickListener {

    private ListView timeListView;
    private ListView moduleListView;
    private String courseId;
    private String categoryId;
    private String termId = "";//期次id,传期次id查询指定期次数据
    private int pageIndex = 1;//直播每次请求第一页
    private LiveListAdapter3 vipAdapter;
    private LiveModuleAdapter moduleAdapter;
    private List<LiveList.Vip_list> vipList;
    private List<LiveModule> moduleList;
    private RelativeLayout liveLayout;
    private TabLayout tabLayout;
    private boolean moduleLoaded = false;
    /**
     * Static, so it is shared by every instance and keeps its value across loads; it is written
     * only when some session has not yet ended.
     */
    public static int currentPosition;
    private boolean isFromVideo = false;//是否从视频学习页面进入
    private String cover;//直播封面

    /**
     * Must run before any request is sent, because the replies write into the lists and adapters
     * created here.
     */
    private void initViews() {
        findViewById(R.id.act_live_consult).setOnClickListener(this);
        liveLayout = (RelativeLayout) findViewById(R.id.relayout_live);
        tabLayout = (TabLayout) findViewById(R.id.act_livelist_tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the time list and any other tab shows the module list; an empty
                // adapter shows the no-data layout instead.
                if (tab.getPosition() == 0) {
                    if (vipAdapter.getCount() == 0) {
                        showPanel(NO_DATA);
                    } else {
                        showPanel(SHOW_TIME);
                    }
                } else {
                    if (moduleAdapter.getCount() == 0) {
                        showPanel(NO_DATA);
                    } else {
                        showPanel(SHOW_MODULE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The TabLayout's first child is the strip that holds the tab views, so these settings
        // draw a divider between adjacent tabs, inset by 10 dp.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        linearLayout.setDividerPadding(DisplayUtils.dpToPx(activityContext, 10.0F));
        vipList = new ArrayList<>();
        moduleList = new ArrayList<>();
        vipAdapter = new LiveListAdapter3(activityContext);
        moduleAdapter = new LiveModuleAdapter(activityContext);
        timeListView = (ListView) findViewById(R.id.listview_time);
        timeListView.setAdapter(vipAdapter);
        timeListView.setOnItemClickListener((parent, view, position, id) -> {
            // Every field needed to open the course comes from the clicked row's adapter item, so
            // a click reflects the list the adapter currently holds.
            CourseOpener opener = new CourseOpener((BaseActivity) activityContext, vipAdapter.getItem(position).getChannelNumber(),
                    vipAdapter.getItem(position).getType(),
                    vipAdapter.getItem(position).getCourseId(), vipAdapter.getItem(position).getCourseName());
            opener.open();
        });

        moduleListView = (ListView) findViewById(R.id.listview_module);
        moduleListView.setAdapter(moduleAdapter);
        moduleListView.setOnItemClickListener(new ModuleItemClickListener());
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Falls back to a fixed status bar colour when the light status bar style cannot be
        // applied.
        if (!LoginUtils.setLightStatusBar(this, true)) {
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 获取该期直播下的模块
     */
    public void requestLiveClassList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // An empty or missing course id falls back to the app's first course; the reply is routed
        // by request id 4896.
        params.put("courseid", "".equals(courseId) || courseId == null ? App.getInstance().firstCourse.getId() : courseId);
        params.put("termid", termId);
        requestApiFull(App.apiHost + "/live/getLiveClassList", "【班级】获取该期直播下的模块列表", params, 4896, true, true);
    }

    //获取直播模块
    public void requestLiveModules() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // This request sends the course id under the key courseId, along with the channel name and
        // the device IP; the reply is routed by id 4880.
        params.put("courseId", "".equals(courseId) || courseId == null ? App.getInstance().firstCourse.getId() : courseId);
        params.put("market", App.channelName);
        params.put("ip", NetworkUtils.getIpAddress());
        requestApiFull(App.apiHost + "/live/getLiveModule", "【班级】获取直播模块", params, 4880, true, true);
    }

    //获取直播正式课列表
    public void loadLiveCourseList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("categoryid", TextUtils.isEmpty(categoryId) ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : categoryId);
        // As in the module requests, a null courseId is treated as empty here.
        // TextUtils.isEmpty(null) is true, so null falls back to the first course.
        params.put("courseid", TextUtils.isEmpty(courseId) ? App.getInstance().firstCourse.getId() : courseId);
        // Term id and State are sent only for a specific term; termId may be null when the intent
        // lacks the extra, and isEmpty covers both null and empty.
        if (!TextUtils.isEmpty(termId)) {
            params.put("termId", termId);
            params.put("State", String.valueOf(0));
        }
        // pageIndex stays 1 and the page size is 1000, so a single request fetches up to 1000
        // sessions.
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(1000));
        requestApiFull(App.apiHost + "/live/getlivelist", "【直播】获取直播正式课列表", params, 4872, true, true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.act_live_consult) {
            CallDialogHelper callDialogHelper = new CallDialogHelper();
            callDialogHelper.showCallDialog(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_learning);
        // Extras are read first because the requests below use courseId, categoryId and termId.
        readIntentExtras(getIntent());
        initViews();
        loadLiveCourseList();
        //termid为空时请求直播模块,否则请求该期直播下的模块
        if (TextUtils.isEmpty(termId)) {
            requestLiveModules();
        } else {
            requestLiveClassList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all callbacks also stops refreshRunnable, which otherwise re-posts itself every
        // second.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void showPanel(int from) {
        // Each state leaves exactly one of the no-data layout, time list or module list visible;
        // any other value changes nothing.
        switch (from) {
            case SHOW_TIME:
                liveLayout.setVisibility(View.GONE);
                timeListView.setVisibility(View.VISIBLE);
                moduleListView.setVisibility(View.GONE);
                break;
            case SHOW_MODULE:
                liveLayout.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                moduleListView.setVisibility(View.VISIBLE);
                break;
            case NO_DATA:
                liveLayout.setVisibility(View.VISIBLE);
                timeListView.setVisibility(View.GONE);
                moduleListView.setVisibility(View.GONE);
                break;
        }
    }

    private static final int SHOW_TIME = 101;
    private static final int NO_DATA = 100;
    private static final int SHOW_MODULE = 102;

    @Override
    protected void onJsonSuccess(JSONObject json, int requestId) {
        super.onJsonSuccess(json, requestId);
        switch (requestId) {
            case 4872://直播正式课列表
                try {
                    if (json.optInt("errcode") == 0) {
                        // Stops the pending row refresh; onHandlerMessage posts it again once the
                        // adapter has the new list.
                        uiHandler.removeCallbacks(refreshRunnable);
                        json.optInt("pageCount");
                        JSONArray vip_list = json.optJSONArray("vip_list");
                        // An empty or absent array clears the list, so the handler shows the
                        // no-data panel; a non-zero errcode posts nothing and leaves the screen as
                        // it was.
                        if (null != vip_list && vip_list.length() > 0) {
                            int length = vip_list.length();
                            // On page 1 the old sessions are replaced; any other page would be
                            // appended to them.
                            if (1 == pageIndex) {
                                vipList.clear();
                            }
                            for (int i = 0; i < length; i++) {
                                // If get(i) throws, the catch below skips the message, so rows
                                // added so far stay in vipList but are not shown.
                                LiveList.Vip_list vip = new Gson().fromJson(vip_list.get(i).toString(), LiveList.Vip_list.class);
                                vipList.add(vip);
                            }
                        } else {
                            vipList.clear();
                        }
                        uiHandler.obtainMessage(4872).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4880:
                if (json.optInt("errcode") == 0) {
                    // Replaces the module list reference; the adapter only sees it once message
                    // 4880 arrives. If liveModule is absent, optString returns "" and Gson yields
                    // null, so an empty list is used instead.
                    moduleList = new Gson().fromJson(json.optString("liveModule"), new TypeToken<List<LiveModule>>() {
                    }.getType());
                    if (moduleList == null) {
                        moduleList = new ArrayList<>();
                    }
                    uiHandler.obtainMessage(4880).sendToTarget();
                }
                break;
            // Parses the term-specific module list from the list key, using the same null-to-empty
            // fallback as case 4880.
            case 4896://获取该期直播下的模块
                if (json.optInt("errcode") == 0) {
                    moduleList = new Gson().fromJson(json.optString("list"), new TypeToken<List<LiveModule>>() {
                    }.getType());
                    if (moduleList == null) {
                        moduleList = new ArrayList<>();
                    }
                    uiHandler.obtainMessage(4896).sendToTarget();
                }
                break;
        }
    }

    private void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        // getStringExtra returns null when the extra is missing, so this can replace the initial
        // empty termId with null.
        termId = intent.getStringExtra("termid");
        cover = intent.getStringExtra("cover");
        // When true, module clicks open the live home page with state "4" whatever the module's
        // own state is.
        isFromVideo = intent.getBooleanExtra("isFromVideo",false);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 4872:
                // Scrolls to the first session whose end time has not passed. With sessions ending
                // at 10:00, 11:00 and 12:00 and the time now 10:30, index 0 gives a negative
                // difference and index 1 gives a non-negative one, so currentPosition becomes 1.
                if (vipList.size() > 0) {
                    vipAdapter.setVipList(vipList);
                    uiHandler.postDelayed(refreshRunnable, 1000);
                    long currentTime;
                    long endTime;
                    for (int i = 0; i < vipList.size(); i++) {
                        LiveList.Vip_list vipListData = vipList.get(i);
                        try {
                            endTime = vipListData.getEndDate().getTime();
                        } catch (ParseException e) {
                            // An unparsable end date becomes 0, so that session always counts as
                            // already ended and is skipped.
                            endTime = 0;
                            e.printStackTrace();
                        }
                        currentTime = System.currentTimeMillis();
                        if ((endTime - currentTime) >= 0) {
                            currentPosition = i;
                            break;
                        }
                    }
                    timeListView.setSelection(currentPosition);
                    showPanel(SHOW_TIME);
                } else {
                    showPanel(NO_DATA);
                }
                break;
            case 4880:
                // An empty module list leaves the adapter as it was; the module panel only appears
                // when a tab other than 0 is selected.
                if (moduleList.size() > 0) {
                    moduleAdapter.setModules(moduleList);
                }
                break;
            case 4896:
                // Marks that the term-specific module list answered; this flag is passed on as
                // isVideoLearning when a module is opened.
                moduleLoaded = true;
                if (moduleList.size() > 0) {
                    moduleAdapter.setModules(moduleList);
                }
                break;
            // Message 7 is handled with no action.
            case 7:
                break;
        }
    }

    /**
     * Opens the live home page for the clicked module and passes along the current course,
     * category and term so that page works in the same context.
     */
    private class ModuleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(activityContext, LiveHomeActivity.class);
            intent.putExtra("liveid", ((LiveModule) moduleAdapter.getItem(position)).getLiveid());
            intent.putExtra("liveState", isFromVideo ? "4" : ((LiveModule) moduleAdapter.getItem(position)).getLivestate());
            intent.putExtra("courseId", courseId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("termid", termId);
            intent.putExtra("isVideoLearning", moduleLoaded);
            // Only an empty cover string is left out; a null cover, from a missing extra, is still
            // put.
            if (!"".equals(cover)) {
                intent.putExtra("cover", cover);
            }
            startActivity(intent);
        }
    }

    /**
     * Updates the status shown in each visible time-list row once a second, and re-posts itself
     * until case 4872 or onDestroy removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            int visibleFirstPosi = timeListView.getFirstVisiblePosition();
            int visibleLastPosi = timeListView.getLastVisiblePosition();
            // A negative last position means no rows are laid out, so nothing is updated.
            if (visibleLastPosi >= 0) {
                for (int i = visibleFirstPosi; i <= visibleLastPosi; i++) {
                    // ListView children are only the visible rows, so the child index is the
                    // adapter position minus the first visible position. If rows 5 to 8 are
                    // visible, they are children 0 to 3.
                    View itemView = timeListView.getChildAt(i - visibleFirstPosi);
                    if (null != itemView) {
                        Object tag = itemView.getTag();
                        // The row's tag is cast to the adapter's view holder, which updateStatus
                        // uses to refresh that row in place.
                        vipAdapter.updateStatus(i, (LiveListAdapter3.LiveViewHolder) tag);
                    }
                }
            }
            uiHandler.postDelayed(this, 1000);
        }
    };
}
