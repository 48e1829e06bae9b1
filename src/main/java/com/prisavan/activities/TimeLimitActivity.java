/*
 * Shows one tab per course of an exam category, each holding a TimeLimitFragment for that course
 * id. The first tab is an all-courses entry with id -99. initViews resolves the category and
 * requests the course list (code 1824). A successful reply fills courseGrids and chains the
 * home-data request (code 30802). That reply stores commodities and posts handler message 1, and
 * only then does setupTabs build the pager. Any error or failed request shows the network-error
 * layout with a toast; its refresh button restarts the chain from the course request.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.IndexDataTwo;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.fragments.TimeLimitFragment;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ToastUtils;
import app.adapter.TitledFragmentPagerAdapter;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLimitActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager vp;
    private ModifyTabLayout tlHome;
    private TitledFragmentPagerAdapter pagerAdapter;
    /**
     * Replaced with a new list by each requestCourses call, so a refresh does not duplicate tabs.
     * Its first entry is the "全部课程" placeholder with id -99.
     */
    private List<SelectCourseGridData> courseGrids;
    private String categoryId;
    private RelativeLayout rlNetwork;
    public List<IndexDataTwo.commodityList> commodities;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * true hides the error layout; false shows it and also toasts.
     */
    private void setNetworkErrorVisible(boolean hasNetwork) {
        if (hasNetwork) {
            rlNetwork.setVisibility(View.GONE);
        } else {
            rlNetwork.setVisibility(View.VISIBLE);
            toastNetworkError();
        }

    }

    private void initViews() {
        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
        }
        // The intent extra wins. When it is missing or empty, the category comes from homeCourses
        // if that is set; otherwise categoryId stays null.
        if (categoryId == null || categoryId.isEmpty()) {
            if (App.getInstance().homeCourses != null) {
                categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            }

        }
        tlHome = findViewById(R.id.tb_home);
        tlHome.setViewHeight(DisplayUtils.dp2px(activityContext, 44.0F));
        tlHome.setBottomLineWidth(DisplayUtils.dp2px(activityContext, 33.0F));
        tlHome.setBottomLineHeight(DisplayUtils.dp2px(activityContext, 3.0F));
        tlHome.setBottomLineHeightBgResId(R.color.gfecc34);
        tlHome.setTextSize((float) 16.0);
        tlHome.setmTextColorSelectId(R.color.gfecc34);
        tlHome.setmTextColorUnSelectId(R.color.g222222);
        vp = findViewById(R.id.my_course_vp);
        rlNetwork = (RelativeLayout) findViewById(R.id.rl_network);
        findViewById(R.id.no_network_refresh).setOnClickListener(this);
        requestCourses();
    }

    private void setupTabs() {
        // Builds nothing for a null or empty list. titles and fragments are cleared first so a
        // rebuild does not accumulate. Each grid gets one fragment, including the placeholder,
        // whose id is passed as "-99".
        if (courseGrids != null && courseGrids.size() > 0) {
            titles.clear();
            fragments.clear();
            for (int i = 0; i < courseGrids.size(); i++) {
                fragments.add(TimeLimitFragment.newInstance(String.valueOf(courseGrids.get(i).getId())));
                titles.add(courseGrids.get(i).getShortTitle());
            }
            pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            vp.setAdapter(pagerAdapter);
            tlHome.setupWithViewPager(vp);
        }
    }

    /**
     * 请求首页数据
     */
    private void requestHomeData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        hashMap.put("market", App.channelName);
        hashMap.put("categoryId", categoryId);
        hashMap.put("from", "androidapp");
        requestApiWithCode(App.apiHost + "/index/getIndexDataTwo",
                "获取首页数据2", hashMap, 30802);
    }


    /**
     * Message 1 is posted from case 30802, so setupTabs runs on the handler's thread only after
     * both requests have succeeded.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                setupTabs();
                break;
        }

    }

    @Override
    protected void onJsonSuccess(JSONObject json, int statusCode) {
        // Any successful reply hides the error layout first.
        setNetworkErrorVisible(true);
        switch (statusCode) {
            case 1824:
                try {
                    // Only errcode 0 fills the list. The placeholder is added before the server
                    // courses so it becomes the first tab.
                    if (json.optInt("errcode") == 0) {  //请求成功
                        JSONArray jsonArray = json.getJSONArray("courseList");
                        SelectCourseGridData beanNull = new SelectCourseGridData();
                        beanNull.setShortTitle("全部课程");
                        beanNull.setId(-99);
                        courseGrids.add(beanNull);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SelectCourseGridData selectCourseGridData = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), SelectCourseGridData.class);
                            courseGrids.add(selectCourseGridData);
                        }

                    }
                    // This call sits after the if, so a nonzero errcode still moves on to the
                    // second request. A JSONException, such as a missing courseList, skips it and
                    // leaves the tabs unbuilt.
                    requestHomeData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 30802:
                if (commodities == null) {
                    commodities = new ArrayList<>();
                }

                commodities = new Gson().fromJson(json.optString("commodityList"),
                        new TypeToken<List<IndexDataTwo.commodityList>>() {
                        }.getType());
                // Tabs are built from this message rather than directly in this reply handler.
                this.uiHandler.obtainMessage(1).sendToTarget();
                break;
        }
    }

    @Override
    protected void onError2(int i) {
        // Errors and failed requests both show the error layout, which offers the refresh button.
        setNetworkErrorVisible(false);
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        setNetworkErrorVisible(false);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 请求课程
     */
    public void requestCourses() {
        // A fresh list for each request, so a retry after an error starts from an empty list.
        courseGrids = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("examId", String.valueOf(categoryId));
        params.put("uid", App.loadAccount(activityContext).getUid());
        requestApiWithCode(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824);
    }

    public void toastNetworkError() {
        ToastUtils.makeText(activityContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                // Retry reruns the whole chain, from the course list through home data to the
                // tabs.
                requestCourses();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_limit);
        initViews();
    }
}
