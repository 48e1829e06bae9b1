/*
 * Loads the course list for the current exam category and shows it as tabs, one child page per
 * course, with a no-network panel for retries. initViews reads the category id from
 * App.getInstance().homeCourses, styles the tab strip and at once calls loadCourseList, which
 * sends request code 1824. handleJsonResponse parses each courseList entry with Gson into
 * courseList, then posts handler message 1, and onMessage calls setupTabs. The no-network panel is
 * shown when a request starts or fails and hidden once any response arrives. Its refresh button
 * reruns loadCourseList.
 */
package com.prisavan.fragments.module;

import android.os.Bundle;
import android.os.Message;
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

public class FeaturedCourseOneFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Inflated layout set in onCreateView; initViews looks up every child view through it, so it
     * must be assigned before initViews runs.
     */
    private View rootView;

    private ViewPager viewPager;
    private ModifyTabLayout tabLayout;

    private List<Fragment> fragments = new ArrayList<>();
    private TitledFragmentPagerAdapter pagerAdapter;
    private List<String> titles = new ArrayList<>();


    /**
     * Sent as the examId request parameter; stays null when homeCourses was not set at initViews
     * time.
     */
    private String examId;//categoryId
    /**
     * Replaced by a new empty list on every loadCourseList call, so a retry from the refresh
     * button does not append to the earlier results.
     */
    private List<SelectCourseGridData> courseList;

    /**
     * 暂无网络
     */
    private RelativeLayout networkLayout;

    /**
     * Passing true hides the no-network panel; passing false shows it and also dismisses the
     * loading indicator.
     */
    private void setNetworkLayoutVisible(boolean isShow){
        if (isShow){
            networkLayout.setVisibility(View.GONE);
        }else {
            networkLayout.setVisibility(View.VISIBLE);
            dismissLoading();
        }
    }
    private void initViews(){
        if (App.getInstance().homeCourses != null){
            examId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        tabLayout = rootView.findViewById(R.id.tb_home);
         tabLayout.setBottomLineWidth(DisplayUtils.dpToPx(context, 20.0F));
         tabLayout.setBottomLineHeight(DisplayUtils.dpToPx(context, 6.0F));
         tabLayout.setBottomLineHeightBgResId(R.color.g4f4fad);
         tabLayout.setmTextColorSelectId(R.color.g4f4fad);
         tabLayout.setmTextBgSelectResId(com.baijiayun.blive.R.color.white);
         tabLayout.setmTextBgUnSelectResId(com.baijiayun.blive.R.color.white);
         tabLayout.setBottomLineHeightBgResId(R.mipmap.lujing);
         int screenWidth = getResources().getDisplayMetrics().widthPixels;//屏幕的宽度
         // Tab widths are derived from the full screen width in pixels.
         tabLayout.initTabWidth(false, screenWidth);
        viewPager = (ViewPager) rootView.findViewById(R.id.my_course_vp);

        networkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        loadCourseList();
    }

    private void setupTabs(){
        // An empty or null list leaves any earlier tabs and adapter in place, e.g. after a
        // response whose errcode was not 0.
        if (courseList != null && courseList.size() > 0){
            titles.clear();
            fragments.clear();

            for (int n=0;n<courseList.size();n++){
                fragments.add(FeaturedCourseChildTwoFragment.newInstance(courseList.get(n).getId()));
                titles.add(courseList.get(n).getShortTitle());
            }

            // A new adapter on the child fragment manager is built each time so the pager matches
            // the rebuilt lists, where titles[n] labels fragments[n].
            pagerAdapter = new TitledFragmentPagerAdapter(getChildFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }
    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                setupTabs();
                break;
        }
    }

    @Override
    protected void onRequestStart(int what) {
        setNetworkLayoutVisible(false);//显示暂无网络布局
    }

    public void loadCourseList() {
        courseList = new ArrayList<>();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", String.valueOf(examId));
        params.put("uid", App.loadAccount(context).getUid());
        // Request code 1824 routes the reply to the matching case in handleJsonResponse.
        requestApi(App.apiHost + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params, 1824);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.no_network_refresh:
                loadCourseList();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.featured_course_one_fragment_layout,container,false);
        // An optional "title" argument sets the header text.
        if (getArguments() != null){
            ((TextView)rootView.findViewById(R.id.title_tv)).setText(getArguments().getString("title"));
        }
        initViews();
        if (App.isLogEnabled && App.getInstance().homeCourses != null && App.getInstance().firstCourse != null) {
            // This reads homeCourses and firstCourse only when both are set.
            MainActivity.loadAdList("modalBanner", "" + App.getInstance().homeCourses.getCategoryId(), App.getInstance().firstCourse.getId(), "1", "9", context);
        }
        return rootView;
    }

    /**
     * HTTP返回数据
     *
     * @param jsonObject
     */
    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int what) {
        // Any response, whatever its errcode, hides the no-network panel.
        setNetworkLayoutVisible(true);
        switch (what) {
            case 1824:
                try {
                    // When errcode is not 0 nothing is added, but message 1 is still sent, and
                    // setupTabs then skips the empty list.
                    if (jsonObject.optInt("errcode") == 0) {
                        JSONArray array = jsonObject.getJSONArray("courseList");
                        for (int m = 0; m < array.length(); m++) {
                            SelectCourseGridData data = new Gson().fromJson(array.optJSONObject(m).toString(), SelectCourseGridData.class);
                            courseList.add(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(1).sendToTarget();
                break;
        }
    }

    @Override
    protected void onRequestFailed(int what) {
        setNetworkLayoutVisible(false);//显示暂无网络布局
    }
}
