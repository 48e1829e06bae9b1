/*
 * Shows the user's invoice application records as a paged list with pull-to-refresh and
 * pull-to-load-more. initListView sets up the list and sends the first request. onRefresh resets
 * pageIndex to 1 and onLoadMore increments it; both then call requestInvoiceRecords, and its reply
 * reaches onSuccess2 tagged with request id 38182. Page 1 replaces the shared receipts list, later
 * pages append to it, and the result goes to the adapter. onRequestFailed steps pageIndex back so
 * a failed load-more can ask for the same page again.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prisavan.App;
import com.prisavan.bean.InvoiceRecordsData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.LoginUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.InvoiceRecordsAdapter;

import org.json.JSONObject;

/**
 * 【支付】获取发票申请记录列表及剩余可开发票金额
 */
public class InvoiceRecordsActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView billList;
    private InvoiceRecordsAdapter adapter;
    /**
     * One-based page number sent to the server; page 1 means the reply replaces what is listed
     * instead of adding to it.
     */
    private int pageIndex = 1;
    /**
     * Stays null until the first non-empty page arrives; item clicks index into it.
     */
    private List<InvoiceRecordsData.GetReceiptlistsBean> receipts;

    /**
     * Builds the request from the stored account, the channel and the current page; the id 38182
     * is how onSuccess2 recognises the reply.
     */
    private void requestInvoiceRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        // This page size must match the size check in onSuccess2 that decides whether more pages
        // may exist.
        params.put("pagesize", 10 + "");
        params.put("pageindex", pageIndex + "");
        requestApiFull(App.apiHost + "/userInfo/findInvoiceinfo",
                "【支付】获取发票申请记录列表及剩余可开发票金额", params, 38182, true, false);
    }

    private void initListView() {

        billList = (XListView) findViewById(R.id.list_bill);
        billList.setEmptyView(findViewById(R.id.bill_none_img));
        adapter = new InvoiceRecordsAdapter(this);
        billList.setAdapter(adapter);

        billList.setPullLoadEnable(true);
        billList.setPullRefreshEnable(true);
        billList.setXListViewListener(this);

        // Opens InvoiceDetailsActivity with the tapped record's id, which needs receipts to hold
        // at least one loaded page.
        billList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = InvoiceRecordsActivity.this;
                // position 0 is the list header
                activity.startActivity(new Intent(activity, InvoiceDetailsActivity.class)
                        .putExtra("id", receipts.get(position - 1).getId()));
            }
        });

        // First load runs as soon as the list is wired, with pageIndex still at 1.
        requestInvoiceRecords();

    }

    @Override
    protected void onSuccess2(String result, int id) throws Exception {
        super.onSuccess2(result, id);
        dismissLoadingDialog();
        switch (id) {
            case 38182:
                JSONObject object = new JSONObject(result);
                int errcode = object.optInt("errcode");
                String errmsg = object.optString("errmsg");
                if (errcode == 0) {
                    InvoiceRecordsData data = new Gson().fromJson(result, InvoiceRecordsData.class);
                    if (data != null) {
                        List<InvoiceRecordsData.GetReceiptlistsBean> getReceiptlists = data.getGetReceiptlists();
                        // A missing or empty page turns load-more off and leaves the rows already
                        // shown untouched.
                        if (getReceiptlists != null && data.getGetReceiptlists().size() > 0) {
                            if (receipts == null) {
                                receipts = new ArrayList<>();
                            }
                            // A refresh puts the page back to 1, so old rows are dropped before
                            // the new ones are added.
                            if(pageIndex ==1){
                                receipts.clear();
                            }
                            receipts.addAll(data.getGetReceiptlists());
                            adapter.setReceipts(receipts);
                            // A full page of 10 means more may follow; a page of 7, for example,
                            // marks the end and turns load-more off.
                            billList.setPullLoadEnable((data.getGetReceiptlists().size() == 10));
                        } else {
                            billList.setPullLoadEnable(false);
                        }
                    }

                } else {
                    // A non-zero errcode shows the server's message and leaves the list unchanged.
                    showMessageDialog(errmsg);
                }
                // Runs for success and server error alike, so the list indicators never stay
                // spinning after a reply.
                stopListLoading();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page moves forward before the request; a failure moves it back in onRequestFailed.
        pageIndex++;
        requestInvoiceRecords();
    }

    @Override
    protected void onError2(int id) {
        // super.onError2 reaches onRequestFailed, which rolls the page back once.
        super.onError2(id);
        dismissLoadingDialog();
    }

    @Override
    protected void onRequestFailed(int id) {
        super.onRequestFailed(id);
        dismissLoadingDialog();
        // Keeps the page at least 1: a failed load of page 3 sets it back to 2, so the next pull
        // asks for page 3 again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        stopListLoading();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (!LoginUtils.setStatusBarLightMode(this, true)) {
            // translucent black (0x55000000)
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_records);
        initListView();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestInvoiceRecords();
    }

    /**
     * Ends both the refresh and load-more indicators and stamps the header with the current time.
     */
    private void stopListLoading() {
        billList.stopRefresh();
        billList.stopLoadMore();
        billList.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }

}
