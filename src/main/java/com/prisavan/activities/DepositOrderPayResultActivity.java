/*
 * Fetches one order's detail by orderGuid and fills four text views: the first goods title, the
 * deposit, the remaining balance and a state line. REQ_DETAIL ties the reply in onRequestSuccess
 * back to loadOrder. The whole reply is mapped onto DepositOrderDetail with Gson, and its zyState
 * picks the wording.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.DepositOrderDetail;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Result page of a deposit (presale) order: after paying ("isPayOrder") or from the order list,
 * it shows the order's goods, the deposit, the balance still due and how far the order is paid
 * (zyState 0 deposit due, 1 balance due, 2 paid in full).
 */
public class DepositOrderPayResultActivity extends BaseActivity {
    private static final int REQ_DETAIL = 1;

    private String orderGuid;
    /**
     * This changes only the wording shown for state 1 and has no effect on the other states.
     */
    private boolean isPayOrder;
    private TextView stateText, titleText, depositText, restText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_order_pay_result);
        orderGuid = getIntent().getStringExtra("orderGuid");
        isPayOrder = getIntent().getBooleanExtra("isPayOrder", false);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        stateText = findViewById(R.id.purpose);
        titleText = findViewById(R.id.commodity_title);
        depositText = findViewById(R.id.deposit);
        restText = findViewById(R.id.retainage);
        loadOrder();
    }

    private void loadOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderguid", orderGuid);
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        requestApi(App.apiHost + "/order/getOrderDetail", "【我的订单】订单详情", params, REQ_DETAIL);
    }

    @Override
    protected void onRequestSuccess(JSONObject json, int code) {
        // On a nonzero errcode, BaseActivity has already shown errmsg, and the views keep their
        // layout text.
        if (code != REQ_DETAIL || json.optInt("errcode") != 0) {
            return;
        }
        // The whole reply object is mapped, so DepositOrderDetail's fields are read from the
        // reply's top-level keys.
        DepositOrderDetail detail = new Gson().fromJson(json.toString(), DepositOrderDetail.class);
        // Only the first goods title is shown. A missing or empty list leaves the title view
        // unchanged.
        if (detail.getCourselist() != null && !detail.getCourselist().isEmpty()) {
            titleText.setText(detail.getCourselist().get(0).getCommodity_title());
        }
        // The getter's value is appended to "￥" as returned, with no number formatting.
        depositText.setText("￥" + detail.getZyDingjin());
        restText.setText("￥" + detail.getZyRest());
        String state = detail.getZyState();
        // "2".equals also handles a null state. A null, "0" or any other value falls through to
        // the last branch, "待付定金".
        if ("2".equals(state)) {
            stateText.setText("已付清");
            // Once paid in full there is no balance, so the balance view is hidden rather than
            // showing a zero.
            restText.setVisibility(View.GONE);
        } else if ("1".equals(state)) {
            stateText.setText(isPayOrder ? "定金支付成功，请按时补齐尾款" : "已付定金，待付尾款");
        } else {
            stateText.setText("待付定金");
        }
    }
}
