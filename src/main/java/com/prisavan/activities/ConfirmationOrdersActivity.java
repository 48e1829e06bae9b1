/*
 * Drives an order-confirmation screen. On creation it loads the stored account, reads the
 * commodity, coupon and service extras from the intent, asks the server to create an order, and
 * requests the AppGZHInfo used by the follow dialog. Every server reply arrives in onJsonSuccess
 * and is routed by the integer tag sent with its request: the order-creation reply (22 or 1664)
 * stores the order guid and price, builds the item rows and asks for order detail (2), whose reply
 * fixes the member price and requests usable coupons (2089). The coupon reply pages the list,
 * auto-selects a coupon on page 1 and posts a handler message that recomputes the total through
 * showCouponDiscount. The coupon dialog edits a temporary index that becomes the chosen coupon
 * only when its confirm button is pressed, and the pay button hands the order guid and chosen
 * coupon to the payment screen.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.ConfirmationOrdersData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.MyListView;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dialog.CouponDialog;
import dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ConfirmationOrdersAdapter;
import app.adapter.CouponAdapter3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页
 */
public class ConfirmationOrdersActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * Loaded once in onCreate and read by the request builders for uid and sessionid;
     * requestOfficialAccountInfo and applyMemberDiscount load the account again instead of using
     * this field.
     */
    private Account account;
    /**
     * 主要功能：订单ListView
     */
    private MyListView courseListView;

    /**
     * 主要功能：订单金额
     */
    private TextView amountText;

    /**
     * Shows the coupon reduction as -￥amount; only showCouponDiscount writes it.
     */
    private TextView subtractText;
    /**
     * 主要功能：合计
     */
    private TextView totalText;
    /**
     * 主要功能：立即购买
     */
    private TextView payButton;
    /**
     * 主要功能：优惠券选择入口，会员时显示
     */
    private RelativeLayout tokutenLayout;
    /**
     * 主要功能：会员优惠提示，非会员时显示无可用
     */
    private TextView vipText;
    /**
     * 主要功能：优惠券标题
     */
    private TextView titleText;

    /**
     * 主要功能：根据不同优惠券类型显示不同文字
     */
    private TextView discountText;

    /**
     * 主要功能：没有优惠券的时默认显示暂无可用优惠卷
     */
    private LinearLayout noTokutensLayout;
    /**
     * 主要功能：至少拥有一张优惠券才能显示此布局
     */
    private LinearLayout havaTokutensLayout;

    /**
     * 主要功能：使用优惠券的板块
     */
    private RelativeLayout useTokutenLayout;


    /**
     * 主要功能：优惠券ListView
     */
    private XListView couponListView;
    /**
     * 主要功能：优惠券适配器
     */
    private CouponAdapter3 couponAdapter;

    /**
     * 主要功能：优惠券列表
     */
    private List<UseableCoupon> coupons;


    /**
     * 主要功能：选择使用的优惠券索引
     */
    private int selectedIndex = -1;

    /**
     * 主要功能：临时优惠券选择索引
     */
    private int tempSelectedIndex = -1;


    /**
     * 主要功能：选择的优惠券
     */
    private UseableCoupon selectedCoupon;
    /**
     * 主要功能：订单集合
     */
    private List<ConfirmationOrdersData> orderDataList;

    /**
     * 主要功能：当前页数
     */
    private int pageIndex = 1;
    /**
     * 主要功能：每页条目数
     */
    private int pageSize = 8;
    /**
     * 主要功能：页数
     */
    private int pageCount;
    /**
     * 主要功能：课程商品
     */
    private CommodityData commodity;

    /**
     * Parsed from the services intent extra and left null when that extra is missing or empty;
     * buildOrderData and openInvitation return early in that case.
     */
    SelectServices.ListBean services;//服务内容
    /**
     * 主要功能：订单guid
     */
    private String orderGuid;
    /**
     * 主要功能：优惠后的价格
     */
    private String cutPrice;
    /**
     * 主要功能：优惠前的价格
     */
    private String realPrice;
    /**
     * 主要功能：订单总价，用于判断优惠券是否可用
     */
    private double totalPrice;
    /**
     * 主要功能：如果isUnit为true则按章节购买，false则按整本购买
     */
    private boolean isUnit = false;
    /**
     * 主要功能：如果用户是会员
     */
    private boolean isVip;

    /**
     * Coupon id passed in by the caller; when set, the auto-selection on the first coupon page
     * prefers the coupon with this id and stops searching.
     */
    private String couponId;
    /**
     * Caller-supplied origin code: 1 or 5 routes order creation to the member endpoint, 3 blanks
     * the cover and 5 blanks the bracketed title in each order row.
     */
    private int fromId;
    /**
     * Promotion strip that buildOrderData shows or hides, together with the three layouts below,
     * from the two services flags.
     */
    private LinearLayout adLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout inviteBuyLayout;
    private RelativeLayout fuzuLayout;

    /**
     * Description: 刷新优惠券View
     *
     * @param isSuccess
     */
    private void refreshCouponView(boolean isSuccess) {


        // Both pull indicators stop on success and failure alike, so a failed request does not
        // leave the list in its loading state.
        couponListView.stopLoadMore();
        couponListView.stopRefresh();
        if (isSuccess) {
            couponListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));

            // Notifying redraws the rows after the 2089 reply has cleared or refilled the coupons
            // list in place.
            if (!EmptyChecker.isEmpty(couponAdapter)) {
                couponAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * 更改上拉加载的可用状态
     *
     * @param isEnable true表示可以加载更多，false表示不可用
     */
    private void setLoadMoreEnabled(boolean isEnable) {
        // couponListView is assigned only when the coupon dialog opens with coupons, so before
        // that this does nothing.
        if (!EmptyChecker.isEmpty(couponListView)) {
            // Load-more stays on only while pages remain: with pageIndex 2 and pageCount 3 it is
            // enabled, at 3 of 3 it is disabled even when isEnable is true.
            if (isEnable && (pageIndex < pageCount)) {
                couponListView.setPullLoadEnable(true);
            } else {
                couponListView.setPullLoadEnable(false);
            }
        }
    }


    /**
     * 显示优惠券,隐藏优惠券
     *
     * @param isShow
     */
    private void showCouponArea(boolean isShow) {
        // Showing only flips layouts from GONE to VISIBLE, or the hint from VISIBLE to GONE, so a
        // layout in any other state is left alone; hiding sets all three unconditionally.
        if (isShow) {
            if (havaTokutensLayout.getVisibility()==View.GONE) {
                havaTokutensLayout.setVisibility(View.VISIBLE);
            }
            if (useTokutenLayout.getVisibility()==View.GONE) {
                useTokutenLayout.setVisibility(View.VISIBLE);
            }
            if (noTokutensLayout.getVisibility()==View.VISIBLE) {
                noTokutensLayout.setVisibility(View.GONE);
            }
        } else {
            noTokutensLayout.setVisibility(View.VISIBLE);
            useTokutenLayout.setVisibility(View.GONE);
            havaTokutensLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the order on the server; the reply carries the order guid and is handled under tag
     * 22 or 1664 in onJsonSuccess, which treats both tags the same way.
     */
    private void submitOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.channelName);
        // Chapter purchase takes precedence, so with isUnit true fromId is not consulted.
        if (isUnit) {//isUnit为true则按章节购买，false则按整本购买
            params.put("memberSystemId", commodity.getId());
            requestApiWithCode(App.apiHost + "/order/buyAllUnit", "打包购买章节课", params, 22);
        } else {
            if (fromId == 1 || fromId == 5) {
                // This endpoint receives the key memberSystemid with a lowercase id, unlike the
                // memberSystemId key sent for chapter purchase.
                params.put("memberSystemid", commodity.getId());
                requestApiWithCode(App.apiHost + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);
            } else {
                params.put("commodityid", commodity.getId());
                // Only this path uses tag 1664; the other two use 22.
                requestApiWithCode(App.apiHost + "/order/buycourse", "【支付】生成课程商品订单", params, 1664);
            }
        }

    }

    private void readIntentExtras() {
        // JSON extras are parsed with Gson only when non-null and non-empty; otherwise commodity
        // and services keep their current values, which are null on first creation.
        if (getIntent().getStringExtra("commodityData") != null && !getIntent().getStringExtra("commodityData").isEmpty()) {
            commodity = new Gson().fromJson(getIntent().getStringExtra("commodityData"), CommodityData.class);
        }
        // A missing fromid defaults to 0, which selects the course-commodity order path in
        // submitOrder.
        fromId = getIntent().getIntExtra("fromid", 0);
        couponId =  getIntent().getStringExtra("couponId");
        isUnit = getIntent().getBooleanExtra("isUnit", false);
        getIntent().getIntExtra("useFlag", 0);
        if (getIntent().getStringExtra("services")!=null && !getIntent().getStringExtra("services").isEmpty()) {
            services = new Gson().fromJson(getIntent().getStringExtra("services"),SelectServices.ListBean.class);
        }

    }

    /**
     * 创建视图
     */
    private void bindViews() {

        // Every view field and the coupons list are assigned here; onCreate calls this after
        // issuing the first requests.
        courseListView = (MyListView) findViewById(R.id.id_my_list);
        amountText = (TextView) findViewById(R.id.id_amount);
        totalText = (TextView) findViewById(R.id.id_total);
        subtractText = (TextView) findViewById(R.id.id_subtract);
        payButton = (TextView) findViewById(R.id.id_pay);
        titleText = (TextView) findViewById(com.baijiayun.R.id.title);
        discountText = (TextView) findViewById(R.id.discountMoney);
        payButton.setOnClickListener(this);
        tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
        tokutenLayout.setOnClickListener(this);
        noTokutensLayout = (LinearLayout) findViewById(R.id.no_tokutens);
        havaTokutensLayout = (LinearLayout) findViewById(R.id.hava_tokutens);
        useTokutenLayout = (RelativeLayout) findViewById(R.id.use_tokuten);
        vipText = (TextView) findViewById(R.id.id_tv_vip);
        helpLayout = (RelativeLayout) findViewById(R.id.invita_help);
        helpLayout.setOnClickListener(this);
        inviteBuyLayout = (RelativeLayout) findViewById(R.id.invita_buy);
        inviteBuyLayout.setOnClickListener(this);
        fuzuLayout = (RelativeLayout) findViewById(R.id.fuzu_view);
        adLayout = (LinearLayout) findViewById(R.id.advertisement);
        // coupons is created once here and later cleared and refilled in place rather than
        // replaced.
        coupons = new ArrayList<>();

    }

    /**
     * 更新订单合计的价格
     */
    private void updateTotalPrice() {

        // Requires the order-detail reply (tag 2) to have set cutPrice and realPrice, since
        // Double.parseDouble throws on null or empty strings.
        if (isVip) {
            totalText.setText("￥" + DateStringUtils.formatTwoDecimals(Double.parseDouble(cutPrice)));
        } else {
            totalText.setText("￥" + DateStringUtils.formatTwoDecimals(Double.parseDouble(realPrice)));
        }


    }

    /**
     * 设置会员优惠
     */
    private void applyMemberDiscount() {
        // The account is reloaded for each check; a null account or a null or empty level leaves
        // the user a non-member.
        if (App.loadAccount(activityContext) != null && App.loadAccount(activityContext).getLevel() != null && !App.loadAccount(activityContext).getLevel().isEmpty()) {
            // Only levels "1", "2" and "3" mark a member; any other value falls through to the
            // "无可用" text with isVip false.
            if ("1".equals(App.loadAccount(activityContext).getLevel())) {
                isVip = true;
                vipText.setText("您是尊敬的白金会员,享受全场5.0折优惠");
            } else if ("2".equals(App.loadAccount(activityContext).getLevel())) {
                isVip = true;
                vipText.setText("您是尊敬的高级会员,享受全场8.0折优惠");
            } else if ("3".equals(App.loadAccount(activityContext).getLevel())) {
                isVip = true;
                vipText.setText("您是尊敬的黑卡会员,享受全场4.0折优惠");
            } else {
                vipText.setText("无可用");
                isVip = false;
            }
        } else {
            vipText.setText("无可用");
            isVip = false;
        }
    }

    /**
     * Unlike showCouponArea(false), this also resets the total to the price without a coupon.
     */
    private void showNoCoupon() {
        havaTokutensLayout.setVisibility(View.GONE);
        useTokutenLayout.setVisibility(View.GONE);
        noTokutensLayout.setVisibility(View.VISIBLE);
        updateTotalPrice();
    }

    /**
     * The dialog works on tempSelectedIndex so that row taps do not change the committed selection
     * until the confirm button is pressed.
     */
    private void showCouponDialog() {
        final CouponDialog couponDialog = new CouponDialog(ConfirmationOrdersActivity.this);
        couponDialog.show();

        tempSelectedIndex = selectedIndex;

        TextView btn = (TextView) couponDialog.findViewById(R.id.id_commit);

        boolean isHasBean = (!EmptyChecker.isEmpty(coupons) && coupons != null);
        if (isHasBean) {

            couponDialog.setListVisible(true);
            // The list view and its adapter are created anew each time the dialog opens, and this
            // assignment is what lets refreshCouponView and setLoadMoreEnabled act on the list.
            couponListView = (XListView) couponDialog.findViewById(R.id.id_tokuten_xl);
            couponListView.setXListViewListener(this);

            // Equal page numbers switch load-more off; otherwise setLoadMoreEnabled still requires
            // pageIndex to be below pageCount.
            if (pageIndex == pageCount) {
                setLoadMoreEnabled(false);
            } else {
                setLoadMoreEnabled(true);
            }

            couponAdapter = new CouponAdapter3(coupons,totalPrice, activityContext);
            couponListView.setAdapter(couponAdapter);

            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Row positions run one ahead of adapter indexes, so the coupon at position 1
                    // maps to index 0.
                    tempSelectedIndex = position - 1;

                    UseableCoupon cou = (UseableCoupon) couponAdapter.getItem(tempSelectedIndex);
                    // A coupon is usable when its needMoney threshold does not exceed totalPrice;
                    // a threshold of 100 against a total of 99.5 is refused and the temporary
                    // choice is cleared.
                    if (Double.parseDouble(cou.getNeedMoney()) <= totalPrice){
                        // 可以用这个优惠券
                        if(cou.isSelect()){
                            couponAdapter.deselectPosition(tempSelectedIndex);
                            tempSelectedIndex = -1;
                        }else{
                            couponAdapter.selectPosition(tempSelectedIndex);  // 选中这个优惠券
                        }
                    } else {
                        showMessageDialog("不能使用这个优惠卷");   // 不能用这个优惠券
                        tempSelectedIndex = -1;
                    }

                }
            });
        } else {
            couponDialog.setListVisible(false);
        }
        btn.setOnClickListener(v -> {
            couponDialog.dismiss();

            // Confirming with -1 clears the committed coupon and restores the price without one;
            // otherwise the chosen coupon is shown and the total recomputed by showCouponDiscount.
            if (tempSelectedIndex != -1) {
                selectedIndex = tempSelectedIndex;

                selectedCoupon = (UseableCoupon) couponAdapter.getItem(selectedIndex);
                showCouponArea(true);
                showCouponDiscount();
            } else {

                selectedIndex = -1;
                selectedCoupon = null;
                showNoCoupon();
            }
        });

        // Applied after the listeners are set, this highlights the committed selection so a
        // reopened dialog shows the coupon chosen last time.
        if (!EmptyChecker.isEmpty(couponAdapter)) {
            if (couponAdapter.getCount() > 0) {
                couponAdapter.selectPosition(selectedIndex);
            }
        }


    }




    //请求失败时回退页码
    @Override
    protected void onRequestFailed(int methodTag) {
        super.onRequestFailed(methodTag);
        // onLoadMore increments pageIndex before requesting, so a failure steps it back: a failed
        // load of page 3 leaves pageIndex 2, and page 1 never drops below 1. The rollback runs for
        // any failed tag, not only coupon pages.
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (!EmptyChecker.isEmpty(couponListView) && couponListView != null) {
            refreshCouponView(false);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When the user is not signed in, the login screen is opened as soon as the status bar is
        // set up.
        if (!LoginUtils.isLoggedIn(this, true)) {
            LoginUtils.goLogin(this, 1426063360);
        }
    }

    /**
     * Requests one page of coupons usable for the current commodity, using the shared pageIndex
     * and pageSize; the reply is handled under tag 2089.
     */
    public void requestUsableCoupons() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("id", commodity.getId());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));

        requestApiWithCode(App.apiHost + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券", params, 2089);
    }

    /**
     * Builds the order rows shown in courseListView and seeds the price fields from commodity; it
     * returns at once when no commodity was passed in.
     */
    public void buildOrderData() {
        if (commodity == null) {
            return;
        }
        // The list is created once and only appended to, so each call adds another set of rows.
        if (orderDataList == null) {
            orderDataList = new ArrayList<>();
        }
        // A pipe-separated id lists several items: each part is matched against every banxinglist
        // entry in every group of commodity.getList(), and each match adds one row, so "a|b" with
        // both ids present yields two rows and an id with no match adds none.
        if (commodity.getId().contains("|")) {
            String[] ids = commodity.getId().split("\\|");
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; j < commodity.getList().size(); j++) {
                    for (int k = 0; k < commodity.getList().get(j).getBanxinglist().size(); k++) {
                        if (ids[i].equals(commodity.getList().get(j).getBanxinglist().get(k).getId())) {

                            orderDataList.add(new ConfirmationOrdersData(
                                    (fromId == 3) ? "-1" : commodity.getList().get(j).getBanxinglist().get(k).getCover(),
                                    (fromId == 5) ? "-1" : "《" + commodity.getList().get(j).getTitle() + "》",
                                    commodity.getList().get(j).getBanxinglist().get(k).getTitle(),
                                    commodity.getValidity(),
                                    commodity.getList().get(j).getBanxinglist().get(k).getPrice()));
                        }
                    }
                }
            }
        } else {
            // A plain id adds a single row built from the top-level commodity fields.
            orderDataList.add(
                    new ConfirmationOrdersData(
                            (fromId == 3) ? "-1" : commodity.getCover(),
                            (fromId == 5) ? "-1" : "《" + commodity.getCoursename() + "》",
                            commodity.getTitle(),
                            commodity.getValidity(),
                            commodity.getPrice()));
        }
        courseListView.setAdapter(new ConfirmationOrdersAdapter(ConfirmationOrdersActivity.this, orderDataList));
        amountText.setText("￥" + commodity.getPrice());
        // totalPrice is seeded from the order price here; the tag 2 handler also overwrites it
        // with realprice.
        totalText.setText("￥" + DateStringUtils.formatTwoDecimals(Double.parseDouble(commodity.getPrice())));
        totalPrice = Double.parseDouble(commodity.getPrice());

        // Without services the promotion layouts keep their layout defaults.
        if (EmptyChecker.isEmpty(services)){
            return;
        }
        // The two "1" flags give four cases: neither hides the strip; only the first shows the
        // help entry; only the second shows the invite entry; both show both entries and hide
        // fuzuLayout.
        if (!"1".equals(services.getIsShowFree()) && !"1".equals(services.getIsJoinExtension())) {//免费咨询和是否拆单问题没开放
            adLayout.setVisibility(View.GONE);
        } else if ("1".equals(services.getIsShowFree()) && !"1".equals(services.getIsJoinExtension())) {//免费咨询开放，拆单问题没开放
            adLayout.setVisibility(View.VISIBLE);
            helpLayout.setVisibility(View.VISIBLE);
            inviteBuyLayout.setVisibility(View.GONE);
            fuzuLayout.setVisibility(View.INVISIBLE);
        } else if (!"1".equals(services.getIsShowFree()) && "1".equals(services.getIsJoinExtension())) {//免费咨询没开放，拆单问题开放
            adLayout.setVisibility(View.VISIBLE);
            helpLayout.setVisibility(View.GONE);
            inviteBuyLayout.setVisibility(View.VISIBLE);
            fuzuLayout.setVisibility(View.INVISIBLE);
            // When WxFunctionUtil.isFunctionEnabled(0) is true the whole strip is hidden again in
            // this case, whereas the both-flags case below hides only the invite entry.
            if (WxFunctionUtil.isFunctionEnabled(0)){
                adLayout.setVisibility(View.GONE);//公众号内部去推广+隐藏推广
            }
        } else if ("1".equals(services.getIsShowFree()) && "1".equals(services.getIsJoinExtension())) {//免费咨询和拆单问题都开放了
            adLayout.setVisibility(View.VISIBLE);
            helpLayout.setVisibility(View.VISIBLE);
            inviteBuyLayout.setVisibility(View.VISIBLE);
            fuzuLayout.setVisibility(View.GONE);
            if (WxFunctionUtil.isFunctionEnabled(0)){
                inviteBuyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 40055 from the screen started with request code 0 is passed back to
        // this screen's caller before finishing.
        if (resultCode == 40055 && requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_tokuten:

                showCouponDialog();
                break;
            case R.id.id_pay:
                // When App.isPaused is set, the tap only runs the login check and no payment
                // screen opens.
                if (App.isPaused) {
                    LoginGuard.checkLogin(activityContext);
                    return;
                }
                intent = new Intent(ConfirmationOrdersActivity.this, SafePaymentActivity.class);
                // orderGuid comes from the order-creation reply and stays null until that reply
                // has been handled.
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("accountRecharge", false);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("memberSystemid",commodity.getId());
                // The coupon goes both as its id and as the whole object serialised with Gson;
                // with no coupon neither extra is set.
                if ( !EmptyChecker.isEmpty(selectedCoupon) && selectedCoupon != null) {
                    intent.putExtra("couponId", selectedCoupon.getCouponId());
                    String str = new Gson().toJson(selectedCoupon);
                    intent.putExtra("couponIds", str);
                }
                startActivityForResult(intent, 0);
                break;
            case R.id.invita_help://帮助提问
                // A non-empty uDesk value opens the in-app web page titled 客服; otherwise the
                // follow dialog is shown.
                if (!EmptyChecker.isEmpty(services.getuDesk()) && !"".equals(services.getuDesk())){
                    intent = new Intent(activityContext, AdvertisementActivity.class);
                    intent.putExtra("link","http://live.easyliao.com/live/chat.do?c=YOUR_COMPANY_ID&g=YOUR_GROUP_ID&config=YOUR_CONFIG_ID&tag=0");
                    intent.putExtra("title","客服");
                    startActivity(intent);
                }else {
                    showWechatDialog();
                }
                break;
            case R.id.invita_buy://拆单购买（邀请好友购买）
                // Same login gate as the pay button: when App.isPaused is set only the login check
                // runs.
                if (App.isPaused) {
                    LoginGuard.checkLogin(activityContext);
                }else {
                    openInvitation();
                }
                break;

        }
    }

    /**
     * 拆单购买（邀请好友购买）
     */
    public void openInvitation(){
        // Needs services; without it nothing opens.
        if (EmptyChecker.isEmpty(services)){
            return;
        }
        double zekou = Double.parseDouble(services.getCommissionProportion());
        double price =Double.parseDouble(services.getPrice());
        // The amount passed on is the commission proportion times the price, for example 0.1 times
        // 200 gives 20.0; both strings must parse as numbers.
        Double cumulativePrice = zekou*price;
        startActivity(new Intent(activityContext, InvitationFriend.class)
                .putExtra("commdityid",services.getMemberSystemid())
                .putExtra("categoryId",String.valueOf(App.getInstance().homeCourses.getCategoryId()))
                .putExtra("cumulativePrice",cumulativePrice)
                .putExtra("zekou",services.getCommissionProportion()));
    }

    public void showWechatDialog(){
        // Builds the follow dialog from gzhInfo, which the tag 337009 reply fills; until that
        // reply arrives the QR code stays empty and the title keeps its layout text.
        final CustomDialog mCustomDialog = new CustomDialog(activityContext, 0, 0,
                View.inflate(activityContext, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        mCustomDialog.show();
        final ImageView img_no_display = (ImageView) mCustomDialog.findViewById(R.id.no_display_img);//不再显示的图片
        NetworkImageView niv_qrcode = (NetworkImageView) mCustomDialog.findViewById(R.id.qr_code_niv);//二维码
        TextView tv_title = (TextView) mCustomDialog.findViewById(R.id.id_title);//公众号名称
        if (!EmptyChecker.isEmpty(gzhInfo)) {
            //加载二维码
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyChecker.isEmpty(gzhInfo.getQrCode())) {
                niv_qrcode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            // An empty or missing name falls back to the fixed default title.
            tv_title.setText("".equals(gzhInfo.getGzhName()) || EmptyChecker.isEmpty(gzhInfo.getGzhName()) ? "示例学堂" : gzhInfo.getGzhName());
        }
        //弹提示
        LinearLayout wxLayout = (LinearLayout) mCustomDialog.findViewById(R.id.wx_breakPackage);
        wxLayout.setVisibility(View.VISIBLE);
        // Each tap flips the image's selected state.
        mCustomDialog.findViewById(R.id.no_display).setOnClickListener(v -> {//不再显示层
            if (img_no_display.isSelected()) {
                img_no_display.setSelected(false);
            } else {
                img_no_display.setSelected(true);
            }
        });
        mCustomDialog.findViewById(R.id.btn_go).setOnClickListener(v -> {//前往微信
            mCustomDialog.dismiss();
            // The copy-success dialog receives a ConfirmationOrdersClickListener bound to this
            // activity.
            HomeFragment.showCopySuccessDialog(activityContext,new ConfirmationOrdersClickListener(this));
        });
        mCustomDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> {
            mCustomDialog.dismiss();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmation_orders);
        // The account must be loaded before submitOrder, since order creation reads uid and
        // sessionid from it.
        account = App.loadAccount(this);

        readIntentExtras();

        // Both requests are sent before bindViews; their replies are handled later in
        // onJsonSuccess, which reads the view fields.
        submitOrder();
        requestOfficialAccountInfo();
        bindViews();
    }

    @Override
    public void onRefresh() {

        AppLogger.logDebug(logTag, "课程商品----下拉刷新开始！");
        // Resetting to page 1 makes the reply replace the coupon list and rerun auto-selection.
        pageIndex = 1;
        setLoadMoreEnabled(true);

        requestUsableCoupons();

    }

    @Override
    public void onResume() {
        super.onResume();
        String gzhName="";
        // A missing gzhInfo or an empty name passes an empty string.
        if (EmptyChecker.isEmpty(gzhInfo) || "".equals(gzhInfo.getGzhName())){
            gzhName="";
        }else {
            gzhName= gzhInfo.getGzhName();
        }
        // noticeId is a shared flag: 1 and 0 each show the authorization dialog, with true or
        // false respectively, and it is reset to -1 so the dialog is not shown again on the next
        // resume.
        if (ShareConfig.noticeId == 1){
            HomeFragment.showWechatAuthorizationDialog(activityContext,gzhName,true);
            ShareConfig.noticeId=-1;
        } else if (ShareConfig.noticeId == 0){
            HomeFragment.showWechatAuthorizationDialog(activityContext,gzhName,false);
            ShareConfig.noticeId=-1;
        }
    }

    /**
     * Fetches the created order; its reply under tag 2 carries the prices and course type that
     * decide member pricing.
     */
    private void requestOrderDetail(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", orderId);
        params.put("market", App.channelName);
        requestApiFull(App.apiHost + "/order/getOrderDetail", "【我的订单】订单详情", params, 2, true, true);
    }

    @Override
    public void onLoadMore() {

        AppLogger.logDebug(logTag, "课程商品----上拉加载更多开始！");
        // pageIndex moves forward before the request; the failure handlers move it back.
        pageIndex++;

        requestUsableCoupons();

    }

    @Override
    protected void onJsonSuccess(JSONObject responseJSON, int methodTag) {
        super.onJsonSuccess(responseJSON, methodTag);
        // Every successful reply, whatever its tag, stops the coupon list indicators once that
        // list exists.
        if (!EmptyChecker.isEmpty(couponListView) && couponListView != null) {
            refreshCouponView(true);
        }

        switch (methodTag) {
            case 2:
                // Member pricing applies only when the first course entry has type open or update;
                // otherwise isVip keeps its earlier value, false by default.
                if (responseJSON.has("courselist")){
                    JSONArray array = responseJSON.optJSONArray("courselist");
                    if (array != null && array.length() > 0) {
                        JSONObject jsonObject = array.optJSONObject(0);
                        //open、update类型的会员制才计算会员优惠
                        if (jsonObject.has("type")){
                            String type = jsonObject.optString("type");
                            if (type.equals("open") || type.equals("update")){
                                applyMemberDiscount();
                            }
                        }
                    }
                }

                // The server's cutPrice is treated as a reduction: with realprice 100 and cutPrice
                // 20 a member gets cutPrice "80.0", while non-members, or members with an empty
                // cutPrice, get cutPrice equal to realprice.
                cutPrice = responseJSON.optString("cutPrice");
                responseJSON.optString("costprice");
                realPrice = responseJSON.optString("realprice");
                // realprice must be numeric; totalPrice, used for coupon thresholds, is the price
                // before the member reduction.
                totalPrice =Double.parseDouble(realPrice);//原价
                if (isVip) {//是vip
                    if (cutPrice!=null && !cutPrice.isEmpty()){
                        cutPrice = String.valueOf(totalPrice- Double.parseDouble(cutPrice));
                    }else {
                        cutPrice=realPrice;
                    }
                } else {
                    cutPrice=realPrice;
                }
                
                updateTotalPrice();

                amountText.setText("￥" + realPrice);

                // Only members get the coupon entry made visible here.
                if (isVip){
                    tokutenLayout.setVisibility(View.VISIBLE);
                }

                // 获取可用优惠券
                requestUsableCoupons();
                break;
            case 1664:
            case 22:
                // Both order-creation tags share this path; a non-zero errcode leaves the screen
                // without an order guid or rows.
                if (responseJSON.optInt("errcode") == 0) {
                    orderGuid = responseJSON.optString("orderguid");
                    responseJSON.optString("orderid");
                    // The server's order price replaces the commodity price before buildOrderData
                    // reads it for the amount and total.
                    commodity.setPrice(responseJSON.optString("orderprice"));//订单总金额
                    requestOrderDetail(orderGuid);
                    buildOrderData();
                }
                break;
            case 2089:
                try {
                    if (responseJSON.optInt("errcode") == 0) {
                        JSONArray jsonArray = responseJSON.getJSONArray("couponList");
                        int count = responseJSON.optInt("count");

                        // Page count rounds up and is at least 1: count 16 with pageSize 8 gives
                        // 2, 17 gives 3, and 0 gives 1.
                        if (count > 0 && (count % pageSize == 0)) {
                            pageCount = count / pageSize;
                        } else {
                            pageCount = (count / pageSize) + 1;
                        }

                        if (pageIndex >= 1 && pageIndex < pageCount) {
                            setLoadMoreEnabled(true);
                        } else {
                            setLoadMoreEnabled(false);
                        }
                        if (!EmptyChecker.isEmpty(jsonArray) && jsonArray.length() > 0) {

                            UseableCoupon couponBean;
                            // Only page 1 replaces the list and clears the selection. Later pages
                            // append and keep the current selection.
                            if (1 == pageIndex) {//清空数据
                                coupons.clear();
                                selectedIndex = -1;
                            }

                            // Expiry times are measured from one timestamp taken before the loop,
                            // so every coupon is compared against the same moment.
                            long currentTime = System.currentTimeMillis();
                            long lastMillis = 0;

                            // Each coupon is parsed from its JSON string with Gson and starts
                            // unselected; later pages append after the earlier ones.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                couponBean = new Gson().fromJson(jsonArray.getString(i), UseableCoupon.class);
                                couponBean.setSelect(false);
                                coupons.add(couponBean);
                            }
                            // Auto-selection pass, run only when page 1 is loaded. A coupon
                            // matching the couponId extra wins at once and
                            // ends the loop. Otherwise a coupon whose threshold fits totalPrice is
                            // picked when it is the first one or expires sooner than the coupon
                            // just before it. It is compared only with its neighbour, not with the
                            // earliest expiry seen.
                            for (int i = 0; 1 == pageIndex && i < coupons.size(); i++) {

                                //优先选中传过来的优惠券ID；否则选满足金额条件且剩余时间比前一张短的优惠券
                                long millis = DateUtils.parseDateTime(coupons.get(i).getEndtime()).getTime();
                                // With no couponId match and usable coupons expiring in 5, 3 and 4
                                // days, index 0 is picked first, index 1 replaces it since 3 is
                                // under 5, and index 2 does not since 4 is not under 3, giving
                                // selectedIndex 1.
                                millis = millis - currentTime;//它们还有多长时间到期
                                coupons.get(i).setSelect(false);

                                if (!EmptyChecker.isEmpty(couponId) && couponId!=null){
                                    if (couponId.equals(coupons.get(i).getCouponId())){// 选择的优惠券，即传过来的优惠券ID
                                        selectedIndex =i;
                                        break;
                                    }else {
                                        if (Double.parseDouble(coupons.get(i).getNeedMoney()) <= totalPrice) {
                                            if (i == 0 || millis < lastMillis) {
                                                selectedIndex = i;
                                            }
                                        }
                                    }
                                }else {
                                    if (Double.parseDouble(coupons.get(i).getNeedMoney()) <= totalPrice) {
                                        if (i == 0 || millis < lastMillis) {
                                            selectedIndex = i;
                                        }
                                    }
                                }
                                // lastMillis is updated for every coupon, including ones whose
                                // threshold exceeds totalPrice.
                                lastMillis = millis;
                            }
                            // On page 1 a selection marks that coupon, stores it as selectedCoupon
                            // and seeds tempSelectedIndex for the dialog, while no selection hides
                            // the coupon area; later pages leave the selection untouched.
                            if (1 == pageIndex && selectedIndex !=-1){
                                coupons.get(selectedIndex).setSelect(true);
                                selectedCoupon = coupons.get(selectedIndex);
                                showCouponArea(true);
                                tempSelectedIndex = selectedIndex;
                            }else if (1 == pageIndex) {
                                selectedCoupon = null;
                                showCouponArea(false);
                            }
                            // The posted message reaches onHandlerMessage, which recomputes the
                            // shown discount and total.
                            uiHandler.obtainMessage(methodTag).sendToTarget();
                        } else if (1 == pageIndex) {
                            // An empty first page clears all coupons.
                            showCouponArea(false);
                            coupons.clear();
                            selectedCoupon = null;
                            selectedIndex = -1;
                            if (!EmptyChecker.isEmpty(couponAdapter) && couponAdapter != null) {
                                couponAdapter.clearItems();
                            }
                        }

                    } else {
                        // A non-zero errcode hides the coupon area but keeps the existing list.
                        showCouponArea(false);
                    }

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 337009:
                //加载产品id的公众号
                gzhInfo = new Gson().fromJson(responseJSON.toString(), AppGZHInfo.class);
                break;
        }


    }

    /**
     * Recomputes the coupon labels and total from cutPrice, the price after any member reduction,
     * so the coupon applies on top of it.
     */
    public void showCouponDiscount() {

        if (!EmptyChecker.isEmpty(selectedCoupon) && selectedCoupon != null) {
            // Only types "1" and "2" update the display; any other type leaves the previous labels
            // and total in place.
            switch (selectedCoupon.getCouponType()) {
                case "1":
                   // Type 1 coupons carry a multiplier, not an amount. With cutPrice 100 and
                   // discount 0.8, the reduction is 20.00, the label reads 8折, and the total is
                   // 80.00.
                   Double discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
                    Double price = Double.parseDouble(cutPrice);
                    String subtractaMount = DateStringUtils.formatTwoDecimals(price-price*discount);
                    titleText.setText(selectedCoupon.getTitle());
                    subtractText.setText("-￥" + subtractaMount);
                    discountText.setText(DateStringUtils.formatRate(String.valueOf(discount)));
                    totalText.setText("￥" + DateStringUtils.formatTwoDecimals(Double.parseDouble(cutPrice)*discount));
                    break;
                case "2":
                    // Type 2 is a fixed amount capped at the price: 30 off 100 gives a total of
                    // 70.00, while 30 off 20 shows a reduction of 20.00 and a total of 0.00.
                    String subtractMoney =  DateStringUtils.formatTwoDecimals(Double.parseDouble(selectedCoupon.getDiscountMoney()));
                    if (Double.parseDouble(selectedCoupon.getDiscountMoney()) >Double.parseDouble(cutPrice)){
                        subtractText.setText("-￥" + DateStringUtils.formatTwoDecimals(Double.parseDouble(cutPrice)));
                        totalText.setText("￥" + DateStringUtils.formatTwoDecimals(0.00));
                    }else {
                        subtractText.setText("-￥" + subtractMoney);
                        totalText.setText("￥" + DateStringUtils.formatTwoDecimals(Double.parseDouble(cutPrice) - Double.parseDouble(subtractMoney)));
                    }

                    titleText.setText(selectedCoupon.getTitle());
                    // The discount label shows the coupon's full face value even when the
                    // reduction was capped.
                    discountText.setText("￥" + subtractMoney);

                    break;
            }
        } else {
            // With no coupon chosen and a non-empty list, the coupon area is hidden and the total
            // reverts to the price without a coupon; with an empty list nothing changes.
            if (selectedIndex ==-1 && coupons.size()>0){
                showCouponArea(false);
                updateTotalPrice();
            }
        }
    }


    @Override
    protected void onError2(int methodTag) {
        super.onError2(methodTag);
        // Same page rollback as onRequestFailed, applied on this error path.
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (!EmptyChecker.isEmpty(couponListView) && couponListView != null) {
            refreshCouponView(false);
        }
    }

    /**
     * Description:  公众号相关信息
     */
    private AppGZHInfo gzhInfo;


    /**
     * Requests the AppGZHInfo for the current home category under tag 337009, reading the account
     * afresh and the category id from App.getInstance().homeCourses.
     */
    public void requestOfficialAccountInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        requestApiFull(App.apiHost + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, true);
    }
    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        // Only tag 2089 is handled here, posted by the coupon reply after auto-selection.
        switch (msg.what) {
            case 2089:
                showCouponDiscount();
                break;
            
        }
    }

}
