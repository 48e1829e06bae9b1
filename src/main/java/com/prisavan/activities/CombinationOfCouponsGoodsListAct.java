/*
 * Loads a coupon's detail from the couponId extra, lists the goods it covers for multi-selection,
 * and turns the selection into a payment flow. Request 4921 fetches the detail; Gson parses it in
 * onJsonSuccess and message 4921 binds it on the UI thread. Row taps toggle checkboxes whose
 * states live in CouponListAdapter's static checked-state map, and refreshMuchPayButton recounts
 * them into selectedCount. The pay button then opens the single item's detail or submits an order
 * (request 1664) with the ids joined by "|". Message 1664 opens either the payment popup, asking
 * first to confirm the original price when the coupon can't apply, or the safe payment page;
 * result 40055 from any of these children finishes this screen with RESULT_OK.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import app.adapter.CouponListAdapter;

import org.json.JSONObject;

//优惠券的组合商品列表界面
public class CombinationOfCouponsGoodsListAct extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra and sent as the couponId parameter of the detail request.
     */
    private String couponId;
    /**
     * Null until the 4921 reply is parsed; the binding, pay and payment code all read it.
     */
    private RedCouponDetail couponDetail;
    //头部的 优惠券名称
    private TextView titleTv;
    //背景界面的 优惠券名称
    private TextView backgroundTitleTv;
    //多商品支付按钮
    private TextView muchPayTv;
    private ListView couponListView;
    private CouponListAdapter couponAdapter;
    /**
     * Set from the orderguid field of the 1664 reply and passed to both payment screens.
     */
    private String orderGuid;
    /**
     * Holds the "|"-joined ids of the selected goods; cleared at the start of each pay click.
     */
    private String memberSystemId;
    /**
     * Recomputed by refreshMuchPayButton after each row tap; onMuchPayClick picks the single-item
     * or multi-item path from it.
     */
    int selectedCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_of_coupons_goodslist);
        parseIntent(getIntent());
        initViews();
        requestCouponDetail();

    }

    private void parseIntent(Intent intent) {
        couponId = intent.getStringExtra("couponId");
    }


    /**
     * 显示支付弹窗
     */
    private void startPayment() {
        Intent intent = new Intent(this, PopupWindowPayActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("memberSystemid", memberSystemId);
        // True only when more than one item is selected.
        intent.putExtra("isMuchPay", selectedCount > 1);

        //使用优惠价
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId())
                && TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())  //优惠券未过期
                && (!TextUtils.equals("0", initBaseState()))) { //有效期内
            // Coupon extras are added only when the user holds the coupon (non-empty my-coupon
            // id), its state is "0" and initBaseState reports time left; commodity type 3 maps to
            // cType "2", every other type to "1".
            intent.putExtra("couponId", couponDetail.getCouponInfo().getMyCouponId());
            intent.putExtra("redCouponDetail", couponDetail);
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                intent.putExtra("cType", "2");
            } else {
                intent.putExtra("cType", "1");
            }
        }
        intent.putExtra("commidityType", String.valueOf(couponDetail.getCouponInfo().getCommidityType()));
        // Request code 0 lets onActivityResult recognise the 40055 result from this screen.
        startActivityForResult(intent, 0);
    }


    // 显示安全支付页面
    private void startSafePayment() {
        Intent intent = new Intent(this, SafePaymentActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("accountRecharge", false);
        // Marks the payment as not a recharge and asks the payment page to return on success.
        intent.putExtra("needSuccesssReturn", true);
        intent.putExtra("memberSystemid", memberSystemId);

        //使用优惠价
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId())
                && (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate()))) {
            // Unlike startPayment, only the coupon id and state "0" are checked here, with no
            // remaining-time check, and the detail object is not passed.
            intent.putExtra("couponId", couponDetail.getCouponInfo().getMyCouponId());
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                intent.putExtra("cType", "2");
            } else {
                intent.putExtra("cType", "1");
            }
        }
        intent.putExtra("commidityType", String.valueOf(couponDetail.getCouponInfo().getCommidityType()));
        startActivityForResult(intent, 0);

    }


    private void requestCouponDetail() {
        showLoadingDialog("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("couponId", couponId);
        // Request code 4921 routes the reply to the detail-parsing branch.
        requestApiWithCode(App.apiHost + "/coupon/findConponById",
                "优惠券详情", params, 4921);
    }


    /**
     * 初始化组件
     */
    private void initViews() {
        titleTv = ((TextView) findViewById(R.id.title_tv));
        backgroundTitleTv = ((TextView) findViewById(R.id.background_title_tv));
        muchPayTv = ((TextView) findViewById(R.id.much_pay_tv));
        muchPayTv.setOnClickListener(this);
        couponListView = ((ListView) findViewById(R.id.much_listview));
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder is the row's view tag; the toggled state is written into the
                // adapter's static map keyed by list position, which later indexes the coupon's
                // goods list.
                CouponListAdapter.CouponViewHolder holder = (CouponListAdapter.CouponViewHolder) view.getTag();
                holder.checkBox.toggle();
                CouponListAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
                refreshMuchPayButton();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 40055 for request 0 closes this screen and reports RESULT_OK to its
        // caller; other results leave it open.
        if ((resultCode == 40055) && (requestCode == 0)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.much_pay_tv:
                onMuchPayClick();
                break;
        }

    }

    private void onMuchPayClick() {
        memberSystemId = null;
        StringBuffer sb = new StringBuffer();
        boolean isChecked = false;
        // Appends the id of each checked item with "|" between them: positions 0 and 2 checked
        // with ids A and C give "A|C".
        Iterator<Integer> keys = CouponListAdapter.getCheckedStates().keySet().iterator();
        int checkedPosition=0;
        while (keys.hasNext()) {
            int key = keys.next();
            if (CouponListAdapter.getCheckedStates().get(key)) {
                RedCouponDetail.CouponInfo.List goods = couponDetail.getCouponInfo().getList().get(key);
                if (isChecked && (!sb.toString().endsWith("|"))) {
                    sb.append("|");
                }
                sb.append(goods.getId());
                // After the loop this holds the last checked key, which is the only one when
                // exactly one item is selected.
                checkedPosition=key;//记录位置 （单个商品时用）
                isChecked = true;
            }
        }

        // The branch uses the count from the last refreshMuchPayButton, not this loop; with
        // nothing selected, no action is taken.
        if (selectedCount> 1) {
            //多商品支付
            if (!App.isPaused) {
                if (!App.isPaused) {
                    memberSystemId = sb.toString();
                    submitOrder(memberSystemId);
                } else {
                    LoginGuard.showLogin(activityContext);
                }
            } else {
                LoginGuard.showLogin(activityContext);
            }
        } else if (selectedCount==1) {
            //单个商品
            String commodityId = couponDetail.getCouponInfo().getList().get(checkedPosition).getId();
            Intent intent = new Intent(activityContext, LiveMerchandiseDetailActivity.class);
            intent.putExtra("redCouponDetail", couponDetail).putExtra("commodityId", commodityId);
            intent.putExtra("CombinationCouponPostion",checkedPosition);
            startActivityForResult(intent, 0);
        }



    }


    private void submitOrder(String s) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // Commodity type 3 orders courses by commodityid; otherwise, if the first goods entry's
        // isUnit is "1", chapters are bought as a pack with memberSystemId, and if not, member
        // modules are bought with memberSystemid. All three use request code 1664.
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            params.put("commodityid", s);
            requestApiWithCode(App.apiHost + "/order/buycourse", "【支付】生成课程商品订单", params,
                    1664);
        } else {
            if (TextUtils.equals("1",
                    couponDetail.getGoodsList().get(0).getIsUnit())) {
                params.put("memberSystemId", s);
                requestApiWithCode(App.apiHost + "/order/buyAllUnit", "打包购买章节课", params,
                        1664);
            } else {
                params.put("memberSystemid", s);
                requestApiWithCode(App.apiHost + "/order/buymember",
                        "【支付】生成会员制课程模块订单", params, 1664);
            }
        }
    }

    //刷新底部"多商品支付"按钮的样式
    private void refreshMuchPayButton() {
        // Counts the true entries in the static map; any selection switches the button to its
        // checked style and darker text.
        selectedCount = 0;
        Iterator<Integer> keys = CouponListAdapter.getCheckedStates().keySet().iterator();
        while (keys.hasNext()) {
            int key = keys.next();
            if (CouponListAdapter.getCheckedStates().get(key)) {
                selectedCount++;
            }
        }
        if (selectedCount > 0) {
            //有选中
            muchPayTv.setBackgroundResource(R.drawable.com_muchpay_checked_btn_layerlist);
            muchPayTv.setTextColor(getResources().getColor(R.color.g333333));

        } else {
            //无选中
            muchPayTv.setBackgroundResource(R.drawable.com_muchpay_uncheck_btn_layerlist);
            muchPayTv.setTextColor(getResources().getColor(R.color.g999999));
        }
    }

    private void bindCouponDetail() {
        titleTv.setText(couponDetail.getCouponInfo().getTitle());
        backgroundTitleTv.setText(couponDetail.getCouponInfo().getTitle());
        // The last argument is true when the coupon state is not "0".
        couponAdapter = new CouponListAdapter(activityContext, couponDetail, couponDetail.getCouponInfo().getList(),
                (!TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())));
        couponListView.setAdapter(couponAdapter);
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int requesetCode) {
        // The base handler runs first for every request code.
        super.onJsonSuccess(jsonObject, requesetCode);
        switch (requesetCode) {
            case 1664:
                //生成课程模块订单返回
                orderGuid = jsonObject.optString("orderguid");
                jsonObject.optString("orderid");
                // Payment screens are opened from onHandlerMessage on the UI thread.
                uiHandler.sendEmptyMessage(1664);

                break;


            case 4921:
                couponDetail = new Gson().fromJson(jsonObject.toString(), RedCouponDetail.class);

                uiHandler.sendEmptyMessage(4921);

                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 4921:
                bindCouponDetail();
                break;

            case 1664:
                // Coupons whose get type is "2" go through the popup payment; all other types go
                // to the safe payment page.
                if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
                    if (TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId())              //未绑定优惠券
                            || (TextUtils.equals("1", couponDetail.getCouponInfo().getMystate()))  //或优惠券已过期
                            || (TextUtils.equals("0", initBaseState()))) { //或不在有效期内

                        // When the coupon is unbound, in state "1" or out of time, the user
                        // confirms buying at the original price: "否" leaves via onBackPressed and
                        // "是" calls startPayment, whose own checks then fail, so no coupon extras
                        // are sent.
                        String title = "";
                        String msg1 = "该优惠券已失效\n请确认是否原价购买？";
                        String button1name = "否";
                        String button2name = "是";

                        //初始化原价购买弹出框
                        showTwoButtonDialog(title, msg1, button1name, new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int btnIndex, View extra) {
                                //“否”按钮 关闭 本界面
                                onBackPressed();
                            }
                        }, button2name, new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int btnIndex, View extra) {
                                //“是”按钮 显示 支付弹出框
                                startPayment();
                            }
                        });

                    } else {
                        startPayment();
                    }
                } else {
                    startSafePayment();
                }
                break;

        }
    }

    //优惠券过期时间格式
    public Date handleViewIntent() throws ParseException {

        // Every ".0" in the end time is removed so that a value with a ".0" fraction fits the
        // pattern; a value that still doesn't match throws ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = format.parse(couponDetail.getCouponInfo().getEndtime().replace(".0", ""));
        return date;
    }

    /**
     * 计算优惠卷时间
     */
    public String initBaseState() {
        // Returns "0" unless the end time is later than now; any exception while reading or
        // parsing it is swallowed and also leaves "0".
        String time = "0";
        long between_days;
        long currentTime = System.currentTimeMillis();
        try {
            long endTime = handleViewIntent().getTime();
            // With the end time one hour ahead, 3,600,000 ms is passed to TimeUtils.formatClock
            // and its result is returned.
            if (endTime > currentTime) {
                between_days = (endTime - currentTime);
                time = TimeUtils.formatClock(between_days);
            } else if (currentTime < endTime) {
                between_days = -1;
            } else if (currentTime == endTime) {
                between_days = 0;
            } else {
                between_days = 1;
            }
        } catch (Exception e) {
        }
        return time;
    }
}
