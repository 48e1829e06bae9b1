/*
 * Lists the user's agreements in state "2" in a paged pull-to-refresh list. requestAgreements
 * posts page, size and account data to the agreement endpoint under ACTIONID_MY_SIGNE.
 * handleJsonResponse stops the loading indicators, sets whether more pages can load, replaces or
 * appends items, and posts message 1 so that onMessage hands the list to the adapter. onRefresh
 * resets to page 1 and onLoadMore moves one page on, while the failure callbacks step the page
 * back so a failed page is requested again.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyAgreement;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.UnsignedAgreementAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的协议-未签署界面
 */

public class NotSigneFragment extends BaseFragmentNew implements XListView.XListViewListener {
    /**
     * Collects items across pages: page 1 clears it and later pages append.
     */
    private List<MyAgreement> agreements = new ArrayList<>();//未签收/已签收的集合对象
    private XListView listView;//列表
    /**
     * Starts at 1; refresh, load-more and the failure callbacks change it before or after each
     * request.
     */
    private int pageCurrent = 1;//当前页数
    private int pageSize = 10;//每页显示的个数
    /**
     * Sent as the "state" parameter.
     */
    private String state = "2";//协议状态
    private UnsignedAgreementAdapter adapter;
    private TextView iv_no_content;
    /**
     * 全部协议
     */
    private TextView all_myagreement;
    /**
     * 总条数
     */
    private int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_signe_fragment_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, using whatever page is current at that moment.
        requestAgreements();
        super.onStart();
    }

    private void initView(View v) {
        listView = (XListView) v.findViewById(R.id.not_signed_lv);
        iv_no_content = (TextView) v.findViewById(R.id.no_content_tv);
        all_myagreement = (TextView) v.findViewById(R.id.all_myagreement);
        adapter = new UnsignedAgreementAdapter(context);
        listView.setAdapter(adapter);
        // Load-more starts on and is later set from the page count in each response.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Opens the signing screen with the "allSigne" extra set to true.
        all_myagreement.setOnClickListener(v1 -> {
            Intent intent = new Intent(getActivity(), SignAnAgreementActivity.class);
            intent.putExtra("allSigne", true);
            startActivity(intent);
        });
    }

    private void requestAgreements() {
        Map<String, String> params = new HashMap<>();
        // Session and user ID come from the stored account; categoryId comes from the home course
        // selection.
        params.put("sessionid", App.loadAccount(getActivity()).getSessionid());
        params.put("uid", App.loadAccount(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(pageCurrent));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("categoryId", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("state", state);
        params.put("market", App.channelName);
        // The request code ties this call to the error and response branches below.
        requestApi(App.apiHost + "/setting/myAgreement", "【我的协议】获取我的协议列表", params, ACTIONID_MY_SIGNE);
    }

    /**
     * Request code shared by requestAgreements, sendMessage and handleJsonResponse; any other
     * request here needs a different value.
     */
    private final int ACTIONID_MY_SIGNE = 0x10003;

    @Override
    protected void sendMessage(int requestCode, int errCode, String errMsg) {
        switch (requestCode) {
            case ACTIONID_MY_SIGNE:
                // Error codes for this request are only logged here, and other codes go to the
                // base handling.
                AppLogger.logError(tag, "----ACTIONID_MYSIGNE ----errcode: " + errCode + " errmsg:" + errMsg);
                break;
            default:
                super.sendMessage(requestCode, errCode, errMsg);
                break;
        }
    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(tag, "我的协议-未签署--下拉刷新开始！");
        pageCurrent = 1;
        // 获取我的协议
        requestAgreements();
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(tag, "我的协议-未签署--上拉加载更多开始！");
        pageCurrent = pageCurrent + 1;
        requestAgreements();
    }

    /**
     * Taken from val.total in the last response; it stays 0 until a response arrives.
     */
    public int getTotal() {
        return total;
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // Steps back only when past page 1, so a failed load-more asks for the same page again;
        // for example, page 3 becomes 2 and the next load-more requests 3.
        if (pageCurrent > 1) {
            pageCurrent--;
        }
        finishLoading(false);
    }

    @Override
    protected void onRequestStart(int requestCode) {
        super.onRequestStart(requestCode);
        // The base class calls this on a network error, not at request start, so a failed
        // load-more is retried on the same page.
        if (pageCurrent > 1) {
            pageCurrent--;
        }
        finishLoading(false);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The adapter always gets the list; only the no-content text changes, and the
                // all-agreements link stays hidden in both cases.
                if (agreements.size() > 0) {
                    adapter.setAgreements(agreements);
                    iv_no_content.setVisibility(View.GONE);
                    all_myagreement.setVisibility(View.GONE);
                } else {
                    adapter.setAgreements(agreements);
                    iv_no_content.setVisibility(View.VISIBLE);
                    all_myagreement.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void finishLoading(boolean isParseSuccess) {
        // Both indicators stop, whichever gesture started the load.
        listView.stopRefresh();// 停止刷新
        listView.stopLoadMore();// 停止加载
        if (isParseSuccess) {
            // 设置最后刷新时间
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject datas, int requestCode) throws Exception {
        // The indicators stop and the refresh time updates before parsing, so this happens even if
        // the JSON below throws.
        super.handleJsonResponse(datas, requestCode);
        finishLoading(true);
        switch (requestCode) {
            case ACTIONID_MY_SIGNE:
                // Fields sit under "val", and getJSONObject throws JSONException if it is missing,
                // while absent numbers read as 0.
                total = datas.getJSONObject("val").optInt("total");
                int pagecount = datas.getJSONObject("val").optInt("pagecount");
                // Load-more stays on only while pages remain: page 1 of 3 enables it, while page 3
                // of 3 or a missing pagecount (read as 0) disables it.
                if (pageCurrent >= 1 && pageCurrent < pagecount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray data = datas.getJSONObject("val").optJSONArray("data");
                if (data != null && data.length() > 0) {
                    int length = data.length();
                    if (1 == pageCurrent) {
                        agreements.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        // Gson maps each item's JSON text onto MyAgreement.
                        MyAgreement agreement = new Gson().fromJson(data.optJSONObject(i).toString(), MyAgreement.class);
                        agreements.add(agreement);
                    }
                } else if (1 == pageCurrent) {
                    // An empty or missing data array clears the list only on the first page.
                    agreements.clear();
                }
                // The UI update happens in onMessage through the handler, not here.
                handler.sendEmptyMessage(1);
                break;
        }
    }
}
