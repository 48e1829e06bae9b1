/*
 * Loads the signed-in user's coupons one page at a time and shows them in a pull-to-refresh list,
 * filtered by the int "state" taken from the fragment arguments. onCreateView reads that state,
 * builds the list and asks for page 1. onRefresh and onLoadMore change pageIndex and then call
 * loadCoupons. Replies tagged 2306 reach handleJsonResponse, which works out the page count, fills
 * the shared coupons list and sends message 1. onMessage then shows either the list or the empty
 * view.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.MyCoupn;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CouponAdapter4;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponFragment extends BaseFragmentNew implements XListView.XListViewListener {
    private RelativeLayout couponLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView coverText;
    /**
     * The 1-based page that the next request asks for; onLoadMore raises it, onRefresh resets it
     * and onRequestStart steps it back.
     */
    private int pageIndex = 1;
    private int pageSize = 100;
    /**
     * Derived from the total count for the current state in each reply; drives load-more and the
     * footer.
     */
    private int pageCount;
    private XListView listView;
    private CouponAdapter4 adapter;
    private List<MyCoupn> coupons = new ArrayList<>();
    /**
     * Picks which server total is read: 0 uses unUseCount, 1 uses useCount and 2 uses expireCount.
     */
    public int state = 0;

    /**
     * When the bundle has no "state", getInt yields 0, so the fragment falls back to state 0.
     */
    public static MyCouponFragment newInstance(Bundle bundle) {
        MyCouponFragment fragment = new MyCouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The same value, 2306, is checked in handleJsonResponse, so the two must be changed together.
     */
    private void loadCoupons() {
        HashMap<String, String> params = new HashMap<>(8);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("state", String.valueOf(state));
        params.put("categoryId", "1414");
        params.put("type", "5");
        params.put("isGetZuHe", "1");
        showLoading(false);
        requestApi(App.apiHost + "/coupon/myCoupon", "【推荐有礼】h5我的优惠券", params,
                2306);
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int actionRequest) throws Exception {
        // Both pull indicators stop and the refresh time is stamped before errcode is checked, so
        // a reply with a nonzero errcode still counts as a finished load but leaves the list
        // untouched.
        finishLoading(true);
        switch (actionRequest) {
            case 2306:
                try {
                    if (json.optInt("errcode") == 0) {
                        //获取分页数据
                        int totalSize = 0;
                        if (state == 0) {
                            totalSize = json.optInt("unUseCount");
                        } else if (state == 1) {
                            totalSize = json.optInt("useCount");
                        } else if (state == 2) {
                            totalSize = json.optInt("expireCount");
                        }
                        // Ceiling division that still gives at least one page: with pageSize 100,
                        // a total of 250 gives 3, a total of 200 gives 2, and 0 gives 1.
                        if (totalSize > 0 && totalSize % pageSize == 0) {
                            pageCount = totalSize / pageSize;
                        } else {
                            pageCount = totalSize / pageSize + 1;
                        }
                        // Load-more stays on only while pages remain; on page 3 of 3 it is turned
                        // off.
                        if (pageIndex >= 1 && pageIndex < pageCount) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                        //判断是否已经加载了最后一页
                        if (pageIndex == pageCount) {
                            adapter.setShowFooter(true);
                        } else {
                            adapter.setShowFooter(false);
                        }
                        // Page 1 replaces the list and later pages append to it. A missing or
                        // empty couponList clears everything gathered so far, whatever page was
                        // asked for.
                        JSONArray couponArray = json.optJSONArray("couponList");
                        if (couponArray != null && couponArray.length() > 0) {
                            if (1 == pageIndex) {
                                coupons.clear();
                            }
                            Gson gson = new Gson();
                            for (int i = 0; i < couponArray.length(); i++) {
                                MyCoupn coupon = gson.fromJson(couponArray.optJSONObject(i).toString(),
                                        MyCoupn.class);
                                coupons.add(coupon);
                            }
                        } else {
                            coupons.clear();
                        }
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {//解析出错的情况，此处是优惠券解析
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        AppLogger.logDebug(tag, "课程商品----上拉加载更多开始！");
        // The page is raised before the request is made; onRequestStart takes it back down if
        // needed.
        pageIndex++;
        loadCoupons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_coupon_fragment_layout, null, false);
        if (getArguments() != null) {
            // This must run before initViews and loadCoupons, since both read state.
            this.state = getArguments().getInt("state");
        }
        initViews(view);
        loadCoupons();
        return view;
    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(tag, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        loadCoupons();
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.my_coupon_xlv);
        emptyLayout = view.findViewById(R.id.no_content_ll);
        emptyText = view.findViewById(R.id.no_content_tv);
        coverText = view.findViewById(R.id.cover_tv);
        couponLayout =  view.findViewById(R.id.my_coupon_rl);
        // The cover text is hidden only for state 0; for the other states it keeps the layout's
        // visibility.
        if (state == 0) {
            coverText.setVisibility(View.GONE);
        }
        adapter = new CouponAdapter4(context, state);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    protected void onRequestStart(int actionRequest) {
        // A page number raised by onLoadMore is stepped back here when the request fails on the
        // network. Refresh is unaffected because it always resets to 1.
        if (pageIndex > 1) {
            --pageIndex;
        }
        // Passing false stops the indicators without updating the refresh time.
        finishLoading(false);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (1 == msg.what) {
            // Emptiness is judged on the whole accumulated list, not on the last page alone.
            boolean hasData = coupons.size() > 0;
            if (hasData) {
                couponLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                adapter.setCoupons(coupons);
            } else {
                couponLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                if (state == 0) {
                    emptyText.setText("很抱歉，没有可用的优惠券~");
                } else if (state == 1 || state == 2) {
                    emptyText.setText("无此类优惠券~");
                }
            }
        }
    }
    private void finishLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            // Only successful replies update the time shown in the pull header.
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
}
