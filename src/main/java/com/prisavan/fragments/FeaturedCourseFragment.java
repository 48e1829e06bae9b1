/*
 * Builds the featured-course screen. It fetches the courses under the current exam category, makes
 * one tab and one child fragment per course, and shows an ad banner for the selected course. Data
 * flows from requestCourses (id 1824) to handleJsonResponse, which fills courseList and posts
 * message 1. onMessage then requests ads once and binds the tabs. An ad reply (id 623908) fills
 * banners and posts message 623908, which updates the banner views. Switching pages requests ads
 * for the new course. selectedIndex is shared by swipe refresh, tab binding, the page listener and
 * the category popup, so a reload reselects the same tab.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan.view.xlist.CategoryPopupWindow;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TitledFragmentPagerAdapter;
import app.common.ThemeBarHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部tab  精选课程
 *
 */
public class FeaturedCourseFragment extends BaseFragmentNew implements View.OnClickListener {
    private View rootView;
    private ViewPager viewPager;
    private TitledFragmentPagerAdapter pagerAdapter;
    private List<SelectCourseGridData> courseList; //课程列表
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private RelativeLayout networkLayout;
    private ImageView chooseButton;
    private LinearLayout tabContainer;
    private ModifyTabLayout tabLayout;
    private int courseId;
    private String examId;
    /**
     * Static field, so each new view replaces the reference seen through this class by every
     * instance.
     */
    public static VpSwipeRefreshLayout swipeContainer;
    private FrameLayout bannerContainer;
    private MyViewPager bannerPager;
    private ViewPagerIndicator bannerIndicator;
    private ArrayList<ViewPagerBanner> banners;
    /**
     * The auto-scroll binding of the banner pager happens once, on the first non-empty banner
     * reply.
     */
    private boolean bannerNotInitialized = true;
    /**
     * Index of the current tab. It is kept across reloads and popup choices so the same tab is
     * restored.
     */
    private int selectedIndex;

    /**
     * Ads are requested automatically only after the first course reply. After that, only page
     * changes request them.
     */
    private boolean needAdRequest = true;
    /**
     * Gate for swipe refresh. onRequestStart, both reply cases and onRequestFailed set it back to
     * true.
     */
    private boolean canRefresh = true;

