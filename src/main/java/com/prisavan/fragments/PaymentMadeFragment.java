/*
 * Shows the user's orders in state "1" in a paged pull-to-refresh list. Orders load once the
 * activity is created, again on a 0 result from a started activity, on pull-down (page 1) and on
 * pull-up (next page). handleJsonResponse reads pagecount and data from the top level of the
 * response, keeps or clears the accumulated orders by page, and posts message 1 so that onMessage
 * passes them to the adapter. Error callbacks move the page back by one.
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

import app.adapter.OrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单-已付款界面
 */

public class PaymentMadeFragment extends BaseFragmentNew implements XListView.XListViewListener {

    private XListView listView; //订单列表
    private OrderListAdapter adapter; // 订单列表adapter
    /**
     * Starts at 1; requestOrders raises any value at or below 0 to 1.
     */
    private int page = 1;// 页数
    private int pageSize = 15;// 每页显示的个数
    private String state = "1";//订单状态
    /**
     * Collects orders across loaded pages: page 1 clears it and later pages append.
     */
    ArrayList<Order> orders = new ArrayList<>();// 订单列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_made_fragment_layout, container, false);
        initView(v);
        return v;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.payment_made_lv);
        // The no_data view shows while the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.no_data));
        adapter = new OrderListAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * 完成刷新
     */
    private void finishLoading(boolean isParseSuccess) {
        listView.stopRefresh();// 停止刷新
        listView.stopLoadMore();// 停止加载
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
        // Parameter keys here are lower-case ("pagesize", "pagecurrent", "categoryid") and have to
        // match this endpoint.
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("pagesize", String.valueOf(pageSize));
        if (page <= 0) {
            page = 1;
        }
        params.put("categoryid", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("pagecurrent", String.valueOf(page));
        params.put("state", state);
        // Request code 1 is the case that handleJsonResponse and the error callbacks act on.
        requestApi(App.apiHost + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(tag, "我的订单-已付款--上拉加载更多开始！");
        page = page + 1;
        requestOrders();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load runs once the host activity exists.
        super.onActivityCreated(savedInstanceState);
        requestOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 0 (Activity.RESULT_CANCELED) reloads, and it uses the current page.
        switch (resultCode) {
            case 0:
                requestOrders();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(tag, "我的订单-已付款--下拉刷新开始！");
        page = 1;
        requestOrders();
    }

    @Override
    protected void handleJsonResponse(JSONObject datas, int requestCode) throws Exception {
        // Unlike the agreement list, this skips the base handler and reads fields at the top level
        // of the response.
        finishLoading(true);
        switch (requestCode) {
            case 1:
                int pagecount = datas.optInt("pagecount");
                // For example, page 2 with pagecount 2 turns load-more off; a missing pagecount
                // reads as 0 and also turns it off.
                if (page >= 1 && page < pagecount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray data = datas.optJSONArray("data");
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
                    // An empty first page clears every loaded order.
                    orders.clear();
                }
                handler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    protected void onRequestStart(int requestCode) {
        // This steps back when the request fails on the network, as sendMessage does on an error
        // code, so a load-more that failed asks for the same page again.
        if (page > 1) {
            page = (page - 1);
        }
        finishLoading(false);
    }

    @Override
    protected void sendMessage(int requestCode, int errCode, String errMsg) {
        // Any error code steps back one page (never below 1) and stops both indicators without
        // updating the refresh time.
        if (page > 1) {
            page = (page - 1);
        }
        finishLoading(false);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The adapter receives the whole accumulated list, not just the newest page.
                adapter.setOrders(orders);
                break;

            default:
                break;
        }
    }
}
