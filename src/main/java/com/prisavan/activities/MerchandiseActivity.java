/*
 * Shows the goods that a red coupon can be used on, in a full-width window anchored to the bottom
 * of the screen, and starts an order for the goods the user picks. The coupon arrives as a
 * serialized intent extra. Its couponGetType and commidityType decide where the items come from:
 * for type "2" they come from the coupon's own embedded list; otherwise they come from one of two
 * server requests, which are parsed into shoppingList or bkktList and rendered through handler
 * message 1. One item fills a single detail panel. Several items fill a list; for type "2" this
 * list is a multi-select with running totals. Pressing pay creates an order under tag 1664, then
 * opens a payment popup or a safe payment screen. A child screen that returns result code 40055
 * closes this one.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.Shopping;
import com.prisavan.utils.ClickThrottle;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.StatusBarUtils;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import app.adapter.RedCouponAdapter;
import app.adapter.ShoppingAdapter2;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the three clickable views registered in initViews all route to
 * onClick.
 */
public class MerchandiseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Single-item panel, made visible only when exactly one item is available.
     */
    private View onlyLayout;
    private HomePageViewImageView coverImage;
    private TextView titleText, priceText, discountText, goodsMoneyText, paySureText;
    private TextView combinationPriceText, muchGoodsMoneyText, muchPaySureText, muchTitleText, afterVolumePriceText;
    private ListView listView;
    /**
     * listLayout holds the item list, and muchPayLayout holds the totals and pay button; the
     * totals part is shown only for the type "2" multi-select.
     */
    private View listLayout, muchPayLayout;

    /**
     * Filled by onJsonSuccess and never cleared, so each parsed response appends to what is
     * already here.
     */
    private List<Shopping> shoppingList = new ArrayList<>();
    private List<Shopping.ShopBkkt> bkktList = new ArrayList<>();
    /**
     * Read from the intent in initData and dereferenced by nearly every method, so it must be set
     * before initViews runs.
     */
    private RedCouponDetail couponDetail;
    /**
     * memberSystemId is the id of the item being bought, or several ids joined with "|" after a
     * multi-select. orderGuid comes from the order-creation response and is handed to the payment
     * screens.
     */
    private String memberSystemId, orderGuid;
    /**
     * goodsAdapter is created only when couponGetType is not "2"; couponListAdapter is created
     * only for type "2" with more than one embedded item.
     */
    private ShoppingAdapter2 goodsAdapter;
    private RedCouponAdapter couponListAdapter;

    /**
     * Must run after initData because it reads couponDetail to decide which adapter and item
     * listener to install.
     */
    private void initViews() {
        onlyLayout = findViewById(R.id.only_layout);
        findViewById(R.id.only_detail_layout).setOnClickListener(this);
        coverImage = (HomePageViewImageView) findViewById(R.id.item_cover_icon);
        titleText = (TextView) findViewById(R.id.titletv);
        priceText = (TextView) findViewById(R.id.money);
        discountText = (TextView) findViewById(R.id.onlydetailtv);
        afterVolumePriceText = (TextView) findViewById(R.id.only_after_the_volume_pricetv);
        goodsMoneyText = (TextView) findViewById(R.id.only_goods_moneytv);
        paySureText = (TextView) findViewById(R.id.onlypay_suretv);
        paySureText.setOnClickListener(this);
        listLayout = findViewById(R.id.list_layout);
        muchPayLayout = findViewById(R.id.much_paylayout);
        listView = (ListView) findViewById(R.id.listview);
        muchTitleText = (TextView) findViewById(R.id.muchdetailtv);
        combinationPriceText = (TextView) findViewById(R.id.much_combinationcoupon_price_tv);
        TextView muchAfterVolumePriceText = (TextView) findViewById(R.id.much_after_the_volume_pricetv);
        muchGoodsMoneyText = (TextView) findViewById(R.id.much_goods_moneytv);
        muchPaySureText = (TextView) findViewById(R.id.muchpay_suretv);
        muchPaySureText.setOnClickListener(this);

        // Type "2" coupons list their items with RedCouponAdapter, whose adapter and click
        // listener are installed later in renderCouponInfo, so nothing is set up for them here.
        if (!TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
            // The flag is true for any mystate other than "0". The same mystate "0" test is used
            // elsewhere to choose coupon-discounted prices, so the adapter follows the same split.
            goodsAdapter = new ShoppingAdapter2(activityContext, !TextUtils.equals("0", couponDetail.getCouponInfo().getMystate()) ? true : false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(activityContext, LiveMerchandiseDetailActivity.class);
                    String commodityId = null;
                    // With commidityType 3 the adapter was given bkktList, so the row object is a
                    // ShopBkkt; otherwise it is a Shopping. The cast must match the list that
                    // renderCommodityInfo passed to the adapter.
                    if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                        Shopping.ShopBkkt commodity = (Shopping.ShopBkkt) parent.getItemAtPosition(position);
                        commodityId = commodity.getId();
                        intent.putExtra("bkwmess", commodity);
                    } else {
                        Shopping goods = (Shopping) parent.getItemAtPosition(position);
                        commodityId = goods.getId();
                        intent.putExtra("ytkmess", goods);
                    }
                    intent.putExtra("redCouponDetail", couponDetail)
                            .putExtra("commodityId", commodityId);
                    // Request code 0 is the one onActivityResult checks, so a 40055 result from
                    // the detail screen also closes this screen.
                    startActivityForResult(intent, 0);
                }
            });
        }
    }

    @Override
    public void setupStatusBar() {
        StatusBarUtils.setStatusBar(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchandise);

        // Setting the width to the display width and the gravity to BOTTOM makes the window span
        // the screen and sit at its lower edge.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // 获取传递过来的参数
        initData(getIntent());
        // 查找组件
        initViews();
        // Type "2" renders straight from the coupon's embedded list with no request. Commodity
        // type 3 fetches the commodity list, and every other type fetches usable goods. Both
        // requests use tag 773, so they share one parsing branch.
        if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
            renderCouponInfo();
        } else if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            requestCommodityList();
        } else {
            requestUsableGoods();
        }
    }

    /**
     * 获取传递过来的参数
     */
    private void initData(Intent intent) {
        couponDetail = (RedCouponDetail) intent.getSerializableExtra("redCouponDetail");
    }

    /**
     * The personal coupon id is used when it is non-empty and not "0"; otherwise the coupon's own
     * id is used. For example, myCouponId "0" sends getCouponId(). Only page 1 with 100 entries is
     * asked for.
     */
    private void requestUsableGoods() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) &&
                !TextUtils.equals("0", couponDetail.getCouponInfo().getMyCouponId())) {
            map.put("couponId", couponDetail.getCouponInfo().getMyCouponId());
        } else {
            map.put("couponId", couponDetail.getCouponInfo().getCouponId());
        }
        map.put("pageIndex", "1");
        map.put("pageSize", "100");
        requestApiWithCode(App.apiHost + "/coupon/useableGoods", "【推荐有礼】优惠券试用商品", map, 773);
    }

    private void requestCommodityList() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) &&
                !TextUtils.equals("0", couponDetail.getCouponInfo().getMyCouponId())) {
            map.put("couponId", couponDetail.getCouponInfo().getMyCouponId());
        } else {
            map.put("couponId", couponDetail.getCouponInfo().getCouponId());
        }
        // pageType and from are sent only to this endpoint; the paging values match
        // requestUsableGoods.
        map.put("pageType", "7");
        map.put("pageIndex", "1");
        map.put("pageSize", "100");
        map.put("from", "androidapp");
        requestApiWithCode(App.apiHost + "/commodity/getCommodityList", "获取商品列表", map, 773);
    }

    /**
     * Tag 773 is the goods or commodity list, and tag 1664 is order creation. Views are not
     * touched here; each branch hands rendering to onHandlerMessage through uiHandler.
     */
    @Override
    protected void onJsonSuccess(JSONObject result, int tag) {
        super.onJsonSuccess(result, tag);
        switch (tag) {
            case 773:
                JSONArray array;
                // The response key follows commidityType: "commodityList" for type 3 and
                // "goodsList" otherwise. It must agree with the endpoint chosen in onCreate.
                if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                    array = result.optJSONArray("commodityList");
                } else {
                    array = result.optJSONArray("goodsList");
                }

                // When the array is empty, the lists stay empty and message 1 is still sent, so
                // renderCommodityInfo finishes the activity.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                            // Each element is turned back into JSON text and mapped with Gson onto
                            // the model class that matches the commodity type.
                            Shopping.ShopBkkt subject0 = new Gson().fromJson(array.optJSONObject(i).toString(), Shopping.ShopBkkt.class);
                            bkktList.add(subject0);
                        } else {
                            Shopping shopping = new Gson().fromJson(array.optJSONObject(i).toString(), Shopping.class);
                            shoppingList.add(shopping);
                        }
                    }
                }
                uiHandler.sendEmptyMessage(1);
                break;
            case 1664:
                // orderGuid is stored before message 1664 is sent, because both payment screens
                // read it from this field.
                orderGuid = result.optString("orderguid");
                String orderid = result.optString("orderid");
                uiHandler.sendEmptyMessage(1664);
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 1664:
                // For type "2" the coupon is checked before paying. An empty myCouponId, mystate
                // "1", or initBaseState returning "0" (end time reached, or endtime unparseable)
                // shows a two-button dialog. "否" leaves the screen and "是" opens the popup. A
                // coupon that passes these checks goes straight to the popup. Other coupon types
                // use the safe payment screen.
                if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
                    if (TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) ||
                            TextUtils.equals("1", couponDetail.getCouponInfo().getMystate()) || TextUtils.equals("0", initBaseState())) {
                        showTwoButtonDialog("", "该优惠券已失效\n请确认是否原价购买？", "否", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int position, View view) {
                                onBackPressed();
                            }
                        }, "是", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int position, View view) {
                                openPayPopup();
                            }
                        });
                    } else {
                        openPayPopup();
                    }
                } else {
                    openSafePayment();
                }
                break;
            case 1:
                renderCommodityInfo();
                break;
        }
    }

    /**
     * Exactly one item fills the single panel. More than one fills the list with goodsAdapter,
     * with muchPayLayout hidden because there is no multi-select here. No items finishes the
     * screen.
     */
    private void renderCommodityInfo() {
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            if (bkktList.size() == 1) {
                onlyLayout.setVisibility(View.VISIBLE);
                Shopping.ShopBkkt bkwmess = bkktList.get(0);
                // Prefixes "¥" and drops ".00", so "128.00" becomes "¥128", while "128.50" stays
                // "¥128.50".
                String price = "¥" + bkwmess.gettPrice().replace(".00", "");
                coverImage.setImageUrl(bkwmess.getCover(), App.imageLoader);
                titleText.setText(bkwmess.getTitle() + "-" + bkwmess.getBanxing());
                SpannableString spannableString = new SpannableString(price);
                // The span starts at index 1, so "¥" keeps its normal size and only the digits are
                // enlarged 1.4 times.
                spannableString.setSpan(new RelativeSizeSpan(1.4f), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(spannableString);
                // isDraw "0" is checked first and overrides mystate. Any state other than "0" also
                // shows "暂无优惠" and hides the after-coupon price line.
                if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {
                    discountText.setText("暂无优惠");
                    afterVolumePriceText.setVisibility(View.GONE);
                } else if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                        // discountMoney holds a fraction for percentage coupons, moved one decimal
                        // place: 0.8 gives "8.0折优惠" and 0.78 gives "7.8折优惠".
                        discountText.setText(BigDecimal.valueOf(Double.parseDouble(couponDetail.getCouponInfo().getDiscountMoney())).movePointRight(1).doubleValue() + "折优惠");
                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                        // needMoney is compared against three spellings of zero. A real threshold
                        // shows "满X减Y": needMoney "100.00" with discountMoney "20.00" gives
                        // "满100减20". A zero threshold shows only "¥20". A couponType other than
                        // "1" or "2" leaves discountText unchanged.
                        if (!TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney()) &&
                                !TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney()) &&
                                !TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) {
                            discountText.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        } else {
                            discountText.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }
                    }
                } else {
                    discountText.setText("暂无优惠");
                    afterVolumePriceText.setVisibility(View.GONE);
                }

                String price4;
                // With mystate "0" the bottom total uses getPrice. Otherwise it repeats the same
                // gettPrice shown at the top of the panel.
                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                    price4 = "¥" + bkwmess.getPrice().replace(".00", "");
                } else {
                    price4 = "¥" + bkwmess.gettPrice().replace(".00", "");
                }
                SpannableString spannableString3 = new SpannableString(price4);
                // Enlarged 1.6 times from index 1, slightly more than the top price, leaving "¥"
                // at normal size.
                spannableString3.setSpan(new RelativeSizeSpan(1.6f), 1, price4.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                goodsMoneyText.setText(spannableString3);
            } else if (bkktList.size() > 1) {
                listLayout.setVisibility(View.VISIBLE);
                muchPayLayout.setVisibility(View.GONE);
                goodsAdapter.setBkktList("", bkktList);
                listView.setAdapter(goodsAdapter);
            } else {
                // Nothing to show, so the window closes.
                finish();
            }
        } else {
            // Same layout rules as the commodity type 3 branch, but for Shopping items. The top
            // price is getPrice, and the mystate "0" total is getGoodsPrice.
            if (shoppingList.size() == 1) {
                onlyLayout.setVisibility(View.VISIBLE);
                Shopping ytkmess = shoppingList.get(0);
                String price = "¥" + ytkmess.getPrice().replace(".00", "");
                coverImage.setImageUrl(ytkmess.getCoverUrl(), App.imageLoader);
                // TextUtils.isEmpty is true for null as well as "", so a missing long title falls
                // back to the short title.
                if (!TextUtils.isEmpty(ytkmess.getLongTitle())) {
                    titleText.setText(ytkmess.getLongTitle());
                } else {
                    titleText.setText(ytkmess.getTitle());
                }
                SpannableString spannableString = new SpannableString(price);
                spannableString.setSpan(new RelativeSizeSpan(1.4f), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(spannableString);
                if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {
                    discountText.setText("暂无优惠");
                    afterVolumePriceText.setVisibility(View.GONE);
                } else if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                        discountText.setText(BigDecimal.valueOf(Double.parseDouble(couponDetail.getCouponInfo().getDiscountMoney())).movePointRight(1).doubleValue() + "折优惠");
                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                        if (!TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney()) &&
                                !TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney()) &&
                                !TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) {
                            discountText.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        } else {
                            discountText.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }
                    }
                } else {
                    discountText.setText("暂无优惠");
                    afterVolumePriceText.setVisibility(View.GONE);
                }

                String price4;
                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                    // Mystate "0" shows getGoodsPrice as the payable amount; otherwise the plain
                    // price shown at the top is repeated.
                    price4 = "¥" + ytkmess.getGoodsPrice().replace(".00", "");
                } else {
                    price4 = "¥" + ytkmess.getPrice().replace(".00", "");
                }
                SpannableString spannableString3 = new SpannableString(price4);
                spannableString3.setSpan(new RelativeSizeSpan(1.6f), 1, price4.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                goodsMoneyText.setText(spannableString3);
            } else if (shoppingList.size() > 1) {
                listLayout.setVisibility(View.VISIBLE);
                muchPayLayout.setVisibility(View.GONE);
                // Reached only when there are two or more goods; rows open the detail screen
                // through the listener set in initViews.
                goodsAdapter.setShoppingList(shoppingList);
                listView.setAdapter(goodsAdapter);
            } else {
                finish();
            }
        }
    }

    /**
     *  开启支付界面
     */
    private void openSafePayment() {
        Intent intent = new Intent(MerchandiseActivity.this, SafePaymentActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("accountRecharge", false);
        intent.putExtra("needSuccesssReturn", true);
        intent.putExtra("memberSystemid", memberSystemId);
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) &&
                TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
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

    /**
     * isMuchPay is true only after submitMultiOrder has counted more than one checked item. Unlike
     * openSafePayment, the coupon is attached only when initBaseState is not "0", so choosing "是"
     * for an expired coupon pays without it.
     */
    private void openPayPopup() {
        Intent intent = new Intent(MerchandiseActivity.this, PopupWindowPayActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("memberSystemid", memberSystemId);
        intent.putExtra("isMuchPay", selectedCount > 1 ? true : false);
        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) &&
                TextUtils.equals("0", couponDetail.getCouponInfo().getMystate()) &&
                !TextUtils.equals("0", initBaseState())) {
            intent.putExtra("couponId", couponDetail.getCouponInfo().getMyCouponId());
            intent.putExtra("redCouponDetail", couponDetail);
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                intent.putExtra("cType", "2");
            } else {
                intent.putExtra("cType", "1");
            }
        }
        intent.putExtra("commidityType", String.valueOf(couponDetail.getCouponInfo().getCommidityType()));
        startActivityForResult(intent, 0);
    }

    // 计算倒计时
    public String initBaseState() {
        long currentTimeMillis = System.currentTimeMillis();
        String res;
        long time;
        try {
            time = handleViewIntent().getTime();
            if (time > currentTimeMillis) {
                long l = time - currentTimeMillis;
                res = TimeUtils.formatClock(l);
            } else {
                res = "0";
                int ms = currentTimeMillis < time ? -1
                        : currentTimeMillis == time ? 0 : 1;
            }
        } catch (Exception e) {
            // Any exception, including a ParseException or a null endtime reaching replace, turns
            // into "0". Callers therefore treat an unreadable end time the same as an expired one.
            res = "0";
        }
        return res;
    }

    /**
     * Removes ".0" from endtime so that a value with a trailing fractional second fits the pattern
     * yyyy-MM-dd HH:mm:ss. The result is parsed in the device's default time zone.
     */
    public Date handleViewIntent() throws ParseException {
        String date;
        Date date_ = null;
        date = couponDetail.getCouponInfo().getEndtime();
        String date2 = date.replace(".0", "");
        SimpleDateFormat simpleFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        date_ = simpleFormat.parse(date2);
        return date_;
    }

    /**
     * Renders from the coupon's embedded list instead of a server response. Exactly one entry
     * fills the single panel, more than one builds the checkable list with totals, and zero
     * finishes the screen.
     */
    private void renderCouponInfo() {
        if (couponDetail.getCouponInfo().getList().size() == 1) {
            onlyLayout.setVisibility(View.VISIBLE);
            RedCouponDetail.CouponInfo.List singleList = couponDetail.getCouponInfo().getList().get(0);
            String price = "¥" + singleList.getPrice().replace(".00", "");
            coverImage.setImageUrl(singleList.getCover(), App.imageLoader);
            titleText.setText(singleList.getCourseName() + "—" + singleList.getCommodityTitle());
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new RelativeSizeSpan(1.4f), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceText.setText(spannableString);
            if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {
                discountText.setText("暂无优惠");
                afterVolumePriceText.setVisibility(View.GONE);
            } else if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                    // The item's own discount is preferred; the coupon-level discountMoney is the
                    // fallback when the item has none.
                    if (!TextUtils.isEmpty(singleList.getDiscount())) {
                        // In this branch the trailing ".0" is removed, so 0.8 gives "8折优惠". The
                        // fraction is moved one decimal place exactly, so 0.78 gives "7.8折优惠".
                        discountText.setText((BigDecimal.valueOf(Double.parseDouble(singleList.getDiscount())).movePointRight(1).doubleValue() + "折优惠").replace(".0", ""));
                    } else {
                        discountText.setText((BigDecimal.valueOf(Double.parseDouble(couponDetail.getCouponInfo().getDiscountMoney())).movePointRight(1).doubleValue() + "折优惠").replace(".0", ""));
                    }
                } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                    // When the item carries its own needMoney, both the threshold and the amount
                    // shown come from the item. Otherwise both come from the coupon.
                    if (!TextUtils.isEmpty(singleList.getNeedMoney())) {
                        if (!TextUtils.equals("0", singleList.getNeedMoney())
                                && !TextUtils.equals("0.0", singleList.getNeedMoney())
                                && !TextUtils.equals("0.00", singleList.getNeedMoney())) {
                            discountText.setText("满" + singleList.getNeedMoney().replace(".00", "") + "减" + singleList.getDiscount().replace(".00", ""));
                        } else {
                            discountText.setText("¥" + singleList.getDiscount().replace(".00", ""));
                        }
                    } else {
                        if (!TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney())
                                && !TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney())
                                && !TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) {
                            discountText.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        } else {
                            discountText.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }
                    }
                }
            } else {
                discountText.setText("暂无优惠");
                afterVolumePriceText.setVisibility(View.GONE);
            }

            String price4;
            if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                // Mystate "0" shows the item's favorable price as the total; otherwise the plain
                // price is repeated.
                price4 = "¥" + singleList.getFavorablePrice().replace(".00", "");
            } else {
                price4 = "¥" + singleList.getPrice().replace(".00", "");
            }
            SpannableString spannableString3 = new SpannableString(price4);
            spannableString3.setSpan(new RelativeSizeSpan(1.6f), 1, price4.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            goodsMoneyText.setText(spannableString3);
        } else if (couponDetail.getCouponInfo().getList().size() > 1) {
            // Unlike renderCommodityInfo, the multi-item case shows muchPayLayout, whose pay
            // button calls submitMultiOrder.
            listLayout.setVisibility(View.VISIBLE);
            muchPayLayout.setVisibility(View.VISIBLE);
            muchTitleText.setText(couponDetail.getCouponInfo().getTitle());
            couponListAdapter = new RedCouponAdapter(activityContext, couponDetail.getCouponInfo().getList(), !TextUtils.equals("0", couponDetail.getCouponInfo().getMystate()) ? true : false);
            listView.setAdapter(couponListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                    // The row's tag is the CouponViewHolder stored by the adapter. The checkbox is
                    // toggled and the new state is written to the shared checked-state map under
                    // this position before the totals are recomputed. The totals are not computed
                    // until the first tap.
                    RedCouponAdapter.CouponViewHolder holder = (RedCouponAdapter.CouponViewHolder) convertView.getTag();
                    holder.checkBox.toggle();
                    RedCouponAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
                    updateTotalPrice();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Written only by submitMultiOrder and read by openPayPopup to set isMuchPay.
     */
    int selectedCount = 0;  // 多选条数

    @Override
    public void onClick(View view) {
        // Clicks are ignored whenever ClickThrottle.allowAction(2000) returns false, so a quick
        // second tap does not start a second order.
        if (!ClickThrottle.allowAction(2000)) {
            return;
        }
        switch (view.getId()) {
            case R.id.only_detail_layout:
                openCommodityDetail();
                break;
            case R.id.onlypay_suretv:
                submitOrder();
                break;
            case R.id.muchpay_suretv:
                submitMultiOrder();
                break;
        }
    }

    /**
     * Creates an order under tag 1664. The parameter shadows the field of the same name. Commodity
     * type 3 posts to buycourse with key "commodityid". Otherwise the first goodsList entry
     * decides: isUnit "1" posts to buyAllUnit with "memberSystemId", and anything else posts to
     * buymember with "memberSystemid". Each key is spelled as its endpoint expects.
     */
    private void buyCommodity(String memberSystemId) {
        Map<String, String> stringMap = new HashMap<String, String>(16);
        stringMap.put("uid", App.loadAccount(activityContext).getUid());
        stringMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            stringMap.put("commodityid", memberSystemId);
            requestApiWithCode(App.apiHost + "/order/buycourse", "【支付】生成课程商品订单", stringMap, 1664);
        } else {
            if (TextUtils.equals("1", couponDetail.getGoodsList().get(0).getIsUnit())) {
                stringMap.put("memberSystemId", memberSystemId);
                requestApiWithCode(App.apiHost + "/order/buyAllUnit", "打包购买章节课", stringMap, 1664);
            } else {
                stringMap.put("memberSystemid", memberSystemId);
                requestApiWithCode(App.apiHost + "/order/buymember", "【支付】生成会员制课程模块订单", stringMap, 1664);
            }
        }
    }

    /**
     * Only reachable from the single-item panel, so index 0 is the one shown item. Type "2" opens
     * its first embedded item at combination position 0. Other types pass the shown bkkt or
     * Shopping object itself.
     */
    private void openCommodityDetail() {
        if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
            String memberSystemId = couponDetail.getCouponInfo().getList().get(0).getId();
            Intent intent = new Intent(activityContext, LiveMerchandiseDetailActivity.class);
            intent.putExtra("redCouponDetail", couponDetail)
                    .putExtra("commodityId", memberSystemId);
            intent.putExtra("CombinationCouponPostion", 0);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(activityContext, LiveMerchandiseDetailActivity.class);
            String commodityId = null;
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                commodityId = bkktList.get(0).getId();
                intent.putExtra("bkwmess", bkktList.get(0));
            } else {
                commodityId = shoppingList.get(0).getId();
                intent.putExtra("ytkmess", shoppingList.get(0));
            }
            intent.putExtra("redCouponDetail", couponDetail)
                    .putExtra("commodityId", commodityId);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * When App.isPaused is true the login prompt is shown. Otherwise the id of the single shown
     * item becomes memberSystemId and an order is created.
     */
    private void submitOrder() {
        if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
            if (App.isPaused) {
                LoginGuard.showLogin(activityContext);
            } else if (!App.isPaused) {
                memberSystemId = couponDetail.getCouponInfo().getList().get(0).getId();
                buyCommodity(memberSystemId);
            } else {
                LoginGuard.showLogin(activityContext);
            }
        } else {
            if (!App.isPaused) {
                if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                    memberSystemId = bkktList.get(0).getId();
                    buyCommodity(memberSystemId);
                } else {
                    memberSystemId = shoppingList.get(0).getId();
                    buyCommodity(memberSystemId);
                }
            } else {
                LoginGuard.showLogin(activityContext);
            }
        }
    }

    /**
     * Resets memberSystemId and selectedCount on each press, then walks the checked-state map. It
     * counts the checked entries, remembers the last checked position, and joins the checked
     * items' ids.
     */
    private void submitMultiOrder() {
        memberSystemId = null;
        selectedCount = 0;
        int position = 0;
        boolean isFirst = false;
        StringBuffer memberSystemIdBuffer = new StringBuffer();
        for (Integer index : RedCouponAdapter.getCheckedStates().keySet()) {
            if (RedCouponAdapter.getCheckedStates().get(index)) {
                position = index;
                selectedCount++;
                RedCouponDetail.CouponInfo.List list = couponDetail.getCouponInfo().getList().get(index);
                // The separator goes before every id after the first, so checked ids "11" and "13"
                // give "11|13", with no leading or trailing bar. Ids appear in the map's key
                // iteration order.
                if (isFirst == true && !memberSystemIdBuffer.toString().endsWith("|")) {
                    memberSystemIdBuffer.append("|");
                }

                memberSystemIdBuffer.append(list.getId());
                isFirst = true;
            }
        }

        // Two or more checked items create one combined order. Exactly one opens that item's
        // detail screen at its list position instead. None does nothing.
        if (selectedCount > 1) {
            if (App.isPaused) {
                LoginGuard.showLogin(activityContext);
            } else if (!App.isPaused) {
                memberSystemId = memberSystemIdBuffer.toString();
                buyCommodity(memberSystemId);
            } else {
                LoginGuard.showLogin(activityContext);
            }
        } else if (selectedCount == 1) {
            String commodityId = couponDetail.getCouponInfo().getList().get(position).getId();
            Intent intent = new Intent(activityContext, LiveMerchandiseDetailActivity.class);
            intent.putExtra("redCouponDetail", couponDetail)
                    .putExtra("commodityId", commodityId);
            intent.putExtra("CombinationCouponPostion", position);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Sums, over the checked items, the plain prices into the combination total. It also sums the
     * favorable prices (when mystate is "0") or the plain prices into the payable total, counting
     * a negative favorable price as zero.
     */
    private void updateTotalPrice() {
        Double totalCombinationPrice = 0.0, totalGoodsPrice = 0.0;
        for (Integer index : RedCouponAdapter.getCheckedStates().keySet()) {
            if (RedCouponAdapter.getCheckedStates().get(index)) {
                RedCouponDetail.CouponInfo.List list = couponDetail.getCouponInfo().getList().get(index);
                // For example, checked items priced "50" and "30" with favorable prices "40" and
                // "-5" give a combination total of 80.0 and a payable total of 40.0.
                totalCombinationPrice = totalCombinationPrice + Double.parseDouble(list.getPrice());
                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
                    if (Double.parseDouble(list.getFavorablePrice()) < 0) {
                        totalGoodsPrice = totalGoodsPrice + 0.00;
                    } else {
                        totalGoodsPrice = totalGoodsPrice + Double.parseDouble(list.getFavorablePrice());
                    }
                } else {
                    totalGoodsPrice = totalGoodsPrice + Double.parseDouble(list.getPrice());
                }
            }
        }
        // String.valueOf(80.0) is "80.0", so removing ".00" and then ".0" displays "¥80".
        combinationPriceText.setText("¥" + String.valueOf(totalCombinationPrice).replace(".00", "").replace(".0", ""));
        String totalPrice = "¥" + DateStringUtils.formatTwoDecimals(totalGoodsPrice).replace(".00", "").replace(".0", "");
        SpannableString spannableString = new SpannableString(totalPrice);
        spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, totalPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        muchGoodsMoneyText.setText(spannableString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child is started with request code 0. When one returns 40055, this screen reports
        // RESULT_OK to its caller and closes.
        if (resultCode == 40055 && requestCode == 0) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
