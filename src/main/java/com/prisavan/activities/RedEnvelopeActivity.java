/*
 * Presents a coupon envelope in a centered window and routes the user based on the coupon's draw
 * state. onCreate reads the coupon and redtype extras and binds views. refreshState then does one
 * of three things: shows the unopened envelope with an auto-close timer, opens MyCouponActivity or
 * MerchandiseActivity directly, or shows the drawn coupon with a live expiry countdown. Tapping
 * open cancels the auto-close and calls drawCoupon, whose server reply updates couponDetail in
 * place and posts message 1 or 2 to uiHandler for onHandlerMessage to render. couponDetail,
 * countdownSeconds and the two Runnables posted on uiHandler are shared across these steps.
 */
package com.prisavan.activities;

import com.prisavan.utils.DateStringUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.ClickThrottle;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class RedEnvelopeActivity extends BaseActivity implements View.OnClickListener {


    private View openEnvelopeLayout;
    private ImageView openEnvelopeButton;
    private TextView detailText;
    private TextView titleOneText;
    private TextView titleTwoText;
    private TextView countdownText;
    private ImageView useButton;
    /**
     * Set from the intent in parseIntent and read by refreshState, onClick, onHandlerMessage and
     * the end-time parsing. drawCoupon changes its coupon info in place, so a later jump forwards
     * the updated object.
     */
    private RedCouponDetail couponDetail;
    /**
     * Raw "redtype" extra. refreshState compares it only against "1" and "0"; a null or other
     * value matches neither, so branches keyed on it change nothing.
     */
    private String redType;
    private View useEnvelopeLayout;
    private View useLayoutOne;
    private View useLayoutTwo;
    /**
     * Ticks counted by exitTask. It is never reset, so it keeps counting toward the limit of 15
     * for the life of the activity.
     */
    private int countdownSeconds = 0;
    private ImageView receivedImage;

    /**
     * 跳转优惠券对应的商品类型
     */
    private void jumpToMerchandise() {
        // Forwards the whole couponDetail, including any myCouponId and isDraw set by drawCoupon,
        // under the same key parseIntent reads. It then finishes so back does not return to the
        // envelope.
        Intent intent = new Intent(activityContext, MerchandiseActivity.class);
        intent.putExtra("redCouponDetail", couponDetail);
        startActivity(intent);
        finish();
    }


    /**
     * 初始化组件监听
     */
    private void initViews() {
        // All three close controls and the open and use buttons share this activity's onClick,
        // which dispatches by view id.
        findViewById(R.id.open_red_envelope_layout_closeiv).setOnClickListener(this);
        findViewById(R.id.use_red_envelope_layout_closeiv).setOnClickListener(this);
        findViewById(R.id.red_envelope_come_againiv).setOnClickListener(this);
        openEnvelopeLayout = findViewById(R.id.open_red_envelope_layout);
        openEnvelopeButton = findViewById(R.id.open_red_envelope_layout_openiv);
        openEnvelopeButton.setOnClickListener(this);
        receivedImage = findViewById(R.id.red_already_receivediv);

        useEnvelopeLayout = findViewById(R.id.use_red_envelope_layout);
        useLayoutOne = findViewById(R.id.use_layout_one);
        titleOneText = findViewById(R.id.use_layout_one_activity_titletv);
        detailText = findViewById(R.id.red_envelope_detailtv);
        countdownText = findViewById(R.id.red_envelope_timetv);
        useButton = findViewById(R.id.red_envelope_useiv);
        useButton.setOnClickListener(this);

        useLayoutTwo = findViewById(R.id.use_layout_two);
        titleTwoText = findViewById(R.id.use_layout_two_activity_titletv);

    }

    /**
     * 活动立即领取
     */
    private void drawCoupon() {
        // The request carries the account's uid and sessionid plus the couponId from couponDetail.
        // Both response callbacks dismiss the loading dialog first.
        showLoadingDialog("   ", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("couponId", couponDetail.getCouponInfo().getCouponId());
        String postUrl = App.apiHost + "/coupon/drawCoupon";
        HttpRequestUtil.sendRequest(activityContext, logTag, postUrl, "领取优惠券", map, s -> {
            dismissLoadingDialog();
            // The open layout is hidden on any server response; an unhandled errcode shows errmsg
            // and closes the page. A network failure keeps the layout showing but the auto-close timer
            // stays stopped.
            openEnvelopeLayout.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int error = jsonObject.optInt("errcode");
                String errmsg = jsonObject.optString("errmsg");
                // On errcode 0 the server's couponId becomes myCouponId and isDraw becomes "1", so
                // any later jump or render treats the coupon as drawn. The "redopenstate" flag is
                // stored in the encrypted preferences before message 1 renders the drawn coupon.
                if (0 == error) {
                    /*领取红包成功
                     **更新myCouponId
                     * isDraw字段为"1";
                     * **/
                    String myCouponId = jsonObject.optString("couponId");
                    couponDetail.getCouponInfo().setMyCouponId(myCouponId);
                    couponDetail.getCouponInfo().setIsDraw("1");
                    CipherSharedPreferences.CipherEditor spe = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE).edit();
                    spe.putBoolean("redopenstate", true);
                    spe.apply();
                    uiHandler.sendEmptyMessage(1);
                } else if (40006 == error) {
                    ToastUtils.makeText(activityContext, "活动已已结束", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (40007 == error) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception e) {
                // 捕获异常后，防止由于数据解析引起应用的异常。
            }
        }, volleyError -> {
            dismissLoadingDialog();
        });
    }

    /**
     * limitPerPerson:每人限领次数
     * drawCouponCount:已领取优惠券次数
     * isDraw:0是未领取，1是已领取。
     **/
    /*红包状态的刷新，声明红包状态的方法*/
    @SuppressLint("SetTextI18n")
    private void refreshState() {
        // Single-draw coupon with stock left: isDraw alone decides between offering the envelope
        // and showing what was drawn.
        if ((1 == couponDetail.getCouponInfo().getLimitPerPerson()) && (couponDetail.getCouponInfo().getRest() > 0)) {
            if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {
                openEnvelopeLayout.setVisibility(View.VISIBLE);
                // exitTask is started here and at every other place the open layout is shown, with
                // its first tick one second later. It closes the page unless the open tap removes
                // it first.
                uiHandler.postDelayed(exitTask, 1000);
            } else {
                if (TextUtils.equals("1", redType)) {
                    // Drawn with redtype "1": an unused (mystate "0") coupon valid for all goods
                    // goes to MyCouponActivity. Every other combination goes to
                    // MerchandiseActivity.
                    if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope()) && TextUtils.equals("0",
                            couponDetail.getCouponInfo().getMystate())) {
                        Intent intent = new Intent(activityContext, MyCouponActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        jumpToMerchandise();
                    }
                } else if (TextUtils.equals("0", redType)) {
                    // With redtype "0" the drawn coupon is rendered in place. This is the same
                    // setup as onHandlerMessage case 1, plus the received stamp.
                    useEnvelopeLayout.setVisibility(View.VISIBLE);
                    useLayoutOne.setVisibility(View.VISIBLE);
                    receivedImage.setVisibility(View.VISIBLE);
                    SpannableString span = null;
                    // Discount coupon: the 2.2x span enlarges every character of the formatted
                    // rate except the last one.
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {//1为折扣
                        //折扣券
                        span = new SpannableString(DateStringUtils.formatRate(couponDetail.getCouponInfo().getDiscountMoney()));
                        span.setSpan(new RelativeSizeSpan(2.2f), 0, span.length() - 1, Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {//2为满减
                        // Cash-off coupon: ".00" is dropped, so a discountMoney of "20.00" becomes
                        // "¥20" and the span covers indices 1 to 3, the digits after the sign.
                        // "12.50" stays "¥12.50".
                        span = new SpannableString("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00",
                                ""));
                        span.setSpan(new RelativeSizeSpan(2.2f), 1, span.length(), Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE);

                    }
                    // For any other couponType span stays null, so the text view shows nothing.
                    detailText.setText(span);

                    /*红包时效开始*/
                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())) {
                        titleOneText.setVisibility(View.GONE);
                        titleOneText.setText(couponDetail.getCouponInfo().getActivityTitle());
                    }
                    // The countdown starts one second later, then repeats every second until
                    // formatRemainingTime returns "0".
                    uiHandler.postDelayed(countdownTask, 1000);
                }
            }
        } else if ((couponDetail.getCouponInfo().getLimitPerPerson() > 1) && (couponDetail.getCouponInfo().getRest()
                > 0)) {
            if (couponDetail.getCouponInfo().getDrawCouponCount() < couponDetail.getCouponInfo().getLimitPerPerson()) {
                if (TextUtils.equals("1", redType)) {
                    // redtype "1" offers the envelope when isDraw is "0", or when the coupon is
                    // drawn but mystate is not "0". A drawn coupon with mystate "0" is routed like
                    // a single-draw one.
                    if (TextUtils.equals("0", couponDetail.getCouponInfo().getIsDraw())) {
                        openEnvelopeLayout.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(exitTask, 1000);

                    } else
                        if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                            if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope())) {
                                Intent intent = new Intent(activityContext, MyCouponActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                jumpToMerchandise();
                            }

                        } else {
                            openEnvelopeLayout.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(exitTask, 1000);
                        }
                } else if (TextUtils.equals("0", redType)) {
                    // redtype "0" offers the envelope here whatever isDraw says.
                    openEnvelopeLayout.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(exitTask, 1000);
                }
            } else {
                // Draw limit reached: handled like a drawn single-draw coupon, regardless of
                // isDraw.
                if (TextUtils.equals("1", redType)) {
                    if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope()) && TextUtils.equals("0",
                            couponDetail.getCouponInfo().getMystate())) {
                        Intent intent = new Intent(activityContext, MyCouponActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        jumpToMerchandise();
                    }
                } else if (TextUtils.equals("0", redType)) {

                    useEnvelopeLayout.setVisibility(View.VISIBLE);
                    useLayoutOne.setVisibility(View.VISIBLE);
                    receivedImage.setVisibility(View.VISIBLE);

                    SpannableString span = null;
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {//1为折扣
                        //折扣券
                        span = new SpannableString(DateStringUtils.formatRate(couponDetail.getCouponInfo().getDiscountMoney()));
                        span.setSpan(new RelativeSizeSpan(2.2f), 0, span.length() - 1, Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE);

                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {//2为满减
                        span = new SpannableString("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00",
                                ""));
                        span.setSpan(new RelativeSizeSpan(2.2f), 1, span.length(), Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE);

                    }
                    detailText.setText(span);

                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())) {
                        titleOneText.setVisibility(View.GONE);
                        titleOneText.setText(couponDetail.getCouponInfo().getActivityTitle());
                    }
                    uiHandler.postDelayed(countdownTask, 1000);
                }
            }
        } else {
            // No stock left, or limitPerPerson below 1: only isDraw "1" routes or renders;
            // otherwise the envelope is still offered.
            if (TextUtils.equals("1", couponDetail.getCouponInfo().getIsDraw())) {
                if (TextUtils.equals("1", redType)) {
                    if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope()) && TextUtils.equals("0",
                            couponDetail.getCouponInfo().getMystate())) {
                        Intent intent = new Intent(activityContext, MyCouponActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        jumpToMerchandise();
                    }
                } else if (TextUtils.equals("0", redType)) {

                    useEnvelopeLayout.setVisibility(View.VISIBLE);
                    useLayoutOne.setVisibility(View.VISIBLE);
                    receivedImage.setVisibility(View.VISIBLE);

                    SpannableString span = null;
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {//1为折扣

                        //折扣券
                        span = new SpannableString(DateStringUtils.formatRate(couponDetail.getCouponInfo().getDiscountMoney()));
                        span.setSpan(new RelativeSizeSpan(2.2f), 0, span.length() - 1, Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE);

                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {//2为满减
                        span = new SpannableString("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00",
                                ""));
                        span.setSpan(new RelativeSizeSpan(2.2f), 1, span.length(), Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE);

                    }
                    detailText.setText(span);

                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())) {
                        titleOneText.setVisibility(View.GONE);
                        titleOneText.setText(couponDetail.getCouponInfo().getActivityTitle());
                    }
                    uiHandler.postDelayed(countdownTask, 1000);
                }
            } else {
                openEnvelopeLayout.setVisibility(View.VISIBLE);
                uiHandler.postDelayed(exitTask, 1000);
            }
        }

    }

    /*红包有效时间处理*/
    @SuppressLint("SimpleDateFormat")
    public Date parseEndTime() throws ParseException {
        // Every ".0" is removed, which strips a fractional-second suffix so the text fits the
        // pattern. The result is parsed in the device's default time zone. A null endtime throws
        // NullPointerException; malformed text throws ParseException.
        String end = couponDetail.getCouponInfo().getEndtime();
        end = end.replace(".0", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = sdf.parse(end);
        return endDate;
    }

    /**
     * While the end time is in the future, returns TimeUtils.formatClock of the milliseconds left;
     * at or after it, returns "0". Any exception from parsing also yields "0", so countdownTask
     * stops on its first run.
     */
    public String formatRemainingTime() {
        String countdown = "0";
        long nowTime = System.currentTimeMillis();
        try {
            Date endDate = parseEndTime();
            long endTime = endDate.getTime();
            int diff = 0;
            if (nowTime < endTime) {
                diff = -1;
                long remaining = endTime - nowTime;
                countdown = TimeUtils.formatClock(remaining);
            } else if (nowTime == endTime) {
                diff = 0;
                countdown = "0";
            } else {
                diff = 1;
                countdown = "0";
            }
        } catch (Exception ex) {
        }
        return countdown;
    }

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each run writes the remaining time plus the expiry suffix. The "0" returned by
            // formatRemainingTime is the only thing that ends the loop.
            String countdown = formatRemainingTime();
            countdownText.setText(countdown + "后失效");
            if (TextUtils.equals("0", countdown)) {
                //已失效，停止计时器
                uiHandler.removeCallbacks(countdownTask);
            } else {
                //每秒调用一次倒计时
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    //15秒后自动关闭页面
    Runnable exitTask = new Runnable() {
        @Override
        public void run() {
            // Posted with a one-second delay, this runs 15 times to raise the count from 0 to 15
            // and finishes on run 16, about 16 seconds after the open layout appears. A repost
            // resumes from the current count.
            if (countdownSeconds == 15) {
                finish();
            } else {
                countdownSeconds++;
                //每秒计数一次
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Returns early whenever ClickThrottle.allowAction(1000) refuses the tap, which keeps a
        // double tap on open from sending two draw requests.
        if (!ClickThrottle.allowAction(1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.open_red_envelope_layout_closeiv:
                finish();
                break;
            case R.id.open_red_envelope_layout_openiv://点击开

                // The auto-close stops before the request, so the page cannot finish while the
                // draw is in flight.
                if (exitTask != null) {
                    uiHandler.removeCallbacks(exitTask);
                }
                drawCoupon();


                break;
            case R.id.red_envelope_useiv://立即使用
                // Use now: coupons valid for all goods open MyCouponActivity and others open the
                // merchandise screen. Unlike refreshState, this does not check mystate.
                if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope())) {
                    Intent intent = new Intent(activityContext, MyCouponActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    jumpToMerchandise();
                }
                break;
            case R.id.use_red_envelope_layout_closeiv://关闭-不立即使用

                finish();
                break;
            case R.id.red_envelope_come_againiv://关闭-不立即使用

                finish();
                break;


            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope);
        //设置窗口布局
        Display d = this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        // Stretches the window to the full display width and centers it; height is left unchanged.
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);  //设置生效
        // Order matters: refreshState reads couponDetail and redType set by parseIntent and
        // changes visibility on views bound by initViews.
        parseIntent(getIntent());
        initViews();
        refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdownTask, exitTask and messages 1 and 2, so none of them touches
        // views or calls finish after destruction.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void parseIntent(Intent i) {
        couponDetail = (RedCouponDetail) i.getSerializableExtra("redCouponDetail");
        redType = i.getStringExtra("redtype");
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        // Message 1 follows a successful draw. It renders the coupon as in refreshState's drawn
        // branch, without the received stamp, then starts the countdown.
        switch (msg.what) {
            case 1:
                useEnvelopeLayout.setVisibility(View.VISIBLE);
                useLayoutOne.setVisibility(View.VISIBLE);
                SpannableString span = null;
                if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {//1为折扣
                    //折扣券
                    span = new SpannableString(DateStringUtils.formatRate(couponDetail.getCouponInfo().getDiscountMoney()));
                    span.setSpan(new RelativeSizeSpan(2.2f), 0, span.length() - 1, Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);

                } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {//2为满减
                    span = new SpannableString("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                    span.setSpan(new RelativeSizeSpan(2.2f), 1, span.length(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);

                }
                detailText.setText(span);
                if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())) {
                    titleOneText.setVisibility(View.GONE);
                    titleOneText.setText(couponDetail.getCouponInfo().getActivityTitle());
                }
                uiHandler.postDelayed(countdownTask, 1000);

                break;
            // Message 2 is sent for errcode 40007. It shows the second use layout with the
            // activity title and no countdown.
            case 2:
                useEnvelopeLayout.setVisibility(View.VISIBLE);
                useLayoutTwo.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())) {
                    titleTwoText.setVisibility(View.GONE);
                    titleTwoText.setText(couponDetail.getCouponInfo().getActivityTitle());
                }
                break;
            default:
                break;

        }
    }
}
