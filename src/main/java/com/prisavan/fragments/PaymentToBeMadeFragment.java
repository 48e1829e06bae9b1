/*
 * Shows the user's orders in a paged pull-to-refresh list: unpaid ones by default, or all of them
 * when the "isAll" argument is true. The flow matches the paid-orders list. requestOrders posts
 * page, size and state to the order list endpoint under request code 1, handleJsonResponse sets
 * load-more from pagecount and replaces or appends orders, and onMessage hands them to the adapter
 * after message 1. Failures step the page back so the same page is requested again.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.bean.Order;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.OrderListAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单-待付款界面
 */

public class PaymentToBeMadeFragment extends BaseFragmentNew implements XListView.XListViewListener {
    private XListView listView;//列表
    private OrderListAdapter2 adapter;//订单列表adapter
    private int page = 1;//页数
    private int pageSize = 15;// 每页显示的个数
    private String state = "0";//订单状态：0未付款；-1->全部
    ArrayList<Order> orders = new ArrayList<>();// 订单列表
    /**
     * Read from the "isAll" argument; it decides the state before the first request.
     */
    private boolean isAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_to_be_made_fragment_layout, container, false);
        if (getArguments() != null) {
            isAll = getArguments().getBoolean("isAll", false);
            getArguments().getString("categoryId");
        }
        // State is fixed here in onCreateView, before onActivityCreated sends the first request.
        if (isAll) {
            state = "-1";
        } else {
            state = "0";
        }
        initView(v);
        return v;
    }

    private void initView(View v) {
        listView = (XListView) v.findViewById(R.id.payment_to_bemade_lv);
        listView.setEmptyView(v.findViewById(R.id.no_data));
        adapter = new OrderListAdapter2(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * 完成刷新
     */
    private void finishLoading(boolean isParseSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isParseSuccess) {
            // 设置最后刷新时间
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 订单列表
     */
    private void requestOrders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("pagesize", String.valueOf(pageSize));
        if (page <= 0) {
            page = 1;
        }
        // The category is sent as this fixed value rather than taken from the home course
        // selection.
        params.put("categoryid", "1414");
        params.put("pagecurrent", String.valueOf(page));
        params.put("state", state);
        requestApi(App.apiHost + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(tag, "我的订单-待付款--上拉加载更多开始！");
        page = page + 1;
        requestOrders();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // Result codes 40055 and 0 both reload the list at the current page.
            case 40055:
            case 0:
                requestOrders();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(tag, "我的订单-待付款--下拉刷新开始！");
        page = 1;
        requestOrders();
    }

    @Override
    protected void handleJsonResponse(JSONObject datas, int requestCode) throws Exception {
        finishLoading(true);
        switch (requestCode) {
            case 1:
                int pagecount = datas.optInt("pagecount");
                // Load-more stays on while page < pagecount: page 1 of 2 enables it and page 2 of
                // 2 disables it.
                if (page >= 1 && page < pagecount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray data = datas.optJSONArray("data");
                // Empty pages after the first leave the loaded orders unchanged.
                if (data != null && data.length() > 0) {
                    int length = data.length();
                    if (1 == page) {
                        orders.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        // Gson maps each item's JSON text onto Order.
                        Order order = new Gson().fromJson(data.optJSONObject(i).toString(), Order.class);
                        orders.add(order);
                    }
                } else if (1 == page) {
                    // An empty response clears all orders only on the first page.
                    orders.clear();
                }
                handler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    protected void onRequestStart(int requestCode) {
        // Same step-back as sendMessage: page 3 becomes 2, so the next load-more asks for page 3
        // again, and page 1 stays 1.
        if (page > 1) {
            page = (page - 1);
        }
        finishLoading(false);
    }

    @Override
    protected void sendMessage(int requestCode, int errCode, String errMsg) {
        // Covers every error code, because this override does not call the base handler.
        if (page > 1) {
            page = (page - 1);
        }
        finishLoading(false);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The adapter receives the whole accumulated list each time.
                adapter.setOrders(orders);
                break;

            default:
                break;
        }
    }
}
