/*
 * Shows a coupon with the goods it applies to, then creates an order and hands it to a payment
 * screen. The coupon, a price snapshot and a list position come in through the launching Intent,
 * and onCreate then requests the goods detail from one of two endpoints, chosen by commidityType.
 * Both detail replies post message 2, which fills either the combination-coupon layout or the
 * single-item layout and starts a one-second countdown to the coupon's end time. A pay click
 * creates an order under tag 1664, and its reply opens PopupWindowPayActivity or
 * SafePaymentActivity; result 40055 from either is passed back and closes this screen. When the
 * countdown reaches zero, the coupon's mystate is set to "1", and from then on the payment steps
 * no longer attach the coupon.
 */
package com.prisavan.activities;

import com.prisavan.utils.DateStringUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.Shopping;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ClickThrottle;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class LiveMerchandiseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Coupon read from the "redCouponDetail" extra. Nearly every branch reads its CouponInfo, and
     * onCouponExpired writes mystate on this same object, so every later read sees the expired
     * state.
     */
    private RedCouponDetail couponDetail;
    private TextView discountCouponDetailTv, afterVolumePriceTv, goodsMoneyTv, paySureTv, couponCostTv, couponUsefulLifeTv;
    private WebView webView;
    private String commodityId;
    /**
     * Filled by the tag 1 reply when commidityType is 3 and null until then. The detail, order and
     * payment steps all read it for that type.
     */
    private CommodityData commodityData;
    /**
     * Filled from the "commodityDetail" field of the tag 2056 reply for the other commodity types.
     * createOrder also reads its isUnit flag to pick an endpoint.
     */
    private CommodityDetails commodityDetails;

    /**
     * Price snapshot from the "bkwmess" extra, used for prices only when commidityType is 3.
     */
    private Shopping.ShopBkkt shopBkkt;//云题库 订单详情
    /**
     * Price snapshot from the "ytkmess" extra, used for prices when commidityType is not 3.
     */
    private Shopping shopping;//白金题库 订单详情
    /**
     * Set from the tag 1664 reply and sent to both payment screens as "orderguid".
     */
    private String orderGuid;
    private View moreDetailLayout, couponLayout, combinationCouponLayout;
    private TextView combinationCouponDetailTv, combinationCouponPriceTv, combinationCouponAfterPriceTv;
    /**
     * Index into CouponInfo's list that picks the combination item. It defaults to 0 when the
     * extra is absent and is forwarded to PopupWindowPayActivity.
     */
    private int combinationPosition;

    /**
     * Ticks once per second on uiHandler and writes initBaseState's remaining time into
     * couponUsefulLifeTv. When that value is "0" (end time reached, or not readable), it runs
     * onCouponExpired and stops instead of reposting. onDestroy clears it along with every other
     * pending message.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            String expireTime = initBaseState();
            couponUsefulLifeTv.setText(expireTime);
            if (TextUtils.equals("0", expireTime)) {
                onCouponExpired();

                // Also drops any other queued copy of this runnable, so no tick follows the expiry
                // handling.
                uiHandler.removeCallbacks(countdownRunnable);
            } else {
                uiHandler.postDelayed(this, 1000);

            }
        }
    };

    /**
     * Builds the order request from the stored account's uid and sessionid. Every branch uses tag
     * 1664, so onJsonSuccess stores the returned orderguid the same way. Type 3 buys a course by
     * commodityid. Other types let commodityDetails decide between the unit-package and member
     * endpoints, so the tag 2056 reply must already have filled it.
     */
    private void createOrder(String commodityId) {
        //生成商品订单
        HashMap<String, String> params = new HashMap<>(16);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            params.put("commodityid", commodityId);
            requestApiWithCode(App.apiHost + "/order/buycourse", "【支付】生成课程商品订单", params, 1664);
        } else {
            if (TextUtils.equals("1", commodityDetails.getIsUnit())) {
                //章节包
                params.put("memberSystemId", commodityId);
                requestApiWithCode(App.apiHost + "/order/buyAllUnit", "打包购买章节课", params, 1664);
            } else {
                //套餐包或单品
                params.put("memberSystemid", commodityId);
                // Same id under the key "memberSystemid" with a lower-case d, unlike the
                // "memberSystemId" key of the unit-package request above; each endpoint gets its
                // key as written.
                requestApiWithCode(App.apiHost + "/order/buymember", "【支付】生成会员制课程模块订单", params, 1664);
            }
        }
    }

    /*
    四种   优惠券 详情
     */
    private void showCouponDetail() {
        // Fills the combination-coupon layout. The two branches differ only in the HTML source:
        // commodityData's wap detail for type 3, commodityDetails' course detail otherwise.
        // onCreate requests only the matching one, so the field read here is the one the reply
        // filled.
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            //平台优惠券
            String PageText = HtmlTextUtils.formatHtml(commodityData.getWap_coursedetail());
            //详情加载
            RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Full-size params with a small top gap of dimen_6_dip above the detail page.
            paramsWebView.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(paramsWebView);
            // With empty detail HTML, nothing is loaded and the WebView keeps the visibility it
            // has from the layout.
            if (!TextUtils.isEmpty(PageText)) {
                webView.setVisibility(View.VISIBLE);
                // Wraps the detail so images are forced to full width and the body has no margin
                // and 40px text. Wide viewport plus overview mode then scale the page to the
                // screen width.
                String css = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + PageText + "</body></html>";
                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                // With a null base URL the page loads as about:blank, so relative paths inside the
                // detail HTML have nothing to resolve against.
                webView.loadDataWithBaseURL(null, css, "text/html", "UTF-8", null);

            }
            //开始倒计时
            uiHandler.postDelayed(countdownRunnable, 1000);

            // The countdown above starts whatever mystate is. If the end time has already passed,
            // the first tick runs onCouponExpired at once.
            if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                //打折券
                String dis = couponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount();

                // A discount of 0.85 shows "8.5折" and 0.8 shows "8折"; the product is exact, so 0.7
                // shows "7折" and a zero inside the number stays.
                combinationCouponDetailTv.setText(couponDetail.getCouponInfo().getTitle() + " " + DateStringUtils.formatRate(dis));
            } else {
                //减钱券
                combinationCouponDetailTv.setText(couponDetail.getCouponInfo().getTitle() + " ¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount().replace(".00", ""));
            }
            String afterAmount;
            // Unused coupon ("0"): shows the favorable price with ".00" removed, so "59.00"
            // becomes "¥59" while "59.50" stays "¥59.50". A negative favorable price is shown as
            // "¥0". Any other state shows the item's original price.
            if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                //未使用，显示favoable_Price折后价格
                afterAmount = "¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice().replace(".00", "");
                // parseDouble throws on a null or non-numeric favorable price, so the server value
                // must be a plain number here.
                if (Double.parseDouble(couponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice()) < 0) {
                    afterAmount = "¥0";
                }
            } else {
                //已使用，显示price商品原价
                afterAmount = "¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", "");
            }
            SpannableString spannableString = new SpannableString(afterAmount);
            // Enlarges the digits 1.6 times but not the leading ¥. For "¥59", the span covers
            // indices 1 to 3, that is "59".
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, afterAmount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            combinationCouponAfterPriceTv.setText(spannableString);

            // The item's original price, with the same ".00" trimming.
            combinationCouponPriceTv.setText("¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", ""));

        } else {
            //我的团队优惠券
            String PageText = HtmlTextUtils.formatHtml(commodityDetails.getCourseDetail());
            //详情加载
            RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Same display rules as the type 3 branch above, with the detail HTML taken from
            // commodityDetails instead.
            paramsWebView.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(paramsWebView);
            if (!TextUtils.isEmpty(PageText)) {
                webView.setVisibility(View.VISIBLE);
                String css = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + PageText + "</body></html>";
                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, css, "text/html", "UTF-8", null);

            }
            //开始倒计时
            uiHandler.postDelayed(countdownRunnable, 1000);

            if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                //打折券
                String dis = couponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount();
                combinationCouponDetailTv.setText(couponDetail.getCouponInfo().getTitle() + " " + DateStringUtils.formatRate(dis));
            } else {
                //减钱券
                combinationCouponDetailTv.setText(couponDetail.getCouponInfo().getTitle() + " ¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount().replace(".00", ""));
            }
            String afterAmount;
            if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                //未使用，显示favoable_Price折后价格
                afterAmount = "¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice().replace(".00", "");
                if (Double.parseDouble(couponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice()) < 0) {
                    afterAmount = "¥0";
                }
            } else {
                //已使用，显示price商品原价
                afterAmount = "¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", "");
            }
            SpannableString spannableString = new SpannableString(afterAmount);
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, afterAmount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            combinationCouponAfterPriceTv.setText(spannableString);
            combinationCouponPriceTv.setText("¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", ""));

        }
    }

    /**
     * Opens PopupWindowPayActivity with request code 0, so onActivityResult can catch its 40055
     * result. Types 3 and 0 take the id from commodityData, and the others from commodityDetails.
     */
    private void startPayActivity() {
        //白金 云题库   支付
        Intent wxIntent = new Intent(this, PopupWindowPayActivity.class);
        wxIntent.putExtra("orderguid", orderGuid);
        if (couponDetail.getCouponInfo().getCommidityType() == 3 || couponDetail.getCouponInfo().getCommidityType() == 0) {
            wxIntent.putExtra("memberSystemid", commodityData.getId());
        } else {
            wxIntent.putExtra("memberSystemid", commodityDetails.getId());
        }

        // Coupon extras, including the whole RedCouponDetail and the list position, go along only
        // while a coupon id exists and mystate is "0". After onCouponExpired, the payment screen
        // therefore gets no coupon.
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) && TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
            wxIntent.putExtra("couponId", couponDetail.getCouponInfo().getMyCouponId());
            wxIntent.putExtra("redCouponDetail", couponDetail);
            wxIntent.putExtra("CombinationCouponPostion",combinationPosition);
            if (couponDetail.getCouponInfo().getCommidityType() == 3 || couponDetail.getCouponInfo().getCommidityType() == 0) {
                // cType "2" pairs with types 3 and 0 and "1" with the rest.
                // startSafePaymentActivity maps only type 3 to "2".
                wxIntent.putExtra("cType", "2");
            } else {
                wxIntent.putExtra("cType", "1");
            }
        }
        wxIntent.putExtra("commidityType", String.valueOf(couponDetail.getCouponInfo().getCommidityType()));

        startActivityForResult(wxIntent, 0);

    }
    /*
     两种   单品购买 详情
     */
    private void showPriceDetail() {
        // Fills the single-item layout: it loads the detail HTML as showCouponDetail does, then
        // the coupon summary, then the goods price. Unlike the combination layout, the countdown
        // starts only when isDraw is not "0" and mystate is "0".
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            String PageText = HtmlTextUtils.formatHtml(commodityData.getWap_coursedetail());
            //详情加载
            RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramsWebView.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(paramsWebView);
            if (!TextUtils.isEmpty(PageText)) {
                webView.setVisibility(View.VISIBLE);
                String css = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + PageText + "</body></html>";
                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, css, "text/html", "UTF-8", null);

            }

            // An isDraw of "0" takes the same placeholder path as a used coupon below: it shows
            // the no-coupon text and hides the after-coupon price.
            if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {
                //购买商品无尊享价
                discountCouponDetailTv.setVisibility(View.VISIBLE);
                discountCouponDetailTv.setText("暂无优惠劵");
                afterVolumePriceTv.setVisibility(View.GONE);
            } else {
                //有尊享价  优惠券详情
                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                    //未领取
                    moreDetailLayout.setVisibility(View.VISIBLE);

                    // Type "1" shows the discount as a rate through formatRate, and type "2" shows
                    // money off. Any other type leaves couponCostTv unchanged.
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                        //打折券
                        couponCostTv.setText(DateStringUtils.formatRate(couponDetail.getCouponInfo().getDiscountMoney()));
                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                        //减钱券
                        if (TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney())
                                || TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) {
                            //无门槛
                            couponCostTv.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));

                        } else {
                            // With a threshold, needMoney "100.00" and discountMoney "20.00" show
                            // as "满100减20". A threshold of exactly "0", "0.0" or "0.00" shows only
                            // "¥20"; any other spelling of zero, such as "0.000", still takes this
                            // branch.
                            couponCostTv.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }
                    }

                    //开始倒计时
                    uiHandler.postDelayed(countdownRunnable, 1000);

                } else {
                    //已领取
                    discountCouponDetailTv.setVisibility(View.VISIBLE);
                    discountCouponDetailTv.setText("暂无优惠劵");
                    afterVolumePriceTv.setVisibility(View.GONE);
                }
            }
            String shopmoney;
            // For type 3, prices come from shopBkkt: getPrice while mystate is "0", and gettPrice
            // otherwise. onCouponExpired also switches to gettPrice.
            if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                //未使用，显示商品原价
                shopmoney = "¥" + shopBkkt.getPrice().replace(".00", "");

            } else {
                //已使用 显示价格
                shopmoney = "¥" + shopBkkt.gettPrice().replace(".00", "");
            }
            SpannableString styledMoney = new SpannableString(shopmoney);
            // Both names refer to the same SpannableString, so the span is added to it in place.
            SpannableString spannableString = styledMoney;
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, shopmoney.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            goodsMoneyTv.setText(spannableString);
        } else {
            // Same steps for the other types, with the detail HTML read from commodityDetails.
            String PageText = HtmlTextUtils.formatHtml(commodityDetails.getCourseDetail());
            //详情加载
            RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramsWebView.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(paramsWebView);
            if (!TextUtils.isEmpty(PageText)) {
                webView.setVisibility(View.VISIBLE);
                String css = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + PageText + "</body></html>";
                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, css, "text/html", "UTF-8", null);

            }
            if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {
                //购买商品无尊享价
                discountCouponDetailTv.setVisibility(View.VISIBLE);
                discountCouponDetailTv.setText("暂无优惠劵");
                afterVolumePriceTv.setVisibility(View.GONE);

            } else {
                //有尊享价  优惠券详情
                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                    //未领取
                    moreDetailLayout.setVisibility(View.VISIBLE);

                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                        //打折券
                        couponCostTv.setText(DateStringUtils.formatRate(couponDetail.getCouponInfo().getDiscountMoney()));
                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                        //减钱券

                        if (TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney())
                                || TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) {
                            //无门槛
                            couponCostTv.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));

                        } else {
                            couponCostTv.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }
                    }

                    //开始倒计时
                    uiHandler.postDelayed(countdownRunnable, 1000);


                } else {
                    //已领取
                    discountCouponDetailTv.setVisibility(View.VISIBLE);
                    discountCouponDetailTv.setText("暂无优惠劵");
                    afterVolumePriceTv.setVisibility(View.GONE);
                }
            }
            String afterAmount;
            // Other types take prices from shopping: getGoodsPrice while mystate is "0", and
            // getPrice otherwise, which matches what onCouponExpired shows.
            if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                //未使用，显示商品原价
                afterAmount = "¥" + shopping.getGoodsPrice().replace(".00", "");

            } else {
                //已使用 显示价格
                afterAmount = "¥" + shopping.getPrice().replace(".00", "");
            }

            SpannableString spannableString = new SpannableString(afterAmount);
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, afterAmount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            goodsMoneyTv.setText(spannableString);
        }

    }

    /**
     * Combination coupons (couponGetType "2") order the list item at combinationPosition. Single
     * purchases order commodityData's id for type 3 and commodityDetails' id otherwise. While
     * App.isPaused is true, no order is made and LoginGuard.check runs instead. For types other
     * than 3, createOrder also needs commodityDetails already loaded.
     */
    private void submitPay() {
        if (TextUtils.equals("2",couponDetail.getCouponInfo().getCouponGetType())){
            //组合优惠券购买
            if (!App.isPaused) {
                //创建订单
                createOrder(couponDetail.getCouponInfo().getList().get(combinationPosition).getId());
            } else {
                LoginGuard.check(activityContext);
            }

        }else {
            //   单品购买
            if (!App.isPaused) {
                //创建订单
                if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                    //云题库
                    createOrder(commodityData.getId());
                } else {
                    //  白金题库
                    createOrder(commodityDetails.getId());
                }
            } else {
                LoginGuard.check(activityContext);
            }
        }

    }

    /**
     * Detail request for type 3, whose tag 1 reply fills commodityData. It sends only id and uid,
     * without sessionid.
     */
    private void requestCommodityDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", commodityId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        requestApiWithCode(App.apiHost + "/commodity/commoditydetail", "【选课】获取课程商品详情", params, 1);

    }

    /**
     * Detail request for every type other than 3, whose tag 2056 reply fills commodityDetails.
     */
    private void requestMemberCommodityDetail() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("id", commodityId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        requestApiWithCode(App.apiHost + "/fanli/getCommodityDetail", "【推荐有礼】获取会员制商品详情", params, 2056);

    }

    /**
     * Both pay buttons and the back image route to onClick. onCreate runs this before sending the
     * detail request, so these views exist when the reply is rendered.
     */
    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        discountCouponDetailTv = (TextView) findViewById(R.id.discount_coupon_detailtv);
        afterVolumePriceTv = (TextView) findViewById(R.id.after_the_volume_pricetv);
        goodsMoneyTv = (TextView) findViewById(R.id.goods_moneytv);
        paySureTv = (TextView) findViewById(R.id.pay_suretv);
        paySureTv.setOnClickListener(this);
        moreDetailLayout = findViewById(R.id.more_detail_layout);
        couponCostTv = (TextView) findViewById(R.id.coupon_cost_tv);
        couponUsefulLifeTv = (TextView) findViewById(R.id.coupon_useful_lifetv);
        webView = (WebView) findViewById(R.id.web);
        couponLayout = findViewById(R.id.coupon_layout);
        combinationCouponLayout = findViewById(R.id.combinationcoupon_layout);
        combinationCouponDetailTv = (TextView) findViewById(R.id.combinationcoupon_detail_tv);
        combinationCouponPriceTv = (TextView) findViewById(R.id.combinationcoupon_price_tv);
        combinationCouponAfterPriceTv = (TextView) findViewById(R.id.combinationcoupon_after_the_price_tv);
        findViewById(R.id.combinationcoupon_pay_suretv).setOnClickListener(this);
    }
    /**
     * Marks the coupon as "1", so the order dialog and both payment launches stop treating it as
     * usable, and then redraws the prices. The combination layout shows the title without a rate,
     * plus the original price. The single layout shows the no-coupon text and the price the detail
     * view uses for a state other than "0".
     */
    private void onCouponExpired() {
        couponDetail.getCouponInfo().setMystate("1");
        if (TextUtils.equals("2",couponDetail.getCouponInfo().getCouponGetType())) {
            combinationCouponDetailTv.setText(couponDetail.getCouponInfo().getTitle());
            combinationCouponPriceTv.setText(couponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", ""));
            String aftermonet = "¥" + couponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", "");
            SpannableString spannableString = new SpannableString(aftermonet);
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, aftermonet.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            combinationCouponAfterPriceTv.setText(spannableString);

        } else {
            discountCouponDetailTv.setVisibility(View.VISIBLE);
            discountCouponDetailTv.setText("暂无优惠劵");
            afterVolumePriceTv.setVisibility(View.GONE);


            String shopmoney;
            // Type 3 reads gettPrice from shopBkkt, and other types read getPrice from shopping.
            // These are the same fields showPriceDetail shows once mystate is not "0".
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                //云题库订单详情
                shopmoney = "¥" + shopBkkt.gettPrice().replace(".00", "");
            } else {
                //白金
                shopmoney = "¥" + shopping.getPrice().replace(".00", "");
            }

            SpannableString spannableString = new SpannableString(shopmoney);
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, shopmoney.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            goodsMoneyTv.setText(spannableString);
        }
    }

    /**
     * Opens SafePaymentActivity with request code 0, accountRecharge false and needSuccesssReturn
     * true. Only type 3 takes its id from commodityData here, so type 0 uses commodityDetails,
     * unlike startPayActivity.
     */
    private void startSafePaymentActivity() {
        //安全快捷 支付
        Intent wxIntent = new Intent(this, SafePaymentActivity.class);
        wxIntent.putExtra("orderguid", orderGuid);
        wxIntent.putExtra("accountRecharge", false);
        wxIntent.putExtra("needSuccesssReturn", true);

        //白金 云题库   支付

        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            wxIntent.putExtra("memberSystemid", commodityData.getId());
        } else {
            wxIntent.putExtra("memberSystemid", commodityDetails.getId());
        }

        // The coupon id and cType go along only while a coupon id exists and mystate is "0". Here
        // only type 3 maps to cType "2".
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) && TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
            wxIntent.putExtra("couponId", couponDetail.getCouponInfo().getMyCouponId());
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                wxIntent.putExtra("cType", "2");
            } else {
                wxIntent.putExtra("cType", "1");
            }
        }
        wxIntent.putExtra("commidityType", String.valueOf(couponDetail.getCouponInfo().getCommidityType()));

        startActivityForResult(wxIntent, 0);

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();

    }
    /**
     * Returns the time left until the coupon's end time, formatted by
     * TimeUtils.formatRemainingTime. If the end time is now, past, missing or unreadable, it
     * returns "0", which the countdown treats as expiry. For example, an end time 90 seconds ahead
     * passes 90000 ms to the formatter.
     */
    public String initBaseState(){
        String remainString = "0";
        long nowTime = System.currentTimeMillis();
        try {
            long lEndTime = handleViewIntent().getTime();
            if (lEndTime > nowTime) {
                remainString = TimeUtils.formatRemainingTime(lEndTime - nowTime);
            } else {
                int res = (nowTime < lEndTime) ? -1 : ((nowTime == lEndTime) ? 0 : 1);
            }
        } catch (Exception e) {
            // 解析失败时按已过期返回 "0"
        }
        return remainString;

    }
    /**
     * Parses CouponInfo's end time with pattern yyyy-MM-dd HH:mm:ss in the device's default time
     * zone. Every ".0" is removed first, so a value carrying a ".0" fraction fits the pattern.
     * Other formats throw ParseException, and initBaseState turns that into "0".
     */
    public  Date handleViewIntent() throws ParseException {
        Date endDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        endDate= format.parse( couponDetail.getCouponInfo().getEndtime().replace(".0",""));
        return endDate;
    }

    /**
     * Both payment screens are started with request code 0. A 40055 result from either is handed
     * on to this screen's caller and closes this screen; any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 40055 && requestCode == 0) {
            setResult(resultCode);
            finish();
        }

    }

    @Override
    public void onClick(View v) {

        // Clicks refused by ClickThrottle.allowAction(2000) are dropped before the switch. This
        // guards against one quick double tap creating two orders.
        if (!ClickThrottle.allowAction(2000)) {//防止连续点击
            return;
        }
        switch (v.getId()) {
            case R.id.pay_suretv:
            // Both pay buttons share submitPay, which decides between combination and single
            // purchase from couponGetType.
            case R.id.combinationcoupon_pay_suretv:
                submitPay();
                break;
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_merchandise_detail);

        // Extras must be read first, because the request choice below dereferences couponDetail.
        // The views must exist before any reply is rendered.
        initFromIntent(getIntent());
        initViews();
        // Type 3 goes to the commodity endpoint (tag 1) and every other type to the member
        // endpoint (tag 2056); later steps read the matching detail field.
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            //云题库优惠券
            requestCommodityDetail();
        } else {
            //我的团队优惠券
            requestMemberCommodityDetail();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on uiHandler, including the
        // countdown, so nothing writes to the views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void initFromIntent(Intent intent) {
        // onCreate dereferences couponDetail at once, so this extra must be present. Of shopBkkt
        // and shopping, only the one matching commidityType is read for prices.
        couponDetail = (RedCouponDetail) intent.getSerializableExtra("redCouponDetail");
        commodityId = intent.getStringExtra("commodityId");
        shopBkkt = (Shopping.ShopBkkt) intent.getSerializableExtra("bkwmess");
        shopping = (Shopping) intent.getSerializableExtra("ytkmess");
        combinationPosition = intent.getIntExtra("CombinationCouponPostion", 0);
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonRoot, int tag) {
        super.onJsonSuccess(jsonRoot, tag);
        switch (tag) {
            case 1:
                //云题库 商品详情
                commodityData = new Gson().fromJson(jsonRoot.toString(), CommodityData.class);
                uiHandler.sendEmptyMessage(1 << 1);
                break;
            case 1664:
                //创建商品订单 成功
                orderGuid = jsonRoot.optString("orderguid");
                String orderid = jsonRoot.optString("orderid");
                uiHandler.sendEmptyMessage(1664);
                break;
            case 2056:
                //白金题库 商品详情
                commodityDetails = new Gson().fromJson(jsonRoot.optString("commodityDetail"), CommodityDetails.class);
                uiHandler.sendEmptyMessage(1 << 1);
                break;
        }

    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            // Picks the layout by couponGetType: "2" shows only the combination layout, and any
            // other value shows only the single-item layout.
            case 1 << 1:
                if(TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())){
                    //组合优惠券
                    couponLayout.setVisibility(View.GONE);
                    combinationCouponLayout.setVisibility(View.VISIBLE);
                    showCouponDetail();
                }else{
                    //单品购买
                    couponLayout.setVisibility(View.VISIBLE);
                    combinationCouponLayout.setVisibility(View.GONE);
                    showPriceDetail();
                }
                break;

            case 1664:
                // Combination orders go straight to PopupWindowPayActivity while the coupon is
                // usable. Otherwise a dialog asks whether to buy at the original price: "否" goes
                // back, and "是" still opens the payment screen, which then gets no coupon extras
                // because the same check fails there. Single purchases always open
                // SafePaymentActivity, with no dialog.
                if(TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())){
                    //组合 支付
                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) && TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {

                        startPayActivity();

                    }else{
                        showTwoButtonDialog("", "该优惠券已失效\n请确认是否原价购买？", "否", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int tag, View dialogView) {

                                LiveMerchandiseDetailActivity.this.onBackPressed();

                            }
                        }, "是", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int tag, View dialogView) {
                                startPayActivity();

                            }
                        });


                    }
                }else {
                    //安全支付
                    startSafePaymentActivity();
                }
                break;


        }


    }
}
