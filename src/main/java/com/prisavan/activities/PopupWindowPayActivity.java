/*
 * Shows a payment sheet anchored to the bottom of the screen, lets the user choose WeChat Pay,
 * Alipay, Huabei installments or account balance, and drives the server calls that settle an
 * order. onCreate reads the order from the Intent, picks a default method, then requests the
 * balance (tag 1568) and the gateway settings (tag 1600). A non-blank orderguid in the balance
 * reply chains into the order-detail request (tag 2), going first through the combined-coupon
 * price (tag 287440898) for multi-item purchases. Paying runs checkorder (1648), and on step
 * "zhifu" runs createpayorder (1601), which opens the Alipay SDK or the WeChat unified order
 * (1632). JSON replies arrive in onJsonSuccess, raw 1601 replies in onSuccess2, and background or
 * handler work in onHandlerMessage.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.bean.Account;
import com.prisavan.bean.PayParameters;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.PayResult;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.ButtonDialog;
import dialog.CustomDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付弹窗
 */
public class PopupWindowPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView payMoneyTv;
    private View weixinLayout;
    private View weixinLine;
    private CheckBox weixinCheck;
    private CheckBox zhifubaoCheck;
    private CheckBox huabeiCheck;
    private CheckBox yuECheck;
    /**
     * Payment method code: 1 is WeChat Pay, 2 is Alipay, 3 is Huabei installments (Alipay gateway
     * plus hbfqNum) and 4 is account balance. The onClick handlers set it together with
     * selectedCheck, and createPayOrder and initBaseState branch on it.
     */
    private int payType;
    /**
     * Begins with the Alipay type only. requestRechargeInfo appends the WeChat type after the '|',
     * and the combined string is sent as the "type" parameter.
     */
    private String payTypeValue = "android_ytk_alipay|";
    private String unifiedOrderUrl;
    /**
     * Stays empty until parsePayParameters reads a weixinpay entry. It is sent as the gateway when
     * payType is 1.
     */
    private String wxGateway = "";
    /**
     * Created only when onHandlerMessage handles message 1600, so it stays null until a weixinpay
     * entry has been parsed. isWeixinInstalled and sendWeixinPayRequest use it.
     */
    private IWXAPI wxApi3;
    /**
     * Created together with wxApi3 on message 1600. fillWeixinPayRequest overwrites every field
     * for each unified order before it is sent.
     */
    private PayReq payReq;
    /**
     * Taken from the order-detail reply and sent to both checkorder and createpayorder, so paying
     * before that reply arrives sends null.
     */
    private String orderId;
    private String alipayGateway;
    /**
     * The one ticked method checkbox. Every switch unticks it and then replaces it, so it must be
     * non-null before any click, which initPaySelection ensures.
     */
    private CheckBox selectedCheck;

    private View huabeiFenqiLayout;
    /**
     * Updated by selectInstallmentPlan and sent as hbfqNum only when payType is 3.
     */
    private String installmentNum = "3";
    private TextView huabeiMoneyTv;
    private View hbFqLayout1;
    private View hbFqLayout2;
    private View hbFqLayout3;
    private TextView hbQsTv1;
    private TextView hbQsTv2;
    private TextView hbQsTv3;
    /**
     * The amount actually charged. It is shown in payMoneyTv, compared with the balance, and sent
     * as orderprice to createpayorder and as balance/amountdue to checkorder.
     */
    private Double payAmount = 0.0;
    private RedCouponDetail redCouponDetail;
    private String orderGuid;
    /**
     * When it is exactly 0, getPayPrice falls back to amountDue.
     */
    private Double cutPrice = 0.0;//会员优惠后的应付金额
    private Double realPrice = 0.0;//真实额
    private Double amountDue = 0.0;//待支付金额
    /**
     * Set by applyOrderPrices only when the first course type is "open" or "update" and the stored
     * level is "1", "2" or "3". It keeps its previous value for other course types.
     */
    private boolean isMember;
    /**
     * Read from the Intent. When true, the price comes from the combined-coupon totalPrice and
     * coupon arithmetic in handleViewIntent is skipped.
     */
    private boolean isMuchPay;
    private String memberSystemId;
    /**
     * Filled from the getDiscountPrice reply before the order detail is requested, so
     * applyOrderPrices can copy it into payAmount.
     */
    private Double totalPrice = 0.0; //组合优惠券优惠后的总价
    private TextView yuEMuchTv;
    private TextView yuEToastTv;
    /**
     * True when payAmount is at most the cached balance. The pay button uses it to choose between
     * the confirm dialog and the recharge dialog.
     */
    private boolean balanceEnough = false;
    private Account account;
    /**
     * Index into the coupon list of redCouponDetail whose discount value handleViewIntent applies.
     * It defaults to 0.
     */
    private int combinationCouponPosition;
    private String couponId;
    private String cType;

    /**
     * 花呗分期总金额选择
     */
    private void selectHuabei() {
        // Does nothing when Huabei is already selected, so repeated clicks on the installment
        // tiles don't recompute the amounts.
        if (selectedCheck != huabeiCheck) {
            selectedCheck.setChecked(false);
            huabeiCheck.setChecked(true);
            selectedCheck = huabeiCheck;
            payType = 3;
            // With no coupon, the installment figures use the member price from getPayPrice or the
            // raw amountDue. With a coupon, handleViewIntent recomputes payAmount and refreshes
            // the figures itself.
            if (EmptyChecker.isEmpty2(redCouponDetail)) {
                if (isMember) {
                    showInstallmentAmounts(String.valueOf(getPayPrice()));
                } else {
                    showInstallmentAmounts(String.valueOf(amountDue));
                }
            } else {
                handleViewIntent();
            }
        }
    }

    /**
     * 跳转支付宝
     */
    private void startAlipay(final String orderInfo) {
        // The loading dialog is dismissed before the SDK opens its own screen. payV2 blocks until
        // the user finishes, so it runs on a new thread, and the result map is posted to uiHandler
        // as message 2.
        dismissLoadingDialog();
        // 在子线程中调起支付宝支付
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(PopupWindowPayActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            uiHandler.obtainMessage(2, result).sendToTarget();
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 请求统一下单（获取prepayid）
     */
    private void requestWxUnifiedOrder(String orderid) {
        HashMap<String, String> map = new HashMap<>();
        // Account is reloaded for each parameter rather than taken from the account field. orderid
        // here is the out_trade_no returned by createpayorder.
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("orderid", orderid);
        // The URL comes from the decrypted weixinpay parameters, so it is null if that entry was
        // never parsed. The reply is handled under tag 1632 in onJsonSuccess.
        requestApiFull(unifiedOrderUrl, "【支付】微信支付统一下单", map, 1632, true, false);
    }

    /**
     * 花呗分期展示
     */
    private void showInstallmentAmounts(String payAmount) {

        // The amount arrives as text from String.valueOf, for example "120.0", and is parsed again
        // for each line.
        huabeiMoneyTv.setText(DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(payAmount))));

        // Each plan line divides the total evenly. For 120.0 the lines are ￥40.00×3期, ￥20.00×6期
        // and ￥10.00×12期, assuming formatTwoDecimals renders two decimals.
        String money1 = "￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(payAmount) / 3)) + "×3期";
        hbQsTv1.setText(money1);

        String money2 = "￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(payAmount) / 6)) + "×6期";
        hbQsTv2.setText(money2);

        String money3 = "￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(payAmount) / 12)) + "×12期";
        hbQsTv3.setText(money3);
    }

    /**
     * 花呗分期选择
     */
    private void selectInstallmentPlan(int num) {
        // Stores the plan as text for the hbfqNum parameter. Values other than 3, 6 or 12 still
        // change installmentNum but leave every tile background unchanged.
        installmentNum = String.valueOf(num);
        switch (num) {
            case 3:
                // Exactly one of the three tiles gets the selected drawable, in the order 3, 6, 12
                // that matches hbFqLayout1 to hbFqLayout3.
                hbFqLayout1.setBackground(getResources().getDrawable(R.drawable.shape_installment_true));
                hbFqLayout2.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
                hbFqLayout3.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
                break;
            case 6:
                hbFqLayout1.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
                hbFqLayout2.setBackground(getResources().getDrawable(R.drawable.shape_installment_true));
                hbFqLayout3.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
                break;
            case 12:
                hbFqLayout1.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
                hbFqLayout2.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
                hbFqLayout3.setBackground(getResources().getDrawable(R.drawable.shape_installment_true));
                break;
        }
    }

    /**
     * 余额支付的弹框
     *
     * @param isPlenty 余额是否充足
     */
    private void showBalanceDialog(boolean isPlenty) {
        String balance = "";
        String msg = "";
        // The message quotes payAmount with the 学币 unit, not the balance held.
        balance = DateStringUtils.formatTwoDecimals(payAmount) + "学币";
        DateStringUtils.formatTwoDecimals(Double.valueOf(account.getBalance()));
        View customView = null;
        CustomDialog dialog;

        // Both variants inflate the same layout. The insufficient variant retitles it and turns
        // the commit button into a link to MyWalletActivity, and returning from there triggers
        // onRestart, which fetches the balance again.
        if (isPlenty) {
            msg = "您将花费" + balance + "，确认购买？";
            customView = View.inflate(activityContext, R.layout.dialog_balance_fill, null);
            dialog = new CustomDialog(activityContext, 0, 0, customView, R.style.MyDialogStyle);
            final CustomDialog commitDialog = dialog;
            customView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitDialog.dismiss();
                    // Confirming here goes straight to checkorder through confirmOrder, with
                    // payType still 4.
                    confirmOrder();
                }
            });
        } else {
            msg = "您将花费" + balance + "，去充值学币吧！";
            customView = View.inflate(activityContext, R.layout.dialog_balance_fill, null);
            dialog = new CustomDialog(activityContext, 0, 0, customView, R.style.MyDialogStyle);
            TextView titleTv = customView.findViewById(R.id.title_tv);
            titleTv.setText("余额不足");
            TextView commitTv = customView.findViewById(R.id.id_commit);
            commitTv.setText("去充值");
            final CustomDialog commitDialog = dialog;
            customView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitDialog.dismiss();
                    Intent intent = new Intent(PopupWindowPayActivity.this, MyWalletActivity.class);
                    startActivity(intent);
                }
            });
        }
        final CustomDialog cancelDialog = dialog;
        customView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });
        try {
            // Colours only the first occurrence of the amount text. The try/catch keeps the dialog
            // showing if the span or view lookup throws.
            int index = msg.indexOf(balance);
            SpannableString msp = new SpannableString(msg);
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), index, index + balance.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView tv = customView.findViewById(R.id.safepay_payment);
            tv.setText(msp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    private void initBaseState() {
        // Negative payAmount values are sent as "0", so the checkorder request never carries a
        // negative amount.
        String balance = DateStringUtils.formatTwoDecimals(payAmount);
        if (payAmount < 0) {
            balance = "0";
        }
        String amountdue = DateStringUtils.formatTwoDecimals(amountDue);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", account.getUid());
        map.put("sessionid", account.getSessionid());
        map.put("orderguid", orderGuid);
        map.put("orderid", orderId);
        // totalprice is always the server's amountdue, while the balance/amountdue pair below
        // carries the locally computed payAmount.
        map.put("totalprice", amountdue);
        // The coupon fields are added only when couponId is non-empty. cType is added only
        // together with couponId.
        if (!EmptyChecker.isEmpty2(couponId)) {
            if (couponId != null) {
                map.put("couponId", couponId);
                if (cType != null) {
                    map.put("cType", cType);
                }
            }
        }
        // For balance payment the whole amount goes in balance with nothing due. For the other
        // methods the whole amount goes in amountdue, for example 80.00 becomes balance "0" and
        // amountdue "80.00".
        if (payType == 4) {
            map.put("balance", balance);
            map.put("amountdue", "0");
        } else {
            map.put("balance", "0");
            map.put("amountdue", balance);
        }
        // The reply is handled under tag 1648. A failure is reported by sendMessage as a toast
        // instead of a closing dialog.
        requestApiFull(App.apiHost + "/order/checkorder", "【支付】检查订单", map, 1648, true, false);
    }

    @Override
    public void initWindowStyle() {
        LoginUtils.setWindowStyle(this, true);
    }

    @Override
    protected void onJsonSuccess(JSONObject jsObj, int tag) {
        super.onJsonResponse(jsObj, tag);
        int errcode = jsObj.optInt("errcode");
        String errmsg = jsObj.optString("errmsg");
        switch (tag) {
            case 1568:
                // Refreshes the cached account with the latest balance and level. isMember later
                // depends on this level.
                Double balance = jsObj.optDouble("balance");
                account.setBalance(balance);
                account.setLevel(jsObj.optString("group"));
                // The order is loaded only when an orderguid was passed. Multi-item purchases
                // first fetch the combined-coupon total (287440898), which then requests the
                // detail itself.
                if (orderGuid != null && orderGuid.trim().length() > 0) {
                    if (isMuchPay) {
                        requestDiscountPrice();
                    } else {
                        requestOrderDetail();
                    }
                }
                uiHandler.obtainMessage(1568).sendToTarget();
                break;
            // This balance-only refresh comes from choosing the balance option. It updates the
            // balance view without reloading the order.
            case 222111111:
                balance = jsObj.optDouble("balance");
                account.setBalance(balance);
                account.setLevel(jsObj.optString("group"));
                uiHandler.obtainMessage(1568).sendToTarget();
                break;
            case 1600:
                if (errcode == 0) {
                    JSONArray array = jsObj.optJSONArray("list");
                    parsePayParameters(array);
                }
                break;
            case 1648:
                String step = jsObj.optString("step");
                // The steps "qianyue" and "donothing" both end the flow as paid and return result
                // code 40055. Only "zhifu" goes on to create a gateway payment order, and any
                // other step does nothing.
                if (TextUtils.equals(step, "qianyue")) {  //签约即成功
                    showConfirmDialog(getResources().getString(R.string.payment_succeed), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int button, View view) {
                            setResult(40055);
                            finish();
                        }
                    });
                } else if (TextUtils.equals(step, "zhifu")) { //需要支付
                    createPayOrder();
                } else if (TextUtils.equals(step, "donothing")) {
                    showConfirmDialog(getResources().getString(R.string.payment_succeed), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int button, View view) {
                            setResult(40055);
                            finish();
                        }
                    });
                }
                break;
            case 2:
                applyOrderPrices(jsObj);
                break;
            case 1632:// 微信支付统一下单完成后，调起微信支付
                if (errcode == 0) {
                    // The unified-order data fills payReq and is sent to WeChat straight away. On
                    // a non-zero errcode the loading dialog is closed and errmsg is shown.
                    fillWeixinPayRequest(jsObj.optJSONObject("data"));
                    sendWeixinPayRequest();
                } else {
                    dismissLoadingDialog();
                    showMessageDialog(errmsg);
                }
                break;
            case 287440898: //组合优惠券优惠后价格情况
                // The combined-coupon total is stored before the detail request so that
                // applyOrderPrices can use it as payAmount when isMuchPay is true.
                totalPrice = jsObj.optDouble("totalPrice");
                requestOrderDetail();
                break;
        }
    }

    /**
     * Returns the base price before any single coupon. Multi-item purchases return payAmount as
     * is. Otherwise it returns cutPrice unless that is 0, in which case it returns amountDue. For
     * example, amountDue 100 with cutPrice 80 gives 80.
     */
    private double getPayPrice() {
        if (isMuchPay) {
            return payAmount;
        } else {
            double res;
            if (cutPrice == 0) {
                res = amountDue;
            } else {
                res = cutPrice;
            }
            return res;
        }
    }

    private void requestMyBalance() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // Uses tag 1568, which also reloads the order. Because of that, calling it from onRestart
        // recomputes prices as well as the balance.
        requestApiFull(App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", map, 1568, true, true);
    }

    private void requestDiscountPrice() { //获取组合优惠券优惠后的情况
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("commodityId", memberSystemId);
        // Needs redCouponDetail with coupon info, so a multi-item purchase opened without a coupon
        // extra fails here when the balance reply arrives.
        map.put("couponId", redCouponDetail.getCouponInfo().getMyCouponId());
        requestApiFull(App.apiHost + "/order/getDiscountPrice", "获取组合优惠券优惠后价格情", map, 287440898, true, true);
    }

    private void requestOrderDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("orderguid", orderGuid);
        map.put("market", App.channelName);
        requestApiFull(App.apiHost + "/order/getOrderDetail", "【我的订单】订单详情", map, 2, true, true);
    }

    /**
     * 请求用于支付的参数接口
     */
    private void requestRechargeInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        String wxPayWay = "";
        // curVersionName is a non-empty literal, so the channel-based branch is the one taken.
        String curVersionName = "1414";
        if (TextUtils.isEmpty(curVersionName)) {
            wxPayWay = "weixinpay";
        } else {
            // Keeps the text after the last '-' of the channel name. For "abc-store" this gives
            // "store_weixinpay", and a name with no '-' is kept whole because lastIndexOf returns
            // -1.
            wxPayWay = App.channelName.substring(App.channelName.lastIndexOf("-") + 1) + "_weixinpay";
        }
        // The result has the form "android_ytk_alipay|android_ytk_<suffix>_weixinpay", asking for
        // both gateways in one request.
        payTypeValue = payTypeValue + "android_ytk" + "_" + wxPayWay;
        map.put("type", payTypeValue);
        requestApiFull(App.apiHost + "/order/getrechargeinfo", "【支付】获取用户支付参数", map, 1600, true, true);
    }

    private void updateBalanceView() {
        yuEMuchTv.setText(DateStringUtils.formatTwoDecimals(Double.valueOf(account.getBalance())));
        // The flag is only ever set to true here. A false value comes from handleViewIntent or
        // applyOrderPrices.
        if (payAmount <= account.getBalance()) {
            balanceEnough = true;
        }
        if (balanceEnough) {
            yuEToastTv.setText(R.string.pay_balance_enough);
        } else {
            // The shortfall shown is payAmount minus the balance, for example 100 − 30 gives
            // 70.00.
            String format = String.format(getString(R.string.pay_balance_no_enough),
                    DateStringUtils.formatTwoDecimals(Double.valueOf(payAmount - account.getBalance())));
            yuEToastTv.setText(format);
        }
    }

    private void initViews() {
        // Only the clickable views are given this activity as their listener, and onClick
        // dispatches on their ids.
        payMoneyTv = (TextView) findViewById(R.id.pay_monet_tv);
        findViewById(R.id.close_pop_win_pay_iv).setOnClickListener(this);
        weixinLayout = findViewById(R.id.weixin_layout);
        weixinLayout.setOnClickListener(this);
        weixinLine = findViewById(R.id.weixin_line);
        findViewById(R.id.zhifubao_layout).setOnClickListener(this);
        findViewById(R.id.huabei_layout).setOnClickListener(this);
        findViewById(R.id.yu_e_layout).setOnClickListener(this);

        weixinCheck = findViewById(R.id.weixn_ck);
        zhifubaoCheck = findViewById(R.id.zhifubao_ck);
        huabeiCheck = findViewById(R.id.huabei_ck);
        yuECheck = findViewById(R.id.yu_e_ck);
        findViewById(R.id.pay_button).setOnClickListener(this);

        huabeiFenqiLayout = findViewById(R.id.huabei_fenqi_layout);
        huabeiMoneyTv = findViewById(R.id.huabei_much_money_tv);
        TextView fwTv = findViewById(R.id.huabei_service_charge_tv);

        hbFqLayout1 = findViewById(R.id.hb_fq_layout1);
        hbFqLayout2 = findViewById(R.id.hb_fq_layout2);
        hbFqLayout3 = findViewById(R.id.hb_fq_layout3);
        hbFqLayout1.setOnClickListener(this);
        hbFqLayout2.setOnClickListener(this);
        hbFqLayout3.setOnClickListener(this);
        hbQsTv1 = findViewById(R.id.hb_qs_tv1);
        TextView hbFwTv1 = findViewById(R.id.hb_service_charge_tv1);

        hbQsTv2 = findViewById(R.id.hb_qs_tv2);
        TextView hbFwTv2 = findViewById(R.id.hb_service_charge_tv2);
        hbQsTv3 = findViewById(R.id.hb_qs_tv3);
        TextView hbFwTv3 = findViewById(R.id.hb_service_charge_tv3);

        yuEMuchTv = findViewById(R.id.yu_e_much_tv);
        yuEToastTv = findViewById(R.id.yu_e_toast_tv);
    }

    private boolean isWeixinInstalled() {
        // Registers with the app id taken from the decrypted weixinpay parameters before checking
        // whether the WeChat client is installed.
        wxApi3.registerApp(ShareConfig.shareUrl);
        boolean canPaySupport = wxApi3.isWXAppInstalled();
        return canPaySupport;
    }

    private void fillWeixinPayRequest(JSONObject data) {
        // Copies the signed fields returned by the server unchanged. optString gives "" for any
        // missing key.
        payReq.appId = data.optString("appid");
        payReq.partnerId = data.optString("partnerid");
        payReq.prepayId = data.optString("prepayid");
        payReq.packageValue = data.optString("package");
        payReq.nonceStr = data.optString("noncestr");
        payReq.timeStamp = data.optString("timestamp");
        payReq.sign = data.optString("sign");
    }

    private void sendWeixinPayRequest() {
        wxApi3.registerApp(ShareConfig.shareUrl);
        // Re-registers with the same app id before sending. The activity is then stored as App's
        // currentActivity.
        wxApi3.sendReq(payReq);
        App.getInstance().currentActivity = this;
    }

    private void createPayOrder() {
        HashMap<String, String> tpMap = new HashMap<>();
        // orderprice is the locally computed payAmount, formatted to two decimals.
        String price = DateStringUtils.formatTwoDecimals(payAmount);
        tpMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        tpMap.put("uid", App.loadAccount(activityContext).getUid());
        tpMap.put("orderguid", orderGuid);
        tpMap.put("orderid", orderId);
        tpMap.put("orderprice", price);

        // Huabei uses the Alipay gateway and adds the installment count. Balance payment (4) sends
        // no gateway.
        if (payType == 2) {
            tpMap.put("gateway", alipayGateway);
        } else if (payType == 1) {
            tpMap.put("gateway", wxGateway);
        } else if (payType == 3) {
            tpMap.put("gateway", alipayGateway);
            tpMap.put("hbfqNum", installmentNum);
        }
        tpMap.put("market", App.channelName);

        // The reply is parsed from its raw string in onSuccess2 under tag 1601.
        requestApiFull(App.apiHost + "/order/createpayorder", "【支付】生成支付订单", tpMap, 1601, true, false);
    }

    private void requestYuEBalance() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", account.getUid());
        map.put("sessionid", account.getSessionid());
        // A separate tag (222111111) lets the reply refresh the balance view without triggering
        // the order reload that tag 1568 does.
        requestApiFull(App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", map, 222111111, true, true);
    }

    private void confirmOrder() {
        // Both the pay button and the balance confirm dialog go through checkorder first, and only
        // its step decides whether a gateway order is created.
        initBaseState();
    }

    /**
     * 1.处理打开页面的操作，多项购买还是普通的购买 <br>
     * 2.处理组合优惠券显示的逻辑
     */
    public void handleViewIntent() {
        // For multi-item purchases payAmount is already the combined-coupon total, so it is only
        // displayed and checked against the balance. The shortage text here quotes the full amount
        // rather than the difference.
        if (isMuchPay) { //多项购买
            payMoneyTv.setText(DateStringUtils.formatTwoDecimals(payAmount));
            if (payAmount <= account.getBalance()) {
                balanceEnough = true;
            } else {
                balanceEnough = false;
            }
            if (balanceEnough) {
                yuEToastTv.setText(R.string.pay_balance_enough);
            } else {
                String format = String.format(getString(R.string.pay_balance_no_enough),
                        DateStringUtils.formatTwoDecimals(payAmount));
                yuEToastTv.setText(format);
            }
            //余额  分期显示 分期金额有变化
            if (payType == 4 && !balanceEnough) {
                showInstallmentAmounts(String.valueOf(payAmount));
            } else {
                showInstallmentAmounts(String.valueOf(payAmount));
            }
        } else {
            // Coupon amounts are always recomputed from getPayPrice, which does not read payAmount
            // for single purchases, so calling this method again does not stack the discount.
            if (!EmptyChecker.isEmpty2(redCouponDetail)) {
                if (redCouponDetail != null) {
                    String couponType = redCouponDetail.getCouponInfo().getCouponType();
                    // 折扣券
                    if (couponType.equals("1")) {
                        Double discount = Double.parseDouble(redCouponDetail.getCouponInfo().
                                getList().get(combinationCouponPosition).getDiscount());
                        payAmount = discount * getPayPrice();
                        payMoneyTv.setText(DateStringUtils.formatTwoDecimals(payAmount));
                        if (payAmount <= account.getBalance()) {
                            balanceEnough = true;
                        } else {
                            balanceEnough = false;
                        }
                        if (balanceEnough) {
                            yuEToastTv.setText(R.string.pay_balance_enough);
                        } else {
                            String format = String.format(getString(R.string.pay_balance_no_enough),
                                    DateStringUtils.formatTwoDecimals(payAmount));
                            yuEToastTv.setText(format);
                        }
                        if (payType == 4 && !balanceEnough) {
                            showInstallmentAmounts(String.valueOf(payAmount));
                        } else {
                            showInstallmentAmounts(String.valueOf(payAmount));
                        }
                    } else if (couponType.equals("2")) { //代金券
                        Double discount = Double.parseDouble(redCouponDetail.getCouponInfo().
                                getList().get(combinationCouponPosition).getDiscount());
                        // Type "2" subtracts a fixed amount and floors at 0. With price 100, a
                        // value of 30 gives 70, and a value of 120 gives 0.
                        payAmount = discount > getPayPrice() ? 0 : getPayPrice() - discount; // 金额不能小于0
                        payMoneyTv.setText(DateStringUtils.formatTwoDecimals(payAmount));
                        if (payAmount <= account.getBalance()) {
                            balanceEnough = true;
                        } else {
                            balanceEnough = false;
                        }
                        if (balanceEnough) {
                            yuEToastTv.setText(R.string.pay_balance_enough);
                        } else {
                            String format = String.format(getString(R.string.pay_balance_no_enough),
                                    DateStringUtils.formatTwoDecimals(payAmount));
                            yuEToastTv.setText(format);
                        }
                        if (payType == 4 && !balanceEnough) {
                            showInstallmentAmounts(String.valueOf(payAmount));
                        } else {
                            showInstallmentAmounts(String.valueOf(payAmount));
                        }
                    }
                } else {
                    // Without a coupon payAmount is left unchanged and only the base price is
                    // displayed.
                    payMoneyTv.setText(String.valueOf(getPayPrice()));
                }
            } else {
                payMoneyTv.setText(String.valueOf(getPayPrice()));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_pop_win_pay_iv:
                // Closing the sheet sets no result code, unlike the success paths, which set
                // 40055.
                onBackPressed();
                break;
            case R.id.weixin_layout:  //微信
                // Only the Huabei option shows the installment panel, and every other method hides
                // it.
                huabeiFenqiLayout.setVisibility(View.GONE);
                if (selectedCheck != weixinCheck) {
                    selectedCheck.setChecked(false);
                    weixinCheck.setChecked(true);
                    selectedCheck = weixinCheck;
                    payType = 1;

                    // Like selectHuabei, this refreshes the displayed amounts only when the method
                    // actually changes.
                    if (EmptyChecker.isEmpty2(redCouponDetail)) {
                        if (isMember) {
                            showInstallmentAmounts(String.valueOf(getPayPrice()));
                        } else {
                            showInstallmentAmounts(String.valueOf(amountDue));
                        }
                    } else {
                        handleViewIntent();
                    }
                }
                break;
            case R.id.zhifubao_layout://支付宝
                huabeiFenqiLayout.setVisibility(View.GONE);
                if (selectedCheck != zhifubaoCheck) {
                    selectedCheck.setChecked(false);
                    zhifubaoCheck.setChecked(true);
                    selectedCheck = zhifubaoCheck;
                    payType = 2;

                    if (EmptyChecker.isEmpty2(redCouponDetail)) {
                        if (isMember) {
                            showInstallmentAmounts(String.valueOf(getPayPrice()));
                        } else {
                            showInstallmentAmounts(String.valueOf(amountDue));
                        }
                    } else {
                        handleViewIntent();
                    }
                }
                break;
            case R.id.huabei_layout://花呗
                huabeiFenqiLayout.setVisibility(View.VISIBLE);
                selectHuabei();
                break;
            case R.id.yu_e_layout://余额
                huabeiFenqiLayout.setVisibility(View.GONE);
                // Choosing balance fetches the latest balance (tag 222111111) instead of
                // recomputing the price.
                if (selectedCheck != yuECheck) {
                    selectedCheck.setChecked(false);
                    yuECheck.setChecked(true);
                    selectedCheck = yuECheck;
                    payType = 4;
                    requestYuEBalance();
                }
                break;
            case R.id.pay_button://立即付款
                // Balance payment first asks for confirmation, or offers a recharge when
                // balanceEnough is false. Every other method goes straight to checkorder.
                if (payType == 4) {
                    if (balanceEnough && payType == 4) {
                        showBalanceDialog(true);
                    } else {
                        showBalanceDialog(false);
                    }
                } else {
                    confirmOrder();
                }
                break;
            case R.id.hb_fq_layout1: //分期3
                // Choosing a plan also switches the method to Huabei if it wasn't selected.
                selectInstallmentPlan(3);
                selectHuabei();
                break;
            case R.id.hb_fq_layout2://分期6
                selectInstallmentPlan(6);
                selectHuabei();
                break;
            case R.id.hb_fq_layout3://分期12
                selectInstallmentPlan(12);
                selectHuabei();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_w_pay);
        //设置窗口宽度和位置
        Display dm = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Stretches the window to the full display width and pins it to the bottom.
        p.width = dm.getWidth();
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
        // account must be loaded before readIntentExtras and the requests, because the balance
        // replies write into it.
        account = App.loadAccount(this);
        // The extras have to be read before initPaySelection starts the balance request, since its
        // reply reads orderGuid and isMuchPay.
        readIntentExtras(getIntent());
        initViews();
        // Needs the views from initViews and sets selectedCheck before any click can reach
        // onClick.
        initPaySelection();
        //请求支付参数
        requestRechargeInfo();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onNewIntent(Intent intent) {
        dismissLoadingDialog();
        // Reads the payresp extra: 40055 counts as paid, 40056 and 40057 show the failure message,
        // and any other value, including the default -1, is ignored.
        int payResp = intent.getIntExtra("payresp", -1);
        if ((payResp == 40055) || (payResp == 40056) || (payResp == 40057)) {
            if (payResp == 40055) {
                showConfirmDialog(getString(R.string.payment_succeed), new ButtonDialog.ButtonClickCallback() {

                    @Override
                    public void onClick(int button, View view) {
                        setResult(40055);
                        finish();
                    }
                });
            } else {
                showMessageResource(R.string.payment_failure);
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes balance and prices when the activity comes back to the foreground, for example
        // after a recharge in MyWalletActivity.
        requestMyBalance();
    }

    private void readIntentExtras(Intent intent) {
        // The Intent keys are matched exactly as written, including "CombinationCouponPostion" and
        // "commidityType".
        redCouponDetail = (RedCouponDetail) intent.getSerializableExtra("redCouponDetail");
        combinationCouponPosition = intent.getIntExtra("CombinationCouponPostion", 0);
        memberSystemId = intent.getStringExtra("memberSystemid");
        orderGuid = intent.getStringExtra("orderguid");
        couponId = intent.getStringExtra("couponId");
        cType = intent.getStringExtra("cType");
        String commodityType = intent.getStringExtra("commidityType");
        isMuchPay = intent.getBooleanExtra("isMuchPay", false);
    }

    @Override
    protected void sendMessage(int requestTag, int resultCode, final String errmsg) {
        // checkorder failures show only a toast and keep the sheet open. Combined-coupon failures
        // show a dialog. Any other failure shows a dialog that closes the sheet when tapped.
        if (requestTag != 1648) {
            if (requestTag != 287440898) {
                showConfirmDialog(errmsg + "，请稍候重试~", (button, view) -> finish());
                dismissLoadingDialog();
            } else {
                showMessageDialog(errmsg);
            }
        } else {
            ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void parsePayParameters(JSONArray array) {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Each entry is mapped to PayParameters, and its parameter string is decrypted and
                // parsed as JSON.
                PayParameters payParameters = new Gson().fromJson(object.toString(), PayParameters.class);
                JSONObject jsonObject = null;
                try {
                    String decode = CryptoUtils.decrypt(payParameters.getParameter(), "PLACEHOLDER_KEY");
                    jsonObject = new JSONObject(decode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    // "weixinpay" is tested first, so a type containing both words is treated as
                    // WeChat.
                    if (payParameters.getType().contains("weixinpay")) {
                        // The WeChat settings go into static ShareConfig fields, which any other
                        // code reading ShareConfig shares. shareUrl then serves as the app id for
                        // createWXAPI and registerApp.
                        ShareConfig.shareUrl = jsonObject.optString("WX_APP_ID");
                        ShareConfig.shareImageUrl = jsonObject.optString("WX_SECRET");
                        ShareConfig.shareDesc = jsonObject.optString("app_wx_parent_key");
                        ShareConfig.shareTitle = jsonObject.optString("app_tx_parent_key");
                        unifiedOrderUrl = jsonObject.optString("unifiedorderurl");
                        wxGateway = payParameters.getGateway();

                        AppLogger.logDebug(PopupWindowPayActivity.class.getSimpleName() + "\n",
                                "=============WX_APP_ID=" + ShareConfig.shareUrl
                                        + "\n=============unifiedorderurl=" + unifiedOrderUrl
                                        + "\n=============wxGateway=" + wxGateway);
                        // Tells the UI thread to build wxApi3 and payReq now that the app id is
                        // known.
                        uiHandler.obtainMessage(1600).sendToTarget();
                    } else if (payParameters.getType().contains("alipay")) {
                        String PRIVATE = jsonObject.optString("PRIVATE");
                        String PUBLIC = jsonObject.optString("PUBLIC");
                        String android_notifyurl = jsonObject.optString("android_notifyurl");
                        String DEFAULT_PARTNER = jsonObject.optString("DEFAULT_PARTNER");
                        String DEFAULT_SELLER = jsonObject.optString("DEFAULT_SELLER");

                        // Only the gateway is kept for Alipay, and createPayOrder sends it for
                        // payType 2 and 3.
                        alipayGateway = payParameters.getGateway();
                    }
                }
            }
        }
    }

    @Override
    protected void onSuccess2(String result, int tag) throws Exception {
        // createpayorder replies are parsed here from the raw string. All other tags go to the
        // base class.
        if (tag == 1601) {
            JSONObject object = new JSONObject(result);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            if (errcode == 0) {
                // Alipay and Huabei both open the Alipay SDK with the signed order string from the
                // server.
                if (payType == 2 || payType == 3) {
                    startAlipay(object.optString("alipay_orderinfo"));
                } else if (payType == 1) {
                    // WeChat needs a second server call, the unified order, which returns the
                    // prepay data. It is made only if the client is installed.
                    if (isWeixinInstalled()) {
                        requestWxUnifiedOrder(object.optString("out_trade_no"));
                    } else {
                        dismissLoadingDialog();
                        showMessageDialog("微信支付需安装微信客户端方可支付");
                    }
                }
            } else {
                dismissLoadingDialog();
                showMessageDialog(errmsg);
            }
        } else {
            super.onSuccess2(result, tag);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1568:
                // Runs on the UI thread after a balance reply or price update, so the balance text
                // and hint follow the latest payAmount.
                updateBalanceView();
                break;
            case 2:
                dismissLoadingDialog();
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Only resultStatus 9000 counts as success. Every other status, including
                // cancellation, shows the failure message.
                if (TextUtils.equals(resultStatus, "9000")) {
                    showConfirmDialog(getResources().getString(R.string.payment_succeed), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int button, View view) {
                            setResult(40055);
                            finish();
                        }
                    });
                } else {
                    showMessageResource(R.string.payment_failure);
                }
                break;
            case 1600:
                // Runs after parsePayParameters has stored the WeChat app id in
                // ShareConfig.shareUrl, which is why the API object is built here and not in
                // onCreate.
                wxApi3 = WXAPIFactory.createWXAPI(activityContext, ShareConfig.shareUrl);
                payReq = new PayReq();
                break;
        }
    }

    private void applyOrderPrices(JSONObject jsObj) {
        if (jsObj.has("courselist")) {
            JSONArray courselist = jsObj.optJSONArray("courselist");
            if (courselist != null && courselist.length() > 0) {
                JSONObject obj = courselist.optJSONObject(0);
                if (obj.has("type")) {
                    String type = obj.optString("type");
                    switch (type) {
                        case "open":
                            break;
                        case "signgoods":
                            break;
                    }
                    // Membership is re-evaluated only for "open" and "update" courses, from the
                    // stored account level.
                    if (TextUtils.equals("open", type) || TextUtils.equals("update", type)) {
                        if (App.loadAccount(activityContext) != null && App.loadAccount(activityContext).getLevel() != null && !App.loadAccount(activityContext).getLevel().isEmpty()) {
                            if (TextUtils.equals(App.loadAccount(activityContext).getLevel(), "1")) {
                                isMember = true;
                            } else if (TextUtils.equals(App.loadAccount(activityContext).getLevel(), "2")) {
                                isMember = true;
                            } else if (TextUtils.equals(App.loadAccount(activityContext).getLevel(), "3")) {
                                isMember = true;
                            } else {
                                isMember = false;
                            }
                        } else {
                            isMember = false;
                        }
                    }
                }
            }
        }

        //待支付金额
        amountDue = jsObj.optDouble("amountdue");
        //支付单id
        orderId = jsObj.optString("orderid");
        //实际价格
        realPrice = jsObj.optDouble("realprice");

        if (isMuchPay) {
            payAmount = totalPrice;
        } else {
            if (isMember) { // 会员
                if (jsObj.has("cutPrice")) { // 会员优惠价字段
                    cutPrice = jsObj.optDouble("cutPrice");
                    // The server's cutPrice is a discount that is subtracted from amountdue. For
                    // example, amountdue 100 and cutPrice 20 give a member price of 80.
                    cutPrice = jsObj.optDouble("amountdue") - cutPrice;
                    //会员优惠后的应付金额
                    payAmount = cutPrice;
                } else { //没有会员优惠价字段，按实际价格
                    payAmount = realPrice;
                }
            } else {
                // For non-members cutPrice mirrors amountDue, so getPayPrice also returns
                // amountDue, while payAmount starts from realprice.
                cutPrice = amountDue;
                payAmount = realPrice;
            }
        }

        // A coupon may overwrite payAmount here, so the balance check below has to run after it.
        handleViewIntent();
        if (payAmount <= account.getBalance()) {
            balanceEnough = true;
        } else {
            balanceEnough = false;
        }
        // Posts message 1568 so updateBalanceView runs on the UI thread with the final payAmount.
        uiHandler.obtainMessage(1568).sendToTarget();
    }

    private void initPaySelection() {
        // When WxFunctionUtil.isFunctionOpen(1) is true, the WeChat option is hidden.
        if (WxFunctionUtil.isFunctionOpen(1)) {
            weixinLayout.setVisibility(View.GONE);
            weixinLine.setVisibility(View.GONE);
        }
        // Alipay becomes the default when WeChat is hidden, otherwise WeChat is the default.
        // Either way payType and selectedCheck are set together.
        if (weixinLayout.getVisibility() == View.GONE || weixinLayout.getVisibility() == View.INVISIBLE) {
            zhifubaoCheck.setChecked(true);
            selectedCheck = zhifubaoCheck;
            payType = 2;
        } else {
            weixinCheck.setChecked(true);
            selectedCheck = weixinCheck;
            payType = 1;
        }
        // Starts the balance request, whose reply (tag 1568) goes on to load the order and its
        // prices.
        requestMyBalance();
    }
}
