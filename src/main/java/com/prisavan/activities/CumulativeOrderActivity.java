/*
 * Shows a paged, pull-to-refresh list of promotion orders from /fanli/recommendOrder, parsing the
 * raw response in onSuccess2. onCreate calls initViews, which wires the XListView to this activity
 * and requests page 1. onRefresh sets pageIndex to 1 and onLoadMore raises it before calling
 * requestOrders. The response replaces the list on page 1, appends on later pages, and turns
 * load-more on only while more pages remain. onRequestFailed steps the page back so the same page
 * is requested again.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prisavan.App;
import com.prisavan.bean.FanliOrder;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.OrderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 累计订单Activity
 */
public class CumulativeOrderActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * 累计推广订单列表
     */
    private XListView orderListView;
    /**
     * 累计推广ListView 适配器
     */
    private OrderAdapter orderAdapter;
    /**
     * 累计推广集合
     */
    private List<FanliOrder.JsonArrayBean> orders = new ArrayList<>();
    /**
     * 页码
     */
    private int pageIndex = 1;
    private LinearLayout emptyView;
    private FanliOrder.JsonArrayBean currentOrder;


    /**
     * 请求累计推广订单
     */
    public void requestOrders() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uid", App.loadAccount(activityContext).getUid());
        parameters.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // 页码与每页显示数量
        parameters.put("pageIndex", String.valueOf(pageIndex));
        // The page size is a fixed 10 here; the number of pages comes back as pageCount in the
        // response.
        parameters.put("pageSIze", "10");
        parameters.put("market", App.channelName);
        String url = App.apiHost + "/fanli/recommendOrder";
        requestApiWithCode(url, "【推荐有礼】累计推广订单", parameters, 547);
    }

    /**
     * 初始化基础State
     */
    private void loadOrders() {
        requestOrders();
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.qusheng_ll);
        orderAdapter = new OrderAdapter(activityContext);
        orderListView = (XListView) findViewById(R.id.order_xlv);
        orderListView.setXListViewListener(this);
        orderListView.setPullLoadEnable(true);
        orderListView.setPullRefreshEnable(true);
        orderListView.setAdapter(orderAdapter);
        loadOrders();
    }

    @Override
    protected void onSuccess2(String response, int what) throws Exception {
        super.onSuccess2(response, what);
        switch (what) {
            case 547: {
                // Both indicators stop for any 547 response, before errcode is checked.
                orderListView.stopRefresh();
                orderListView.stopLoadMore();
                JSONObject jsonObject = new JSONObject(response);
                int errCode = jsonObject.optInt("errcode");
                if (errCode == 0) {
                    FanliOrder fanliOrder = new Gson().fromJson(jsonObject.toString(), FanliOrder.class);
                    int pageLength = jsonObject.optInt("pageCount");
                    JSONArray jsonArray = jsonObject.optJSONArray("jsonArray");
                    // Example: pageCount 3 leaves load-more on for pages 1 and 2 and turns it off
                    // on page 3.
                    if (pageIndex >= 1 && pageIndex < pageLength) {
                        orderListView.setPullLoadEnable(true);
                    } else {
                        orderListView.setPullLoadEnable(false);
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        // Page 1 means a refresh or the first load, so earlier orders are dropped
                        // before the new ones are added.
                        if (1 == pageIndex) { // 去掉重复加载的数据
                            orders.clear();
                        }
                        for (int i = 0; i < length; i++) {
                            currentOrder = new Gson().fromJson(jsonArray.get(i).toString(), FanliOrder.JsonArrayBean.class);
                            orders.add(currentOrder);
                        }
                    } else {
                        // A response with no entries empties the whole list, which then shows
                        // emptyView below.
                        orders.clear();
                    }

                    // The adapter receives the list only when it has entries; otherwise only the
                    // empty view is made visible.
                    if (EmptyChecker.isEmpty2(orders)) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        orderAdapter.setOrders(orders);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(logTag, "推广订单--上拉加载更多开始！");
        pageIndex++;
        requestOrders();
    }

    @Override
    protected void onRequestFailed(int what) {
        super.onRequestFailed(what);
        // The page is lowered only above 1, so after a failed load-more the next pull asks for the
        // same page again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        orderListView.stopRefresh();
        orderListView.stopLoadMore();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cumulative_order);
        initViews();
    }


    @Override
    public void onRefresh() {
        AppLogger.logDebug(logTag, "推广订单--下拉刷新开始！");
        pageIndex = 1;
        requestOrders();
    }
}