    private void updateNetworkLayout(boolean loaded) {
        if (loaded) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.featured_course_fragment_layout, container, false);
        // A templateId of 0 selects the white title bar. Any other value selects the dark one.
        if (MainActivity.homeSelectCourse.getTemplateId() == 0) {
            ThemeBarHelper.applyWhiteTitleBar((MainActivity) getActivity(), rootView);
        } else {
            ThemeBarHelper.applyDarkTitleBar((MainActivity) getActivity(), rootView);
        }
        // A courseId in the arguments asks for that course's tab to be preselected. bindCourseTabs
        // consumes it.
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
            TextView title = rootView.findViewById(R.id.title_tv);
            title.setText(getArguments().getString("title"));
        }
        initViews();
        // Loads the modal banner only when logging is enabled and a first course exists, using the
        // home category id and that course's id.
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", App.getInstance().firstCourse.getId(), "1", "9"
                    , context);
        }
        return rootView;
    }

    /**
     * The parameter shadows the courseId field and holds the chosen tab's course id as a string.
     * Its reply comes back as id 623908.
     */
    private void requestAds(final String courseId) {
        Map<String, String> params = new HashMap<>(6);
        params.put("type", "ytkvippage");
        params.put("market", App.channelName);
        params.put("categoryid", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("version", "1");
        requestApi(App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", params, 623908);
    }

    private void initViews() {
        if (App.getInstance().homeCourses != null) {
            // examId is the home category id as a string. requestCourses sends it as the examId
            // parameter.
            examId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        swipeContainer = rootView.findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeResources(R.color.theme_bar_title);
        swipeContainer.setOnRefreshListener(() -> onSwipeRefresh());
        tabContainer = rootView.findViewById(R.id.id_ll);
        TextView title = rootView.findViewById(R.id.title_tv);
        tabLayout = rootView.findViewById(R.id.tb_home);
        tabLayout.setViewHeight(DisplayUtils.dpToPx(context, 44.0F));
        tabLayout.setBottomLineWidth(DisplayUtils.dpToPx(context, 33.0F));
        tabLayout.setBottomLineHeight(DisplayUtils.dpToPx(context, 3.0F));
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);
        tabLayout.setTextSize(15f);
        tabLayout.setmTextColorSelectId(R.color.g222222);
        tabLayout.setmTextColorUnSelectId(R.color.g999999);
        viewPager = rootView.findViewById(R.id.my_course_vp);
        networkLayout = rootView.findViewById(R.id.rl_network);
        chooseButton = rootView.findViewById(R.id.id_to_choose);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        chooseButton.setOnClickListener(this);

        bannerContainer = rootView.findViewById(R.id.banner_fl);
        bannerPager = rootView.findViewById(R.id.vp_banner);
        bannerIndicator = rootView.findViewById(R.id.vp_banner_indicator);

        //课程列表
        requestCourses();
    }

    /**
     * The one-second delay lets the spinner show. canRefresh blocks a second course reload until
     * a course reply, an ad reply or a failed request sets it back to true.
     */
    private void onSwipeRefresh() {
        swipeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canRefresh) {
                    canRefresh = false;
                    // Captures the current tab before the reload so that bindCourseTabs selects it
                    // again afterwards.
                    selectedIndex = tabLayout.getCurrentItem();
                    requestCourses();
                }
                swipeContainer.setRefreshing(false);
            }
        }, 1000L);
    }

    public void requestCourses() {
        // A fresh list is created before each request, and the 1824 reply appends into it. If
        // errcode is non-zero, the list stays empty.
        courseList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", String.valueOf(examId));
        params.put("uid", App.loadAccount(context).getUid());
        requestApi(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824);
    }

    /**
     * Rebuilds titles and fragments from courseList. An empty or null list changes nothing, so the
     * existing tabs remain.
     */
    private void bindCourseTabs() {
        if (courseList != null && courseList.size() > 0) {
            titles.clear();
            fragments.clear();
            chooseButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < courseList.size(); i++) {
                fragments.add(FeaturedCourseChildFragment.newInstance(courseList.get(i).getId()));
                titles.add(courseList.get(i).getShortTitle());
                // The requested course is matched once and courseId is reset to 0, so later
                // reloads keep selectedIndex. For example, courseId 42 at position 3 sets
                // selectedIndex to 3 and courseId to 0.
                if (courseId != 0 && courseId == courseList.get(i).getId()) {
                    courseId = 0;
                    selectedIndex = i;
                }
            }
            pagerAdapter = new TitledFragmentPagerAdapter(getFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setCurrentItem(selectedIndex);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only requests ads when position is inside courseList.
                    if (position < courseList.size()) {
                        requestAds(String.valueOf(courseList.get(position).getId()));
                    }
                    selectedIndex = position;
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
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // For example, on the first reply with selectedIndex 0 and five courses, ads are
                // requested for the first course's id and then never automatically again.
                if (needAdRequest && selectedIndex < courseList.size()) {
                    requestAds(String.valueOf(courseList.get(selectedIndex).getId()));
                    needAdRequest = false;
                }
                // Any exception thrown while binding the tabs is printed and swallowed.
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
                    if (bannerNotInitialized) {
                        bannerIndicator.bindAutoScroll(getChildFragmentManager(), bannerPager);
                        bannerNotInitialized = false;
                    }
                    bannerIndicator.setBannerData(banners, R.layout.item_fragment_banner_index, "1");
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

    @Override
    protected void onRequestStart(int reqId) {
        // canRefresh is also reopened when a request starts, not only when it finishes.
        canRefresh = true;
        updateNetworkLayout(false);
    }

    @Override
    protected void handleJsonResponse(JSONObject jObj, int reqId) {
        updateNetworkLayout(true);
        switch (reqId) {
            case 1824:
                try {
                    int code = jObj.optInt("errcode");
                    if (code == 0) {
                        // getJSONArray throws a JSONException if courseList is missing, and that
                        // exception is caught. Message 1 is still posted, so the tabs bind with
                        // whatever was added.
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
                canRefresh = true;
                handler.obtainMessage(1).sendToTarget();
                break;
            case 623908:
                canRefresh = true;
                banners = new ArrayList<>();
                JSONArray array = jObj.optJSONArray("list");
                // If "list" is absent, array is null and no banners are added.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // After Gson mapping, the image link is set explicitly from the entry's "img"
                    // field.
                    ViewPagerBanner banner = new Gson().fromJson(object.toString(), ViewPagerBanner.class);
                    banner.setImgLink(object.optString("img"));
                    banners.add(banner);
                }
                handler.obtainMessage(623908).sendToTarget();
                break;
        }
    }

    @Override
    protected void onRequestFailed(int reqId) {
        canRefresh = true;
        updateNetworkLayout(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                requestCourses();
                break;
            case R.id.id_to_choose:
                // The popup lists the tab titles with the current selection marked. Choosing an
                // item moves the tab and closes the popup.
                CategoryPopupWindow categoryPopupWindow = new CategoryPopupWindow(titles, context, selectedIndex);
                categoryPopupWindow.showAsDropDown(tabContainer);
                categoryPopupWindow.setItemClickListener(index -> {
                    selectedIndex = index;
                    tabLayout.setCurrentItem(selectedIndex);
                    categoryPopupWindow.dismiss();
                });
                break;
        }
    }
}
