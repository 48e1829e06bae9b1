/*
 * Shows a paged list of the account's purchase and recharge records, ten per page. Refresh resets
 * to page 1, and load-more moves the page forward. A failed request moves it back so the same page
 * is retried. onJsonSuccess fills details and then sends the handler message 1584, the same number
 * as the request code, which hands the list to the adapter.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.ConsumptionDetail;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ConsumptionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费明细
 * ConsumptionDetailsActivity
 */

public class ConsumptionDetailsActivity extends BaseActivity implements XListView.XListViewListener {
    private Account account;
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Holds every page loaded so far. Page 1 clears it before appending, and later pages append to
     * it.
     */
    private List<ConsumptionDetail> details = new ArrayList<>();

    private XListView listView;
    private ConsumptionAdapter adapter;

    private void requestConsumptionList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // Clamps pageNo to at least 1 before it is sent as pagecurrent.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        params.put("pagecurrent", String.valueOf(pageNo));
        requestApiWithCode(App.apiHost + "/order/buyAndRechargeList", "【我的订单】消费明细列表", params, 1584);
    }

    private void initListView() {
        listView = findViewById(R.id.consumption_details_lv);
        adapter = new ConsumptionAdapter(activityContext);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setEmptyView(findViewById(R.id.no_data));
    }

    private void reload() {
        requestConsumptionList();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        if (msg.what == 1584) {
            adapter.setDetails(details);
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        // Every successful response stops the pull indicators and updates the refresh time,
        // whatever its request code.
        finishListLoading(true);
        if (requestCode == 1584) {
            int pageCount = json.optInt("pagecount");
            // Load-more is turned off once pageNo reaches pagecount. With pagecount 3, pages 1 and
            // 2 leave it on, and page 3 turns it off.
            if (pageNo < 1 || pageNo >= pageCount) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                if (1 == pageNo) {
                    details.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    ConsumptionDetail detail = new Gson().fromJson(array.optJSONObject(i).toString(),
                            ConsumptionDetail.class);
                    details.add(detail);
                }
            } else {
                details.clear();
            }
            uiHandler.sendEmptyMessage(1584);
        }
    }

    @Override
    public void onLoadMore() {
        // Advances without checking pagecount; the pull-load setting in onJsonSuccess keeps this
        // from running past the last page.
        pageNo++;
        reload();
    }

    @Override
    protected void onError2(int requestCode) {
        // Moves back the page that onLoadMore advanced, never below 1, so the next pull asks for
        // the same page again.
        if (pageNo > 1) {
            pageNo--;
        }
        finishListLoading(false);
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        // Failed requests are handled the same way as errors in onError2.
        if (pageNo > 1) {
            pageNo--;
        }
        finishListLoading(false);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption_details_activity_layout);
        account = App.loadAccount(this);

        initListView();
        reload();
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        reload();
    }

    private void finishListLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            listView.setRefreshTime(DateStringUtils.formatCurrentTime(
                    "yyyy-MM-dd HH:mm:ss"));
        }
    }
}
