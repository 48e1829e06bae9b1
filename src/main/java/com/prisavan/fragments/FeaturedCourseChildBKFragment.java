/*
 * Shows paged course goods for one courseId in an XListView inside a swipe layout, requested from
 * getCommodityList under request code 2305 through the base fragment's requestApi. The first
 * request waits until the view is created and the fragment is visible. A swipe resets to page 1,
 * pull-up adds one page, and the empty view and network retry button request the page currently
 * held. handleJsonResponse rebuilds goodsList, works out the page count from the total, and posts
 * 0x001 so onMessage hands the list to the adapter. onRequestStart and onRequestFailed both roll
 * the page back and show the network panel.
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
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CourseGoodAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedCourseChildBKFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    /**
     * courseId comes from the arguments; totalPages is recomputed from the count field on each
     * successful response.
     */
    private int courseId, totalPages;
    /**
     * Hidden on every handled response and shown, with a network error, on start or failure
     * callbacks.
     */
    private RelativeLayout networkLayout;

    // 控件
    private XListView listView;
    private SwipeRefreshLayout refreshLayout;
    private CourseGoodAdapter adapter;
    /**
     * 1-based; the rollback paths never take it below 1.
     */
    private int pageIndex = 1, pageSize = 10;
    private List<CourseGood> goodsList = new ArrayList<>();
    private String isHomePage = "0", isRecommend = "0";
    /**
     * setUserVisibleHint can fire before onCreateView; the load runs from whichever of the two
     * sets its flag second.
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
        listView.stopLoadMore();
        // 下拉刷新
        listView.stopRefresh();
        // 设置更新日期
        if (success) {
            // The refresh time label changes only after success; both XListView states are stopped
            // above because either pull direction may be active.
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);

        listView = (XListView) rootView.findViewById(R.id.course_split_xlv);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseGoodAdapter(context);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        listView.setPullLoadEnable(true);
        // Pull-down on the list itself is off, so a refresh from the top comes through the
        // SwipeRefreshLayout calling onRefresh.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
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

    public static FeaturedCourseChildBKFragment newInstance(int courseId) {
        FeaturedCourseChildBKFragment fragment = new FeaturedCourseChildBKFragment();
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
            rootView = inflater.inflate(R.layout.bk_featured_course_fragment_child_layout, container, false);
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
                adapter.replaceGoods(goodsList);
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject resp, int what) {
        // Every handled response ends the refresh indicators and hides the network panel before
        // its code is checked.
        finishRefresh(true);
        showNetworkState(true);
        switch (what) {
            case 2305:
                // 获取商品信息
                try {
                    JSONArray array = resp.optJSONArray("commodityList");
                    // An empty or missing commodityList clears all held goods, whatever page was
                    // asked for.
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
                    // With pageSize 10, a count of 25 gives 25/10+1 = 3 pages, a count of 20 gives
                    // exactly 2, and a count of 0 gives 1, so load-more turns off on the first
                    // page.
                    if (counts > 0 && counts % pageSize == 0) {
                        totalPages = counts / pageSize;
                    } else {
                        totalPages = counts / pageSize + 1;
                    }
                    // 判断能否加载更多
                    if ((pageIndex >= 1) && pageIndex < totalPages) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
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
        params.put("isHomePage", isRecommend);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("courseId", String.valueOf(courseId));
        // categoryId is read from the app's homeCourses and uid from the stored account, so both
        // must be available before this runs.
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("isRecommend", isHomePage);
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
