/*
 * Runs the referral promotion center screen: it shows the user's avatar and name, an income
 * summary, and a paged, pull-to-refresh list of commodities that can be promoted. The summary is
 * requested with code 546 and the commodity list with code 545, and both replies come back through
 * onSuccess2. The shared pageIndex is reset by onRefresh and advanced by onLoadMore. The failure
 * callbacks step it back, and onSuccess2 reads it to decide whether to replace or append list
 * rows. Tapping a row works out a commission and opens the invitation screen; the other clickable
 * views open related screens.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.PromotionCenterData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.Logger;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CommodityAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐有礼--推广中心
 */
public class PromotionCenterActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private RelativeLayout customerRl, orderRl;
    private TextView nameTv, extensionTv, withdrawableTv,immediateWithdrawalsTv, cumulativeTv, customerTv, orderTv;
    private String allIncome, withdrawalsAmount, recommendNum, orderNum;
    private CircleNetworkImage headIv;
    private XListView cumulativeXlv;
    private CommodityAdapter commodityAdapter;
    private String categoryId;//科目id
    /**
     * One-based page number sent as pageIndex in each commodity request.
     */
    private int pageIndex = 1;
    /**
     * Backing list handed to the adapter; page 1 replaces its contents and later pages append to
     * it.
     */
    private List<PromotionCenterData.CommodityListBean> commodityList = new ArrayList<>();
    /**
     * Holds only the most recently parsed item.
     */
    private PromotionCenterData.CommodityListBean commodity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_center);
        initViews();
        // The popup ad is requested only when logging is enabled and a first course exists; the
        // category comes from homeCourses.
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            /** 读取弹窗广告 */
            MainActivity.loadAdList("modalBanner",App.getInstance().homeCourses.getCategoryId()+"",App.getInstance().firstCourse.getId(),"1","11",activityContext);
        }
    }

    /**
     * Ends both the refresh and the load-more animations. On success it stamps the refresh time;
     * otherwise, above page 1, it undoes one page step.
     */
    private void stopLoading(boolean isDataChanged) {
        cumulativeXlv.stopRefresh();
        cumulativeXlv.stopLoadMore();

        if(isDataChanged) {
            cumulativeXlv.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        } else if(pageIndex > 1) {
            pageIndex--;
        }
    }
    /**
     * Binds the views and click targets, sets up the list with its adapter and both pull gestures,
     * fills the header from the saved account, and then fires the first requests.
     */
    private void initViews() {
        findViewById(R.id.service_tel_id).setOnClickListener(this);
        customerRl  = findViewById(R.id.customer_rl);
        customerRl.setOnClickListener(this);
        orderRl  = findViewById(R.id.order_rl);
        orderRl.setOnClickListener(this);
        nameTv = findViewById(R.id.name_tv);
        nameTv.setFocusable(true);
        extensionTv = findViewById(R.id.extension_tv);
        extensionTv.setOnClickListener(this);
        headIv  = findViewById(R.id.head_iv);
        withdrawableTv  = findViewById(R.id.withdrawable_tv);
        immediateWithdrawalsTv  = findViewById(R.id.immediate_withdrawals_tv);
        immediateWithdrawalsTv.setOnClickListener(this);
        cumulativeTv  = findViewById(R.id.cumulative_tv);
        customerTv  = findViewById(R.id.customer_tv);
        orderTv  = findViewById(R.id.order_tv);
        cumulativeXlv = (XListView) findViewById(R.id.cumulative_xlv);
        commodityAdapter = new CommodityAdapter(activityContext);
        //设置上拉刷新与下拉加载
        cumulativeXlv.setXListViewListener(this);
        cumulativeXlv.setPullLoadEnable(true);
        cumulativeXlv.setPullRefreshEnable(true);
        cumulativeXlv.setXListViewListener(this);
        cumulativeXlv.setAdapter(commodityAdapter);
        headIv.setImageUrl(App.loadAccount(activityContext).getIcon(), App.imageLoader);
        nameTv.setText(App.loadAccount(activityContext).getUsername());
        // The nickname overwrites the username set on the line above, so only the nickname is
        // shown.
        nameTv.setText(App.loadAccount(activityContext).getNickname());
        loadInitialData();
    }
    private void loadInitialData() {
        if (getIntent() != null) {
            // Used only as an extra for the invitation screen; requestCommodities sends its own
            // fixed category value.
            categoryId = getIntent().getStringExtra("categoryId");
        }
        requestIncome();
        requestCommodities();
    }
    @Override
    public void onLoadMore() {//上拉加载
        Logger.logDebug(logTag, "推广商品--上拉加载更多开始！");
        pageIndex++;
        requestCommodities();
    }
    @Override
    protected void onError2(int requestCode2) {
        super.onError2(requestCode2);
        if(pageIndex > 1) {
            pageIndex--;
        }
        stopLoading(false);
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);

        // The page is stepped back here and again in stopLoading(false).
        if(pageIndex > 1) {
            pageIndex--;
        }
        stopLoading(false);
    }

    @Override
    protected void onSuccess2(final String result, final int requestCode) throws Exception {
        super.onSuccess2(result, requestCode);
        switch (requestCode) {
            case 546://【推荐有礼】h5推广中心推荐收入信息
                // Summary reply. If errcode is not 0 the fields keep their earlier values (null on
                // the first reply), yet they are still written to the views.
                JSONObject jsonObject2 = new JSONObject(result);
                if (jsonObject2.optInt("errcode") == 0) {
                    allIncome = jsonObject2.optString("all_income");
                    withdrawalsAmount = jsonObject2.optString("withdrawalsamount");
                    // getString throws JSONException when recommendNum is absent, unlike the
                    // optString calls, and the exception leaves onSuccess2.
                    recommendNum = jsonObject2.getString("recommendNum");
                    orderNum = jsonObject2.optString("orderNum");
                }
                withdrawableTv.setText(withdrawalsAmount);
                cumulativeTv.setText(allIncome);
                customerTv.setText(recommendNum);
                orderTv.setText(orderNum);
                break;
            case 545://【推荐有礼】获取商品列表
                JSONObject jsonObjectPrCODE = new JSONObject(result);
                if (jsonObjectPrCODE.optInt("errcode") == 0) {
                    stopLoading(true);

                    // A missing pageCount reads as 0, which turns load-more off.
                    int totalPaper = jsonObjectPrCODE.optInt("pageCount");
                    JSONArray array = jsonObjectPrCODE.optJSONArray("commodityList");
                    // Example: pageIndex 2 with pageCount 3 keeps load-more on; pageIndex 3 turns
                    // it off.
                    if (pageIndex >= 1 && pageIndex < totalPaper) {//当前页小于总页数，说明可以继续加载
                        cumulativeXlv.setPullLoadEnable(true);
                    } else {
                        cumulativeXlv.setPullLoadEnable(false);
                    }
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        if (1 == pageIndex) {//清空是第一次请求；大于1就续添
                            commodityList.clear();
                        }
                        for (int i = 0; i < length; i++) {
                            commodity = new Gson().fromJson((array.get(i).toString()), PromotionCenterData.CommodityListBean.class);
                            commodityList.add(commodity);
                        }
                    } else {
                        commodityList.clear();
                    }
                }
                // Runs even when errcode is not 0, so the adapter is given the current list
                // unchanged.
                commodityAdapter.setCommodities(commodityList);
                //条目点击式
                cumulativeXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list index is position minus one, so data starts at position 1.
                        // Items with isActivity 1 and state "2" use price, others costPrice; for
                        // example, price "100" with proportion "0.1" gives 10.0.
                        Double cumulativePrice = commodityList.get(position - 1).getIsActivity() == 1 && "2".equals(commodityList.get(position - 1).getState()) ? Double.valueOf(Double.valueOf(commodityList.get(position - 1).getPrice()) * Float.valueOf(commodityList.get(position - 1).getCommissionProportion())) : Double.valueOf(Double.valueOf(commodityList.get(position - 1).getCostPrice()) * Float.valueOf(commodityList.get(position - 1).getCommissionProportion()));
                        Intent intent = new Intent(activityContext, InvitationFriend.class)
                                .putExtra("commdityid", commodityList.get(position - 1).getId())
                                .putExtra("cumulativePrice", cumulativePrice)
                                .putExtra("categoryId", categoryId)
                                .putExtra("zekou", commodityList.get(position - 1).getCommissionProportion());
                        activityContext.startActivity(intent);
                    }
                });
                break;

            default:
                break;

        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }


    @Override
    public void onRefresh() {//下拉刷新
        Logger.logDebug(logTag, "推广商品--下拉刷新开始！");
        pageIndex = 1;
        requestCommodities();
    }

    /**
     * Asks for 8 recommended items of the current page; the reply is handled under code 545.
     */
    public void requestCommodities() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("market",App.channelName);
        m.put("pageSize", "8");
        m.put("pageIndex", String.valueOf(pageIndex));
        m.put("isRecommend", "1");
        m.put("categoryId", "1414");
        requestApiWithCode(App.apiHost + "/fanli" + "/getCommodityList", "【推荐有礼】获取商品列表", m, 545);
    }
    /**
     * Sends the account uid and session id; the reply fills the four summary figures under code
     * 546.
     */
    public void requestIncome() {//初始化数据
        HashMap<String, String> map = new HashMap();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        requestApiWithCode(App.apiHost + "/fanli" + "/datacount", "【推荐有礼】h5推广中心推荐收入信息", map, 546);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_rl:
                Intent customerIntent = new Intent(this, CumulativeCustomerActivity.class);
                startActivity(customerIntent);
                break;
            case R.id.order_rl:
                Intent orderIntent = new Intent(this, CumulativeOrderActivity.class);
                startActivity(orderIntent);
                break;
            case R.id.immediate_withdrawals_tv:
                Intent withdrawalIntent = new Intent(this, MyAccountActivity.class);
                startActivity(withdrawalIntent);
                break;
            case R.id.extension_tv:
                Intent rulesIntent = new Intent(this, RecommendationRulesActivity.class);
                startActivity(rulesIntent);
                break;
            case R.id.service_tel_id: // 电话客服
                CallDialogHelper callDialogHelper = new CallDialogHelper();
                callDialogHelper.showCallDialog(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestIncome();
    }
}
