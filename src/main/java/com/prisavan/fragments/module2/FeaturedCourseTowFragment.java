/*
 * Builds a tabbed pager of course lists for the current exam category. initViews styles the tab
 * strip and calls requestCourses, and handleJsonResponse parses the "courseList" array into
 * courseList. It then posts message 1, so loadTabs builds one child fragment and one title per
 * course on the handler's thread. courseList is shared state: requestCourses replaces it with an
 * empty list before each request and the response handler appends to it, so a refresh rebuilds the
 * tabs from fresh data only. The network layout is shown when a request starts or fails and hidden
 * once a JSON response arrives; its refresh button reruns requestCourses.
 */
package com.prisavan.fragments.module2;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.fragments.FeaturedCourseChildTwoFragment;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.TitledFragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedCourseTowFragment extends BaseFragmentNew implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private ModifyTabLayout tabLayout;
    private ViewPager viewPager;
    private TitledFragmentPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private String examId;
    private List<SelectCourseGridData> courseList;
    private RelativeLayout networkLayout;

    /**
     * Passing false shows the overlay and triggers showNetworkError; passing true hides it.
     * networkLayout must already be bound, which initViews does before it starts the request.
     */
    private void updateNetworkLayout(boolean isShowContent) {
        if (isShowContent) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    private void initViews() {
        // examId is only assigned here; if homeCourses is null it keeps its previous value into
        // the request.
        if (App.getInstance().homeCourses != null) {
            examId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        titleView = (TextView) rootView.findViewById(R.id.title_tv);

        if (App.getInstance().homeCourses != null && App.getInstance().homeCourses.getExamTitle() != null) {
            titleView.setText(App.getInstance().homeCourses.getExamTitle());
        } else {
            titleView.setText("热卖");

        }
        // Fragment arguments take priority, overriding both the exam title and the fallback text
        // chosen above.
        if (getArguments() != null) {
            titleView.setText(getArguments().getString("title"));
        }
        tabLayout = (ModifyTabLayout) rootView.findViewById(R.id.tb_home);
        tabLayout.setBottomLineWidth(DisplayUtils.dpToPx(context, 25.0F));
        tabLayout.setBottomLineHeight(DisplayUtils.dpToPx(context, 2.0F));
        tabLayout.setBottomLineHeightBgResId(R.color.module2_text_bg);
        tabLayout.setmTextColorSelectId(R.color.module2_text_bg);
        tabLayout.setmTextBgSelectResId(com.baijiayun.blive.R.color.white);
        tabLayout.setmTextBgUnSelectResId(com.baijiayun.blive.R.color.white);
        tabLayout.setBottomLineHeightBgResId(R.color.module2_text_bg);
        // The full screen width in pixels is handed to the tab layout's indicator mode.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        tabLayout.setIndicatorMode(false, mScreenWidth);
        viewPager = (ViewPager) rootView.findViewById(R.id.my_course_vp);
        // Bound before requestCourses runs, because onRequestStart and onRequestFailed toggle this
        // layout.
        networkLayout = (RelativeLayout)rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        requestCourses();


    }

    private void loadTabs() {
        // A null or empty list leaves the existing tabs and adapter untouched, so a failed refresh
        // keeps the old pages.
        if (courseList != null && courseList.size() > 0) {
            tabTitles.clear();
            fragments.clear();
            for (int i = 0; i < courseList.size(); i++) {
                fragments.add(FeaturedCourseChildTwoFragment.newInstance(courseList.get(i).getId()));
                tabTitles.add(courseList.get(i).getTitle());
            }
            // The child fragment manager is used because the course pages are nested inside this
            // fragment.
            adapter = new TitledFragmentPagerAdapter(getChildFragmentManager(), fragments);
            adapter.setTitles(tabTitles);
            viewPager.setAdapter(adapter);

            // Called after setAdapter so the tabs take their labels from the adapter's titles.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Message 1 is the only case handled, and it is posted by handleJsonResponse after
        // parsing.
        switch (msg.what) {
            case 1:
                loadTabs();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onRequestStart(int what) {
        updateNetworkLayout(false);
    }

    public void requestCourses() {
        // A new empty list is created before each request so repeated refreshes do not append
        // duplicates.
        courseList = new ArrayList<>();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("examId", String.valueOf(examId));
        paramsMap.put("uid", App.loadAccount(context).getUid());
        // Request code 0x720 routes the reply to the matching case in handleJsonResponse.
        requestApi(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", paramsMap, 0x720);

    }

    @Override
    protected void handleJsonResponse(JSONObject response, int what) {
        updateNetworkLayout(true);
        switch (what) {
            case 0x720:
                try {
                    // A nonzero errcode adds nothing, but message 1 is still sent, and loadTabs
                    // then sees an empty list and keeps the old tabs.
                    if (response.optInt("errcode") == 0) {
                        JSONArray data = response.getJSONArray("courseList");
                        for (int i = 0; i < data.length(); i++) {
                            // Each array element is re-serialized and mapped onto
                            // SelectCourseGridData by Gson.
                            SelectCourseGridData selectCourseGridData = new Gson().fromJson(data.optJSONObject(i).toString(), SelectCourseGridData.class);
                            courseList.add(selectCourseGridData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted even after a JSONException, so any courses parsed before the failure
                // still become tabs.
                handler.obtainMessage(1).sendToTarget();
                break;
        }
    }

    @Override
    protected void onRequestFailed(int what) {
        updateNetworkLayout(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                requestCourses();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before initViews, which looks up every view through it.
        rootView = inflater.inflate(R.layout.featured_course_tow_fragment_layout, container, false);
        initViews();
        // The ad list is requested only when App.isLogEnabled is set and both courses are set.
        if (App.isLogEnabled && App.getInstance().homeCourses != null && App.getInstance().firstCourse != null){
            MainActivity.loadAdList("modalBanner", "" + App.getInstance().homeCourses.getCategoryId(), App.getInstance().firstCourse.getId(), "1", "13", context);
        }
        return rootView;
    }
}
