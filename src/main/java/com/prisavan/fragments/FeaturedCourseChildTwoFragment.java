/*
 * Shows a paged grid of course goods for one course id, loaded from the commodity-list endpoint,
 * with pull-to-refresh and load-more. Loading is lazy: a request goes out only once the view
 * exists and the fragment is visible to the user, and each such load starts again from page one. A
 * reply with request id 2305 reaches handleJsonResponse, which updates the page count and the
 * shared goods list and then posts message 1. onMessage answers that message by handing the list
 * to the adapter. pageIndex is shared by all paths: refresh sets it to 1, load-more raises it
 * before the request, and the reply uses it to decide whether to replace or append.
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
import java.util.Map;

import app.adapter.CourseGoodAdapter2;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedCourseChildTwoFragment extends BaseFragmentNew implements XGridView.XGridViewListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout networkLayout;
    private SwipeRefreshLayout refreshLayout;
    private XGridView gridView;
    private CourseGoodAdapter2 adapter;
    private View rootView;
    /**
     * One-based page number sent with each request. Page 1 replaces goods and later pages append
     * to it.
     */
    private int pageIndex = 1;
    /**
     * Derived from the server's total count in handleJsonResponse. It decides whether load-more
     * stays enabled.
     */
    private int pageCount;
    private int pageSize = 10;
    /**
     * Accumulates items across pages. The same list object is passed to the adapter on every
     * update.
     */
    private List<CourseGood> goods = new ArrayList<CourseGood>();
    private int courseId;
    private String isRecommend = "0";
    private String isHomePage = "0";

    /**
     * The id goes into the arguments Bundle so it survives recreation of the fragment. onCreate
     * reads it back into courseId.
     */
    public static FeaturedCourseChildTwoFragment newInstance(int id) {
        FeaturedCourseChildTwoFragment fragment = new FeaturedCourseChildTwoFragment();
        Bundle args = new Bundle();
        args.putInt("courseId", id);
        System.out.println("-----ww" + id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is cached, so later calls return the same view without inflating it again or
        // repeating the lazy load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.featured_course_fragment_child_layout_two, container, false);
            initViews();
            viewCreated = true;
            lazyLoadIfPossible();
        }
        return rootView;
    }

    /**
     * The lazy load needs both flags true. setUserVisibleHint sets userVisible and onCreateView
     * sets viewCreated, and whichever arrives second triggers the load.
     */
    private boolean userVisible = false;
    private boolean viewCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // This can run before onCreateView. In that case viewCreated is still false and the load
        // waits for the view.
        lazyLoadIfPossible();
    }

    private void lazyLoadIfPossible() {
        if (viewCreated && userVisible) {
            // Every time the fragment becomes visible again after its view exists, the list
            // reloads from page one.
            pageIndex = 1;
            requestGoods();
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        gridView = rootView.findViewById(R.id.course_split_xlv);
        networkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseGoodAdapter2(context);
        gridView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // The grid shows no_data while the adapter is empty. Tapping it repeats the request for
        // the current pageIndex.
        gridView.setEmptyView(rootView.findViewById(R.id.no_data));
        gridView.setPullLoadEnable(true);
        gridView.setPullRefreshEnable(true);
        gridView.setXListViewListener(this);
        rootView.findViewById(R.id.no_data).setOnClickListener(v -> {
            requestGoods();
        });

    }

    @Override
    protected void onRequestStart(int reqId) {
        if (pageIndex > 1) {
            pageIndex = pageIndex - 1;
        }
        finishRefresh(false);
        updateNetworkLayout(false);
    }

    @Override
    protected void handleJsonResponse(JSONObject jObj, int reqId) {
        finishRefresh(true);
        updateNetworkLayout(true);
        switch (reqId) {
            case 2305:
                try {
                    int count = jObj.optInt("count");
                    // Worked examples with pageSize 10: a count of 20 gives 2 pages, a count of 25
                    // gives 2+1=3, and a count of 0 gives 0+1=1.
                    if (count > 0 && count % pageSize == 0) {
                        pageCount = count / pageSize;
                    } else {
                        pageCount = count / pageSize + 1;
                    }
                    // Load-more stays on only below the last page. For example, page 2 of 3
                    // enables it and page 3 of 3 disables it.
                    if (pageIndex >= 1 && pageIndex < pageCount) {
                        gridView.setPullLoadEnable(true);
                    } else {
                        gridView.setPullLoadEnable(false);
                    }

                    JSONArray array = jObj.optJSONArray("commodityList");
                    // An empty or absent commodityList clears goods whatever the current page is.
                    if (array != null && array.length() > 0) {
                        if (1 == pageIndex) {
                            goods.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject goodJson = array.optJSONObject(i);
                            // Each entry is mapped to a CourseGood by Gson from its JSON text.
                            CourseGood good = new Gson().fromJson(goodJson.toString(), CourseGood.class);
                            goods.add(good);
                        }
                    } else {
                        goods.clear();
                    }
                    // The adapter is not touched here. Message 1 makes onMessage push goods to it.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    @Override
    protected void onRequestFailed(int reqId) {
        if (pageIndex > 1) {
            pageIndex = pageIndex - 1;
        }
        finishRefresh(false);
        updateNetworkLayout(false);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1:
                adapter.setGoods(goods);
                refreshLayout.setRefreshing(false);
                break;
        }
    }


    private void updateNetworkLayout(boolean loaded) {
        if (loaded) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * Stops both the grid's header and footer animations and the swipe spinner. The refresh
     * timestamp is stamped only when updated is true, which happens on a successful reply.
     */
    private void finishRefresh(boolean updated) {
        gridView.stopRefresh();
        gridView.stopLoadMore();
        if (updated) {
            gridView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                requestGoods();
                break;

        }
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(tag, "课程商品----上拉加载更多开始！");
        // The increment comes before the request so that the request carries the next page number.
        pageIndex++;
        requestGoods();
    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(tag, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        requestGoods();
    }

    /**
     * Builds the page request. Page size and index come from the fields, courseId comes from the
     * arguments, the category comes from the app's homeCourses, and uid comes from the stored
     * account. isHomePage and isRecommend stay "0". The reply id 2305 is the one
     * handleJsonResponse matches.
     */
    private void requestGoods() {
        Map<String, String> params = new HashMap<>(7);
        params.put("market", App.channelName);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("courseId", String.valueOf(courseId));
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("isRecommend", isRecommend);
        params.put("uid", App.loadAccount(context).getUid());
        requestApi(App.apiHost + "/fanli/getCommodityList",
                "【推荐有礼】获取商品列表", params, 2305, true, false);
    }
}
