/*
 * Simpler featured-course screen with the same course-list request by exam category. It uses one
 * FeaturedCourseChildBKFragment tab per course and an ad banner for the selected course. It has no
 * swipe refresh, network-error layout or category popup. initViews calls requestCourses, and reply
 * 1824 fills courseList and posts message 1. onMessage then requests ads for the first course,
 * once, and binds the tabs. Reply 623908 fills banners and posts message 623908, which updates the
 * banner views. Later page switches request ads for the newly selected course.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TitledFragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简洁版 精选课程
 */
public class FeaturedCourseTwoFragment extends BaseFragmentNew {
    private TitledFragmentPagerAdapter fragmentAdapter;
    private List<SelectCourseGridData> courseList; //课程列表
    private ModifyTabLayout tabLayout;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private ViewPager viewPager;
    private FrameLayout bannerContainer;
    private MyViewPager bannerPager;
    private ViewPagerIndicator bannerIndicator;
    private ArrayList<ViewPagerBanner> banners;
    private String examId;
    private int courseId;
    /**
     * The auto-scroll binding of the banner pager happens on the first non-empty banner reply
     * only.
     */
    private boolean bannerPending = true;
    /**
     * Only the first course reply triggers an ad request for course index 0. After that, page
     * changes do it.
     */
    private boolean firstAdRequest = true;

    /**
     * Requests ads of type "vippage" for the given course id. The reply arrives as id 623908.
     */
    private void requestAds(final String courseId) {
        Map<String, String> params = new HashMap<>(6);
        params.put("type", "vippage");
        params.put("market", App.channelName);
        params.put("categoryid", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("version", "1");
        requestApi(App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", params, 623908);
    }

    /**
     * No arguments are set, so courseId stays 0 unless something else assigns it.
     */
    public static FeaturedCourseTwoFragment newInstance() {
        FeaturedCourseTwoFragment fragment = new FeaturedCourseTwoFragment();
        return fragment;
    }

    /**
     * Rebuilds the tabs from courseList. An empty or null list leaves the existing tabs as they
     * are.
     */
    private void bindCourseTabs() {
        if (courseList != null && courseList.size() > 0) {
            titles.clear();
            fragments.clear();
            for (int i = 0; i < courseList.size(); i++) {
                fragments.add(FeaturedCourseChildBKFragment.newInstance(courseList.get(i).getId()));
                titles.add(courseList.get(i).getShortTitle());
                if (courseId != 0 && courseId == courseList.get(i).getId()) {
                }
            }
            // A new adapter is created on each bind, so the tab set always matches the latest
            // course list.
            fragmentAdapter = new TitledFragmentPagerAdapter(getFragmentManager(), fragments);
            fragmentAdapter.setTitles(titles);
            viewPager.setAdapter(fragmentAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    requestAds(String.valueOf(courseList.get(position).getId()));
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject jObj, int reqId) throws Exception {
        // The base class handles the reply before the cases below run.
        super.handleJsonResponse(jObj, reqId);
        switch (reqId) {
            case 1824:
                try {
                    int code = jObj.optInt("errcode");
                    if (code == 0) {
                        JSONArray courseArray = jObj.getJSONArray("courseList");
                        for (int i = 0; i < courseArray.length(); i++) {
                            JSONObject courseJson = courseArray.optJSONObject(i);
                            SelectCourseGridData course = new Gson().fromJson(courseJson.toString(), SelectCourseGridData.class);
                            courseList.add(course);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Message 1 is posted even after a parse error or a non-zero errcode. Binding then
                // does nothing if courseList is empty.
                handler.obtainMessage(1).sendToTarget();
                break;
            case 623908:
                banners = new ArrayList<>();
                JSONArray array = jObj.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    ViewPagerBanner banner = new Gson().fromJson(object.toString(), ViewPagerBanner.class);
                    // After Gson mapping, the image link is set explicitly from the entry's "img"
                    // field.
                    banner.setImgLink(object.optString("img"));
                    banners.add(banner);
                }
                handler.obtainMessage(623908).sendToTarget();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_featured_course_two, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View v) {
        // examId is the home category id. requestCourses sends it as the examId parameter.
        if (App.getInstance().homeCourses != null) {
            examId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        bannerContainer = v.findViewById(R.id.banner_fl);
        bannerPager = v.findViewById(R.id.vp_banner);
        bannerIndicator = v.findViewById(R.id.vp_banner_indicator);
        tabLayout = v.findViewById(R.id.tb_home);
        tabLayout.setBottomLineWidth(DisplayUtils.dpToPx(context, 24.0F));
        tabLayout.setBottomLineHeight(DisplayUtils.dpToPx(context, 3.0F));
        tabLayout.setBottomLineHeightBgResId(R.color.g5e7ae4);
        tabLayout.setmTextColorSelectId(R.color.g5e7ae4);
        viewPager = v.findViewById(R.id.my_course_vp);
        requestCourses();
    }

    public void requestCourses() {
        // A fresh list is created before each request, and the 1824 reply appends into it.
        courseList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", String.valueOf(examId));
        params.put("uid", App.loadAccount(context).getUid());
        requestApi(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1:
                // For example, a first reply with three courses requests ads for the first
                // course's id and clears the flag.
                if (firstAdRequest && !courseList.isEmpty()) {
                    requestAds(String.valueOf(courseList.get(0).getId()));
                    firstAdRequest = false;
                }
                try {
                    bindCourseTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 623908:
                // The ad reply can arrive after the fragment is detached. In that case no views
                // are touched.
                if (!isAdded()) {
                    return;
                }
                // With no banners, the whole banner container is hidden.
                if (EmptyChecker.isEmpty2(banners)) {
                    bannerContainer.setVisibility(View.GONE);
                    if (bannerIndicator != null) {
                        bannerIndicator.notifyDataChanged();
                    }
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);
                    if (bannerPending) {
                        bannerIndicator.bindAutoScroll(getChildFragmentManager(), bannerPager);
                        bannerPending = false;
                    }
                    bannerIndicator.setBannerData(banners, R.layout.item_fragment_banner_index, "4");
                    bannerIndicator.notifyDataChanged();
                    // A single banner hides the indicator. Two or more show it.
                    if (banners.size() == 1) {
                        bannerIndicator.setVisible(false);
                        bannerIndicator.setVisibility(View.GONE);
                    } else {
                        bannerIndicator.setVisible(true);
                        bannerIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
