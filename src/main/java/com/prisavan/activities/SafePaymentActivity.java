/*
 * Drives the order-payment screen, which also runs in an account-recharge mode. Launch extras fill
 * the order, coupon and recharge fields. A chain of requests then loads the balance, the order
 * detail, two coupon lists and the encrypted gateway parameters, and each response is routed by
 * its request code through onJsonSuccess, onSuccess2, sendMessage and the uiHandler messages. The
 * price fields orderPrice, amountDue, discountedPrice and payableAmount, together with
 * useServerPrice, are shared by every pricing method and must be set before coupons are applied.
 * Confirming runs check order, then create pay order, then the Alipay or WeChat SDK, whose results
 * return through handler message 0 or onNewIntent.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.activities.pay.CreditCardInstallmentActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.Order;
import com.prisavan.bean.PayParameters;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.PayResult;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.adapter.CouponAdapter3;

import dialog.CouponDialog;
import dialog.CustomDialog;

import com.prisavan.activities.ExamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户点击购买后的【订单支付】页面
 */
public class SafePaymentActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * Paging state for both coupon requests: pageIndex is sent by loadBkkCoupons and
     * requestUsableCoupons, reset to 1 by onRefresh and incremented by onLoadMore.
     */
    private int pageIndex = 1;
    private int pageSize = 100;
    private int totalPages;

    /**
     * Payment-method checkboxes; onClick keeps exactly one of them checked by unchecking
     * selectedCheckBox before checking the new one.
     */
    private CheckBox balanceCheckBox, wxPayCheckBox, alipayCheckBox;

    /**
     * Account loaded in onCreate. Its uid and sessionid go into most requests, and its balance,
     * updated by the balance responses, is what isBalanceEnough is compared against.
     */
    private Account account;

    /** 支付类型：(1:微信支付;2:余额支付;0:支付宝;3:信用卡支付) */
    private int payType;
    /** 当前被选中的checkbox (只有一个可被选中) */
    private CheckBox selectedCheckBox;
    /** 订单guid */
    private String orderGuid;
    /** 订单价格 */
    private Double orderPrice = 0.0;
    /** 订单id */
    private String orderId;
    /** 商品id，多个时以|分隔 */
    private String commodityIds;
    /** 优惠券id */
    private String couponId;
    /**
     * Coupon cType sent with couponId to the check-order call; read from the intent and
     * overwritten by applySelectedCoupon.
     */
    private String couponCType;
    /** 优惠后价格，为0时使用原价 */
    private Double discountedPrice = 0.0;
    /** 最后要支付的金额(实付) */
    private Double payableAmount = 0.0;
    /** 应付金额 */
    private Double amountDue = 0.0;
    /** 是否使用服务端计算的优惠后价格 */
    private boolean useServerPrice = false;
    /** 为true时支付成功后直接返回 */
    private boolean isHigh;
    /** 是否是定金支付 */
    private boolean isDingjin = false;
    /** 余额是否足够 */
    private boolean isBalanceEnough = false;
    /** 传给定金支付结果页 */
    private boolean showGif;
    /** 传给信用卡分期页 */
    private boolean isSingleBuy = false;
    /** 商品类型 */
    private String commodityType;
    /** 按订单课程类型得出的优惠券类型 */
    private String commidityType = "1";
    /**
     * Used as the coupon query id when commodityIds does not hold several '|' separated ids; also
     * passed to the success page.
     */
    private String memberSystemId;
    /** 支付成功后是否需要从成功页面返回 */
    private boolean needSuccessReturn = false;
    /** 商品标题 */
    private String commodityTitle = "";

    /******* 关于微信/支付宝第三方支付 *******/
    /** 微信统一下单地址 */
    private String unifiedOrderUrl;
    /** 微信、支付宝的支付网关 */
    private String wxGateway = "", alipayGateway;
    /** 获取支付参数时的类型 */
    private String weixinGatewayType = "android_ytk_alipay|";
    /**
     * Created in handler case 1600 once the WeChat parameters have been decrypted, filled by
     * applyWxPayParams and sent by sendWxPayRequest; both payReq and wxApi4 stay null until that
     * message runs, so the WeChat path depends on the loadRechargeInfo response having arrived.
     */
    private PayReq payReq;
    private IWXAPI wxApi4;

    /** 定金状态 */
    private String zyState;

    /** true：用户是vip */
    private boolean isVip;
    /** true 用户拥有会员权益 */
    private boolean isMyVipCourse = false;

    /** 是否是账户充值请求 */
    private boolean isAccountRecharge;
    /**
     * Recharge package id: "-1" means a custom amount taken from orderOtherPrice, and any other
     * value is looked up in the list returned for request 1552.
     */
    private String rechargeId;
    /**
     * Custom recharge amount kept as a string; parsed with Double.parseDouble wherever rechargeId
     * is "-1" and sent unformatted to the recharge call.
     */
    private String orderOtherPrice;
    private LinearLayout sureLayout;
    private TextView vipText, orderPriceText, titleText, discountText;
    /** 支付按钮文字 */
    private TextView payPriceText;
    /**
     * Rows for each payment method; the click listener sits on the row, not on the checkbox inside
     * it.
     */
    private RelativeLayout balanceContainer, tokutenLayout, wxPayContainer, creditCardContainer;
    private CheckBox creditCardCheckBox;
    private TextView coinHintText, learnCoinText, orderNumberText;
    private LinearLayout noCouponsLayout, hasCouponsLayout;
    /**
     * Index of the applied coupon in the dialog's combined list, in which bkktCoupons come first
     * and couponList entries follow, offset by bkktCoupons.size(); -1 means none.
     */
    private int selectedCouponIndex = -1;
    /**
     * Working selection while the coupon dialog is open; copied into selectedCouponIndex only when
     * the confirm button is pressed, with -1 meaning the user cleared the choice.
     */
    private int tempSelectedIndex = -1;
    /**
     * Both are created when the coupon dialog opens, so couponListView is checked before use in
     * onJsonSuccess and the list helpers.
     */
    private CouponAdapter3 couponAdapter;
    private XListView couponListView;
    /**
     * Coupon currently applied to the price, either a couponList entry or a BkktData converted by
     * convertToCoupon; null when none is applied.
     */
    private UseableCoupon selectedCoupon;
    /**
     * Coupon passed in as JSON under "couponIds". While it is set it takes priority over
     * selectedCoupon whenever prices are recomputed, and it is cleared only when the dialog is
     * confirmed with nothing selected.
     */
    private UseableCoupon intentCoupon;
    /**
     * The two coupon sources: bkktCoupons from getBKWCouponList and couponList from useableCoupon.
     * Both are created empty in setupPayOptions and are cleared and refilled by their own
     * responses.
     */
    private List<UseableCoupon.BkktData> bkktCoupons;
    private List<UseableCoupon> couponList;

    /**
     * isLiveModuleBuy is forwarded to the success page; isIlTransfer makes onCreate create the
     * order on the server from courseVideoId.
     */
    private boolean isLiveModuleBuy = false;
    private Boolean isIlTransfer;

    /** 视频商品id */
    private String courseVideoId;
    /** 课程id */
    private String courseId;

    /**
     * Order matters here: extras are read first because every later step uses them, and views are
     * bound before setupPayOptions writes to them. loadRechargeInfo comes last to fetch the
     * gateways. createPayOrderWithGoods is asynchronous, so its response, and the order detail it
     * triggers, arrive after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_payment_activity);
        account = App.loadAccount(this);
        //读取Intent数据
        readIntentExtras(getIntent());
        if (isIlTransfer) {
            createPayOrderWithGoods(courseVideoId);
        }
        initViews();
        setupPayOptions();
        loadRechargeInfo();
    }

    /**
     * Copies every launch extra into a field. Missing booleans take the defaults written here, for
     * example "isShowGif" defaults to true, and missing strings become null. The keys keep their
     * own spelling, e.g. "needSuccesssReturn" and "commidityType", so callers must use them
     * exactly.
     */
    private void readIntentExtras(Intent intent) {
        showGif = intent.getBooleanExtra("isShowGif", true);
        isHigh = intent.getBooleanExtra("isHigh", false);
        isDingjin = intent.getBooleanExtra("isDingjin", false);
        isSingleBuy = intent.getBooleanExtra("isSingleBuy", false);
        isAccountRecharge = intent.getBooleanExtra("accountRecharge", false); // 是否是账户充值
        rechargeId = intent.getStringExtra("rechargeid");
        orderOtherPrice = intent.getStringExtra("orderOtherPrice");
        orderGuid = intent.getStringExtra("orderguid");
        // 充值成功需不需要从成功页面返回
        needSuccessReturn = intent.getBooleanExtra("needSuccesssReturn", false);
        memberSystemId = intent.getStringExtra("memberSystemid");
        // 商品id字符串拼接，中间以|分隔
        commodityIds = intent.getStringExtra("commodityIds");
        // 优惠券id
        couponId = intent.getStringExtra("couponId");
        couponCType = intent.getStringExtra("cType");
        commodityTitle = intent.getStringExtra("commodityTitle");

        commodityType = intent.getStringExtra("commidityType");
        isMyVipCourse = intent.getBooleanExtra("isMyVipCourse", false);

        Order order = (Order) intent.getSerializableExtra("order");
        // Gson returns null for a missing extra, which leaves intentCoupon unset so the selected
        // coupon is used instead.
        intentCoupon = new Gson().fromJson(intent.getStringExtra("couponIds"), UseableCoupon.class);
        isLiveModuleBuy = intent.getBooleanExtra("isLiveModuleBuy", false);

        // 视频商品的id
        courseVideoId = intent.getStringExtra("IL_VideoID");
        isIlTransfer = intent.getBooleanExtra("IsIL_Transfer", false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        requestBalance();
    }

    /**
     * The WeChat payment result comes back to this activity as a new intent carrying "payresp".
     * 40055 is handled as success and 40056 or 40057 as failure; any other value, including the
     * default -1, is ignored. In recharge mode success shows a dialog that returns RESULT_OK, and
     * otherwise onPayResult picks the next page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        dismissLoadingDialog();
        // 微信支付结果
        int payResp = intent.getIntExtra("payresp", -1);
        if (payResp == 40055 || payResp == 40056 || payResp == 40057) {
            if (payResp == 40055) {
                if (isAccountRecharge) {
                    showConfirmDialog(getString(R.string.be_recharged_successfully), (button, view) -> {
                        setResult(RESULT_OK);
                        finish();
                    });
                } else {
                    onPayResult(true);
                }
            } else if (isAccountRecharge) {
                showMessageDialog(getString(R.string.payment_failure));
            } else {
                onPayResult(false);
            }
        }
    }

    /**
     * Main-thread side of the handler: network callbacks and the Alipay thread post these message
     * codes so that view updates run on the UI thread.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // 订单详情加载完成
            case 2:
                // 订单编号
                orderNumberText.setText(String.format(
                        getString(R.string.pay_safe_orderid), orderId));
                // 继续刷新价格显示
            // 充值学币价格获取完成
            case 1552:
                // Case 2 falls through into this block, so a finished order-detail load refreshes
                // both the order number and the prices. Members see getPriceWithCoupon(); everyone
                // else sees the raw orderPrice.
                if (isVip) {
                    orderPriceText.setText(DateStringUtils.formatTwoDecimals(getPriceWithCoupon()));
                } else {
                    orderPriceText.setText(DateStringUtils.formatTwoDecimals(orderPrice));
                }
                // The button switches to pay_not_sure_btn only when balance payment (payType 2) is
                // chosen and the balance is short; every other combination uses pay_sure_btn.
                if (payType == 2 && !isBalanceEnough) {
                    // 按钮显示
                    if (isVip) {
                        payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn),
                                DateStringUtils.formatTwoDecimals(getPriceWithCoupon())));
                    } else {
                        payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(orderPrice)));
                    }
                } else {
                    if (isVip) {
                        payPriceText.setText(String.format(getString(R.string.pay_sure_btn),
                                DateStringUtils.formatTwoDecimals(getPriceWithCoupon())));
                    } else {
                        payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(orderPrice)));
                    }
                }
                break;
            // 支付宝支付结果
            case 0:
                // Message 0 carries the result map from PayTask.payV2, posted from the background
                // thread in payWithAlipay.
                dismissLoadingDialog();
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Status "9000" is the only value treated as success; in recharge mode it ends
                    // the page with RESULT_OK after the dialog.
                    if (isAccountRecharge) {
                        showConfirmDialog(getString(R.string.be_recharged_successfully), (button, whichButton) -> {
                            setResult(RESULT_OK);
                            finish();
                        });
                    } else {
                        onPayResult(true);
                    }
                } else {
                    // In recharge mode a failure only shows a dialog and keeps the page open, with
                    // "6001" getting its own cancel message. For orders, onPayResult(false) shows
                    // the unpaid-order dialog.
                    if (isAccountRecharge) {
                        // 6001：用户取消支付
                        if (TextUtils.equals(resultStatus, "6001")) {
                            showMessageDialog(getString(R.string.pay_safe_cancel));
                        } else {
                            showMessageDialog(getString(R.string.payment_failure));
                        }
                    } else {
                        onPayResult(false);
                    }
                }
                break;

            // Posted by applyPayParameters after ShareConfig.shareUrl has been set, so the API is
            // created with the app id that was just decrypted.
            case 1600://初始化微信支付
                wxApi4 = WXAPIFactory.createWXAPI(activityContext, ShareConfig.shareUrl);
                payReq = new PayReq();

                break;
            // Redraws the balance area after either balance response or after an order-detail
            // load.
            case 1568:
                refreshBalanceView();
                break;
            // Posted once the coupon lists are loaded: a coupon passed in the intent is applied
            // first, otherwise the default chosen in onJsonSuccess.
            case 2089:
                if (!EmptyChecker.isEmpty2(intentCoupon)) {
                    checkCouponType();
                } else {
                    applySelectedCoupon();
                }
                break;
            // Starts the agreement check for courseId.
            case 333:
                requestAgreement();
                break;


        }
    }

    /**
     * 检验是否还有未签的协议
     */
    private void requestAgreement() {
        // Asks whether the course still has an agreement to sign. errcode 0 clears every activity
        // except MainActivity and opens the signing page. Any other errcode returns RESULT_OK to
        // the caller when needSuccessReturn is set, or else opens main tab 1. Parse and network
        // errors also open tab 1.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("supplementid", courseId);
        showLoading(false);
        HttpRequestUtil.sendRequest(
                activityContext,
                logTag,
                App.apiHost + "/setting/findAgreement",
                "【我的协议】获取协议",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jo = new JSONObject(response);
                            int errCode = jo.optInt("errcode");
                            if (errCode == 0) {
                                App.finishOtherActivities(MainActivity.class);
                                startActivity(new Intent(SafePaymentActivity.this, SignAnAgreementActivity.class)
                                        .putExtra("courseId", courseId).putExtra("from", false));
                            } else {
                                if (needSuccessReturn) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    gotoMainTab(1);
                                }
                            }
                        } catch (JSONException e) {
                            gotoMainTab(1);
                        }
                    }
                },
                error -> gotoMainTab(1)
        );


    }


    /**
     * Requires wxApi4 from handler case 1600. It registers the app id from ShareConfig.shareUrl
     * before asking whether the WeChat client is installed.
     */
    private boolean isWxInstalled() {
        // 注册到微信
        wxApi4.registerApp(ShareConfig.shareUrl);
        return wxApi4.isWXAppInstalled();
    }

    /**
     * Shows the balance and the hint below it. isBalanceEnough is only ever set to true here and
     * never back to false, so a lower balance depends on the other methods that recompute it. When
     * the balance is short and a coupon is chosen, applySelectedCoupon redraws the hint from the
     * coupon price. Otherwise the hint shows the shortfall: payableAmount 150 with balance 100
     * shows 50.
     */
    private void refreshBalanceView() {
        learnCoinText.setText(DateStringUtils.formatTwoDecimals(account.getBalance()));
        if (payableAmount <= account.getBalance()) {
            isBalanceEnough = true;
        }
        // 根据余额是否足够刷新各种文本
        if (isBalanceEnough) {
            coinHintText.setText(R.string.pay_balance_enough);
        } else {
            if (!EmptyChecker.isEmpty2(selectedCoupon)) {
                applySelectedCoupon();
            } else {
                coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(payableAmount - account.getBalance())));
            }
        }
    }


    /**
     * Binds the views only. It must run before setupPayOptions and before any handler message,
     * since all of them write to these fields. The coupon row is made visible and clickable
     * regardless of isDingjin.
     */
    private void initViews() {
        vipText = findViewById(R.id.id_tv_vip);
        wxPayContainer = findViewById(R.id.pay_safe_cb_wxpay_container);
        creditCardContainer = findViewById(R.id.pay_safe_cb_credit_card_container);
        learnCoinText = findViewById(R.id.pay_safe_tv_learn_coin);
        coinHintText = findViewById(R.id.pay_safe_tv_coin_hint);
        payPriceText = findViewById(R.id.pay_price_tv);
        balanceCheckBox = findViewById(R.id.pay_safe_cb_balance);
        wxPayCheckBox = findViewById(R.id.pay_safe_cb_wxpay);
        creditCardCheckBox = findViewById(R.id.pay_safe_cb_credit_card);
        alipayCheckBox = findViewById(R.id.pay_safe_cb_alipay);
        // 显示最终实付价格
        orderPriceText = findViewById(R.id.pay_safe_tv_order_price);
        // 显示订单编号
        orderNumberText = findViewById(R.id.pay_safe_tv_order_number);
        balanceContainer = findViewById(R.id.pay_safe_cb_balance_container);
        // 确认支付按钮
        sureLayout = findViewById(R.id.pay_safe_ll_sure_pay);
        titleText = findViewById(com.baijiayun.R.id.title);
        discountText = findViewById(R.id.discountMoney);
        // 设置优惠券
        tokutenLayout = findViewById(R.id.id_tokuten);

        tokutenLayout.setVisibility(View.VISIBLE);
        tokutenLayout.setOnClickListener(this);
        if (!isDingjin) {
            tokutenLayout.setVisibility(View.VISIBLE);
        }
        noCouponsLayout = findViewById(R.id.no_tokutens);
        hasCouponsLayout = findViewById(R.id.hava_tokutens);
        tokutenLayout.setOnClickListener(this);
        balanceContainer.setOnClickListener(this);
        creditCardContainer.setOnClickListener(this);
        wxPayContainer.setOnClickListener(this);
        findViewById(R.id.pay_safe_cb_alipay_container).setOnClickListener(this);
    }

    /**
     * Coupon loading always starts with the bkkt list; its response (1114368) then calls
     * requestUsableCoupons, so both lists fill in that order.
     */
    private void loadCoupons() {
        loadBkkCoupons();
    }

    /**
     * 设置支付选项
     */
    private void setupPayOptions() {
        // Both coupon lists start empty so later size() calls never see null. The confirm button
        // stays disabled until the order detail or the recharge setup enables it.
        bkktCoupons = new ArrayList<>();
        couponList = new ArrayList<>();
        setConfirmEnabled(false);
        // Preselects WeChat when its row is visible, else Alipay. This is done again below because
        // WxFunctionUtil may hide the WeChat row afterwards.
        if (wxPayContainer.getVisibility() == View.GONE || wxPayContainer.getVisibility() == View.INVISIBLE) {
            alipayCheckBox.setChecked(true);
            selectedCheckBox = alipayCheckBox;
            payType = 0;
        } else {
            wxPayCheckBox.setChecked(true);
            selectedCheckBox = wxPayCheckBox;
            payType = 1;
        }
        /* 账户充值时，隐藏优惠券、订单编号和余额支付 */
        if (isAccountRecharge) {
            tokutenLayout.setVisibility(View.GONE);
            orderNumberText.setVisibility(View.GONE);
            //隐藏余额支付
            balanceContainer.setVisibility(View.GONE);
            // A recharge needs no order detail, so the button is enabled at once.
            setConfirmEnabled(true);
            //如果充值id不为空，需要显示充值金额
            if (rechargeId != null && rechargeId.trim().length() > 0) {
                // A custom amount ("-1") is parsed straight from orderOtherPrice and shown. Any
                // other id is priced by the coin-list request, whose case 1552 fills the three
                // price fields.
                if (TextUtils.equals("-1", rechargeId)) {
                    orderPriceText.setText(DateStringUtils.formatTwoDecimals(Double.parseDouble(orderOtherPrice)));
                    payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(Double.parseDouble(orderOtherPrice))));
                    orderPrice = Double.parseDouble(orderOtherPrice);
                } else {
                    requestRechargeCoinList();
                }
            }
        } else {
            // For orders the balance request (1568) comes first, and its response loads the order
            // detail when orderGuid is present.
            requestBalance();
        }

        sureLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Credit card (payType 3) opens the installment page with request code 2; the
                // price sent is orderPrice for recharges and discountedPrice otherwise.
                // onActivityResult handles that page's return.
                if (payType == 3) {
                    // 信用卡支付
                    startActivityForResult(new Intent(SafePaymentActivity.this,
                            CreditCardInstallmentActivity.class)
                            .putExtra("isSingleBuy", isSingleBuy)
                            .putExtra("orderid", orderId)
                            .putExtra("orderguid", orderGuid)
                            .putExtra("orderprice", (isAccountRecharge ?orderPrice:discountedPrice) + "")
                            .putExtra("accountRecharge", isAccountRecharge)
                            .putExtra("courseId", courseId), 2);
                } else {
                    // Recharge mode bypasses the check-order flow and posts the recharge directly.
                    if (isAccountRecharge) {
                        accountRecharge();
                    } else {
                        // Balance payment first asks for confirmation, and when the balance is
                        // short the same dialog offers a wallet recharge instead. Alipay and
                        // WeChat go straight to checkOrder.
                        if (payType == 2) {
                            // "余额"被选中
                            if (isBalanceEnough && payType == 2) {
                                // 显示确认对话框
                                showBalanceDialog(true);
                            } else {
                                showBalanceDialog(false);
                            }
                        } else {
                            submitPayment();
                        }
                    }
                }
            }
        });
        // When WxFunctionUtil.isFunctionOpen(1) is true, the WeChat row and its divider are
        // hidden.
        if (WxFunctionUtil.isFunctionOpen(1)) {
            wxPayContainer.setVisibility(View.GONE);
            findViewById(R.id.pay_safe_cb_wxpay_line).setVisibility(View.GONE);
        }
        // Repeats the default choice so that a hidden WeChat row falls back to Alipay.
        if (wxPayContainer.getVisibility() == View.GONE || wxPayContainer.getVisibility() == View.INVISIBLE) {
            alipayCheckBox.setChecked(true);
            selectedCheckBox = alipayCheckBox;
            payType = 0;
        } else {
            wxPayCheckBox.setChecked(true);
            selectedCheckBox = wxPayCheckBox;
            payType = 1;
        }
        // The credit-card row is always hidden at the end, so its click handler is not reachable
        // from the layout as set up here.
        creditCardContainer.setVisibility(View.GONE);
    }

    /**
     * 判断vip级别
     */
    private void setupVipLevel() {
        //判断是不是VIP
        if (App.loadAccount(activityContext) == null || App.loadAccount(activityContext).getLevel() == null || App.loadAccount(activityContext).getLevel().isEmpty()) {
            // Reads the level fresh from App.loadAccount rather than from the account field; a
            // missing account or an empty level means no membership. isVip is assigned only in
            // this method, which applyOrderInfo calls only for "open" and "update" courses, so for
            // all other orders isVip keeps its default false.
            vipText.setText("无可用");
            isVip = false;
        } else {
            // 1:白金会员;2:高级会员;3:黑卡会员
            if (TextUtils.equals(App.loadAccount(activityContext).getLevel(), "1")) {
                // Levels "1", "2" and "3" set isVip. The percentages are display text only; the
                // member price itself comes from the server's cutPrice in applyOrderInfo.
                isVip = true;
                // 全场5.0折
                vipText.setText("您是尊敬的白金会员,享受全场5.0折优惠");
            } else if (TextUtils.equals(App.loadAccount(activityContext).getLevel(), "2")) {
                isVip = true;
                // 全场8.0折
                vipText.setText("您是尊敬的高级会员,享受全场8.0折优惠");
            } else if (TextUtils.equals(App.loadAccount(activityContext).getLevel(), "3")) {
                isVip = true;
                // 全场4.0折
                vipText.setText("您是尊敬的黑卡会员,享受全场4.0折优惠");
            } else {
                // Any other level value counts as non-member.
                isVip = false;
                vipText.setText("无可用");
            }
        }
        if (isVip) {
            //设置优惠券折扣
            tokutenLayout = findViewById(R.id.id_tokuten);
            tokutenLayout.setVisibility(View.VISIBLE);
            tokutenLayout.setOnClickListener(this);
        }
    }

    /**
     * 当没有优惠券的时候要显示的布局
     */
    private void showNoCoupons() {
        // Shows the same layout state as refreshCouponsView(false).
        hasCouponsLayout.setVisibility(View.GONE);
        noCouponsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示设置优惠券的内容
     */
    private void showCouponDialog() {
        // The dialog must be shown before findViewById can reach its content. tempSelectedIndex
        // starts from the applied index, so confirming without touching the list keeps the current
        // coupon.
        CouponDialog mDialog = new CouponDialog(this);
        mDialog.show();
        tempSelectedIndex = selectedCouponIndex;
        TextView sureBtn = mDialog.findViewById(R.id.id_commit);
        // The list appears when either source has coupons; the adapter receives both lists plus
        // the current amount due.
        if ((bkktCoupons != null && bkktCoupons.size() > 0) || (couponList != null && couponList.size() > 0)) {
            mDialog.setListVisible(true);
            couponListView = mDialog.findViewById(R.id.id_tokuten_xl);
            couponListView.setXListViewListener(this);
            // Pull-to-load-more is off, so the dialog shows only the page already fetched.
            couponListView.setPullLoadEnable(false);
            couponAdapter = new CouponAdapter3(couponList,bkktCoupons, getAmountDue(), activityContext);
            couponListView.setAdapter(couponAdapter);

            // 单选逻辑
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // -1是因为列表有头部视图
                    tempSelectedIndex = position - 1;
                    // Positions below bkktCoupons.size() are bkkt coupons, and later ones index
                    // couponList after subtracting that size. With 2 bkkt and 3 regular coupons,
                    // list position 4 gives index 3, which maps to couponList.get(1).
                    if (bkktCoupons.size() > tempSelectedIndex) {
                        UseableCoupon.BkktData bkktCoupon = bkktCoupons.get(tempSelectedIndex);
                        // An empty needamount means no minimum. Tapping a selected coupon
                        // deselects it and resets the index to -1. A coupon whose minimum exceeds
                        // getAmountDue() is refused with a message.
                        double needAmount = !bkktCoupon.getNeedamount().isEmpty() ? Double.parseDouble(bkktCoupon.getNeedamount() ) : 0;
                        if (needAmount <= getAmountDue()) {
                            if (bkktCoupon.isSelect()) {
                                couponAdapter.deselectPosition(tempSelectedIndex);
                                tempSelectedIndex = -1;
                            } else {
                                couponAdapter.selectPosition(tempSelectedIndex);
                            }
                        } else {
                            showMessageDialog("不能使用这个优惠卷");
                            tempSelectedIndex = -1;
                        }
                    } else {
                        UseableCoupon coupon = couponList.get(tempSelectedIndex - bkktCoupons.size());
                        // Regular coupons compare their minimum with the amountDue field itself
                        // rather than getAmountDue().
                        if (Double.parseDouble(coupon.getNeedMoney()) <= amountDue) {
                            if (coupon.isSelect()) {
                                couponAdapter.deselectPosition(tempSelectedIndex);
                                tempSelectedIndex = -1;
                            } else {
                                couponAdapter.selectPosition(tempSelectedIndex);
                            }
                        } else {
                            showMessageDialog("不能使用这个优惠卷");
                            tempSelectedIndex = -1;
                        }
                    }
                }
            });
        } else {
            mDialog.setListVisible(false);
        }

        // Confirm commits the working choice. A selection is resolved to a UseableCoupon,
        // converting bkkt entries, and then applied. No selection clears every coupon source,
        // including intentCoupon and couponId, turns off server pricing, and restores the base
        // prices through initBaseState.
        sureBtn.setOnClickListener(view -> {
            mDialog.dismiss();
            if (tempSelectedIndex != -1) {
                selectedCouponIndex = tempSelectedIndex;
                if (bkktCoupons.size() > selectedCouponIndex) {
                    selectedCoupon = convertToCoupon(bkktCoupons.get(selectedCouponIndex));
                } else {
                    selectedCoupon = couponList.get(selectedCouponIndex - bkktCoupons.size());
                }
                refreshCouponsView(true);
                applySelectedCoupon();
            } else {
                selectedCouponIndex = -1;
                selectedCoupon = null;
                intentCoupon = null;
                couponId = null;
                useServerPrice = false;
                showNoCoupons();
                initBaseState();
            }
        });
        // Marks the applied coupon in the new adapter so the dialog opens with it highlighted.
        if (!EmptyChecker.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0) {
            couponAdapter.selectPosition(selectedCouponIndex);
        }
    }

    private void requestUsableCoupons() {
        // Requests coupons usable on this purchase. The id is commodityIds only when it holds
        // several ids joined by '|', e.g. "12|34"; a single id falls back to memberSystemId. The
        // type comes from commodityType, with "3" mapped to "4", or from commidityType derived in
        // applyOrderInfo when the extra was empty. The response arrives as request code 2089.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        if (!TextUtils.isEmpty(commodityIds) && commodityIds.length() > 1 && commodityIds.contains("|")) {
            //多个商品ID
            params.put("id", commodityIds);
        } else {
            //一个ID
            params.put("id", memberSystemId);
        }
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(commodityType)) {
            if (TextUtils.equals("3", commodityType)) {
                params.put("type", "4");
            } else {
                params.put("type", commodityType);
            }
        } else {
            params.put("type", commidityType);
        }

        requestApiWithCode(App.apiHost + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券", params, 2089);
    }

    /**
     * Every result from a started page is passed on unchanged as this page's result. Only the
     * installment page (request 2) returning 2 also closes this page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        if (requestCode == 2 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Choosing the method that is already selected does nothing. Choosing balance fetches a fresh
     * balance under code 222111111, and that response redraws the balance view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_safe_cb_balance_container:
                if (selectedCheckBox != balanceCheckBox) {
                    selectedCheckBox.setChecked(false);
                    balanceCheckBox.setChecked(true);
                    selectedCheckBox = balanceCheckBox;
                    payType = 2;
                    requestBalanceUpdate();
                }
                break;
            case R.id.pay_safe_cb_wxpay_container:

                if (selectedCheckBox != wxPayCheckBox) {
                    selectedCheckBox.setChecked(false);
                    wxPayCheckBox.setChecked(true);
                    selectedCheckBox = wxPayCheckBox;
                    payType = 1;

                    // For WeChat, Alipay and credit card, the price is recomputed from the intent
                    // coupon first, then from the selected coupon. With neither, only the button
                    // text is refreshed: getAmountDue() for members, the custom recharge amount
                    // when rechargeId is "-1", and amountDue otherwise.
                    if (!EmptyChecker.isEmpty2(intentCoupon)) {
                        checkCouponType();
                    } else if (!EmptyChecker.isEmpty2(selectedCoupon)) {
                        applySelectedCoupon();
                    } else {
                        // 刷新支付按钮价格
                        if (isVip) {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(getAmountDue())));
                        } else if (TextUtils.equals("-1", rechargeId)) {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(Double.parseDouble(orderOtherPrice))));
                        } else {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(amountDue)));
                        }
                    }
                }

                break;
            case R.id.pay_safe_cb_alipay_container:
                if (selectedCheckBox != alipayCheckBox) {
                    selectedCheckBox.setChecked(false);
                    alipayCheckBox.setChecked(true);
                    selectedCheckBox = alipayCheckBox;
                    payType = 0;
                    // Same refresh order as the WeChat branch.
                    if (!EmptyChecker.isEmpty2(intentCoupon)) {
                        checkCouponType();
                    } else if (!EmptyChecker.isEmpty2(selectedCoupon)) {
                        applySelectedCoupon();
                    } else {
                        // 刷新支付按钮价格
                        if (isVip) {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(getAmountDue())));
                        } else if (TextUtils.equals(rechargeId, "-1")) {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(Double.parseDouble(orderOtherPrice))));
                        } else {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(amountDue)));
                        }
                    }
                }
                break;
            case R.id.pay_safe_cb_credit_card_container:
                if (selectedCheckBox != creditCardCheckBox) {
                    selectedCheckBox.setChecked(false);
                    creditCardCheckBox.setChecked(true);
                    selectedCheckBox = creditCardCheckBox;
                    payType = 3;
                    // Same refresh order as the WeChat branch.
                    if (!EmptyChecker.isEmpty2(intentCoupon)) {
                        checkCouponType();
                    } else if (!EmptyChecker.isEmpty2(selectedCoupon)) {
                        applySelectedCoupon();
                    } else {
                        // 刷新支付按钮价格
                        if (isVip) {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(getAmountDue())));
                        } else if (TextUtils.equals(rechargeId, "-1")) {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(Double.parseDouble(orderOtherPrice))));
                        } else {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(amountDue)));
                        }
                    }
                }
                break;
            // Opens the coupon dialog over the lists already loaded.
            case R.id.id_tokuten:
                // 显示优惠券选择弹框
                showCouponDialog();
                break;

        }
    }


    private void createPayOrderWithGoods(String goodsID) {
        // Creates an order on the server from a video goods id. On errcode 0 the returned guid, id
        // and price replace the intent values and the order detail is loaded. Non-zero errcodes
        // are ignored and network errors are only logged.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.market);
        params.put("id", goodsID);
        // 购买视频商品
        HttpRequestUtil.sendRequest(
                activityContext,
                logTag,
                App.apiHost + "/order/buyVideoGoods",
                "【支付】购买视频商品",
                params,
                response -> {
                    try {
                        JSONObject jo = new JSONObject(response);
                        int errcode = jo.optInt("errcode");
                        if (errcode == 0) {
                            orderGuid = jo.optString("orderguid"); // 订单guid
                            orderId = jo.optString("orderid"); // 订单id
                            orderPrice = Double.valueOf(jo.optString("orderprice"));
                            requestOrderDetail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> AppLogger.logWarn("Error", error.getMessage())
        );
    }

    private void payWithAlipay(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // map is posted to uiHandler as message 0 and handled on the main thread in
        // onHandlerMessage.
        dismissLoadingDialog();
        Runnable payRunnable = () -> {
            // 构造PayTask对象
            PayTask alipay = new PayTask(SafePaymentActivity.this);
            // 调用支付，结果存放在Map里
            Map<String, String> result = alipay.payV2(orderInfo, true);
            // 支付结果通过Message发送给主线程
            uiHandler.obtainMessage(0, result).sendToTarget();
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void requestWxPrepay(String orderId) {
        // Posts the trade number to the unified-order address taken from the decrypted WeChat
        // parameters; the response (1632) fills payReq and launches WeChat.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderid", orderId);
        requestApiFull(unifiedOrderUrl, "【支付】微信支付统一下单", params, 1632, true, false);
    }


    /** 弹出 余额支付确认的对话框 */
    private void showBalanceDialog(boolean isEnough) {

        // money is the formatted payableAmount followed by the coin unit; the same string is
        // searched for below to colour it.
        String money = DateStringUtils.formatTwoDecimals(payableAmount) + "学币";
        DateStringUtils.formatTwoDecimals(account.getBalance());
        String text;
        View dialView;
        CustomDialog dialog;

        // With enough balance, confirming runs submitPayment, whose check order sends the whole
        // price as balance. With a short balance the same layout is relabelled and confirming
        // opens MyWalletActivity; on the way back, onRestart fetches the balance again.
        if (isEnough) {
            text = "您将花费" + money + "，确认购买？";
            dialView = View.inflate(activityContext, R.layout.dialog_balance_fill, null);
            dialog = new CustomDialog(activityContext, 0, 0, dialView, R.style.MyDialogStyle);
            final CustomDialog mDialog = dialog;
            dialView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    submitPayment();
                }
            });
        } else {
            text = "您将花费" + money + "，去充值学币吧！";
            dialView = View.inflate(activityContext, R.layout.dialog_balance_fill, null);
            dialog = new CustomDialog(activityContext, 0, 0, dialView, R.style.MyDialogStyle);

            TextView titleTV = dialView.findViewById(R.id.title_tv);
            titleTV.setText("余额不足");
            TextView commitBtn = dialView.findViewById(R.id.id_commit);
            commitBtn.setText("去充值");
            final CustomDialog mDialog = dialog;
            dialView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Intent intent = new Intent(SafePaymentActivity.this, MyWalletActivity.class);
                    startActivity(intent);
                }
            });
        }

        // In both cases the cancel button only closes the dialog.
        final CustomDialog mDialog = dialog;
        dialView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Colours only the money part: indexOf finds it inside the sentence and the span covers
        // its length. If anything throws, the text stays unset but the dialog still shows.
        try {
            int start = text.indexOf(money);
            SpannableString spanStr = new SpannableString(text);//Span to set text color
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gff5252)); //Span to set text color
            spanStr.setSpan(colorSpan, start, start + money.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            TextView textTV = dialView.findViewById(R.id.safepay_payment);
            textTV.setText(spanStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    private void finishListLoading(boolean success) {
        // Stops both list indicators, and on success stamps the refresh time and redraws the
        // adapter. onJsonSuccess calls it for every response once the dialog list exists, not only
        // for coupon responses.
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (success) {
            couponListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
            if (!EmptyChecker.isEmpty2(couponAdapter) && couponAdapter != null) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置是否可以加载更多
     *
     * @param enabled 是否可以加载更多
     */
    private void setLoadMoreEnabled(boolean enabled) {
        // Load-more is turned on only when it is requested and pageIndex is below totalPages;
        // otherwise it is turned off.
        if (!EmptyChecker.isEmpty2(couponListView) && couponListView != null) {
            if (enabled && pageIndex < totalPages) {
                couponListView.setPullLoadEnable(true);
            } else {
                couponListView.setPullLoadEnable(false);
            }
        }
    }


    /**
     * 支付成功后的跳转
     *
     * @param hasReturn
     */
    private void goToPaySuccess(boolean hasReturn) {
        // Both branches set result 40055 for the caller. isHigh returns straight to the caller;
        // otherwise SuccessPayActivity opens. memberSystemid is left out when the title is "增加学时",
        // and isShowClass is false only when zyState is "0", so non-deposit orders, where zyState
        // stays null, pass true.
        if (isHigh) {
            setResult(40055);
            finish();
        } else {
            setResult(40055);
            Intent intent = new Intent(this, SuccessPayActivity.class);
            if (!TextUtils.equals(commodityTitle, "增加学时")) {
                intent.putExtra("memberSystemid", memberSystemId);
            }
            if (isLiveModuleBuy) {
                intent.putExtra("isLiveModuleBuy", isLiveModuleBuy);
            }
            // 充值成功需不需要从成功页面返回
            intent.putExtra("needSuccesssReturn", hasReturn);
            // 判断是否显示 开始学习 按钮
            intent.putExtra("isShowClass", !TextUtils.equals("0", zyState));
            ExamUtils.get().markStudied(activityContext, true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 设置可否点击支付按钮
     *
     * @param enable 可否支付
     */
    private void setConfirmEnabled(boolean enable) {
        // Selected, clickable and enabled always change together, so the button's look matches
        // whether taps reach its listener.
        if (enable) {
            sureLayout.setSelected(true);
            sureLayout.setClickable(true);
            sureLayout.setEnabled(true);
        } else {
            sureLayout.setClickable(false);
            sureLayout.setSelected(false);
            sureLayout.setEnabled(false);
        }
    }

    /**
     * 根据支付成功或失败的结果作出处理
     *
     * @param success
     */
    private void onPayResult(boolean success) {
        // Success on a deposit order opens the deposit result page with the guid. Otherwise a
        // commodityType of "3" or a commidityType of "4" (set for "open" and "update" courses)
        // shows the in-place success dialog, and everything else goes through goToPaySuccess. The
        // red-envelope flag is saved only when commodityType was given.
        dismissLoadingDialog();
        if (success) {
            //定金支付成功 跳转定金支付结果页
            if (isDingjin) {
                setResult(40055);
                startActivity(new Intent(this, DepositOrderPayResultActivity.class)
                        .putExtra("orderGuid", orderGuid)
                        .putExtra("isPayOrder", true)
                        .putExtra("isShowGif", showGif));
                finish();
            } else {
                if (TextUtils.equals("3", commodityType)) {
                    showOrderSuccessDialog();
                } else if (TextUtils.equals("4", commidityType)) {
                    showOrderSuccessDialog();

                } else {
                    toastResource(R.string.buy_success);
                    goToPaySuccess(needSuccessReturn);
                }
                // 支付成功，记录红包状态
                if (!TextUtils.isEmpty(commodityType)) {
                    CipherSharedPreferences.CipherEditor editor = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE).edit();
                    editor.putBoolean("redenvelopestate", true);
                    editor.apply();
                }
            }
        } else {
            // On failure the order stays unpaid and its amount is shown. Cancel closes this page;
            // confirm only dismisses the dialog so the user can pay again.
            View dialView = View.inflate(activityContext, R.layout.dialog_safa_pay_error, null);
            final CustomDialog mDialog = new CustomDialog(activityContext, 0, 0, dialView, R.style.MyDialogStyle);
            // 对金额标红
            try {
                // Same highlighting as showBalanceDialog, using payableAmount with a ￥ prefix.
                String numStr = "￥" + DateStringUtils.formatTwoDecimals(payableAmount);
                String text = "该商品已生成订单，未支付成功（待支付金额" + numStr + "）请前往“我的订单”查看。";
                int start = text.indexOf(numStr);
                SpannableString spanStr = new SpannableString(text);//Span to set text color
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gff5252)); //Span to set text color
                spanStr.setSpan(colorSpan, start, start + numStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                TextView textTV = dialView.findViewById(R.id.safepay_payment);
                textTV.setText(spanStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mDialog.show();
            mDialog.findViewById(R.id.id_cancel).setOnClickListener(v -> {
                mDialog.dismiss();
                finish();
            });
            mDialog.findViewById(R.id.id_commit).setOnClickListener(v -> mDialog.dismiss());
        }
    }


    private void checkOrder() {
        // Sends the order check that decides the next step. totalprice carries amountDue, the
        // price before coupons. The paid price, payableAmount, goes into balance for payType 2 and
        // into amountdue for other types, and the other field is "0". For example, 150 paid by
        // balance sends balance as the formatted 150 and amountdue as 0.
        String price = DateStringUtils.formatTwoDecimals(payableAmount);
        String amountdue = DateStringUtils.formatTwoDecimals(amountDue);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("totalprice", amountdue);

        // couponId, from the intent extra or from applySelectedCoupon, takes precedence over
        // selectedCoupon; cType is added only when it is non-null.
        if (!EmptyChecker.isEmpty2(couponId) && null != couponId) {
            params.put("couponId", couponId);
            if (null != couponCType) {
                params.put("cType", couponCType);
            }
        } else {
            if (!EmptyChecker.isEmpty2(selectedCoupon)) {
                if (selectedCoupon != null) {
                    params.put("couponId", selectedCoupon.getCouponId());
                    if (selectedCoupon.getcType() != null) {
                        params.put("cType", selectedCoupon.getcType());
                    }
                }
            }
        }
        if (payType == 2) {
            params.put("balance", price);
            params.put("amountdue", "0");
        } else {
            params.put("balance", "0");
            params.put("amountdue", price);
        }
        requestApiFull(App.apiHost + "/order/checkorder", "【支付】检查订单", params, 1648, true, false);
    }

    private void submitPayment() {
        checkOrder();
    }

    private void createPayOrder() {
        // 创建支付订单
        HashMap<String, String> params = new HashMap<>();
        // Runs after check order returns the step "zhifu". The gateway comes from
        // applyPayParameters and is unset if that response has not arrived. The response is
        // handled in onSuccess2 under 1601.
        String price = DateStringUtils.formatTwoDecimals(payableAmount);

        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("orderprice", price);
        if (payType == 0) {
            //支付宝支付
            params.put("gateway", alipayGateway);
        } else if (payType == 1) {
            //微信支付
            params.put("gateway", wxGateway);
        } else {
            onPayResult(false);
        }

        params.put("market", App.market);
        requestApiFull(App.apiHost + "/order/createpayorder", "【支付】生成支付订单", params, 1601, true, false);
    }


    /**
     * 取最新的余额用于判断
     */
    private void requestBalanceUpdate() {
        // Same balance call as requestBalance but under code 222111111, whose handler only updates
        // the account and redraws the balance, without reloading the order detail.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        requestApiFull(
                App.apiHost + "/userInfo/myBalance",
                "【支付】获取用户余额",
                params,
                222111111,
                true, true);
    }


    /** 获取当前页面价格(会员优惠后的价格) */
    private double getPriceWithCoupon() {
        // Server-priced coupons win. Otherwise discountedPrice is used, with 0 meaning no discount
        // and falling back to orderPrice: with orderPrice 199, discountedPrice 0 gives 199 and
        // discountedPrice 160 gives 160.
        double price = 0.0;
        if (useServerPrice) {
            price = payableAmount;
        } else {
            if (discountedPrice == 0) {
                price = orderPrice;
            } else {
                price = discountedPrice;
            }
        }
        return price;
    }

    /** 获取当前页面应付价格 */
    private double getAmountDue() {
        // Same rule as getPriceWithCoupon but falling back to amountDue. Client-side coupons
        // discount this value, so once useServerPrice is on it returns the server total instead.
        double amount = 0.0;
        if (useServerPrice) {
            amount = payableAmount;
        } else {
            if (discountedPrice == 0) {
                amount = amountDue;
            } else {
                amount = discountedPrice;
            }
        }
        return amount;
    }

    /**
     * 取最新的余额用于判断
     */
    private void requestBalance() {
        // Called at start-up and from onRestart, so returning from the wallet page updates the
        // balance. Its response (1568) also reloads the order detail when orderGuid is set.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        requestApiFull(App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", params, 1568, true, true);
    }

    /**
     * 订单详情
     */
    private void requestOrderDetail() {
        // Loads the order by guid; the response (code 2) goes to applyZyOrderInfo for deposits and
        // to applyOrderInfo otherwise.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", orderGuid);
        params.put("market", App.market);

        requestApiFull(App.apiHost + "/order/getOrderDetail", "【我的订单】订单详情", params, 2, true, true);
    }

    /**
     * API获取用户支付参数信息
     */
    private void loadRechargeInfo() {
        // Fetches the encrypted payment parameters for Alipay and WeChat in one call, with the
        // type string joining both names with '|'.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        if (TextUtils.isEmpty("1414")) {
            weixinGatewayType += "android_ytk_weixinpay";
        } else {
            // The WeChat part uses whatever follows the last '-' in App.market: market "x-y" gives
            // "android_ytk_alipay|android_ytk_y_weixinpay", and a market without '-' is used
            // whole. Because the field is appended to, the method is called only once, from
            // onCreate.
            weixinGatewayType += "android_ytk_" + App.market.substring(App.market.lastIndexOf("-") + 1) + "_weixinpay";
        }
        params.put("type", weixinGatewayType);

        requestApiFull(App.apiHost + "/order/getrechargeinfo", "【支付】获取用户支付参数", params, 1600, true, true);
    }

    /**
     * 获取充值学币列表
     */
    private void requestRechargeCoinList() {
        // The response (1552) is searched for rechargeId to price the recharge.
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        requestApiFull(App.apiHost + "/order/rechargeNumList", "【支付】获取充值学币列表", params, 1552, true, true);
    }

    @Override
    public void setupStatusBar() {
        // Also checks the login whenever the status bar is set up, and opens the login page when
        // the session is not valid.
        super.setupStatusBar();
        if (!LoginUtils.isLoginValid(this, true)) {
            LoginUtils.openLoginPage(this, 1426063360);
        }
    }


    /**
     * 将微信支付参数写入请求
     *
     * @param data
     */
    private void applyWxPayParams(JSONObject data) {
        // Copies the server's prepay fields one to one into payReq, and missing keys become empty
        // strings through optString. payReq must already exist from handler case 1600.
        payReq.appId = data.optString("appid");
        payReq.partnerId = data.optString("partnerid");
        payReq.prepayId = data.optString("prepayid");
        payReq.packageValue = data.optString("package");
        payReq.nonceStr = data.optString("noncestr");
        payReq.timeStamp = data.optString("timestamp");
        payReq.sign = data.optString("sign");
    }

    /** 支付成功，显示下载APP提示 */
    private void showOrderSuccessDialog() {
        // The dialog is shown only while App reports this activity as open. Confirming sets result
        // 40055 and closes the page.
        final View dialView = View.inflate(activityContext, R.layout.dialog_orders_success, null);
        final CustomDialog mDialog = new CustomDialog(activityContext, 0, 0, dialView, R.style.MyDialogStyle);
        if (App.isActivityOpen(SafePaymentActivity.class)) {
            mDialog.show();
        }
        ((TextView) dialView.findViewById(R.id.id_tv_content)).setText("请下载亿题库APP开始学习");
        mDialog.findViewById(R.id.dial_orders_success).setOnClickListener(v -> {
            setResult(40055);
            mDialog.dismiss();
            finish();
        });
    }

    /**
     * The payment result does not come back from this call; it arrives later through onNewIntent
     * as "payresp". After sending, this activity is stored as App's currentActivity.
     */
    private void sendWxPayRequest() {
        // 注册到微信
        wxApi4.registerApp(ShareConfig.shareUrl);
        wxApi4.sendReq(payReq);
        App.getInstance().currentActivity = this;
    }


    private void gotoMainTab(int tab) {
        // Opens MainActivity on the given tab through the "showtag" extra, without finishing this
        // page.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("showtag", tab);
        startActivity(intent);
    }

    @Override
    protected void onJsonSuccess(JSONObject jo, int requestCode) {
        // Dispatches JSON responses by request code; codes not listed go to the base class.
        int errCode = jo.optInt("errcode");
        String errMsg = jo.optString("errmsg");
        // 只要请求成功，就结束列表刷新、加载
        if (!EmptyChecker.isEmpty2(couponListView) && couponListView != null) {
            finishListLoading(true);
        }

        switch (requestCode) {
            // 【订单详情】
            case 2:
                // 是否是定金支付
                if (isDingjin) {
                    applyZyOrderInfo(jo);
                } else {
                    applyOrderInfo(jo);
                }
                break;
            // 获取可用优惠券
            case 2089:
                try {
                    // Parses the regular coupon list and unselects every entry. Only when no bkkt
                    // coupon is already selected does it pick a default: the first coupon,
                    // replaced by a later one whose time to endtime is shorter than that of the
                    // coupon just before it. For example, remaining times of 5 h, 3 h and 4 h pick
                    // index 1.
                    if (jo.optInt("errcode") == 0) {
                        JSONArray list = jo.getJSONArray("couponList");
                        if (!EmptyChecker.isEmpty2(list) && list.length() > 0) {
                            if (couponList == null) {
                                couponList = new ArrayList<>();
                            } else {
                                couponList.clear();
                            }
                            long currentTime = System.currentTimeMillis();
                            for (int i = 0; i < list.length(); i++) {
                                UseableCoupon coupon = new Gson().fromJson(list.getString(i), UseableCoupon.class);
                                coupon.setSelect(false);
                                couponList.add(coupon);
                            }
                            long lastTimeToEnd = 0;
                            for (int i = 0; i < couponList.size(); i++) {
                                String endTime = couponList.get(i).getEndtime();
                                long timeToEnd = DateUtils.parseDateTime(endTime).getTime() - currentTime;
                                couponList.get(i).setSelect(false);
                                // 首张或剩余时间比上一张短时，选中当前优惠券
                                if (selectedCoupon == null && (i == 0 || timeToEnd < lastTimeToEnd)) {
                                    selectedCouponIndex = i;
                                }
                                lastTimeToEnd = timeToEnd;
                            }

                            if (selectedCoupon == null) {
                                if (selectedCouponIndex != -1) {
                                    // The default is applied only if its minimum spend fits
                                    // getAmountDue(). Its index is then shifted by
                                    // bkktCoupons.size() to match the dialog's combined list.
                                    double needMoney = !couponList.get(selectedCouponIndex).getNeedMoney().isEmpty() ? Double.parseDouble(couponList.get(selectedCouponIndex).getNeedMoney()) : 0;
                                    if (needMoney <= getAmountDue()) {
                                        couponList.get(selectedCouponIndex).setSelect(true);
                                        selectedCoupon = couponList.get(selectedCouponIndex);
                                        refreshCouponsView(true);
                                        selectedCouponIndex += bkktCoupons.size();
                                        tempSelectedIndex = selectedCouponIndex;
                                    } else {
                                        selectedCoupon = null;
                                        refreshCouponsView(false);
                                    }
                                } else {
                                    refreshCouponsView(false);
                                }
                            } else {
                                refreshCouponsView(true);
                            }

                            // 计算优惠后价格
                            uiHandler.obtainMessage(2089).sendToTarget();
                        } else {
                            // An empty regular list shows the no-coupon layout only when there are
                            // no bkkt coupons either; otherwise the bkkt choice is kept and
                            // message 2089 applies it.
                            if (couponList == null) {
                                couponList = new ArrayList<>();
                            } else {
                                couponList.clear();
                            }
                            // 如果全部优惠卷为0，则显示无优惠券布局
                            if (bkktCoupons.size() == 0 && couponList.size() == 0) {
                                refreshCouponsView(false);
                                selectedCoupon = null;
                                if (!EmptyChecker.isEmpty2(couponAdapter) && couponAdapter != null) {
                                    couponAdapter.clearItems();
                                }
                            } else {
                                refreshCouponsView(true);
                                // 计算优惠后价格
                                uiHandler.obtainMessage(2089).sendToTarget();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 【支付】检查订单
            case 1648:
                // Check-order result: "qianyue" and "donothing" count as paid, "zhifu" continues
                // to createPayOrder, and any other step leads to no action here.
                String step = jo.optString("step");
                if (TextUtils.equals(step, "qianyue")) {
                    onPayResult(true);
                } else if (TextUtils.equals(step, "zhifu")) {
                    createPayOrder();
                } else if (TextUtils.equals(step, "donothing")) {
                    onPayResult(true);
                }
                break;
            // 【支付】获取用户支付参数
            case 1600:
                // Only errcode 0 applies the gateways; otherwise the Alipay and WeChat gateways
                // stay unset.
                if (errCode == 0) {
                    JSONArray list = jo.optJSONArray("list");
                    applyPayParameters(list);
                }
                break;
            // 微信支付统一下单
            case 1632:
                // errcode 0 launches WeChat; anything else closes the loading dialog and shows
                // errmsg.
                if (errCode == 0) {
                    JSONObject data = jo.optJSONObject("data");
                    applyWxPayParams(data);
                    sendWxPayRequest();
                } else {
                    dismissLoadingDialog();
                    showMessageDialog(errMsg);
                }
                break;
            // 余额
            case 222111111:
                // Both balance codes store the level ("group") and the balance on the account
                // before message 1568 redraws the view. optDouble returns NaN when "balance" is
                // missing, and every comparison with NaN is false.
                account.setLevel(jo.optString("group"));
                double balance = jo.optDouble("balance");
                account.setBalance(balance);
                uiHandler.obtainMessage(1568).sendToTarget();
                break;

            // 【余额支付】获取用户余额
            case 1568:
                account.setLevel(jo.optString("group"));
                double bal = jo.optDouble("balance");
                account.setBalance(bal);
                // Only the start-up code 1568 goes on to the order detail, and only for a
                // non-blank orderGuid.
                if (orderGuid != null && orderGuid.trim().length() > 0) {
                    requestOrderDetail();
                }
                uiHandler.obtainMessage(1568).sendToTarget();
                break;
            case 1552:
                // Finds the package whose id equals rechargeId and sets all three prices to its
                // price, so a price of 30 makes orderPrice, discountedPrice and amountDue all 30.
                // The inner break ends the loop at the first match; with no match the prices stay
                // at 0.
                JSONArray rechargeList = jo.optJSONArray("list");
                if (rechargeList != null && rechargeList.length() > 0) {
                    for (int i = 0; i < rechargeList.length(); i++) {
                        Gson gson = new Gson();
                        RechargeCoin rechargeCoin = gson.fromJson(rechargeList.opt(i).toString(), RechargeCoin.class);
                        if (TextUtils.equals(rechargeCoin.getId(), rechargeId)) {
                            orderPrice = rechargeCoin.getPrice();
                            discountedPrice = orderPrice;
                            amountDue = orderPrice;
                            uiHandler.obtainMessage(1552).sendToTarget();
                            break;
                        }
                    }
                }
                break;
            // Bkkt coupon list. The default is picked from validtime by the same rule as the
            // regular list, but here it runs whether or not a coupon is already selected. It is
            // applied only when needamount, with empty meaning 0, fits getAmountDue().
            case 1114368:
                try {
                    // Whatever the list holds, errcode 0 always continues with
                    // requestUsableCoupons, so both sources load in sequence; a parse error ends
                    // the chain.
                    if (jo.optInt("errcode") == 0) {
                        JSONArray list = jo.getJSONArray("list");
                        if (!EmptyChecker.isEmpty2(list) && list.length() > 0) {
                            if (bkktCoupons == null) {
                                bkktCoupons = new ArrayList<>();
                            } else {
                                bkktCoupons.clear();
                            }
                            long currentTime = System.currentTimeMillis();
                            for (int i = 0; i < list.length(); i++) {
                                Gson gson = new Gson();
                                UseableCoupon.BkktData coupon = gson.fromJson(list.getString(i), UseableCoupon.BkktData.class);
                                coupon.setSelect(false);
                                bkktCoupons.add(coupon);
                            }
                            long lastTimeToEnd = 0;
                            for (int i = 0; i < bkktCoupons.size(); i++) {
                                String endTime = bkktCoupons.get(i).getValidtime();
                                long timeToEnd = DateUtils.parseDateTime(endTime).getTime() - currentTime;
                                bkktCoupons.get(i).setSelect(false);
                                // 首张或剩余时间比上一张短时，选中当前优惠券
                                if (i == 0 || timeToEnd < lastTimeToEnd) {
                                    selectedCouponIndex = i;
                                }
                                lastTimeToEnd = timeToEnd;
                            }


                            if (selectedCouponIndex != -1) {
                                double needMoney = !bkktCoupons.get(selectedCouponIndex).getNeedamount().isEmpty() ? Double.parseDouble(bkktCoupons.get(selectedCouponIndex).getNeedamount() ) : 0;
                                if (needMoney <= getAmountDue()) {
                                    bkktCoupons.get(selectedCouponIndex).setSelect(true);
                                    selectedCoupon = convertToCoupon(bkktCoupons.get(selectedCouponIndex));
                                    tempSelectedIndex = selectedCouponIndex;
                                } else {
                                    selectedCoupon = null;
                                }
                            } else {
                                selectedCoupon = null;
                            }
                        } else {
                            // An empty list clears the bkkt coupons and the selection before the
                            // regular list is requested.
                            if (bkktCoupons == null) {
                                bkktCoupons = new ArrayList<>();
                            } else {
                                bkktCoupons.clear();
                            }
                            selectedCoupon = null;
                        }

                        // 获取可用优惠券
                        requestUsableCoupons();
                    }
                } catch (JsonParseException | JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onJsonSuccess(jo, requestCode);
        }
    }


    @Override
    protected void sendMessage(int requestCode, int statusCode, String errMsg) {

        // Error path for failed requests. A failed check order shows a toast and the unpaid
        // dialog, request 287440898 only shows the message, and every other failure shows a dialog
        // whose confirm closes the page.
        switch (requestCode) {
            // 【支付】检查支付订单
            case 1648:
                ToastUtils.makeText(activityContext, errMsg, Toast.LENGTH_SHORT).show();
                onPayResult(false);
                break;
            default:
                if (requestCode == 287440898) {
                    showMessageDialog(errMsg);
                } else {
                    showConfirmDialog(errMsg + "，请稍候重试~", (which, view) -> finish());
                    dismissLoadingDialog();
                }
        }
    }

    /**
     * 应用支付参数信息
     *
     * @param list
     */
    private void applyPayParameters(JSONArray list) {
        // Each entry's parameter string is decrypted with CryptoUtils and parsed as JSON, and an
        // entry that fails is skipped. A type containing "weixinpay" writes the WeChat values into
        // ShareConfig's static fields, which the rest of the app shares. It also stores the
        // unified-order URL and gateway, then posts 1600 to build the WeChat API. A type
        // containing "alipay" only keeps the gateway.
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                Gson gson = new Gson();
                PayParameters parameter = gson.fromJson(list.optJSONObject(i).toString(), PayParameters.class);
                JSONObject json = null;
                try {
                    json = new JSONObject(CryptoUtils.decrypt(parameter.getParameter(), "YOUR_KEY"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    if (parameter.getType().contains("weixinpay")) {
                        ShareConfig.shareUrl = json.optString("WX_APP_ID");
                        ShareConfig.shareImageUrl = json.optString("WX_SECRET");
                        ShareConfig.shareDesc = json.optString("app_wx_parent_key");
                        ShareConfig.shareTitle = json.optString("app_tx_parent_key");
                        unifiedOrderUrl = json.optString("unifiedorderurl");
                        wxGateway = parameter.getGateway();
                        AppLogger.logDebug(SafePaymentActivity.class.getSimpleName() + "\n",
                                "=============WX_APP_ID="
                                        + ShareConfig.shareUrl
                                        + "\n=============unifiedorderurl="
                                        + unifiedOrderUrl
                                        + "\n=============wxGateway="
                                        + wxGateway);

                        //初始化微信支付
                        uiHandler.obtainMessage(1600).sendToTarget();
                    } else if (parameter.getType().contains("alipay")) {
                        json.optString("PRIVATE");
                        json.optString("PUBLIC");
                        json.optString("android_notifyurl");
                        json.optString("DEFAULT_PARTNER");
                        json.optString("DEFAULT_SELLER");
                        alipayGateway = parameter.getGateway();
                    }
                }
            }
        }
    }

    private void applyZyOrderInfo(JSONObject jo) {
        // Deposit orders are priced by stage: zyState "0" charges zyDingjin, "1" zyRest and "2"
        // nothing, while any other value leaves orderPrice unchanged. All three price fields are
        // then set to that amount, so any coupon math starts from it. Deposit orders load no
        // coupons here.
        zyState = jo.optString("zyState");
        // 定金
        if (TextUtils.equals("0", zyState)) {
            orderPrice = jo.optDouble("zyDingjin");
            // 尾款
        } else if (TextUtils.equals("1", zyState)) {
            orderPrice = jo.optDouble("zyRest");
            // 已付清
        } else if (TextUtils.equals("2", zyState)) {
            orderPrice = 0.0;
        }
        payableAmount = orderPrice;
        discountedPrice = orderPrice;
        amountDue = orderPrice;
        // 订单id
        orderId = jo.optString("orderid");
        // 允许支付
        setConfirmEnabled(true);
        JSONArray courseList = jo.optJSONArray("courselist");
        if (courseList != null && courseList.length() > 0) {
            // 课程id
            courseId = courseList.optJSONObject(0).optString("courseid");
            // 课程类型
            courseList.optJSONObject(0).optString("type");
        }
        // Message 2 shows the order number and prices, and then 1568 redraws the balance area
        // using the isBalanceEnough value computed just before.
        uiHandler.obtainMessage(2).sendToTarget();
        // 余额是否足够支付
        isBalanceEnough = payableAmount <= account.getBalance();
        uiHandler.obtainMessage(1568).sendToTarget();
    }

    /**
     * 应用订单信息
     *
     * @param jo
     */
    private void applyOrderInfo(JSONObject jo) {
        // Maps the first course's type to the coupon type: "open" and "update" give "4",
        // "signgoods" gives "2", and anything else gives "1". Only "open" and "update" evaluate
        // the membership level, so only those orders can have isVip true.
        if (jo.has("courselist")) {
            JSONArray courseList = jo.optJSONArray("courselist");
            if (courseList != null && courseList.length() > 0) {
                JSONObject jsonObject = courseList.optJSONObject(0);
                if (jsonObject.has("type")) {
                    String type = jsonObject.optString("type");
                    switch (type) {
                        case "update":
                        case "open":
                            commidityType = "4";
                            break;
                        case "signgoods":
                            commidityType = "2";
                            break;
                        case "buymembers":
                            commidityType = "1";
                            break;
                        default:
                            commidityType = "1";
                    }
                    if (TextUtils.equals("open", type) || TextUtils.equals("update", type)) {
                        if (bkktCoupons == null) {
                            bkktCoupons = new ArrayList<>();
                        }
                        // 判断vip级别
                        setupVipLevel();
                    }
                }
            }
        }
        //应付价格
        amountDue = jo.optDouble("amountdue");
        // 订单id
        orderId = jo.optString("orderid");
        // 最终价格
        if (isMyVipCourse) {
            // Courses covered by the user's membership charge amountdue; all others charge
            // realprice.
            orderPrice = jo.optDouble("amountdue");
        } else {
            orderPrice = jo.optDouble("realprice");
        }
        // For members, cutPrice is the deduction: amountdue 200 with cutPrice 40 leaves
        // payableAmount and discountedPrice at 160. Without cutPrice the member pays orderPrice.
        // Non-members keep discountedPrice equal to amountDue.
        if (isVip) {
            //有会员减免时，最后支付金额=应付价格-会员减免
            if (jo.has("cutPrice")) {
                discountedPrice = jo.optDouble("cutPrice");
                payableAmount = jo.optDouble("amountdue") - discountedPrice;
                discountedPrice = payableAmount;
            } else {
                payableAmount = orderPrice;
            }
        } else {
            discountedPrice = amountDue;
            payableAmount = orderPrice;
        }
        // The order is now known, so payment is allowed and courseId is recorded for the agreement
        // check.
        setConfirmEnabled(true);
        JSONArray courseList = jo.optJSONArray("courselist");
        if (courseList != null && courseList.length() > 0) {
            // 课程id
            courseId = courseList.optJSONObject(0).optString("courseid");
            // 课程类型
            courseList.optJSONObject(0).optString("type");
        }
        // Coupons load only after the prices are set, because both coupon responses compare the
        // minimum spend with getAmountDue().
        loadCoupons();
        uiHandler.obtainMessage(2).sendToTarget();
        // 余额是否足够支付
        isBalanceEnough = payableAmount <= account.getBalance();
        uiHandler.obtainMessage(1568).sendToTarget();
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh starts again from page 1 and reloads the bkkt list, which in turn
        // reloads the regular list.
        AppLogger.logDebug(logTag, "课程商品----下拉刷新开始！");
        //重置为第一页并允许加载更多
        pageIndex = 1;
        setLoadMoreEnabled(true);
        loadBkkCoupons();
    }

    @Override
    public void onLoadMore() {
        // Asks both coupon endpoints for the next page, since the chain carries the same
        // pageIndex.
        AppLogger.logDebug(logTag, "课程商品----上拉加载更多开始！");
        pageIndex++;
        loadBkkCoupons();
    }

    public void refreshCouponsView(boolean visible) {
        // Switches between the coupon summary and the no-coupon layout; the two are always kept
        // opposite.
        if (visible) {
            if (hasCouponsLayout.getVisibility() == View.GONE) {
                hasCouponsLayout.setVisibility(View.VISIBLE);
            }
            if (noCouponsLayout.getVisibility() == View.VISIBLE) {
                noCouponsLayout.setVisibility(View.GONE);
            }
        } else {
            noCouponsLayout.setVisibility(View.VISIBLE);
            hasCouponsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 取消优惠券后恢复价格显示
     */
    public void initBaseState() {
        // Restores prices after the coupon is cleared: members go back to getPriceWithCoupon() and
        // everyone else to amountDue. The texts below read isBalanceEnough as it was before this
        // call; it is recomputed for the restored price only on the last line.
        if (isVip) {
            payableAmount = getPriceWithCoupon();
            orderPriceText.setText(DateStringUtils.formatTwoDecimals(getAmountDue()));
        } else {
            payableAmount = amountDue;
            orderPriceText.setText(DateStringUtils.formatTwoDecimals(payableAmount));
        }
        if (payType == 2 && !isBalanceEnough) {
            if (isVip) {
                payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(getAmountDue())));
            } else {
                payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(amountDue)));
            }
        } else if (isVip) {
            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(getAmountDue())));
        } else {
            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(amountDue)));
        }
        if (isBalanceEnough) {
            coinHintText.setText(R.string.pay_balance_enough);
        } else if (isVip) {
            coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(getAmountDue())));
        } else {
            coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(amountDue)));
        }
        isBalanceEnough = payableAmount <= account.getBalance();
    }

    public void applySelectedCoupon() {
        // Applies selectedCoupon to the price and records its id and cType for checkOrder. A
        // couponGetType of "2" hands the pricing to the server through requestDiscountPrice; other
        // coupons are priced here from getAmountDue().
        if (!EmptyChecker.isEmpty2(selectedCoupon) && selectedCoupon != null) {
            couponCType = selectedCoupon.getcType();
            couponId = selectedCoupon.getCouponId();
            if (TextUtils.equals("2", selectedCoupon.getCouponGetType())) {
                //服务端优惠券
                useServerPrice = true;
                requestDiscountPrice(couponId, false);
            } else {
                useServerPrice = false;
                // 客户端优惠券
                double discountMoney;
                // Type "1" multiplies by discountMoney, which is therefore a rate: 200 × 0.8 =
                // 160. Coupon types other than "1" and "2" change nothing.
                switch (selectedCoupon.getCouponType()) {
                    case "1":
                        // 打折
                        // 优惠券面额
                        discountMoney = Double.parseDouble(selectedCoupon.getDiscountMoney());
                        // 应付金额*折扣
                        payableAmount = getAmountDue() * discountMoney;
                        titleText.setText(selectedCoupon.getTitle());
                        discountText.setText(DateStringUtils.formatRate(String.valueOf(discountMoney)));
                        // 订单金额
                        orderPriceText.setText(DateStringUtils.formatTwoDecimals(payableAmount));

                        // 计算余额是否足够
                        isBalanceEnough = payableAmount <= account.getBalance();
                        // 根据余额是否足够刷新各种文本
                        if (isBalanceEnough) {
                            coinHintText.setText(R.string.pay_balance_enough);
                        } else {
                            coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }
                        if (payType == 2 && !isBalanceEnough) {
                            // 按钮显示
                            payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        } else {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }

                        break;
                    // Type "2" subtracts a fixed amount and never goes below zero: 200 − 50 = 150,
                    // while a 250 coupon on 200 gives 0.
                    case "2":
                        // 减免
                        // 优惠券面额
                        discountMoney = Double.parseDouble(selectedCoupon.getDiscountMoney());
                        // 如果优惠金额大于购买金额，则金额为0.00
                        payableAmount = discountMoney > getAmountDue() ? 0 : getAmountDue() - discountMoney;
                        titleText.setText(selectedCoupon.getTitle());
                        discountText.setText("￥" + discountMoney);
                        orderPriceText.setText(DateStringUtils.formatTwoDecimals(payableAmount));

                        // 计算余额是否足够
                        isBalanceEnough = payableAmount <= account.getBalance();
                        // 根据余额是否足够刷新各种文本
                        if (isBalanceEnough) {
                            coinHintText.setText(R.string.pay_balance_enough);
                        } else {
                            coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }
                        if (payType == 2 && !isBalanceEnough) {
                            // 按钮显示
                            payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        } else {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }
                        break;
                }
            }
        } else {
            // 有优惠券但没有选择
            if (selectedCouponIndex == -1 && couponList.size() > 0) {
                // Both this branch and the next one show the no-coupon layout.
                showNoCoupons();
            } else {
                refreshCouponsView(false);
            }
        }
    }

    private UseableCoupon convertToCoupon(UseableCoupon.BkktData data) {
        // Converts a bkkt coupon to UseableCoupon so that pricing and checkOrder treat both
        // sources alike; needamount, validtime and price become needMoney, endtime and
        // discountMoney. Only "allcategorydiscount" becomes a rate coupon (type "1"); every other
        // coupontype, including "allcategoryrebate", becomes a fixed reduction (type "2"). Both
        // all-category types get the scope "All", and the rest get "notAll".
        UseableCoupon coupon = new UseableCoupon();
        coupon.setCouponId(data.getCouponid());
        coupon.setTitle(data.getTitle());
        coupon.setStarttime(data.getStarttime());
        coupon.setSelect(true);
        coupon.setNeedMoney(data.getNeedamount());
        coupon.setEndtime(data.getValidtime());
        coupon.setDiscountMoney(data.getPrice());
        coupon.setcType(data.getcType());
        if (TextUtils.equals(data.getCoupontype(), "allcategorydiscount") || TextUtils.equals(data.getCoupontype(), "allcategoryrebate")) {
            // 全品类
            coupon.setCommodityScope("All");
        } else {
            coupon.setCommodityScope("notAll");
        }

        if (!TextUtils.equals(data.getCoupontype(), "allcategorydiscount")) {
            // 减
            coupon.setCouponType("2");
        } else {
            // 打折
            coupon.setCouponType("1");
        }
        return coupon;
    }

    /**
     * 处理生成支付订单、账户充值的响应
     *
     * @param s
     * @param requestCode
     * @throws Exception
     */
    @Override
    protected void onSuccess2(String s, int requestCode) throws Exception {
        // Handles create-pay-order (1601) and account-recharge (1616) responses the same way.
        // Alipay receives alipay_orderinfo, while WeChat first needs an installed client and then
        // requests prepay data for out_trade_no. payType 2 and 3 have no branch here.
        switch (requestCode) {
            case 1616:
            case 1601:
                JSONObject jo = new JSONObject(s);
                int errCode = jo.optInt("errcode");
                String errMsg = jo.optString("errmsg");
                if (errCode == 0) {
                    // 支付宝支付
                    if (payType == 0) {
                        String alipayOrderInfo = jo.optString("alipay_orderinfo");
                        payWithAlipay(alipayOrderInfo);
                        // 微信支付
                    } else if (payType == 1) {
                        // 是否安装微信
                        if (isWxInstalled()) {
                            requestWxPrepay(jo.optString("out_trade_no"));
                        } else {
                            dismissLoadingDialog();
                            showMessageDialog("微信支付需安装微信客户端方可支付");
                        }
                    }
                } else {
                    dismissLoadingDialog();
                    showMessageDialog(errMsg);
                }
                break;
            default:
                super.onSuccess2(s, requestCode);
        }
    }

    /**
     * 根据传入的优惠券计算价格
     */
    public void checkCouponType() {
        // Same pricing as applySelectedCoupon, but for intentCoupon. It does not copy the coupon's
        // id into couponId, so checkOrder sends the "couponId" extra or selectedCoupon's id.
        if (!EmptyChecker.isEmpty2(intentCoupon) && intentCoupon != null) {
            double discountMoney;
            // 服务端优惠券
            if (TextUtils.equals("2", intentCoupon.getCouponGetType())) {
                useServerPrice = true;
                // Intent coupons pass true, so the server response leaves the coupon title and
                // discount text unchanged.
                requestDiscountPrice(intentCoupon.getCouponId(), true);
            } else {
                useServerPrice = false;
                // 客户端优惠券
                switch (intentCoupon.getCouponType()) {
                    case "1":
                        // 打折
                        // 优惠券面额
                        discountMoney = Double.parseDouble(intentCoupon.getDiscountMoney());
                        // 应付金额*折扣
                        payableAmount = getAmountDue() * discountMoney;
                        titleText.setText(intentCoupon.getTitle());
                        discountText.setText(DateStringUtils.formatRate(String.valueOf(discountMoney)));
                        // 订单金额
                        orderPriceText.setText(DateStringUtils.formatTwoDecimals(payableAmount));

                        // 计算余额是否足够
                        isBalanceEnough = payableAmount <= account.getBalance();
                        // 根据余额是否足够刷新各种文本
                        if (isBalanceEnough) {
                            coinHintText.setText(R.string.pay_balance_enough);
                        } else {
                            coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }
                        if (payType == 2 && !isBalanceEnough) {
                            // 按钮显示
                            payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        } else {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }
                        break;
                    case "2":
                        // 减免
                        // 优惠券面额
                        discountMoney = Double.parseDouble(intentCoupon.getDiscountMoney());
                        // 应付金额-优惠金额
                        payableAmount = discountMoney > getAmountDue() ? 0 : getAmountDue() - discountMoney;
                        titleText.setText(intentCoupon.getTitle());
                        discountText.setText("￥" + discountMoney);
                        orderPriceText.setText(DateStringUtils.formatTwoDecimals(payableAmount));

                        // 计算余额是否足够
                        isBalanceEnough = payableAmount <= account.getBalance();
                        // 根据余额是否足够刷新各种文本
                        if (isBalanceEnough) {
                            coinHintText.setText(R.string.pay_balance_enough);
                        } else {
                            coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }
                        if (payType == 2 && !isBalanceEnough) {
                            // 按钮显示
                            payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        } else {
                            payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                        }
                        break;
                }

            }
        }
    }

    public void loadBkkCoupons() {
        // Requests unexpired (isexpired 0) coupons for this order guid, with the response arriving
        // as 1114368. It reads the session from App.loadAccount rather than from the account
        // field.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        // 未过期的优惠券
        params.put("isexpired", String.valueOf(0));
        params.put("orderguid", orderGuid);
        requestApiWithCode(App.apiHost + "/coupon/getBKWCouponList", "获取帮考网优惠券", params, 1114368);
    }

    /**
     * 账户充值
     */
    private void accountRecharge() {
        // Returns silently when the amount is zero or negative, so the button then does nothing. A
        // custom amount sends orderOtherPrice as given with an empty rechargeid; a package sends
        // the formatted orderPrice and its id. Only Alipay and WeChat add a gateway. The response
        // (1616) goes to onSuccess2 like a pay order.
        if (TextUtils.equals("-1", rechargeId)) {
            if (Double.parseDouble(orderOtherPrice) <= 0.0) {
                return;
            }
        } else if (orderPrice <= 0.0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        if (payType == 0) {
            params.put("gateway", alipayGateway);
        } else if (payType == 1) {
            params.put("gateway", wxGateway);
        }
        if (TextUtils.equals("-1", rechargeId)) {
            params.put("orderprice", orderOtherPrice);
            params.put("rechargeid", "");
        } else {
            params.put("orderprice", DateStringUtils.formatTwoDecimals(orderPrice));
            params.put("rechargeid", rechargeId);
        }
        requestApiFull(App.apiHost + "/order/accountRecharge", "【支付】账户充值", params, 1616, true, false);
    }

    /**
     * 由服务端计算组合优惠券的优惠后价格
     *
     * @param couponId       优惠券id
     * @param isIntentCoupon 是否是传入的优惠券
     */
    private void requestDiscountPrice(String couponId, boolean isIntentCoupon) {
        // Asks the server for the totalPrice of commodityIds with this coupon and stores it in
        // payableAmount. getPriceWithCoupon and getAmountDue then return that value, because
        // useServerPrice was set before the call. The texts are refreshed as for client-side
        // coupons; an error shows errmsg, and a network failure only closes the loading dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("commodityId", commodityIds);
        params.put("couponId", couponId);
        HttpRequestUtil.sendRequest(
                activityContext,
                logTag,
                App.apiHost + "/order/getDiscountPrice",
                "获取组合优惠券优惠后价格情",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            int errCode = jo.optInt("errcode");
                            String errMsg = jo.optString("errmsg");
                            if (errCode == 0) {
                                payableAmount = jo.optDouble("totalPrice");
                                if (!isIntentCoupon) {
                                    titleText.setText(selectedCoupon.getTitle());
                                    switch (selectedCoupon.getCouponType()) {
                                        case "1":
                                            // 打折
                                            double discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
                                            discountText.setText(DateStringUtils.formatRate(String.valueOf(discount)));
                                            break;
                                        case "2":
                                            // 减免
                                            double discountMoney = Double.parseDouble(selectedCoupon.getDiscountMoney());
                                            discountText.setText("￥" + discountMoney);
                                            break;
                                    }
                                }
                                orderPriceText.setText(DateStringUtils.formatTwoDecimals(payableAmount));
                                // 计算余额是否足够
                                isBalanceEnough = payableAmount <= account.getBalance();
                                if (isBalanceEnough) {
                                    coinHintText.setText(R.string.pay_balance_enough);
                                } else {
                                    coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), DateStringUtils.formatTwoDecimals(payableAmount)));
                                }
                                if (payType == 2 && !isBalanceEnough) {
                                    payPriceText.setText(String.format(getString(R.string.pay_not_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                                } else {
                                    payPriceText.setText(String.format(getString(R.string.pay_sure_btn), DateStringUtils.formatTwoDecimals(payableAmount)));
                                }
                            } else {
                                showMessageDialog(errMsg);
                            }
                            dismissLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        error.printStackTrace();
                    }
                }
        );
    }

}
