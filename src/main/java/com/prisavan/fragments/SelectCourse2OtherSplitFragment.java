/*
 * Shows a paged list of course goods in an XListView, with pull-to-refresh, pull-up load-more and
 * a no-network layout with a retry button. onCreateView wires the views and requests page 1;
 * onRefresh resets pageIndex to 1 and onLoadMore advances it, and both then call requestGoods,
 * which sends action id 2305. handleJsonResponse derives pageCount from "count", turns load-more
 * on or off, merges "commodityList" into goods and posts message 1, after which onMessage hands
 * goods to the adapter. pageIndex, pageCount and goods are state shared across these callbacks,
 * and onRequestFailed steps pageIndex back after a failed load-more.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.StatusBarHeightView;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CourseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程商品列表
 */
public class SelectCourse2OtherSplitFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {

    private View rootView;
    private RelativeLayout titleBar;
    private StatusBarHeightView statusBarView;
    private RelativeLayout networkLayout;//无网络视图
    private XListView listView;

    private CourseAdapter adapter;//商品列表适配器

    /**
     * 1-based and sent as "pageIndex"; onLoadMore advances it before the request is answered.
     */
    private int pageIndex = 1;//列表当前第几页
    /**
     * Derived from the response "count" and compared with pageIndex to decide whether more pages
     * exist.
     */
    private int pageCount;// 一共多少页
    private int pageSize = 8;// 每页多少条数据

    /**
     * Accumulates every page since the last page-1 response; the adapter is given this same list.
     */
    private List<CourseGood> goods = new ArrayList<CourseGood>(); //课程列表

    /**
     * Both flags stay "0" in this class and are sent as they are.
     */
    private String isRecommend = "0";
    private String isHomePage = "0";  //是不是首页调用
    private String categoryId = "";

    public static SelectCourse2OtherSplitFragment newInstance(boolean isFirstIn) {
        Bundle args = new Bundle();
        args.putBoolean("firstIn",isFirstIn);
        SelectCourse2OtherSplitFragment fragment = new SelectCourse2OtherSplitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            getArguments().getBoolean("firstIn");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.choosecourse2_othersplit_fragment_layout, container, false);

        initViews();
        requestGoods();
        return rootView;
    }

    /**
     * 设置无网络的布局显示与隐藏
     */
    private void setNetworkLayoutHidden(boolean isHidden) {
        if (isHidden) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        titleBar = rootView.findViewById(R.id.title_bar_rl);
        statusBarView = rootView.findViewById(R.id.main_view_background);
        listView = rootView.findViewById(R.id.course_split_xlv);
        networkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        titleBar.setVisibility(View.VISIBLE);
        statusBarView.setVisibility(View.VISIBLE);

        // Overwrites the empty default, so requestGoods sends this category and handleJsonResponse
        // parses the flat list shape.
        categoryId = "1414";

        adapter = new CourseAdapter(context);
        listView.setAdapter(adapter);
        // 设置空状态显示
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        // Load-more starts enabled and is rechecked against pageCount after each response.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    private void requestGoods() {
        HashMap<String, String> params = new HashMap<String, String>(7);
        params.put("market", App.channelName);//渠道
        params.put("isHomePage", isHomePage);//是否是首页调用
        params.put("pageSize", String.valueOf(pageSize));//页面条数
        params.put("pageIndex", String.valueOf(pageIndex));//请求页数
        // A null category leaves the parameter out of the request.
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
        params.put("isRecommend", isRecommend);//是否推荐课程
        params.put("uid", App.loadAccount(context).getUid());
        requestApi(App.apiHost + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params, 2305);
    }

    @Override
    protected void onMessage(Message msg) {
        // The base class handles the message first; only what 1 updates the adapter.
        super.onMessage(msg);
        if (msg.what == 1) {
            adapter.setCourses(goods);
        }
    }

    @Override
    public void onClick(View v) {
        // Re-requests whatever pageIndex currently holds.
        if (R.id.no_network_refresh == v.getId()) {
            requestGoods();
        }
    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(tag, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        requestGoods();
    }

    @Override
    protected void onRequestStart(int actionId) {
        // A request that fails on the network after load-more has advanced pageIndex steps it back
        // by one, and page 1 is never stepped below.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // This runs when a request fails on the network, and it stops refreshing, shows the
        // no-network layout and reports a network error, exactly as onRequestFailed does.
        finishRefresh(false);
        setNetworkLayoutHidden(false);
        showNetworkError();
    }

    @Override
    protected void handleJsonResponse(JSONObject val, int actionId) {
        // Runs for every action id, before the 2305 check, so any response stops both spinners and
        // hides the no-network layout.
        finishRefresh(true);
        setNetworkLayoutHidden(true);
        if (actionId == 2305) {
            try {
                int totalCount = val.optInt("count");
                // Ceiling division: a count of 16 gives 2 pages, 17 gives 17/8+1 = 3, and 0 gives
                // 1 page.
                if (totalCount > 0 && (totalCount % pageSize == 0)) {
                    pageCount = totalCount / pageSize;
                } else {
                    pageCount = (totalCount / pageSize) + 1;
                }
                // 判断加载状态
                if (pageIndex < 1 || pageIndex >= pageCount) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }

                JSONArray data = val.optJSONArray("commodityList");

                if (data != null && data.length() > 0) {
                    // 如果是第1页就清空原来列表
                    if (1 == pageIndex) {
                        goods.clear();
                    }
                    // A null category expects grouped entries, each holding its goods in a
                    // "jArray" array; otherwise each entry is itself a good.
                    if (categoryId == null) {
                        for (int j = 0; j < data.length(); j++) {
                            JSONArray jArray = ((JSONObject) data.get(j)).getJSONArray("jArray");
                            for (int i = 0; i < jArray.length(); i++) {
                                CourseGood good = new Gson().fromJson(jArray.optJSONObject(i).toString(), CourseGood.class);
                                goods.add(good);
                            }
                        }
                    } else {
                        for (int i = 0; i < data.length(); i++) {
                            CourseGood good = new Gson().fromJson(data.optJSONObject(i).toString(), CourseGood.class);
                            goods.add(good);
                        }
                    }
                }else {
                    // Clears goods for any pageIndex when the array is missing or empty.
                    goods.clear();
                }

                // Posted even when goods was just cleared, so the adapter then receives an empty
                // list.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(tag, "课程商品----上拉加载更多开始！");
        // Incremented first so requestGoods asks for the next page; onRequestFailed undoes the
        // step on failure.
        pageIndex++;
        requestGoods();
    }

    /**
     * Stops both refresh and load-more, since either may be running; only a successful response
     * stamps the refresh time.
     */
    private void finishRefresh(boolean isUpdateTime) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isUpdateTime){
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestFailed(int actionId) {
        // Undoes onLoadMore's increment, so the next load-more asks for the failed page again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishRefresh(false);
        setNetworkLayoutHidden(false);
        showNetworkError();
    }
}
