/*
 * Shows a course's membership page: it loads the course's member-equity modules into a swiping tab
 * pager, and when the buy button is pressed it loads the price options into a bottom dialog,
 * creates an order for the chosen one and sends the user on to pay. Requests go through the base
 * activity's helpers, which return results to onJsonSuccess by integer tag: 1114247 for equity,
 * 1568 for balance, 23 for the price list and 22 for a new order. Equity and price results are
 * passed on to messageHandler, which builds the tabs or the dialog. The selected option index, the
 * order identifiers and the cached balance are fields shared by the dialog listeners, the order
 * response and checkOrder, so these steps depend on running in that order.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VipCentreDetailsData;
import com.prisavan.bean.VipCentrePriceData;
import com.prisavan.fragments.VipCentreDetailsFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import transformer.DepthPageTransformer;
import dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vip会员中心详情
 */
public class VipCentreDetailsActivity extends BaseActivity {
    // 自定义ViewPage控件
    private MyViewPager viewPager;
    // 滑动菜单
    private ViewPagerIndicator viewPagerIndicator;
    /**
     * Tab strip bound to viewPager; its titles come from the adapter's getPageTitle, which reads
     * moduleTitles.
     */
    private ModifyTabLayout tabLayout;
    // viewPage适配器
    private List<Fragment> moduleFragments;
    /**
     * Created on the first setupModuleTabs call and cleared in place on later calls; page titles
     * read this list by position, so it must stay aligned with moduleFragments.
     */
    private List<String> moduleTitles;
    // 购买
    private TextView buyButton;
    // 数据
    public VipCentreDetailsData courseData;
    /**
     * Price options from the tag-23 response; initBaseState opens no dialog while this is null or
     * empty, and the dialog listeners and the tag-22 handler index it by selectedPriceIndex.
     */
    private VipCentrePriceData priceData;
    /**
     * accountBalance starts at -1 to mean not yet loaded: the tag-22 handler falls back to the
     * locally stored account balance only while it still holds -1, and orderPrice stays 0 until an
     * order is created.
     */
    private double orderPrice, accountBalance = -1;
    /**
     * orderGuid, orderId and orderPrice are filled by the tag-22 response and memberSystemId by
     * buyMember, and checkOrder passes these fields to the payment screen; choosePrice is the
     * intent extra used to preselect a price slot.
     */
    private String orderGuid, orderId, memberSystemId, choosePrice;
    /**
     * Created on the first showPayOverDialog call and kept for later calls.
     */
    private CustomDialog payOverDialog;
    /**
     * Position in priceData's list of the option the pay button will buy; only 0, 1 or 2 is ever
     * assigned, matching the dialog's three slots.
     */
    private int selectedPriceIndex = 0;
    /**
     * Kept as fields so each slot's click listener can restyle all three slots.
     */
    private LinearLayout priceOneLayout, priceTwoLayout, priceThreeLayout;
    /**
     * Container of the third slot, hidden unless the price list has a third entry.
     */
    private RelativeLayout priceThreeRelativeLayout;
    /**
     * courseId comes from the intent or from the fallbacks in initViews, courseTitle picks the
     * module shown first, and dayPriceText is overwritten for each slot while the multi-option
     * dialog is filled.
     */
    private String courseId, dayPriceText, courseTitle;

