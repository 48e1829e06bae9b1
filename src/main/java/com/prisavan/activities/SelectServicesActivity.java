/*
 * Lets the user pick one of several priced terms for a course, optionally add unbought lessons or
 * a membership package, apply a coupon, and then creates an order and hands it to
 * SafePaymentActivity. onCreate reads the intent extras and sends the gzhInfo, balance and
 * member-equity requests; the equity reply (tag 1114247) then sends one of three product-list
 * requests, whose reply reaches showServiceList through handler message 1. Every network reply
 * arrives in onSuccess2 keyed by an integer request tag, and UI work is posted to
 * onHandlerMessage, which also re-enables the commit button on every message. salePrice holds the
 * undiscounted price of the current choice and orderPrice what will be charged; updatePrice must
 * run before applyCoupon, which derives orderPrice from salePrice. Order replies (tags 22 and 801)
 * either ask for a balance payment through checkOrder or open the payment screen, whose result
 * code 40055 closes this screen.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.bean.VipBenefitsBean;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dialog.CouponDialog;
import dialog.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.BenefitsAdapter;
import app.adapter.CouponAdapter3;
import app.adapter.SelectServicesAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectServicesActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, XListView.XListViewListener {
    /**
     * Static, so it outlives this instance; the only write here sets it to true in
     * onActivityResult when the payment screen returns result 40055.
     */
    public static boolean paymentCompleted;
    /**
     * Mirrors the bundle checkbox. selectService reads it to choose the bundle price, and onClick
     * reads it to choose which order request to send.
     */
    private boolean isBuyNotChecked = false;
    private boolean isTransfer;
    /**
     * Set to true only from a service-item tap whose IsActivity is "1", and never set back to
     * false here. Once set, a bundle commit outside fromId 3 goes to createBuyAllUnitOrder and not
     * to showBuyAllNotBuyOrder.
     */
    private Boolean isActivityBuy = false;
    private String activityParentId;
    /**
     * 1 selects the upgrade flow: the equity request sends type "1", the product list comes from
     * requestUpgradeMembers, and commit always creates a member order.
     */
    private int upCourseTag = 0;
    /**
     * -1.0 means the balance reply (tag 1568) has not arrived yet; the VIP order path then falls
     * back to the balance stored on the loaded account.
     */
    private double balance = -1.0;
    private boolean isBuyOther;
    /**
     * Replaced wholesale by the Gson parse in showServiceList and loadServices; selectService
     * indexes it with selectedIndex, so a new list must be parsed before any index into it is
     * used.
     */
    private List<SelectServices.ListBean> serviceList;
    private String memberSystemId;
    private TextView commitButton;
    private TextView salePriceText;
    private TextView totalText;
    /**
     * Filled from the order-creation reply and read by checkOrder's payment intent; reset only
     * when a new order reply arrives.
     */
    private String orderGuid;
    private String orderId;
    /**
     * The amount to be charged. updatePrice and resetPriceDisplay set it to salePrice, applyCoupon
     * lowers it, and the order reply finally overwrites it with the server's orderprice.
     */
    private double orderPrice;
    private TextView courseTitleText;
    private String selectedMemberSystemId;
    private TextView discountText;
    private TextView bottomPriceText;
    private TextView lookAllBenefitsText;
    private RelativeLayout memberRecommendationLayout;
    private RelativeLayout memberBenefitsLayout;
    private ImageView selectedBenefitsIcon;
    private ImageView selectedTipsIcon;
    private CheckBox buyNotCheckBox;
    private TextView plusMoneyText;
    private LinearLayout collapseExpandLayout;
    private TextView collapseExpandText;
    private ImageView collapseExpandIcon;
    private RecyclerView benefitsListRecycler;
    private LinearLayout benefitsListLayout;
    private LinearLayout chapterLessonBenefitsLayout;
    private LinearLayout highFrequencyBenefitsLayout;
    private LinearLayout upgradeBenefitsLayout;
    private LinearLayout preTestBenefitsLayout;
    private LinearLayout clockInBenefitsLayout;
    private LinearLayout advertisementLayout;
    private RelativeLayout inviteBuyLayout;
    private RelativeLayout inviteHelpLayout;
    private RelativeLayout fuzuLayout;
    private AppGZHInfo gzhInfo;
    /**
     * Copied from the selected service in selectService and sent as ExpirationDate by
     * showBuyAllNotBuyOrder, so it follows whichever term was picked last.
     */
    private String expirationDate;
    private RecyclerView selectTimeRecycler;
    private RelativeLayout buyNotLayout;
    private TextView buyNotText;
    private TextView subtractText;
    private TextView titleText;
    private RelativeLayout useTokutenLayout;
    private LinearLayout haveTokutensLayout;
    private XListView listView;
    private CircleNetworkImage courseImage;
    private TextView serviceTime;
    private RelativeLayout tokutenLayout;
    private LinearLayout noTokutensLayout;
    /**
     * Loaded once in readIntentExtras; the order requests read uid and sessionid from it, and the
     * balance reply writes the level into it.
     */
    private Account account;
    private int fromId;
    private boolean highBuy;
    private int notBuyCount;
    private View selectedView;
    private boolean isVipSelected = false;
    private boolean isExpanded = true;
    /**
     * Undiscounted price of the current selection, set only by updatePrice. Coupon thresholds in
     * the picker and every applyCoupon figure are computed from it, never from orderPrice.
     */
    private Double salePrice = 0.0;
    private List<UseableCoupon> couponList;
    private UseableCoupon selectedCoupon;
    private CouponAdapter3 couponAdapter;
    /**
     * Starts at 1, so with two or more services the second is preselected; showServiceList clamps
     * it to 0 when the list is too short, e.g. one service gives 1 + 1 > 1, so index 0.
     */
    private int selectedIndex = 1;
    /**
     * The coupon chosen inside the open dialog, or -1 for none; it becomes couponIndex only when
     * the dialog's confirm button is pressed.
     */
    private int pendingCouponIndex = -1;
    /**
     * 1-based page of the coupon list. onLoadMore raises it, and both failure callbacks lower it
     * again when it is above 1.
     */
    private int pageIndex = 1;
    private int pageSize = 8;
    /**
     * Derived from the coupon reply's count and pageSize; setLoadMoreEnabled allows loading more
     * only while pageIndex is below it.
     */
    private int pageCount;
    /**
     * Index into couponList of the committed coupon, or -1. The coupon reply first resets it and
     * then sets it to the coupon that ends soonest.
     */
    private int couponIndex = -1;
    /**
     * Defaults to the app's first course when the intent carries none; every product, equity and
     * bundle request sends it.
     */
    private String courseId = "";
    /**
     * Text shown as the extra cost of the membership package; it stays "0.00" until updatePrice
     * runs with a known vipBenefits price.
     */
    private String plusMoney = "0.00";
    private String module;
    private CustomDialog dialog;
    /**
     * Latest parsed reply for tags 19, 20, 23, 22 and 801. showServiceList reads its "list" field
     * after handler message 1, so it must still hold a list reply at that point.
     */
    private JSONObject listResponse;
    private SelectServices selectServices;
    /**
     * Set from the equity reply (tag 1114247). The VIP commit path, updatePrice while VIP is
     * selected and the order reply all read its price and member-system id.
     */
    private VipBenefitsBean vipBenefits;
    /**
     * Null until selectService first runs. inviteFriend checks for that, while the invite-help
     * click reads it directly.
     */
    SelectServices.ListBean selectedService;

    /**
     * 显示购买完成的操作对话框
     */
    private void showPayOverDialog() {
        // Runs when checkOrder reports step qianyue or donothing. The dialog object is built once
        // and reused, and its close control both finishes the activity and dismisses the dialog.
        View view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_vip_centre_pay_over, null);
        if (dialog == null) {
            dialog = new CustomDialog(activityContext, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.id_close).setOnClickListener(view1 -> {
            if (dialog != null) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the coupon picker. Taps in the list change only pendingCouponIndex and the adapter's
     * marks; the confirm button copies the pending choice into couponIndex and selectedCoupon and
     * reprices through applyCoupon, or clears both and restores salePrice through
     * resetPriceDisplay.
     */
    private void showCouponDialog() {
        CouponDialog couponDialog = new CouponDialog(this);
        couponDialog.show();
        // Starting the pending choice from the committed one means confirming without any tap
        // keeps the current coupon.
        pendingCouponIndex = couponIndex;
        TextView textView = couponDialog.findViewById(R.id.id_commit);
        boolean notEmpty = false;
        // notEmpty is true only for a non-null, non-empty couponList; otherwise the dialog shows
        // its no-list state and no adapter is built.
        if (EmptyChecker.isEmpty2(couponList) || couponList == null) {
            notEmpty = false;
        } else {
            notEmpty = true;
        }
        if (notEmpty) {
            couponDialog.setListVisible(true);
            // listView is kept in a field so that the paging callbacks, finishListLoading and
            // setLoadMoreEnabled can reach the dialog's list after it is shown.
            listView = couponDialog.findViewById(R.id.id_tokuten_xl);
            listView.setXListViewListener(this);
            // When the current page is the last one, pull-to-load is switched off;
            // setLoadMoreEnabled also keeps it off whenever pageIndex is not below pageCount.
            if (pageIndex == pageCount) {
                setLoadMoreEnabled(false);
            } else {
                setLoadMoreEnabled(true);
            }
            // A fresh adapter is built on each opening and is given orderPrice, which may already
            // include a discount from the committed coupon.
            couponAdapter = new CouponAdapter3(couponList, orderPrice, activityContext);
            listView.setAdapter(couponAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position is shifted by one before indexing the adapter, so list
                    // position 1 maps to coupon 0.
                    pendingCouponIndex = position - 1;
                    UseableCoupon item = (UseableCoupon) couponAdapter.getItem(pendingCouponIndex);
                    // A coupon may be chosen only when its threshold, needMoney, is at most the
                    // undiscounted salePrice. Coupons replace each other, so any coupon applied
                    // before does not lower the figure the threshold is checked against.
                    if (Double.parseDouble(item.getNeedMoney()) <= salePrice) {
                        // Tapping the already marked coupon unmarks it and sets the pending choice
                        // to -1, so confirming then removes the coupon.
                        if (item.isSelect()) {
                            //开始操作取消选中的优惠券信息
                            couponAdapter.deselectPosition(pendingCouponIndex);
                            pendingCouponIndex = -1;
                        } else {
                            //开始操作选中的优惠券信息
                            couponAdapter.selectPosition(pendingCouponIndex);
                        }
                    } else {
                        // A coupon whose threshold is above salePrice is refused with a message
                        // and clears any pending choice.
                        showMessageDialog("不能使用这个优惠卷");
                        pendingCouponIndex = -1;
                    }
                }
            });
        } else {
            couponDialog.setListVisible(false);
        }
        textView.setOnClickListener(view -> {
            couponDialog.dismiss();
            // A committed coupon turns the coupon rows visible before applyCoupon writes the new
            // figures into them.
            if (pendingCouponIndex != -1) {
                couponIndex = pendingCouponIndex;
                selectedCoupon = (UseableCoupon) couponAdapter.getItem(couponIndex);
                setCouponLayoutVisible(true);
                applyCoupon();
            } else {
                // No pending choice clears the committed coupon, hides the coupon rows and puts
                // the plain salePrice back as orderPrice.
                couponIndex = -1;
                selectedCoupon = null;
                resetPriceDisplay();
            }
        });
        // Marks the committed coupon in the newly built adapter so the dialog opens with it
        // highlighted.
        if (!EmptyChecker.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0) {
            couponAdapter.selectPosition(couponIndex);
        }
    }

    /**
     * 打包购买章节课相关接口数据
     */
    private void createBuyAllUnitOrder() {
        // Bundle order for a service flagged IsActivity "1": activityParentId, the parent id of
        // the tapped service, is sent as memberSystemId.
        showProgress("生成订单中……");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.market);
        params.put("memberSystemId", activityParentId);
        // Reply tag 22 is shared with createMemberOrder, so both orders reach the same handling in
        // onSuccess2.
        requestApiWithCode(App.baseUrl + "/order/buyAllUnit"
                , "打包购买章节课", params, 22);
    }

    /**
     * 【支付】生成订单号
     * 接口：/order/buymember
     * 参数：uid，sessionid，memberSystemid，market
     */
    private void createMemberOrder() {
        // Sends the memberSystemId field, which selectService sets from the chosen service and the
        // VIP commit path replaces with the package id before calling here.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", account.getUid());
        map.put("sessionid", account.getSessionid());
        map.put("memberSystemid", memberSystemId);
        map.put("market", App.market);
        requestApiWithCode(App.baseUrl + "/order/buymember",
                "【支付】生成会员制课程模块订单", map, 22);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before initViews, because initViews chooses the banner and the
        // bundle checkbox state from fromId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_services_layout);
        readIntentExtras();
        initViews();
        requestGzhInfo();
        requestBalance();
        // The equity query uses the same upgrade, fromId 3 and module rules as the VIP toggle in
        // onClick; its reply then sends the matching product-list request.
        if (upCourseTag == 1) {
            requestMemberEquity("", "1");
        } else if (fromId == 3) {
            if (isBuyOther) {
                requestMemberEquity(module, "");
            } else {
                requestMemberEquity("20,21", "");
            }
        } else {
            requestMemberEquity(module, "");
        }
    }

    private void readIntentExtras() {
        // fromId 1, 2 and 4 only pick a default banner in initViews; 3 also hides the image,
        // checks the bundle box and switches to module-based lists throughout.
        fromId = getIntent().getIntExtra("fromid", 0);
        highBuy = getIntent().getBooleanExtra("highBuy", false);
        isBuyOther = getIntent().getBooleanExtra("isBuyOther", false);
        upCourseTag = getIntent().getIntExtra("upcoursetag", 0);
        this.module = getIntent().getStringExtra("module");
        this.isTransfer = getIntent().getBooleanExtra("IsIL_Transfer", false);
        this.memberSystemId = getIntent().getStringExtra("memberSystemid");
        this.courseId = getIntent().getStringExtra("courseId");
        // A missing or empty courseId falls back to the app's first course.
        if (this.courseId == null || this.courseId.isEmpty()) {
            this.courseId = App.getInstance().firstCourse.getId();
        }
        // account is cached here, while several request builders call App.loadAccount again on
        // their own.
        account = App.loadAccount(this);
    }

    /**
     * Reply tag 1568 stores the user's balance and group level; the VIP order path compares that
     * balance with the package price.
     */
    private void requestBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this.activityContext).getSessionid());
        params.put("uid", App.loadAccount(this.activityContext).getUid());
        requestApiFull(App.baseUrl + "/userInfo/myBalance",
                "【支付】获取用户余额", params, 1568, true, true);
    }

    /**
     * Looks up and wires every view. It must run before any reply handler, since those write into
     * these fields without null checks.
     */
    private void initViews() {
        salePriceText = (TextView) findViewById(R.id.actual_payment_text);
        bottomPriceText = (TextView) findViewById(R.id.actual_payment_text_bottom);
        memberRecommendationLayout = (RelativeLayout) findViewById(R.id.member_recommendation_rl);
        memberBenefitsLayout = (RelativeLayout) findViewById(R.id.member_benefits_rl);
        selectedBenefitsIcon = findViewById(R.id.selected_member_benefits_iv);
        selectedBenefitsIcon.setOnClickListener(this);
        selectedTipsIcon = findViewById(R.id.selected_tips_member_benefits_iv);
        plusMoneyText = findViewById(R.id.buy_vip_plus_money);
        // The red amount starts as the default plusMoney; updatePrice rewrites this line once the
        // package price is known.
        String result = "再加<font color='#FF0000'>" + plusMoney + "元</font>，解锁本科目全部学习资料";
        plusMoneyText.setText(Html.fromHtml(result));
        lookAllBenefitsText = (TextView) findViewById(R.id.look_all_benefits);
        lookAllBenefitsText.setOnClickListener(this);
        collapseExpandLayout = findViewById(R.id.collapse_expand_ll);
        collapseExpandLayout.setOnClickListener(this);
        collapseExpandText = findViewById(R.id.collapse_expand_tv);
        collapseExpandIcon = findViewById(R.id.collapse_expand_iv);
        benefitsListRecycler = findViewById(R.id.benefits_list_rv);
        // Benefit cards scroll sideways; onHandlerMessage fills them from
        // vipBenefits.getModuleList().
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        benefitsListRecycler.setLayoutManager(layoutManager);
        benefitsListLayout = (LinearLayout) findViewById(R.id.benefits_list_ll);
        chapterLessonBenefitsLayout = (LinearLayout) findViewById(R.id.chapter_lesson_member_benefits_ll);
        chapterLessonBenefitsLayout.setOnClickListener(this);
        highFrequencyBenefitsLayout = (LinearLayout) findViewById(R.id.high_frequency_quesbank_member_benefits_ll);
        highFrequencyBenefitsLayout.setOnClickListener(this);
        upgradeBenefitsLayout = (LinearLayout) findViewById(R.id.upgrade_quesbank_member_benefits_ll);
        upgradeBenefitsLayout.setOnClickListener(this);
        preTestBenefitsLayout = (LinearLayout) findViewById(R.id.pre_test_member_benefits_ll);
        preTestBenefitsLayout.setOnClickListener(this);
        clockInBenefitsLayout = (LinearLayout) findViewById(R.id.clock_in_member_benefits);
        clockInBenefitsLayout.setOnClickListener(this);
        advertisementLayout = (LinearLayout) findViewById(R.id.advertisement);
        commitButton = (TextView) findViewById(R.id.id_commit);
        commitButton.setOnClickListener(this);
        buyNotLayout = (RelativeLayout) findViewById(R.id.id_buy_not_rl);
        buyNotText = (TextView) findViewById(R.id.id_buy_not_tv);
        buyNotCheckBox = (CheckBox) findViewById(R.id.id_buy_not_rb);
        courseImage = (CircleNetworkImage) findViewById(R.id.course_img_iv);
        // The listener is attached before the fromId switch below, so checking the box for fromId
        // 3 already runs onCheckedChanged.
        buyNotCheckBox.setOnCheckedChangeListener(this);
        selectTimeRecycler = (RecyclerView) findViewById(R.id.select_time);
        inviteHelpLayout = (RelativeLayout) findViewById(R.id.invita_help);
        inviteHelpLayout.setOnClickListener(this);
        inviteBuyLayout = (RelativeLayout) findViewById(R.id.invita_buy);
        inviteBuyLayout.setOnClickListener(this);
        fuzuLayout = (RelativeLayout) findViewById(R.id.fuzu_view);
        serviceList = new ArrayList<>();
        TextView header_text = (TextView) findViewById(R.id.tetle_tv);
        courseTitleText = (TextView) findViewById(R.id.buy_course_title_tv);
        serviceTime = (TextView) findViewById(R.id.service_choose_time);
        tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
        tokutenLayout.setOnClickListener(this);
        noTokutensLayout = (LinearLayout) findViewById(R.id.no_tokutens);
        haveTokutensLayout = (LinearLayout) findViewById(R.id.hava_tokutens);
        useTokutenLayout = (RelativeLayout) findViewById(R.id.use_tokuten);
        discountText = (TextView) findViewById(R.id.discountMoney);
        subtractText = (TextView) findViewById(R.id.id_subtract);
        totalText = (TextView) findViewById(R.id.id_total);
        // titleText comes from a resource id in a different R class than the other ids here;
        // applyCoupon writes the coupon title into it.
        titleText = (TextView) findViewById(com.baijiayun.R.id.title);
        couponList = new ArrayList<>();
        // fromId 3 checks the bundle box, which sets isBuyNotChecked through onCheckedChanged and
        // sends a module-based list request before the equity reply sends another one.
        switch (fromId) {
            case 1:
                courseImage.setDefaultImageResId(R.mipmap.preexam_banner);
                break;
            case 2:
                courseImage.setDefaultImageResId(R.mipmap.upgrade_banner);
                break;
            case 3:
                courseImage.setVisibility(View.GONE);
                buyNotCheckBox.setChecked(true);
                break;
            case 4:
                courseImage.setDefaultImageResId(R.mipmap.chapter_banner);
                break;
        }
    }

    /**
     * Request code used to match the storage permission result in onRequestPermissionsResult.
     */
    private int permissionRequestCode = 0x666;

    /**
     * 权限申请结果监听回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for this request code are handled here and not passed on to super: success saves
        // qrBitmap through saveQrCode, anything else shows the settings prompt.
        if (requestCode == permissionRequestCode) {
            // 如果请求被拒绝，那么通常grantResults数组为空
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //申请成功，进行操作
                saveQrCode(this.qrBitmap);
            } else {
                //申请失败，可以继续向用户解释。
                showPermissionDenied();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示权限申请失败弹框，读写权限被拒绝时提示跳转权限设置
     */
    private void showPermissionDenied() {
        // The confirm button opens the system app-details screen for this package so the user can
        // grant storage access; cancel only dismisses the loading dialog.
        showTwoButtonDialog("温馨提示", "获取读写权限失败,\n请前往设置！", "去设置",
                (v, obj) -> {
                    // 根据包名跳转到系统自带的应用程序信息界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" scheme with this app's package name tells the settings screen
                    // which app to show.
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }, "取 消",
                (v, obj) -> dismissLoadingDialog());
    }

    /**
     * Hides all three coupon rows and makes salePrice both the shown total and orderPrice; used
     * when the coupon dialog is confirmed with nothing chosen.
     */
    private void resetPriceDisplay() {
        haveTokutensLayout.setVisibility(View.GONE);
        useTokutenLayout.setVisibility(View.GONE);
        noTokutensLayout.setVisibility(View.GONE);
        totalText.setText("￥" + DateStringUtils.formatTwoDecimals(salePrice));
        orderPrice = salePrice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every SafePaymentActivity launch here uses request code 0, so only result 40055 from
        // that screen passes the result up, sets paymentCompleted and closes this screen.
        if (resultCode == 40055 && requestCode == 0) {
            setResult(resultCode);
            paymentCompleted = true;
            finish();
        }
    }

    /**
     * 打包购买、仅购买复选框点击事件
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change to the bundle box restarts coupon paging at page 1 and reloads the product
        // list, because prices depend on it.
        pageIndex = 1;
        if (isChecked) {
            isBuyNotChecked = true;
            // Checked: for fromId 3 it asks for the module list, or for "20,21" when not buying
            // another module; otherwise it asks by child id. The upgrade flow sends nothing in
            // either state.
            if (fromId == 3) {
                if (isBuyOther) {
                    requestMembersByModule(module);
                } else {
                    requestMembersByModule("20,21");
                }
            } else if (upCourseTag != 1) {
                requestMembersByChildId();
            }
        } else {
            isBuyNotChecked = false;
            // Unchecked: fromId 3 always falls back to the plain module list, whatever isBuyOther
            // says.
            if (fromId == 3) {
                requestMembersByModule(module);
            } else if (upCourseTag != 1) {
                requestMembersByChildId();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Commit checks are made in order: App.isPaused sends the user to login first, then a
        // selected VIP package, the upgrade flow, the bundle box and finally a plain member order.
        switch (v.getId()) {
            case R.id.id_commit:
                if (App.isPaused) {
                    LoginGuard.requireLogin(this.activityContext);
                } else if (isVipSelected) {
                    // The package id replaces memberSystemId; the next selectService call restores
                    // the chosen service's id.
                    memberSystemId = vipBenefits.getMemberSysId();
                    createMemberOrder();
                } else if (upCourseTag == 1) {
                    createMemberOrder();
                } else if (isBuyNotChecked) {
                    if (fromId == 3) {
                        createMemberOrder();
                    } else {
                        // Outside fromId 3, a bundle commit uses the parent-id bundle order once
                        // any activity service has been tapped, and otherwise buys all unbought
                        // lessons (reply tag 801).
                        if (isActivityBuy) {
                            createBuyAllUnitOrder();
                        } else {
                            showBuyAllNotBuyOrder();
                        }
                    }
                } else {
                    // 仅购买
                    createMemberOrder();
                }
                break;
            case R.id.id_tokuten:
                // Opens the coupon picker with whatever couponList holds at the moment.
                showCouponDialog();
                break;
            case R.id.chapter_lesson_member_benefits_ll:
            case R.id.high_frequency_quesbank_member_benefits_ll:
            case R.id.upgrade_quesbank_member_benefits_ll:
            case R.id.pre_test_member_benefits_ll:
            case R.id.clock_in_member_benefits:
                // All five benefit rows open the same details screen with an empty PagePosition.
                intent = new Intent(this, VipCentreDetailsActivity.class);
                intent.putExtra("PagePosition", "");
                startActivity(intent);
                break;
            // isExpanded flips with each tap, and the label, the arrow icon and the benefit list
            // visibility follow it.
            case R.id.collapse_expand_ll:
                if (isExpanded) {
                    isExpanded = false;
                    collapseExpandText.setText("展开");
                    collapseExpandIcon.setImageResource(R.mipmap.drop_down_member_benefits);
                    benefitsListLayout.setVisibility(View.GONE);
                    advertisementLayout.setVisibility(View.GONE);
                    advertisementLayout.setVisibility(View.VISIBLE);
                } else {
                    isExpanded = true;
                    collapseExpandText.setText("收起");
                    collapseExpandIcon.setImageResource(R.mipmap.pack_up_member_benefits);
                    benefitsListLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Toggling the package always reloads the product list. Deselecting asks for it
            // directly, while selecting first re-queries equity, whose reply in onHandlerMessage
            // sends the list request.
            case R.id.selected_member_benefits_iv:
                if (isVipSelected) {
                    isVipSelected = false;
                    selectedBenefitsIcon.setImageResource(R.mipmap.unselected_member_benefits);
                    selectedTipsIcon.setImageResource(R.mipmap.unselected_tips_member_benefits);
                    if (upCourseTag == 1) {
                        requestUpgradeMembers();
                    } else if (fromId == 3) {
                        if (isBuyOther) {
                            requestMembersByModule(module);
                        } else {
                            requestMembersByModule("20,21");
                        }
                    } else {
                        requestMembersByChildId();
                    }
                } else {
                    isVipSelected = true;
                    selectedBenefitsIcon.setImageResource(R.mipmap.selected_member_benefits);
                    selectedTipsIcon.setImageResource(R.mipmap.selected_tips_member_benefits);
                    if (upCourseTag == 1) {
                        requestMemberEquity("", "1");
                    } else if (fromId == 3) {
                        if (isBuyOther) {
                            requestMemberEquity(module, "");
                        } else {
                            requestMemberEquity("20,21", "");
                        }
                    } else {
                        requestMemberEquity(module, "");
                    }
                }
                break;
            case R.id.look_all_benefits:
                intent = new Intent(this, VipCentreDetailsActivity.class);
                startActivity(intent);
                break;
            //邀请新客
            case R.id.invita_buy:
                // Inviting new users needs a logged-in user, the same App.isPaused check used
                // before commit.
                if (App.isPaused) {
                    LoginGuard.requireLogin(this.activityContext);
                } else {
                    inviteFriend();
                }
                break;
            //邀请好友帮助购买
            case R.id.invita_help:
                // A non-empty uDesk on the current service opens the in-app help page; otherwise
                // the showWechatDialog prompt is shown.
                if (!EmptyChecker.isEmpty2(selectedService.getuDesk()) && !"".equals(selectedService.getuDesk())) {
                    intent = new Intent(activityContext, AdvertisementActivity.class).putExtra("link", "http://live.easyliao.com/live/chat.do?c=COMPANY_ID&g=GROUP_ID&config=CONFIG_ID&tag=0").putExtra("title", "客服");
                    startActivity(intent);
                } else {
                    showWechatDialog();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        AppLogger.logDebug(logTag, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        setLoadMoreEnabled(true);
    }

    @Override
    public void onResume() {
        // gzhName stays empty unless gzhInfo has arrived with a non-empty name.
        super.onResume();
        boolean notEmpty = false;
        if (EmptyChecker.isEmpty2(gzhInfo)) {
            notEmpty = false;
        } else {
            notEmpty = true;
        }
        String gzhName = "";
        if (notEmpty && !"".equals(gzhInfo.getGzhName())) {
            gzhName = gzhInfo.getGzhName();
        }
        // noticeId 1 or 0 shows the authorization dialog once, passing true or false, and is then
        // set to -1 so it is not shown again on the next resume.
        switch (ShareConfig.noticeId) {
            case 1:
                HomeFragment.showWechatAuthorizationDialog(activityContext, gzhName, true);
                ShareConfig.noticeId = -1;
                break;
            case 0:
                HomeFragment.showWechatAuthorizationDialog(activityContext, gzhName, false);
                ShareConfig.noticeId = -1;
                break;
        }
    }

    /**
     * Returns quietly until both the list reply and a selection exist.
     */
    public void inviteFriend() {
        if (selectServices == null || EmptyChecker.isEmpty2(selectedService)) {
            return;
        }
        // The figure passed on is commission proportion times price, e.g. "0.1" and "99" give 9.9;
        // Double.parseDouble throws on text that is not a number.
        Double cumulativePrice = Double.parseDouble(selectedService.getCommissionProportion()) * (Double.parseDouble(selectedService.getPrice()));
        Intent intent = new Intent(activityContext, InvitationFriend.class).putExtra("commdityid"
                , selectedService.getMemberSystemid()).putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId())).putExtra("cumulativePrice", cumulativePrice)
                .putExtra("zekou", selectedService.getCommissionProportion());
        startActivity(intent);
    }

    /**
     * 微信功能弹框
     */
    public void showWechatDialog() {
        // Built fresh on every call, unlike the pay-over dialog, so each opening reflects the
        // current gzhInfo.
        CustomDialog dialog1 = new CustomDialog(activityContext, 0, 0, View.inflate(activityContext, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        dialog1.show();
        ImageView noDisplayImg = dialog1.findViewById(R.id.no_display_img);
        NetworkImageView qrCodeNiv = dialog1.findViewById(R.id.qr_code_niv);
        TextView titleStr = dialog1.findViewById(R.id.id_title);
        if (!EmptyChecker.isEmpty2(gzhInfo)) {
            // The QR image loads only when gzhInfo has a non-empty qrCode; the title falls back to
            // "学习小站" when the name is empty.
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyChecker.isEmpty2(gzhInfo.getQrCode())) {
                qrCodeNiv.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            titleStr.setText(!"".equals(gzhInfo.getGzhName()) && !EmptyChecker.isEmpty2(gzhInfo.getGzhName()) ? gzhInfo.getGzhName() : "学习小站");
        }
        LinearLayout breakPackage = dialog1.findViewById(R.id.wx_breakPackage);
        breakPackage.setVisibility(View.VISIBLE);
        // Only toggles the selected state of the no-display image; no preference is stored here.
        dialog1.findViewById(R.id.no_display).setOnClickListener(v -> {
            if (noDisplayImg.isSelected()) {
                noDisplayImg.setSelected(false);
            } else {
                noDisplayImg.setSelected(true);
            }

        });
        // The go button closes this prompt and shows the copy-success dialog, handing it a
        // SelectServicesClickListener that refers to this activity.
        dialog1.findViewById(R.id.btn_go).setOnClickListener(v -> {
            dialog1.dismiss();
            HomeFragment.showCopySuccessDialog(activityContext, new SelectServicesClickListener(SelectServicesActivity.this));
        });
        dialog1.findViewById(R.id.dialog_close).setOnClickListener(v -> {
            dialog1.dismiss();
        });
    }

    //二维码图片
    private Bitmap qrBitmap;

    /**
     * 【选课】根据节点id获取会员制商品列表
     * 接口：/commodity/getMembersByChildid
     * 参数：courseid，module，childId，market，uid
     */
    public void requestMembersByChildId() {
        // Reply tag 20 is one of the three product-list tags parsed together in onSuccess2.
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseId);
        if (module != null){
            map.put("module", module);
        }
        // childId is read again from the intent and not from memberSystemId, which changes with
        // each selection, so it stays the id the screen was opened with.
        map.put("childId", getIntent().getStringExtra("memberSystemid"));
        map.put("market", App.market);
        map.put("uid", App.loadAccount(activityContext).getUid());
        requestApiFull(App.baseUrl + "/commodity/getMembersByChildid",
                "【选课】根据节点id获取会员制商品列表", map, 20, true, false);
    }

    /**
     * 【选课】获取升级题库会员制商品列表
     * 接口：/commodity/getUpgradeMembersByCourse
     * 参数：courseid，market，uid，type，module
     */
    public void requestUpgradeMembers() {
        // Reply tag 23; type "2" and module are added only for a transfer launch that carries a
        // non-empty module.
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseId);
        map.put("market", App.market);
        map.put("uid", App.loadAccount(activityContext).getUid());
        if (isTransfer && !TextUtils.isEmpty(module)) {
            map.put("type", "2");
            map.put("module", module);
        }
        requestApiFull(App.baseUrl + "/commodity/getUpgradeMembersByCourse",
                "【选课】根据课程id获取升级题库会员制商品列表", map, 23, true, false);
    }

    /**
     * Stops both list spinners. On success it also stamps the refresh time and refreshes the
     * adapter; onSuccess2 calls this for every reply tag once the coupon list exists.
     */
    private void finishListLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            String dateTime = DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
            listView.setRefreshTime(dateTime);
            if (!EmptyChecker.isEmpty2(couponAdapter) && couponAdapter != null) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 【选课】根据模块id获取会员制商品列表
     * 接口：/commodity/getMembersByModule
     * 参数：module，market，courseid，uid
     */
    public void requestMembersByModule(String module) {
        // The parameter shadows the module field, so callers can ask for "20,21" without changing
        // the field. Reply tag 19.
        HashMap<String, String> map = new HashMap<>();
        map.put("module", module);
        map.put("market", App.market);
        map.put("courseid", courseId);
        map.put("uid", App.loadAccount(this).getUid());
        requestApiFull(App.baseUrl + "/commodity/getMembersByModule",
                "【选课】根据模块id获取会员制商品列表", map
                , 19, true, false);
    }

    @SuppressLint("SetTextI18n")
    public void selectService(int selectIndex) {
        selectedIndex = selectIndex;
        selectedService = serviceList.get(selectIndex);
        // getCoverUrl is loaded into the course image, replacing the default banner set in
        // initViews.
        courseImage.setImageUrl(selectedService.getCoverUrl(), App.imageLoader);
        courseTitleText.setText("《" + selectServices.getCourseName() + "》" + selectedService.getTitle());
        serviceTime.setText("有效期至: " + selectedService.getEndtime());
        // The bundle price is used only when the bundle box is checked and unbought lessons
        // remain. notBuyCount is refreshed from the new service first, so it holds the current
        // selection's count.
        notBuyCount = selectedService.getNotBuyCount();
        if (isBuyNotChecked && !EmptyChecker.isEmpty2(notBuyCount) && notBuyCount > 0) {
            updatePrice(selectedService.getNotBuyPrice());
        } else {
            updatePrice(Double.parseDouble(selectedService.getPrice()));
        }
        /*IsShowFree : 0不显示 ,1显示
         * IsJoinExtension : 0不显示 ,1显示*/
        // 4种情况：
        /*
            1.IsShowFree:1  IsJoinExtension:0
            2.IsShowFree:0  IsJoinExtension:1
            3.IsShowFree:1  IsJoinExtension:1
            4.IsShowFree:0  IsJoinExtension:0  隐藏 拉新入口
        */
        if (("1".equals(selectedService.getIsShowFree()) || "1".equals(selectedService.getIsJoinExtension()))) {
            // Free only shows help and hides invite-buy. Extension only shows invite-buy and hides
            // help. Both show both. fuzuLayout is INVISIBLE, keeping its space, in the single
            // cases and GONE when both rows show.
            if ("1".equals(selectedService.getIsShowFree()) && !"1".equals(selectedService.getIsJoinExtension())) {
                advertisementLayout.setVisibility(View.VISIBLE);
                inviteHelpLayout.setVisibility(View.VISIBLE);
                inviteBuyLayout.setVisibility(View.GONE);
                fuzuLayout.setVisibility(View.INVISIBLE);
            }else if (!"1".equals(selectedService.getIsShowFree()) && "1".equals(selectedService.getIsJoinExtension())) {
                advertisementLayout.setVisibility(View.VISIBLE);
                inviteHelpLayout.setVisibility(View.GONE);
                inviteBuyLayout.setVisibility(View.VISIBLE);
                fuzuLayout.setVisibility(View.INVISIBLE);
                // When WxFunctionUtil.isHidden(0) is true, the extension-only case hides the whole
                // promotion row and the both case hides only invite-buy, keeping its space.
                if (WxFunctionUtil.isHidden(0)){
                    advertisementLayout.setVisibility(View.GONE);
                }
            } else if ("1".equals(selectedService.getIsShowFree()) && "1".equals(selectedService.getIsJoinExtension())) {
                advertisementLayout.setVisibility(View.VISIBLE);
                inviteHelpLayout.setVisibility(View.VISIBLE);
                inviteBuyLayout.setVisibility(View.VISIBLE);
                fuzuLayout.setVisibility(View.GONE);
                if (WxFunctionUtil.isHidden(0)){
                    inviteBuyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // With neither flag set to "1", the promotion row is hidden entirely.
            advertisementLayout.setVisibility(View.GONE);
        }
        // Stored for showBuyAllNotBuyOrder, so the bundle order uses the expiry of the term picked
        // last.
        expirationDate = selectedService.getExpirationDate();
        notBuyCount = selectedService.getNotBuyCount();
        if (!EmptyChecker.isEmpty2(notBuyCount) && notBuyCount > 0) {
            // The stored discount is a fraction turned into the local tenths format by multiplying
            // by ten, e.g. 0.85 becomes 8.5 before formatting, shown as 8.5折.
            String discount = DateStringUtils.formatOneDecimal(selectedService.getBuyAllDiscount() * 10.0);
            // Activity services show the bundle discount on its own; others phrase it as a further
            // discount.
            if (selectedService.getIsActivity().equals("1")) {
                buyNotText.setText("共" + notBuyCount + "个课时还未购买，" + "打包购买" + discount + "折");
            } else {
                buyNotText.setText("共" + notBuyCount + "个课时还未购买，" + "打包购买再" + discount + "折");
            }
            // The bundle row is only ever made visible here; a later term with no unbought lessons
            // leaves it as it was.
            buyNotLayout.setVisibility(View.VISIBLE);
        }
        // For fromId 3 the bundle row becomes the offer to add the companion module, chosen by
        // whether module is "20", and highBuy alone decides whether the row shows.
        if (fromId == 3) {
            if (module.equals("20")) {
                buyNotText.setText("同时购买高频易错");
            } else {
                buyNotText.setText("同时购买高频考点");
            }
            if (highBuy) {
                buyNotLayout.setVisibility(View.VISIBLE);
            } else {
                buyNotLayout.setVisibility(View.GONE);
            }
        }
        // Set last so that a commit sends the id of the term just picked, undoing any replacement
        // made by the VIP path.
        memberSystemId = serviceList.get(selectIndex).getMemberSystemid();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Called from handler message 1 after a list reply. It parses "list" from listResponse, falls
     * back to a dialog when it is empty, and otherwise builds the selector and applies
     * selectedIndex.
     */
    public void showServiceList() {
        try {
            serviceList = new Gson().fromJson(
                    listResponse.getString("list"),
                    new TypeToken<List<SelectServices.ListBean>>() {
                    }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty list for fromId 3 gets the not-yet-published dialog; for other flows the
        // no-products dialog closes the screen.
        if (EmptyChecker.isEmpty2(serviceList) || serviceList.size() == 0) {
            if (fromId == 3) {
                // 系统弹出提示：此服务还未发布，敬请期待
                showDialog(null, "此服务还未发布，敬请期待"
                        , "确定", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int postion, View obj) {
                                // If the bundle box was not checked there is nothing to fall back
                                // to, so the screen closes; otherwise it asks for the module list
                                // without the bundle and unchecks the box, which also runs
                                // onCheckedChanged.
                                if (!buyNotCheckBox.isChecked()) {
                                    finish();
                                } else {
                                    requestMembersByModule(module);
                                    buyNotCheckBox.setChecked(false);
                                }
                            }
                        });
            } else {
                showDialog("提示", "暂无商品可选", "确定", (postion, obj) -> finish());
            }
        } else {
            try {
                // loadServices parses the same "list" again and builds the term selector before
                // the index is clamped.
                loadServices(listResponse);
                // Clamps a stale index after the list shrinks, e.g. index 1 with one service
                // becomes 0.
                if (selectedIndex + 1 > serviceList.size()) {
                    selectedIndex = 0;
                }
                selectService(selectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 【章节课】购买剩余章节课节点
     * 接口：/order/buyAllNotBuy
     * 参数：uid，sessionid，courseid，module，market，ExpirationDate
     */
    public void showBuyAllNotBuyOrder() {
        // Reply tag 801 shares the order handling of tag 22 in onSuccess2; ExpirationDate is the
        // expiry stored by selectService.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("module", module);
        params.put("market", App.market);
        params.put("ExpirationDate", expirationDate);
        requestApiWithCode(App.baseUrl + "/order/buyAllNotBuy"
                , "【章节课】购买剩余章节课节点", params, 801);
    }

    /**
     * Recomputes the coupon rows, the total and orderPrice from salePrice and selectedCoupon.
     * Called from the coupon dialog's confirm and from handler message 2089 after coupons load.
     */
    public void applyCoupon() {
        String amountStr = "0";
        if (!EmptyChecker.isEmpty2(selectedCoupon) && selectedCoupon != null) {
            // Only types "1" and "2" change anything; any other type leaves the earlier figures in
            // place.
            switch (selectedCoupon.getCouponType()) {
                // type是1代表折扣券
                case "1":
                    // For type "1", discountMoney is the fraction left to pay. With salePrice 100
                    // and "0.8", the saving shown is 20.00, the label 8.0折 and the total and
                    // orderPrice 80.
                    Double coupons = Double.parseDouble(selectedCoupon.getDiscountMoney());
                    String dec = DateStringUtils.formatTwoDecimals(salePrice - (salePrice * coupons
                    ));
                    titleText.setText(selectedCoupon.getTitle());
                    subtractText.setText("-￥" + dec);
                    discountText.setText(String.valueOf(BigDecimal.valueOf(coupons).movePointRight(1).doubleValue()) + "折");
                    totalText.setText("￥" + DateStringUtils.formatTwoDecimals(salePrice * coupons));
                    orderPrice = salePrice * coupons;
                    break;
                // type是2,代表抵用券
                case "2":
                    // For type "2", discountMoney is a fixed amount taken off, formatted to two
                    // decimals for the rows.
                    amountStr = DateStringUtils.formatTwoDecimals(Double.parseDouble(selectedCoupon.getDiscountMoney()));
                    // 判断优惠卷价格是否大于商品价格
                    if (Double.parseDouble(selectedCoupon.getDiscountMoney()) > salePrice) {
                        subtractText.setText("-￥" + DateStringUtils.formatTwoDecimals(salePrice));
                        totalText.setText("￥" + DateStringUtils.formatTwoDecimals(0.00));
                        orderPrice = 0.00;
                    } else {
                        subtractText.setText("-￥" + amountStr);
                        // The subtraction uses the formatted amount, so it takes off the same
                        // rounded figure that is displayed, e.g. 100 - 20.00 gives 80.00.
                        totalText.setText("￥" + DateStringUtils.formatTwoDecimals(salePrice - Double.parseDouble(amountStr)));
                        orderPrice = salePrice - Double.parseDouble(amountStr);
                    }
                    titleText.setText(selectedCoupon.getTitle());
                    discountText.setText("￥" + amountStr);
                    break;
            }
        } else if (selectedIndex == -1 && couponList.size() > 0) {
            setCouponLayoutVisible(false);
            totalText.setText("￥" + DateStringUtils.formatTwoDecimals(salePrice));
            orderPrice = salePrice;
        }
    }

    /**
     * 【首页】获取公众号信息
     * 接口：/userInfo/getAppGZHInfo
     * 参数：uid，sessionid，market，categoryId
     */
    public void requestGzhInfo() {
        // Reply tag 337009 stores gzhInfo, which onResume and showWechatDialog read for the name
        // and QR code.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(this.activityContext).getUid());
        map.put("sessionid", App.loadAccount(this.activityContext).getSessionid());
        map.put("market", App.market);
        map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        requestApiFull(App.baseUrl + "/userInfo/getAppGZHInfo"
                , "【首页】获取公众号信息", map, 337009, true, false);
    }

    @Override
    public void onLoadMore() {
        // Only moves to the next page; onError2 and onRequestFailed step pageIndex back if a
        // request fails.
        AppLogger.logDebug(logTag, "课程商品----上拉加载更多开始！");
        pageIndex++;
    }

    /**
     * 【支付】检查订单
     * <p>
     * 接口：/order/checkorder
     * <p>
     * 参数：sessionid，uid，orderguid，orderid，totalprice，balance，amountdue
     */
    private void checkOrder(String orderGuid, String orderId, double price) {
        // Both the total and the balance amount are the order price and amountdue is "0", so this
        // asks to settle the whole order from the balance.
        String balanceStr = DateStringUtils.formatTwoDecimals(price);
        String commodityMoneyStr = DateStringUtils.formatTwoDecimals(price);
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("orderguid", orderGuid);
        map.put("orderid", orderId);
        map.put("totalprice", commodityMoneyStr);
        map.put("balance", balanceStr);
        map.put("amountdue", "0");
        HttpRequestUtil.sendRequest
                (activityContext, logTag, App.baseUrl + "/order/checkorder", "【支付】检查订单", map, (response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // With errcode 0 the step decides: qianyue and donothing show the pay-over
                        // dialog, zhifu opens the payment screen, and any other step does nothing;
                        // a non-zero errcode opens the payment screen.
                        if (obj.optInt("errcode") == 0) {
                            String stepStr = obj.optString("step");

                            if ("qianyue".equals(stepStr)) {
                                showPayOverDialog();
                            } else if ("zhifu".equals(stepStr)) {
                                Intent intent = new Intent(this, SafePaymentActivity.class);
                                intent.putExtra("isHigh", fromId == 3);
                                // These extras read the orderGuid and orderId fields, not the
                                // parameters; when reached from showConfirmPayDialog they hold the
                                // same values, set by the order reply.
                                intent.putExtra("orderguid", this.orderGuid);
                                intent.putExtra("orderid", this.orderId);
                                intent.putExtra("orderprice", orderPrice);
                                intent.putExtra("accountRecharge", false);
                                intent.putExtra("needSuccesssReturn", true);
                                intent.putExtra("memberSystemid", memberSystemId);
                                startActivityForResult(intent, 0);
                            } else if ("donothing".equals(stepStr)) {
                                showPayOverDialog();
                            }
                        } else {
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("isHigh", fromId == 3);
                            intent.putExtra("orderguid", this.orderGuid);
                            intent.putExtra("orderid", this.orderId);
                            intent.putExtra("orderprice", orderPrice);
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", memberSystemId);
                            startActivityForResult(intent, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }), error -> {
                    // A network failure only dismisses the loading dialog and shows the
                    // network-error toast, leaving the order untouched.
                    dismissLoadingDialog();
                    String errStr = getString(R.string.network_error);
                    ToastUtils.makeText(activityContext, errStr, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 获取用户获取会员权益
     * 接口：/commodity/getMemberEquity
     * 参数：sessionid，uid，market，courseId，type，module
     */
    public void requestMemberEquity(String module, String storageType) {
        // Reply tag 1114247 fills vipBenefits; handling it in onHandlerMessage sends the
        // product-list request.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("market", App.market);
        map.put("courseId", courseId);
        //全部
        if (!TextUtils.isEmpty(storageType) && storageType.equals("1")) {
            map.put("type", storageType);
        } else if (!TextUtils.isEmpty(module)) {
            //模块
            map.put("module", module);
        }
        requestApiFull(App.baseUrl + "/commodity/getMemberEquity",
                "获取会员权益", map, 1114247, true, false);
    }

    @Override
    protected void onError2(int w) {
        // Failed list requests (19, 20, 23) post message 4, which disables commit so no order can
        // be made without a price.
        super.onError2(w);
        // 商品列表请求失败时禁用提交按钮
        switch (w) {
            case 19:
            case 20:
            case 23:
                uiHandler.obtainMessage(4).sendToTarget();
                break;
        }
        // Undoes the page increment from onLoadMore so a retry asks for the same page.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // listView exists only after the coupon dialog has been opened once; until then paging UI
        // is skipped.
        if (!EmptyChecker.isEmpty2(listView) && listView != null) {
            finishListLoading(false);
        }
    }

    /**
     * Showing makes the coupon block and its used rows visible and hides the no-coupon row. Hiding
     * only collapses the outer block and leaves the inner rows as they were.
     */
    private void setCouponLayoutVisible(boolean show) {
        if (show) {
            // 优惠券
            tokutenLayout.setVisibility(View.VISIBLE);
            if (haveTokutensLayout.getVisibility() == View.GONE) {
                haveTokutensLayout.setVisibility(View.VISIBLE);
            }
            if (useTokutenLayout.getVisibility() == View.GONE) {
                useTokutenLayout.setVisibility(View.VISIBLE);
            }
            if (noTokutensLayout.getVisibility() == View.VISIBLE) {
                noTokutensLayout.setVisibility(View.GONE);
            }
        } else {
            // 没有可选优惠卷
            tokutenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until listView exists. Load-more is enabled only when asked for and pageIndex
     * is still below pageCount, e.g. page 2 of 2 stays off.
     */
    private void setLoadMoreEnabled(boolean flag) {
        if (!EmptyChecker.isEmpty2(listView) && listView != null) {
            if (flag && pageIndex < pageCount) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    protected void onSuccess2(String json, int w) throws Exception {
        super.onSuccess2(json, w);
        // Every successful reply finishes the coupon list's spinners, whichever tag it carries.
        if (!EmptyChecker.isEmpty2(listView) && listView != null) {
            finishListLoading(true);
        }
        switch (w) {
            case 19:
            case 20:
            case 23:
                // Request tags 19, 20 and 23 are the three product-list requests, from module,
                // child id and upgrade. All share one parse and hand off to showServiceList
                // through message 1.
                listResponse = new JSONObject(json);
                // The same reply is parsed twice: into listResponse for the raw list and into
                // selectServices for fields such as the course name.
                selectServices = new Gson().fromJson(listResponse.toString(), SelectServices.class);
                uiHandler.obtainMessage(1).sendToTarget();
                break;
            case 22:
            case 801:
                listResponse = new JSONObject(json);
                // Order replies with a non-zero errcode are dropped here without any message.
                if (listResponse.optInt("errcode") == 0) {
                    if (App.isPaused) {
                        LoginGuard.requireLogin(this.activityContext);
                    } else if (isVipSelected) {
                        orderGuid = listResponse.optString("orderguid");
                        orderId = listResponse.optString("orderid");
                        orderPrice = listResponse.optDouble("orderprice");
                        // 尚未取到余额时使用账户中的余额
                        if (balance == -1 && App.loadAccount(this) != null) {
                            balance = App.loadAccount(this).getBalance();
                        }
                        // 余额是否充足
                        if (balance > Double.parseDouble(vipBenefits.getPrice())) {
                            showConfirmPayDialog(orderGuid, orderId, orderPrice);
                        } else {
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("isHigh", fromId == 3);
                            intent.putExtra("orderguid", orderGuid);
                            intent.putExtra("orderid", orderId);
                            intent.putExtra("orderprice", orderPrice);
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", memberSystemId);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        // App.isLoading blocks ordinary orders with an offline message; the VIP
                        // branch above does not check it.
                        if (App.isLoading) {
                            showMessageDialog("离线模式暂不支持");
                        } else {
                            orderGuid = listResponse.optString("orderguid");
                            orderId = listResponse.optString("orderid");
                            orderPrice = listResponse.optDouble("orderprice");
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("isHigh", fromId == 3);
                            intent.putExtra("orderguid", orderGuid);
                            intent.putExtra("orderid", orderId);
                            intent.putExtra("orderprice", orderPrice);
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", memberSystemId);
                            // The chosen coupon travels to the payment screen both as its id and
                            // as the whole coupon serialized by Gson.
                            if (!EmptyChecker.isEmpty2(selectedCoupon) && selectedCoupon != null) {
                                intent.putExtra("couponId", selectedCoupon.getCouponId());
                                intent.putExtra("couponIds", new Gson()
                                        .toJson(selectedCoupon));
                            }
                            startActivityForResult(intent, 0);
                        }
                    }
                }
                break;
            case 774:  // 优惠券
            case 2089:
                try {
                    // Reset first so that a reply without coupons leaves no stale index behind.
                    couponIndex = -1;
                    JSONObject obj = new JSONObject(json);
                    if (obj.optInt("errcode") == 0) {
                        JSONArray couponListArray = obj.getJSONArray("couponList");
                        int countNum = obj.optInt("count");
                        // Pages are rounded up: count 16 with pageSize 8 gives 2, count 17 gives
                        // 3, and count 0 gives 1.
                        if (countNum > 0 && countNum % pageSize == 0) {
                            pageCount = countNum / pageSize;
                        } else {
                            pageCount = (countNum / pageSize) + 1;
                        }
                        if ((pageIndex >= 1 && pageIndex < pageCount)) {
                            setLoadMoreEnabled(true);
                        } else {
                            setLoadMoreEnabled(false);
                        }
                        if (!EmptyChecker.isEmpty2(couponListArray) && couponListArray.length() >
                                0) {
                            // Page 1 replaces the list; later pages append to it.
                            if (1 == pageIndex) {
                                couponList.clear();
                            }
                            // The reference time is the device clock from
                            // System.currentTimeMillis, not a time sent by the server.
                            long serverTimeStamp = System.currentTimeMillis();
                            long tm = 0;
                            for (int i = 0; i < couponListArray.length(); i++) {
                                UseableCoupon coupon = new Gson().fromJson(couponListArray.getString(i), UseableCoupon.class);
                                coupon.setSelect(false);
                                couponList.add(coupon);
                            }
                            // 选择有效日期最靠前的优惠券
                            for (int i = 0; i < couponList.size(); i++) {
                                // 计算到截至日期的时间差
                                long milliseconds = DateUtils.parseDateTime(couponList.get(i).getEndtime()).getTime()
                                        - serverTimeStamp;
                                couponList.get(i).setSelect(false);
                                // Keeps the coupon whose end time is nearest, e.g. ending in 2
                                // hours beats ending in 5; coupons already past their end give
                                // negative gaps and win over future ones.
                                if (i == 0 || milliseconds < tm) {
                                    couponIndex = i;
                                    tm = milliseconds;
                                }
                            }
                            // The soonest-ending coupon becomes the committed and pending choice,
                            // and message 2089 then prices it through applyCoupon.
                            if (couponIndex != -1) {
                                couponList.get(couponIndex).setSelect(true);
                                selectedCoupon = couponList.get(couponIndex);
                                setCouponLayoutVisible(true);
                                pendingCouponIndex = couponIndex;
                            } else {
                                selectedCoupon = null;
                                setCouponLayoutVisible(false);
                            }
                            uiHandler.obtainMessage(2089).sendToTarget();
                        } else {
                            setCouponLayoutVisible(false);
                            couponList.clear();
                            selectedCoupon = null;
                            if (!EmptyChecker.isEmpty2(couponAdapter) && couponAdapter != null) {
                                couponAdapter.clearItems();
                            }
                        }
                    } else {
                        setCouponLayoutVisible(false);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 337009:
                // Stored only; onResume and showWechatDialog read it later.
                gzhInfo = new Gson().fromJson(json, AppGZHInfo.class);
                break;
            case 1568:
                JSONObject obj1 = new JSONObject(json);
                // The group field is written into the account's level; optDouble leaves NaN in
                // balance when the field is missing.
                account.setLevel(obj1.optString("group"));
                balance = obj1.optDouble("balance");
                break;
            case 1114247://会员权益
                JSONObject obj = new JSONObject(json);
                // vipBenefits is replaced only on errcode 0, so a failed reply keeps the earlier
                // package data.
                if (obj.optInt("errcode") == 0) {
                    vipBenefits = new Gson().fromJson(obj.toString(), VipBenefitsBean.class);
                    if (vipBenefits != null) {
                        uiHandler.sendEmptyMessage(1114247);
                    }
                }
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onHandlerMessage(Message w) {
        // Every message first restores the commit label and re-enables the button; message 4
        // disables it again below, and any later message re-enables it.
        super.onHandlerMessage(w);
        if (isVipSelected) {
            commitButton.setText("立即开通");
        } else {
            commitButton.setText("确认购买");
        }
        commitButton.setBackground(getResources().getDrawable(R.drawable.com_getshortok_btn_layerlist));
        commitButton.setOnClickListener(this);
        switch (w.what) {
            case 1:
                showServiceList();
                break;
            case 2089:
                applyCoupon();
                break;
            case 4:
                commitButton.setBackground(getResources().getDrawable(R.drawable.com_getshort_btn_layerlist));
                commitButton.setOnClickListener(null);
                break;
            case 1114247:
                // A contains value of "1" shows the package rows and fills the benefit cards; any
                // other value hides them.
                if ("1".equals(vipBenefits.getContains())) {
                    selectedTipsIcon.setVisibility(View.VISIBLE);
                    memberBenefitsLayout.setVisibility(View.VISIBLE);
                    memberRecommendationLayout.setVisibility(View.VISIBLE);
                    benefitsListRecycler.setAdapter(new BenefitsAdapter(vipBenefits.getModuleList()));
                    bottomPriceText.setVisibility(View.VISIBLE);
                } else {
                    selectedTipsIcon.setVisibility(View.GONE);
                    memberBenefitsLayout.setVisibility(View.GONE);
                    memberRecommendationLayout.setVisibility(View.GONE);
                    bottomPriceText.setVisibility(View.GONE);
                }
                // Sends the product-list request for the current flow; its reply comes back as
                // message 1 and reaches showServiceList.
                if (upCourseTag == 1) {
                    requestUpgradeMembers();
                } else if (fromId == 3) {
                    if (isBuyOther) {
                        requestMembersByModule(module);
                    } else {
                        requestMembersByModule("20,21");
                    }
                } else {
                    requestMembersByChildId();
                }
                // 模板id不为0时隐藏会员权益
                HomeSelectCourse homeSelectCourse = MainActivity.homeSelectCourse;
                // The template id comes from MainActivity.homeSelectCourse when set, otherwise
                // from the app's home courses; any non-zero id hides the package rows even when
                // contains is "1".
                int templateId = homeSelectCourse == null
                        ? App.getInstance().homeCourses.getTemplateId() : homeSelectCourse.getTemplateId();
                if (templateId != 0) {
                    selectedTipsIcon.setVisibility(View.GONE);
                    memberBenefitsLayout.setVisibility(View.GONE);
                    memberRecommendationLayout.setVisibility(View.GONE);
                    bottomPriceText.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onRequestFailed(int w) {
        // Same paging rollback as onError2, without disabling commit.
        super.onRequestFailed(w);
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (!EmptyChecker.isEmpty2(listView) && listView != null) {
            finishListLoading(false);
        }
    }

    /**
     * 更新实际支付金额
     */
    @SuppressLint("SetTextI18n")
    public void updatePrice(Double vipPrice) {
        // salePrice is stored even for a negative price, but the labels and orderPrice change only
        // for prices of zero or more.
        salePrice = vipPrice;
        if (vipPrice >= 0) {
            salePriceText.setText("￥" + DateStringUtils.formatTwoDecimals(vipPrice));
            totalText.setText("￥" + DateStringUtils.formatTwoDecimals(vipPrice));
            orderPrice = vipPrice;
            // With the package selected, the bottom price shows the package price; otherwise it
            // repeats the course price.
            if (isVipSelected) {
                bottomPriceText.setText("￥" + DateStringUtils.formatTwoDecimals(Double.parseDouble(vipBenefits.getPrice())));
            } else {
                bottomPriceText.setText("￥" + DateStringUtils.formatTwoDecimals(vipPrice));
            }
            if (vipBenefits != null && !TextUtils.isEmpty(vipBenefits.getPrice())) {
                // The extra cost is the package price minus this price, never below zero: 199 and
                // 99 give 100.00, while 80 and 99 give 0.00.
                double nowCoursePrice = Double.parseDouble(vipBenefits.getPrice()) - vipPrice;
                if (nowCoursePrice <= 0) {
                    nowCoursePrice = 0;
                }
                plusMoney = DateStringUtils.formatTwoDecimals(nowCoursePrice);
                String result = "再加<font color='#FF0000'>" + plusMoney + "元</font>，解锁本科目全部学习资料";
                plusMoneyText.setText(Html.fromHtml(result));
            }
        }
    }

    /**
     * 显示付款对话框
     *
     * @param orderGuid
     * @param orderId
     * @param commodityMoney 商品金额
     */
    private void showConfirmPayDialog(final String orderGuid, final String orderId, final double
            commodityMoney) {
        // Amounts are shown in 学币 with two decimals; the confirm button passes the same amount on
        // to checkOrder.
        String price = DateStringUtils.formatTwoDecimals(commodityMoney) + "学币";
        String tips = "您将花费" + price + "，确认购买？";
        View dialogView = View.inflate(activityContext, R.layout
                .dialog_balance_fill, null);
        CustomDialog payDialog = new CustomDialog(activityContext, 0, 0, dialogView, R.style
                .MyDialogStyle);
        dialogView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                checkOrder(orderGuid, orderId, commodityMoney);
            }
        });
        dialogView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });
        try {
            // 重点突出支付金额
            int startIndex = tips.indexOf(price);
            String speatyStr = price;
            SpannableString spannableString = new SpannableString(tips);
            int endIndex = startIndex + speatyStr.length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), startIndex, endIndex, SpannableString
                    .SPAN_INCLUSIVE_INCLUSIVE);
            ((TextView) dialogView.findViewById(R.id.safepay_payment)).setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        payDialog.show();
    }

    /**
     * 保存二维码图片到手机
     *
     * @param bm
     */
    private void saveQrCode(Bitmap bm) {
        // Saves into the app's own pictures directory, creating it when missing; the fixed file
        // name means each save replaces the last.
        File rootFile = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
        File filePic = new File(rootFile, "ytk_QR_code.jpg");
        try {
            FileOutputStream out = new FileOutputStream(filePic);
            // JPEG at quality 100; an IOException while writing shows a toast, logs it and returns
            // before the success toast.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            ToastUtils.makeText(this, "保存失败~", Toast.LENGTH_SHORT).show();
            AppLogger.logError(this.logTag, "保存二维码到手机失败！" + e.getMessage());
            e.printStackTrace();
            return;
        }
        String shortMsg = "保存成功~";
        ToastUtils.makeText(this, shortMsg, Toast.LENGTH_SHORT).show();
        // 告知其他应用更新相册
        activityContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                , Uri.parse("file://" + filePic.getAbsolutePath())));
    }

    /**
     * Parses "list" again and builds the term selector. The grid is shown only for two or more
     * services outside fromId 1; otherwise the selector area is hidden.
     */
    public void loadServices(JSONObject json) throws Exception {
        serviceList = new Gson()
                .fromJson(json.getString("list"),
                        new TypeToken<List<SelectServices.ListBean>>() {
                        }.getType());
        if (serviceList != null && serviceList.size() > 1 && fromId != 1) {
            findViewById(R.id.main_content).setVisibility(View.VISIBLE);
            findViewById(R.id.main_content_line).setVisibility(View.VISIBLE);
            SelectServicesAdapter selectServicesAdapter;
            // One column per service up to four, e.g. three services give three columns, and six
            // give four columns over two rows.
            if (serviceList.size() <= 4) {
                selectServicesAdapter = new SelectServicesAdapter
                        (this.serviceList);
                GridLayoutManager layoutManager = new GridLayoutManager(this, serviceList.size());
                selectTimeRecycler.setLayoutManager(layoutManager);
                selectTimeRecycler.setAdapter(selectServicesAdapter);
            } else {
                selectServicesAdapter = new SelectServicesAdapter
                        (this.serviceList);
                GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                selectTimeRecycler.setLayoutManager(layoutManager);
                selectTimeRecycler.setAdapter(selectServicesAdapter);
            }
            // Runs once after the first layout pass to mark the item at selectedIndex as selected
            // and remember it, then removes itself.
            selectTimeRecycler.getViewTreeObserver().addOnGlobalLayoutListener
                    (new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            selectTimeRecycler.getLayoutManager().findViewByPosition(selectedIndex).setSelected(true);
                            selectedView = selectTimeRecycler.getLayoutManager().findViewByPosition(selectedIndex);
                            selectTimeRecycler.getViewTreeObserver().removeOnGlobalLayoutListener
                                    (this);
                        }
                    });
            selectServicesAdapter.setOnItemClickListener
                    (new SelectServicesAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                            // Tapping a different item clears the old highlight and restarts
                            // coupon paging.
                            if (selectedView != null && !selectedView.equals(view)) {
                                selectedView.setSelected(false);
                                pageIndex=1;
                            }
                            // Tapping the already selected item does nothing; a new choice drops
                            // the package selection and restores the plain commit label.
                            if (!view.isSelected()) {
                                isVipSelected = false;
                                selectedBenefitsIcon.setImageResource(R.mipmap.unselected_member_benefits);
                                selectedTipsIcon.setImageResource(R.mipmap.unselected_tips_member_benefits);
                                commitButton.setText("确认购买");
                                view.setSelected(true);
                                selectedMemberSystemId = serviceList.get(postion).getMemberSystemid();
                                selectedView = view;
                                // Outside the upgrade flow and fromId 3, an IsActivity "1" term
                                // checks the bundle box and records its parent id for
                                // createBuyAllUnitOrder; others uncheck it. A real change of box
                                // state also runs onCheckedChanged, which sends a new list
                                // request.
                                if (upCourseTag != 1 && fromId != 3){
                                    if ("1".equals(serviceList.get(postion).getIsActivity())){
                                        buyNotCheckBox.setChecked(true);
                                        isBuyNotChecked = true;
                                        isActivityBuy = true;
                                        activityParentId = serviceList.get(postion).getParentId();
                                    }else {
                                        buyNotCheckBox.setChecked(false);
                                        isBuyNotChecked = false;
                                    }
                                }
                                // selectService runs last so the price it picks reflects the
                                // bundle state just set.
                                selectService(postion);
                            }
                        }
                    });
        } else {
            // With one service, or for fromId 1, there is no choice to offer, so the selector and
            // its divider are hidden.
            findViewById(R.id.main_content).setVisibility(View.GONE);
            findViewById(R.id.main_content_line).setVisibility(View.GONE);
        }
    }
}
