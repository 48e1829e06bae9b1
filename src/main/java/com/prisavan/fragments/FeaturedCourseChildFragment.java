/*
 * Shows paged course goods for one courseId in an XGridView, requested from getCommodityList under
 * request code 2305 through the base fragment's requestApi. The first request waits until the view
 * exists and the fragment is visible. onRefresh resets to page 1, pull-up adds one page, and the
 * empty view and network retry button request the page currently held. handleJsonResponse rebuilds
 * goodsList, derives the page count from the total, and posts 0x001 so onMessage passes the list
 * to the adapter. Start and failure callbacks both roll the page back and show the network panel.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XGridView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CourseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedCourseChildFragment extends BaseFragmentNew implements XGridView.XGridViewListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    /**
     * courseId comes from the arguments; totalPages is recomputed from the count field on each
     * successful response.
     */
    private int courseId, totalPages;
    private RelativeLayout networkLayout;

    // 控件
    private XGridView gridView;
    private CourseAdapter adapter;
    /**
     * 1-based; the rollback paths never take it below 1.
     */
    private int pageIndex = 1, pageSize = 10;
    private List<CourseGood> goodsList = new ArrayList<>();
    private String isRecommend = "0", isHomePage = "0";
    /**
     * setUserVisibleHint can fire before onCreateView, so loading waits until both flags are true
     * and runs from whichever is set second.
     */
    private boolean isUserVisible = false, isViewCreated = false;

    private void showNetworkState(boolean networked) {
        if (networked) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * 结束刷新或者加载更多
     */
    private void finishRefresh(boolean success) {
        // 加载更多
        gridView.stopLoadMore();
        // 下拉刷新
        gridView.stopRefresh();
        // 设置更新日期
        if (success) {
            // The refresh time label changes only after success; both grid states are stopped
            // above because either pull direction may be active.
            gridView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void initViews() {
        gridView = (XGridView) rootView.findViewById(R.id.course_split_xlv);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseAdapter(context);
        gridView.setAdapter(adapter, true);
        gridView.setEmptyView(rootView.findViewById(R.id.no_data));
        gridView.setPullLoadEnable(true);
        // Pull-down on the grid is off, so the grid itself offers only pull-up loading.
        gridView.setPullRefreshEnable(false);
        gridView.setXListViewListener(this);
        // 重新加载
        rootView.findViewById(R.id.no_data).setOnClickListener(v -> requestGoods(false));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        loadIfVisible();
    }

    /**
     * 如果可见，加载数据
     */
    private void loadIfVisible() {
        // pageIndex is not reset here, so a repeated visibility change requests the page currently
        // held.
        if (isViewCreated && isUserVisible) {
            requestGoods(false);
        }
    }

    public static FeaturedCourseChildFragment newInstance(int courseId) {
        FeaturedCourseChildFragment fragment = new FeaturedCourseChildFragment();
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                requestGoods(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached, so views are looked up and the first load attempted only once, even
        // when the view is rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.featured_course_fragment_child_layout, container, false);
            initViews();
            isViewCreated = true;
            loadIfVisible();
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(tag, "课程商品----下拉刷新开始！");
        // Restarting at page 1 makes handleJsonResponse clear goodsList before adding.
        pageIndex = 1;
        requestGoods(false);
    }

    @Override
    protected void onMessage(Message msg) {
        // Base handling runs first for every message, including 0x001.
        super.onMessage(msg);
        switch (msg.what) {
            case 0x001:
                adapter.setCourses(goodsList);
                break;
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject resp, int what) {
        // Every handled response ends the grid's refresh states and hides the network panel before
        // its code is checked.
        finishRefresh(true);
        showNetworkState(true);
        switch (what) {
            case 2305:
                // 获取商品信息
                try {
                    JSONArray array = resp.optJSONArray("commodityList");
                    // An empty or missing commodityList clears all held goods, whatever page was
                    // asked for; otherwise only page 1 replaces the list and later pages append.
                    if (array != null && array.length() > 0) {
                        // 判断是否是第一页，如果是，清除缓存数据
                        if (1 == pageIndex) {
                            goodsList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            CourseGood good = new Gson().fromJson(array.optJSONObject(i).toString(), CourseGood.class);
                            goodsList.add(good);
                        }
                    } else {
                        goodsList.clear();
                    }
                    int counts = resp.optInt("count");
                    // With pageSize 10, a count of 25 gives 25/10+1 = 3 pages, a count of 30 gives
                    // exactly 3, and a count of 0 gives 1, which turns load-more off on the first
                    // page.
                    if (counts > 0 && counts % pageSize == 0) {
                        totalPages = counts / pageSize;
                    } else {
                        totalPages = counts / pageSize + 1;
                    }
                    // 判断能否加载更多
                    if ((pageIndex >= 1) && pageIndex < totalPages) {
                        gridView.setPullLoadEnable(true);
                    } else {
                        gridView.setPullLoadEnable(false);
                    }
                    // The adapter is updated from the handler rather than here; onMessage passes
                    // goodsList on for 0x001.
                    handler.sendEmptyMessage(0x001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestStart(int what) {
        // Same rollback and network-panel display as onRequestFailed.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishRefresh(false);
        showNetworkState(false);
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(tag, "课程商品----上拉加载更多开始！");
        // Raised before requesting; if the request fails, the rollback lowers it again so the next
        // pull-up asks for the same page.
        pageIndex++;
        requestGoods(true);
    }

    /**
     * 获取商品
     */
    private void requestGoods(boolean loadMore) {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("market", App.channelName);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("courseId", String.valueOf(courseId));
        // categoryId is read from the app's homeCourses and uid from the stored account, so both
        // must be available before this runs.
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("isRecommend", isRecommend);
        params.put("uid", App.loadAccount(context).getUid());
        // 2305 is the code handleJsonResponse switches on; loadMore is passed straight through to
        // requestApi.
        requestApi(App.apiHost + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params, 2305, true, loadMore);
    }

    @Override
    protected void onRequestFailed(int what) {
        // Example: a failed request for page 4 returns pageIndex to 3, while at page 1 it stays at
        // 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishRefresh(false);
        showNetworkState(false);
    }
}