    // handler
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Price list arrived: open the price selection dialog.
                case 23:
                    initBaseState();
                    break;
                // Equity data arrived: the button reads renew when isBuy is "1" and join for any
                // other or empty value, then the module tabs are rebuilt.
                case 1114247:
                    if (courseData != null) {
                        if (!TextUtils.isEmpty(courseData.getIsBuy()) && courseData.getIsBuy().equals("1")) {
                            buyButton.setText("立即续费");
                        } else {
                            buyButton.setText("立即加入");
                        }
                    }
                    setupModuleTabs();
                    break;
            }
            // Returning false lets Handler's own handleMessage run as well, and it is not
            // overridden here.
            return false;
        }
    });

    // 请求用户余额情况
    private void requestBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        // The response comes back under tag 1568 and sets accountBalance, which the order step
        // reads later.
        requestApiFull(App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", params, 1568, true, true);
    }

    // 获取会员权益
    private void requestMemberEquity() {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        showLoading(false);
        // The response is parsed under tag 1114247, the same number then used as the handler
        // message that builds the tabs.
        requestApiWithCode(App.apiHost + "/commodity/getMemberEquity", "获取会员权益", params, 1114247);
    }

    // 对界面进行初始化
    private void initViews() {
        buyButton = findViewById(R.id.id_tv_to_buy);
        // A tap requests the price list (tag 23), whose arrival opens the dialog; while
        // App.isPaused is set, LoginGuard.toLogin is called and nothing is requested.
        buyButton.setOnClickListener(new com.prisavan.utils.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!App.isPaused) {

                    requestUpgradeMembers();

                } else {
                    // 判断Isguest是否为true,如果为true，则表示未登录，跳转登录界面
                    LoginGuard.toLogin(activityContext);
                }
            }
        });

        // 自定义ViewPage控件
        viewPager = findViewById(R.id.homepage_vp);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        tabLayout = findViewById(R.id.tb_home);
        // Tab sizes are converted from dp, so the 44dp bar and the 33dp by 3dp underline keep
        // their size at any screen density.
        tabLayout.setViewHeight(DisplayUtils.dpToPx(activityContext, 44));
        tabLayout.setBottomLineWidth(DisplayUtils.dpToPx(activityContext, 33));
        tabLayout.setBottomLineHeight(DisplayUtils.dpToPx(activityContext, 3));
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);
        tabLayout.setTextSize(15);
        tabLayout.setmTextColorSelectId(R.color.gfecc34);
        tabLayout.setmTextColorUnSelectId(R.color.g454545);
        // Bound before any adapter exists; setupModuleTabs binds again after setting the adapter
        // so the titles appear.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setCurrentItem(0);

        viewPagerIndicator = findViewById(R.id.viewPagerIndicator);

        // Both requests depend on courseId and go out only when an intent is present; if every
        // fallback below fails they still go out with a null courseId.
        if (getIntent() != null) {
            // 获取传递过来的数据
            courseId = getIntent().getStringExtra("courseId");
            courseTitle = getIntent().getStringExtra("title");
            choosePrice = getIntent().getStringExtra("choosePrice");
            // Fallback order when the extra is missing or empty: the App's firstCourse id first,
            // then the default_course JSON saved in the preferences file named "user_" plus the
            // uid.
            if (courseId == null || courseId.isEmpty()) {
                if (App.getInstance().firstCourse != null) {
                    courseId = App.getInstance().firstCourse.getId();
                } else {
                    CipherSharedPreferences setting = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(activityContext).getUid(), Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    // An empty stored string makes Gson return null, which leaves courseId unset.
                    HomeSelectCourse.CourseListBean selectCourse = gson.fromJson(setting.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                    if (selectCourse != null) {
                        courseId = selectCourse.getId();
                    }
                }
            }

            // 请求课程权益信息
            requestMemberEquity();
            // 请求余额
            requestBalance();
        }
    }

    // 展示数据
    private void setupModuleTabs() {
        // 适配数据
        if (courseData.getModuleList() == null || courseData.getModuleList().size() == 0) {
            // With no modules the pager keeps its previous adapter and nothing is rebuilt.
            return;
        }
        // 如果没有创建，把moduleFragments、moduleTitles列表创建，否则清空
        if (moduleFragments == null) {
            moduleFragments = new ArrayList<>();
            moduleTitles = new ArrayList<>();
        } else {
            // Clearing in place keeps the same list objects the previous adapter still refers to.
            moduleFragments.clear();
            moduleTitles.clear();
        }
        // 选取默认
        int currentIndex = 0;
        // One new fragment per module; a fragment learns which module it shows only from the
        // position argument set in the adapter's getItem.
        for (int i = 0; i < courseData.getModuleList().size(); i++) {
            VipCentreDetailsFragment moduleFragment = new VipCentreDetailsFragment();
            moduleFragments.add(moduleFragment);
            // 将模块标题存入ModuleTitles列表中
            moduleTitles.add(courseData.getModuleList().get(i).getTitle());
            // 传入的title与模块标题相同时选中该模块
            if (courseTitle != null && !courseTitle.isEmpty() && courseTitle.equals(courseData.getModuleList().get(i).getTitle())) {
                currentIndex = i;
            }
        }
        // A fresh adapter on every rebuild, holding the shared fragment list.
        VipModulePagerAdapter adapter = new VipModulePagerAdapter(getSupportFragmentManager(), moduleFragments);

        viewPager.setAdapter(adapter);
        //设置页面间距
        viewPager.setPageMargin(30);
        // 绑定适配器
        tabLayout.setupWithViewPager(viewPager);
        // The indicator is given the module count, so three modules give an indicator for three
        // pages of the same pager.
        viewPagerIndicator.bindViewPager(courseData.getModuleList().size(), viewPager);

        // Position 0 is the pager's default, so only other positions need an explicit jump.
        if (currentIndex != 0) {
            // 选中并滚动到该item
            viewPager.setCurrentItem(currentIndex);
        }
        viewPagerIndicator.notifyDataChanged();
    }

    /**
     * 支付完成提示弹窗
     */
    private void showPayOverDialog() {
        View payOverView = LayoutInflater.from(activityContext).inflate(R.layout.dialog_vip_centre_pay_over, null);
        // The dialog is created once, on the first completed purchase check, and reused
        // afterwards.
        if (payOverDialog == null) {
            payOverDialog = new CustomDialog(activityContext, 0, 0, payOverView,
                    R.style.MyDialogStyle);
        }
        // The close button only dismisses the dialog.
        payOverView.findViewById(R.id.id_close).setOnClickListener(v -> {
            if (payOverDialog != null) {
                payOverDialog.dismiss();
            }
        });
        payOverDialog.show();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    // 根据课程id获取升级题库会员制商品列表
    public void requestUpgradeMembers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("type", "3");
        // type is fixed to "3" and the course id chooses the goods; the reply is parsed under tag
        // 23 into priceData and opens the dialog through the handler.
        requestApiWithCode(App.apiHost + "/commodity/getUpgradeMembersByCourse", "【选课】根据课程id获取升级题库会员制商品列表", params, 23);
    }

    // 展示会员价格选择弹窗
    public void initBaseState() {
        // With a missing or empty price list only a toast is made and no dialog opens.
        if (priceData == null || priceData.getList() == null || priceData.getList().size() == 0) {
            ToastUtils.makeText(this, "数据初始化失败,请重新进入", Toast.LENGTH_LONG);
            return;
        }
        // 只有一个价格时显示单项布局
        boolean isOnly = false;
        // Exactly one option uses the single-item layout; two or more use the three-slot layout.
        if (priceData.getList().size() == 1) {
            isOnly = true;
        }
        View contentView = View.inflate(activityContext, R.layout.dialog_vip_centre, null);
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        if (isOnly) {
            contentView.findViewById(R.id.id_ll_only_one).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.id_ll_more_choose).setVisibility(View.GONE);
            TextView title = contentView.findViewById(R.id.id_tv_title);
            TextView price = contentView.findViewById(R.id.id_tv_price);
            TextView dayPrice = contentView.findViewById(R.id.id_moth_money);
            TextView toPay = contentView.findViewById(R.id.id_to_buy);
            // This local choosePrice hides the field inside this branch and holds the only
            // option's price.
            String choosePrice = priceData.getList().get(0).getPrice();
            String dayPirceText;
            String choosePriceEData;
            // With a duration in months the label is "1年" for 12 and "N个月" otherwise, and the
            // monthly figure is price divided by months, so a price of 120 over 12 gives 10 before
            // formatTwoDecimals; a non-numeric duration throws NumberFormatException.
            if (priceData.getList().get(0).getExpirationDate() != null) {
                int expirationDate = Integer.parseInt(priceData.getList().get(0).getExpirationDate());
                if (expirationDate != 12) {
                    choosePriceEData = expirationDate + "个月";
                } else {
                    choosePriceEData = "1年";
                }
                dayPirceText = DateStringUtils.formatTwoDecimals(Double.parseDouble(choosePrice) / expirationDate);
            } else {
                // Without a duration the option's title becomes the label and the full price is
                // shown as the monthly figure.
                choosePriceEData = priceData.getList().get(0).getTitle();
                dayPirceText = choosePrice;
            }
            toPay.setText("确认支付" + choosePrice + "学币");
            title.setText(choosePriceEData);
            price.setText(choosePrice);
            dayPrice.setText("折合" + dayPirceText + "元/月");
            // The only option is always at position 0.
            selectedPriceIndex = 0;
        } else {
            TextView titleOne = contentView.findViewById(R.id.id_title_one);
            TextView titleTwo = contentView.findViewById(R.id.id_title_two);
            TextView titleThree = contentView.findViewById(R.id.id_title_three);
            TextView priceOne = contentView.findViewById(R.id.id_price_one);
            TextView priceTwo = contentView.findViewById(R.id.id_price_two);
            TextView priceThree = contentView.findViewById(R.id.id_price_three);
            //月均
            TextView dayPriceOne = contentView.findViewById(R.id.id_moth_money_one);
            TextView dayPriceTwo = contentView.findViewById(R.id.id_moth_money_two);
            TextView dayPriceThree = contentView.findViewById(R.id.id_moth_money_three);
            //是否推荐
            TextView tvRecommendOne = contentView.findViewById(R.id.id_tv_recommend_one);
            TextView tvRecommendTwo = contentView.findViewById(R.id.id_tv_recommend_two);
            TextView tvRecommendThree = contentView.findViewById(R.id.id_tv_recommend_three);
            // Badges start hidden, and each one is shown in the loop when its option's isActivity
            // is "1".
            tvRecommendOne.setVisibility(View.GONE);
            tvRecommendTwo.setVisibility(View.GONE);
            tvRecommendThree.setVisibility(View.GONE);
            //去支付
            TextView toPay = contentView.findViewById(R.id.id_to_buy);
            // The button starts with the first option's price, and tapping a slot replaces it.
            toPay.setText("确认支付" + priceData.getList().get(0).getPrice() + "学币");
            priceOneLayout = contentView.findViewById(R.id.id_ll_one);
            priceTwoLayout = contentView.findViewById(R.id.id_ll_two);
            priceThreeLayout = contentView.findViewById(R.id.id_ll_three);
            RelativeLayout rl_one = contentView.findViewById(R.id.id_rl_one);
            RelativeLayout rl_two = contentView.findViewById(R.id.id_rl_two);
            priceThreeRelativeLayout = contentView.findViewById(R.id.id_rl_three);
            // The third slot stays hidden unless the loop reaches a third option.
            priceThreeRelativeLayout.setVisibility(View.GONE);
            // 默认选第一个
            priceOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
            priceOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each slot listener sets the index used by the pay button, shows that
                    // option's price on it and gives only its own slot the selected background.
                    selectedPriceIndex = 0;
                    String textString = "确认支付" + priceData.getList().get(selectedPriceIndex).getPrice() + "学币";
                    toPay.setText(textString);
                    priceOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    priceTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                }
            });
            priceTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPriceIndex = 1;
                    String textString = "确认支付" + priceData.getList().get(selectedPriceIndex).getPrice() + "学币";
                    toPay.setText(textString);
                    priceOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    priceThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                }
            });
            priceThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPriceIndex = 2;
                    String textString = "确认支付" + priceData.getList().get(selectedPriceIndex).getPrice() + "学币";
                    toPay.setText(textString);
                    priceOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                }
            });

            // Only positions 0 to 2 are filled, so entries after the third are neither shown nor
            // selectable.
            for (int i = 0; i < priceData.getList().size(); i++) {
                if (i == 0) {
                    if (priceData.getList().get(i) != null) {
                        //"1":活动 ""非活动
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            tvRecommendOne.setVisibility(View.VISIBLE);
                        } else {
                            tvRecommendOne.setVisibility(View.GONE);
                        }
                    }
                    // 传入的choosePrice与该项价格相同时，默认选中该项
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())) {
                        priceOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        priceTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        priceThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        selectedPriceIndex = 0;
                    }
                    // From here on choosePrice is this option's price.
                    String choosePrice = priceData.getList().get(i).getPrice();
                    String choosePriceEData;
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int expirationDate = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (expirationDate == 12) {
                            choosePriceEData = "1年";
                        } else {
                            choosePriceEData = expirationDate + "个月";
                        }
                        // Monthly figure as in the single layout; for example 68 over 6 months
                        // gives 11.333..., which is then passed to formatTwoDecimals.
                        dayPriceText = DateStringUtils.formatTwoDecimals(Double.parseDouble(choosePrice) / expirationDate);
                    } else {
                        // Without a duration the label is item 0's title, which at this position
                        // is the option itself, and the monthly figure comes from dayPrice rather
                        // than a division; a null dayPrice throws NullPointerException and a
                        // non-numeric one NumberFormatException.
                        choosePriceEData = priceData.getList().get(0).getTitle();
                        dayPriceText = DateStringUtils.formatTwoDecimals(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    dayPriceOne.setText("每月" + dayPriceText + "元");
                    titleOne.setText(choosePriceEData);
                    priceOne.setText(priceData.getList().get(i).getPrice());
                } else if (i == 1) {
                    if (priceData.getList().get(i) != null) {
                        //"1":活动 ""非活动
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            tvRecommendTwo.setVisibility(View.VISIBLE);
                        } else {
                            tvRecommendTwo.setVisibility(View.GONE);
                        }
                    }
                    // 传入的choosePrice与该项价格相同时，默认选中该项
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())) {
                        priceOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        priceTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        priceThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        selectedPriceIndex = 1;
                    }
                    String choosePrice = priceData.getList().get(i).getPrice();
                    String choosePriceEData;
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int expirationDate = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (expirationDate == 12) {
                            choosePriceEData = "1年";
                        } else {
                            choosePriceEData = expirationDate + "个月";
                        }
                        dayPriceText = DateStringUtils.formatTwoDecimals(Double.parseDouble(choosePrice) / expirationDate);
                    } else {
                        choosePriceEData = priceData.getList().get(i).getTitle();
                        dayPriceText = DateStringUtils.formatTwoDecimals(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    dayPriceTwo.setText("每月" + dayPriceText + "元");
                    titleTwo.setText(choosePriceEData);
                    priceTwo.setText(priceData.getList().get(i).getPrice());
                } else if (i == 2) {
                    if (priceData.getList().get(i) != null) {
                        //"1":活动 ""非活动
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            tvRecommendThree.setVisibility(View.VISIBLE);
                        } else {
                            tvRecommendThree.setVisibility(View.GONE);
                        }
                    }
                    // 传入的choosePrice与该项价格相同时，默认选中该项
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())) {
                        priceOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        priceTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        priceThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        selectedPriceIndex = 2;
                    }
                    String choosePrice = priceData.getList().get(i).getPrice();
                    String choosePriceEData;
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int expirationDate = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (expirationDate == 12) {
                            choosePriceEData = "1年";
                        } else {
                            choosePriceEData = expirationDate + "个月";
                        }
                        dayPriceText = DateStringUtils.formatTwoDecimals(Double.parseDouble(choosePrice) / expirationDate);
                    } else {
                        choosePriceEData = priceData.getList().get(i).getTitle();
                        dayPriceText = DateStringUtils.formatTwoDecimals(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }

                    // Shows the third slot now that a third option exists.
                    priceThreeRelativeLayout.setVisibility(View.VISIBLE);
                    dayPriceThree.setText("每月" + dayPriceText + "元");
                    titleThree.setText(choosePriceEData);
                    priceThree.setText(priceData.getList().get(i).getPrice());
                }
            }
        }
        // 进行签约 ，支付
        TextView textView = contentView.findViewById(R.id.id_content);
        // The pay button passes the memberSystemid of the option at selectedPriceIndex to
        // buyMember, whose order reply arrives under tag 22; this dialog stays open.
        contentView.findViewById(R.id.id_to_buy).setOnClickListener(new com.prisavan.utils.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // 根据用户选择的下标selectedPriceIndex传递对应的memberSystemid，生成订单
                buyMember(priceData.getList().get(selectedPriceIndex).getMemberSystemid());
            }
        });
        dialog.setContentView(contentView);
        // Tapping outside closes the dialog without buying.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window attributes are set after show(); with a null window the dialog keeps its default
        // placement.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Pins the dialog to the bottom edge and stretches it to the full display width.
        lp.gravity = Gravity.BOTTOM;
        WindowManager manager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = manager.getDefaultDisplay();

        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
        // Replaces the null background set above with solid grey.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up its views and also starts the
        // equity and balance requests.
        setContentView(R.layout.activity_vip_centre_details);

        // 初始化界面
        initViews();
    }

    /**
     * Runs after the user confirms paying from balance; totalprice and balance are both the order
     * price passed through formatTwoDecimals, and amountdue is always "0".
     */
    private void checkOrder(String orderGuid, String orderId, double orderPrice) {
        String balance = DateStringUtils.formatTwoDecimals(orderPrice);
        String totalPrice = DateStringUtils.formatTwoDecimals(orderPrice);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("totalprice", totalPrice);
        params.put("balance", balance);
        params.put("amountdue", "0");

        // Sent directly instead of through the tag helpers, so the reply is handled in these
        // lambdas and both of them dismiss the loading dialog first.
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/order/checkorder", "【支付】检查订单", params, result -> {
            dismissLoadingDialog();
            try {
                JSONObject response = new JSONObject(result);
                if (response.optInt("errcode") == 0) {
                    String step = response.optString("step");
                    // With errcode 0, steps "qianyue" and "donothing" both switch the button to
                    // renew and open the completion dialog, "zhifu" opens SafePaymentActivity, and
                    // any other step does nothing; a nonzero errcode also opens the payment
                    // screen.
                    if ("qianyue".equals(step)) {
                        // 已签约
                        buyButton.setText("立即续费");
                        // 弹窗
                        showPayOverDialog();
                    } else if ("zhifu".equals(step)) {
                        // 跳转支付界面
                        Intent inten = new Intent(this, SafePaymentActivity.class);
                        // The intent carries the fields set by the tag-22 reply; on the
                        // confirm-dialog path they equal this method's parameters.
                        inten.putExtra("orderguid", this.orderGuid);
                        inten.putExtra("orderid", this.orderId);
                        inten.putExtra("orderprice", this.orderPrice);
                        inten.putExtra("accountRecharge", false);
                        inten.putExtra("needSuccesssReturn", true);
                        inten.putExtra("memberSystemid", memberSystemId);
                        startActivityForResult(inten, 0);
                    } else if ("donothing".equals(step)) {
                        buyButton.setText("立即续费");
                        showPayOverDialog();
                    }
                } else {
                    // 跳转支付界面
                    Intent inten = new Intent(this, SafePaymentActivity.class);
                    inten.putExtra("orderguid", this.orderGuid);
                    inten.putExtra("orderid", this.orderId);
                    inten.putExtra("orderprice", this.orderPrice);
                    inten.putExtra("accountRecharge", false);
                    inten.putExtra("needSuccesssReturn", true);
                    inten.putExtra("memberSystemid", memberSystemId);
                    startActivityForResult(inten, 0);
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }, error -> {
            // A failed request ends in a network-error toast only.
            dismissLoadingDialog();
            ToastUtils.makeText(activityContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        });
    }

    private void buyMember(String memberSystemid) {
        // Kept so the payment screen can receive it once the order exists; the reply comes back
        // under tag 22.
        memberSystemId = memberSystemid;
        HashMap<String, String> p = new HashMap<>();
        p.put("sessionid", App.loadAccount(activityContext).getSessionid());
        p.put("uid", App.loadAccount(activityContext).getUid());
        p.put("memberSystemid", memberSystemid);
        p.put("market", App.channelName);
        requestApiWithCode(App.apiHost + "/order/buymember", "【支付】生成会员制课程模块订单", p, 22);
    }

    // 弹出确认弹窗
    private void showConfirmPayDialog(String orderGuid, String orderId, double orderPrice) {
        // The prompt shows the order price run through formatTwoDecimals followed by the coin
        // unit.
        String p_str = DateStringUtils.formatTwoDecimals(orderPrice) + "学币";
        String title = "您将花费" + p_str + "，确认购买？";
        View paymentDialog = View.inflate(activityContext, R.layout.dialog_balance_fill, null);
        final CustomDialog dialog = new CustomDialog(activityContext, 0, 0, paymentDialog, R.style.MyDialogStyle);
        // Confirming closes the prompt and calls checkOrder with the same order values; cancelling
        // only closes it.
        paymentDialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkOrder(orderGuid, orderId, orderPrice);
            }
        });
        paymentDialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // Colours the price inside the prompt: indexOf finds its first occurrence, which
            // follows the fixed prefix. Any exception only skips the colouring, and the dialog is
            // still shown.
            int index = title.indexOf(p_str);
            SpannableString ss = new SpannableString(title);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), index, index + p_str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView tv = paymentDialog.findViewById(R.id.safepay_payment);
            tv.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    @Override
    protected void onJsonSuccess(JSONObject dataJson, int tag) {
        super.onJsonSuccess(dataJson, tag);
        switch (tag) {
            case 22:
                // 获取订单的返回
                orderGuid = dataJson.optString("orderguid");
                orderId = dataJson.optString("orderid");
                orderPrice = dataJson.optDouble("orderprice");
                // If the balance request has not answered yet, the stored account's balance is
                // used. Paying from balance is offered only when it is strictly greater than the
                // selected option's listed price, not the order price, so a balance of 50 against
                // a price of 50 goes to the payment screen.
                if (accountBalance == -1 && App.loadAccount(this) != null) {
                    // 保存用户账户余额
                    accountBalance = App.loadAccount(this).getBalance();
                }
                // 判断余额是否大于选择的学币价格
                if (accountBalance > Double.parseDouble(priceData.getList().get(selectedPriceIndex).getPrice())) {
                    // 余额大于弹窗
                    showConfirmPayDialog(orderGuid, orderId, orderPrice);
                } else {
                    // 跳转支付界面
                    Intent inten = new Intent(this, SafePaymentActivity.class);
                    // Not enough balance: the payment screen gets the new order, its price and the
                    // chosen memberSystemid.
                    inten.putExtra("orderguid", orderGuid);
                    inten.putExtra("orderid", orderId);
                    inten.putExtra("orderprice", orderPrice);
                    inten.putExtra("accountRecharge", false);
                    inten.putExtra("needSuccesssReturn", true);
                    inten.putExtra("memberSystemid", memberSystemId);
                    startActivityForResult(inten, 0);
                }

                break;

            case 1568:
                // 获取用户余额后
                App.loadAccount(activityContext).setLevel(dataJson.optString("group"));
                // A missing balance key gives NaN, which compares as false in the tag-22 check, so
                // the purchase then goes to the payment screen; the same reply also sets the
                // stored account's level from "group".
                accountBalance = dataJson.optDouble("balance");
                break;

            case 1114247:
                // 获取会员权益
                courseData = new Gson().fromJson(dataJson.toString(), VipCentreDetailsData.class);
                // Parsed here, then handed to the handler under the same number so the button text
                // and tabs are built in a separate message.
                messageHandler.sendEmptyMessage(1114247);
                break;
            case 23:// 根据课程id获取升级题库会员制商品列表
                // Parsed here, then handed to the handler as message 23, which opens the price
                // dialog.
                priceData = new Gson().fromJson(dataJson.toString(), VipCentrePriceData.class);
                messageHandler.sendEmptyMessage(23);
                break;
        }
    }

    class VipModulePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public VipModulePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet,
            // and the position argument is how each fragment knows its module.
            Bundle args = new Bundle();
            // 把位置存入args中,传给Fragment
            args.putInt("position", pos);
            // 把args赋值到当前界面的arg中
            fragments.get(pos).setArguments(args);
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Titles come from moduleTitles, which setupModuleTabs fills in the same order as the
            // fragments.
            return moduleTitles == null ? null : moduleTitles.get(pos);
        }
    }
}
