/*
 * Shows a paged, pull-to-refresh list of promoted customers from /fanli/recommendUser. onCreate
 * loads the account, sets up the XListView with this activity as its listener and requests page 1.
 * onRefresh resets the page to 1 and onLoadMore raises it; both go through loadData. onJsonSuccess
 * turns load-more on or off from the total, fills the customers list and posts 1638 so
 * onHandlerMessage passes the list to the adapter. A failed request ends in stopLoading(false),
 * which steps the page back.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.CumulativeCustomer;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CumulativeCustomerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 累计客户Activity
 */
public class CumulativeCustomerActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * 累计客户列表
     */
    private XListView customerListView;
    /**
     * 累计客户ListView 适配器
     */
    private CumulativeCustomerAdapter customerAdapter;
    /**
     * 累计客户集合
     */
    private List<CumulativeCustomer> customers = new ArrayList<>();
    /**
     * 页码 与每页数量
     */
    private int pageIndex = 1, pageSize = 10;
    private Account account;
    private LinearLayout noDataView;

    /**
     * 结束刷新和加载，失败时回退页码
     */
    private void stopLoading(boolean success) {
        customerListView.stopRefresh();
        customerListView.stopLoadMore();
        if (success) { // 加载数据成功
            customerListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        } else { // 加载数据失败
            // Example: a pull-up moves pageIndex from 2 to 3, and a failure brings it back to 2,
            // so the next pull asks for page 3 again.
            if (pageIndex > 1) pageIndex--;
        }
    }

    /**
     * 请求累计推广用户
     */
    private void requestCustomers() {
        Map<String, String> parameters = new HashMap<>();
        // The uid and session come from the account loaded in onCreate, which must run before any
        // request.
        parameters.put("uid", account.getUid());
        parameters.put("sessionid", account.getSessionid());
        // 每页显示数量
        parameters.put("pageSize", String.valueOf(pageSize));
        // 页码
        if (pageIndex <= 0) pageIndex = 1;
        parameters.put("pageIndex", String.valueOf(pageIndex));
        String url = App.apiHost + "/fanli/recommendUser";
        requestApiWithCode(url, "【推荐有礼】累计推广用户", parameters, 1638);
    }

    /**
     * 初始化基础State
     */
    private void initListView() {
        customerListView = findViewById(R.id.cumulative_cutomer_lv);
        customerAdapter = new CumulativeCustomerAdapter(activityContext);
        customerListView.setAdapter(customerAdapter);
        customerListView.setPullLoadEnable(true);
        customerListView.setPullRefreshEnable(true);
        customerListView.setXListViewListener(this);
        // The same no_data view serves as the list's empty view but starts hidden; only a response
        // with no rows makes it visible.
        customerListView.setEmptyView(findViewById(R.id.no_data));
        noDataView = findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        requestCustomers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cumulative_customer);
        account = App.loadAccount(this);
        initListView();
        loadData();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1638: {
                //累计客户
                customerAdapter.setCustomers(customers);
                break;
            }
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int what) {
        // Refresh and load-more indicators stop for every success, before the response is looked
        // at.
        stopLoading(true);
        switch (what) {
            case 1638: {
                int total = jsonObject.optInt("count");
                // 第几页
                if (pageIndex >= 1 && pageIndex * pageSize < total) {
                    customerListView.setPullLoadEnable(true);
                } else {
                    customerListView.setPullLoadEnable(false);
                }
                JSONArray jsonArray = jsonObject.optJSONArray("jsonArray");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Page 1 comes from a refresh or the first load, so earlier rows are dropped
                    // rather than duplicated.
                    if (1 == pageIndex) { // 去掉重复加载的数据
                        customers.clear();
                    }
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        CumulativeCustomer customer = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), CumulativeCustomer.class);
                        customers.add(customer);
                    }

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
                uiHandler.sendEmptyMessage(1638);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; stopLoading(false) lowers it again if the request
        // fails.
        pageIndex++;
        loadData();
    }

    @Override
    protected void onRequestFailed(int what) {
        stopLoading(false);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }
}
