/*
 * Shows a course's membership offer and runs its purchase flow. On creation it works out the
 * course and category from the intent, falling back to the app's current course, then sends two
 * requests: one for the membership goods and one for the price options. The goods response is
 * parsed in onJsonSuccess and handed to the handler, which fills the price and status views and
 * rebuilds the auto-scrolling banner. Either buy button opens a bottom dialog of one to three
 * price options, and confirming creates an order. The order response then leads either to a
 * balance confirmation followed by checkOrder, or straight to SafePaymentActivity, and a settled
 * order triggers a fresh goods request that redraws the page.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.adapter.VipBannerAdapter;
import app.adapter.VipCentreAdapter;
import dialog.CustomDialog;

import com.prisavan.App;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.bean.VipCentrePriceData;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.RecyclerViewBannerIndicator;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared between the network callbacks and the dialogs. vipCentreData drives the page,
 * priceData and selectedIndex drive the purchase dialog, and the order fields set by the order
 * response are read again when checkOrder opens the payment screen.
 */
public class BKTKVipActivity extends BaseActivity {
    private MyGridView vipGridView;
    private VipCentreAdapter gridAdapter;
    private RecyclerView bannerRecyclerView;
    private VipBannerAdapter moduleAdapter;
    /**
     * categoryId, courseId and courseTitle are resolved in readIntentExtras before initViews
     * writes the title and before either request sends the ids.
     */
    public String categoryId;//商品分类id
    public String  courseId;//商品id
    public String courseTitle;//课程名称
    /**
     * This object is replaced on every goods response. refreshPriceView and setupBanner both read
     * it, and they run only from the handler message sent after it has been assigned.
     */
    public VipCentreAllData vipCentreData;//当前课程会员制数据
    private TextView buyNowMoneyView, buyVipView, buyStateView, toBuyView,courseTitleView;
    /**
     * Null until the tag 23 response arrives. initBaseState refuses to open the dialog while it is
     * null or empty, and the order response indexes its list with selectedIndex.
     */
    private VipCentrePriceData priceData;//价格数据
    /**
     * Scratch value for the multi-option dialog: it holds the per-month text of the slot being
     * filled and is overwritten for each slot.
     */
    private String  monthlyPrice;//当前月平均价
    /**
     * memberSystemId is stored when an order is created so it can go to the payment screen.
     * orderId and orderGuid come from the order response.
     */
    private String memberSystemId,orderId,orderGuid;//购买会员制id
    /**
     * A balance of -1.0 marks a value not yet read. The first order response loads it from the
     * saved account, and later orders reuse that number without reloading it.
     */
    private double orderPrice,balance = -1.0;//订单的支付价格；账号的余额
    /**
     * Single-thread scheduler that drives the banner auto-scroll. It is replaced on each banner
     * setup and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;//顶部滚动栏的轮播

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * The handler is built while the activity is constructed, so its callback runs on the main
     * thread. This lets the JSON callback hand view work over to it. Codes other than the goods
     * tag are ignored, and returning false lets the handler's own handleMessage run too, which
     * does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        /**
         * @param msg 接收返回的handler信息
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The code equals the tag of the goods request. Both calls below dereference
                // vipCentreData, which onJsonSuccess assigns before sending this message.
                case 1114246:
                    refreshPriceView();
                    setupBanner();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bktk_vip_detail);
        // Extras must be read first, because initViews writes courseTitle and both requests send
        // courseId and categoryId.
        readIntentExtras(getIntent());
        initViews();
        // Each response is routed by its tag in onJsonSuccess: 1114246 for the goods, 23 for the
        // price options.
        requestMemberGoods();
        requestUpgradeMembers();
    }

    /**
     * 获取升级题库会员制商品列表
     */
    public void requestUpgradeMembers() {
        // Sends the course, channel, user and type 3. The reply arrives as tag 23 and only fills
        // priceData, leaving the page views untouched.
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseId);//课程id
        map.put("market", App.channelName);//获取渠道名称
        map.put("uid", App.loadAccount(activityContext).getUid());//用户uid
        map.put("type", "3");//分类
        requestApiWithCode(App.apiHost + "/commodity/getUpgradeMembersByCourse", "【选课】根据课程id获取升级题库会员制商品列表"
                , map, 23);

    }

    /**
     * 获取付费状态的数据
     * <p>
     * 传参：
     * uid 用户uid
     * sessionid 用户sessionid
     * categoryId 课程类型
     * courseId 课程id
     * from androidapp
     */
    private void requestMemberGoods() {
        //请求所有的会员项目
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());//用户sessionid
        map.put("uid", App.loadAccount(activityContext).getUid());//用户uid
        map.put("market", App.channelName);
        map.put("categoryId", categoryId);//分类id
        map.put("courseId", courseId);//课程id
        map.put("from", "androidapp");//来源
        // The loading indicator is shown before the request. The reply, tag 1114246, ends up in
        // the handler, which redraws the price area and the banner.
        showLoading(false);
        requestApiWithCode(App.apiHost + "/commodity/getMemberGoods", "获取会员商品详情", map, 1114246);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Views are looked up once here. The texts that depend on membership state are filled in
        // later by refreshPriceView.
        buyStateView = findViewById(R.id.id_buy_state);
        toBuyView = findViewById(R.id.id_to_buy);
        courseTitleView = findViewById(R.id.vip_course_title);
        // courseTitle was resolved in readIntentExtras. If neither the intent nor the app supplied
        // one, string concatenation shows it as "null".
        courseTitleView.setText("科目：" +courseTitle);

        vipGridView = findViewById(R.id.vip_gridview);
        buyNowMoneyView = findViewById(R.id.buynowmoney);
        buyVipView = findViewById(R.id.bktk_buy_vip);
        // Both buy buttons behave the same way. When App.isPaused is false the purchase dialog
        // opens, otherwise LoginGuard.guard is called with this context instead.
        buyVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isPaused){
                    initBaseState();
                }else{
                    LoginGuard.guard(activityContext);
                }
            }
        });
        toBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isPaused){
                    initBaseState();
                }else{
                    LoginGuard.guard(activityContext);
                }
            }
        });
        // The banner list is configured only in setupBanner, after the goods data has arrived.
        bannerRecyclerView = findViewById(R.id.bktkrl);
    }

    /**
     * 设置vip顶部滚动栏
     */
    private void setupBanner() {
        //设置顶部滚动
        moduleAdapter = new VipBannerAdapter(activityContext, vipCentreData.getModuleList());
        // A new adapter over the current module list replaces any earlier one, so a reload shows
        // the fresh data.
        final RecyclerViewLinearLayoutManager linearLayoutManager = new RecyclerViewLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        bannerRecyclerView.setLayoutManager(linearLayoutManager);
        bannerRecyclerView.setHasFixedSize(true);
        bannerRecyclerView.setAdapter(moduleAdapter);
        // The start position is ten times the module count. With 4 modules the list opens at
        // position 40, and 40 % 4 = 0 keeps the indicator on the first dot.
        bannerRecyclerView.scrollToPosition(vipCentreData.getModuleList().size() * 10);//初始化时就滑动一定的位置，这样向左滑动也会有item滚动
        // A reload (after a payment) keeps the snap helper of the first load: a second one would throw.
        if (bannerRecyclerView.getOnFlingListener() == null) {
            new PagerSnapHelper().attachToRecyclerView(bannerRecyclerView);
        }
        //指示器
        // A reload (after a payment) sets the banner up again: the earlier timer stops first.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        // A fresh pool is needed each time, because an executor that has been shut down rejects
        // new tasks.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        final RecyclerViewBannerIndicator indicator = findViewById(R.id.indicator);
        // The indicator gets the number of distinct modules, not the scrolled item position, so
        // there is one dot per module.
        indicator.setNumber(vipCentreData.getModuleList().size());
        //轮播
        bannerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = linearLayoutManager.findFirstVisibleItemPosition() % vipCentreData.getModuleList().size();
                    indicator.setPosition(position);
                }
            }
        });
        // The first advance happens 2 seconds after setup, then one item every 4 seconds. Each
        // tick scrolls, on the main thread, to the item after the current one, so the list keeps
        // moving forward.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The scheduler thread must not touch views, so the scroll is posted to the view's
                // queue. The next position is computed inside the posted runnable, from the layout
                // as it stands when the scroll actually runs.
                bannerRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int nextPosition = linearLayoutManager.findFirstVisibleItemPosition() + 1;
                        bannerRecyclerView.smoothScrollToPosition(nextPosition);
                    }
                });
            }
        }, 2000, 4000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer so no more scroll tasks are posted after the activity is gone.
        // shutdownNow also interrupts a tick that is already running.
        super.onDestroy();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * 更新购买和续费信息
     */
    private void refreshPriceView() {
        // An empty price or cost price is replaced by "0" in the data object itself, so the header
        // shows ￥0 rather than an empty amount.
        if (TextUtils.isEmpty(vipCentreData.getPrice())) {
            vipCentreData.setPrice("0");
        }
        if (TextUtils.isEmpty(vipCentreData.getCostPrice())) {
            vipCentreData.setCostPrice("0");
        }
        // The grid gets a new adapter over the same module list the banner uses.
        gridAdapter = new VipCentreAdapter(activityContext, vipCentreData.getModuleList());
        vipGridView.setAdapter(gridAdapter);

        buyNowMoneyView.setText("￥" + vipCentreData.getPrice());

        // isBuy chooses the status line and the button labels. "1" shows the end date, "-1" shows
        // expired, and "2", null or any other value shows not yet opened. Both buy buttons always
        // get the same label.
        if (vipCentreData.getIsBuy() != null && vipCentreData.getIsBuy().equals("1")) {
            //1：已开通，可以续费
            if (vipCentreData.getEndTime().isEmpty() || !vipCentreData.getEndTime().contains(" ")) {
                String  kztime = "有效期至" + vipCentreData.getEndTime();
                buyStateView.setText(kztime);
            } else {
                String kztime = "有效期至" + vipCentreData.getEndTime().substring(0, vipCentreData.getEndTime().indexOf(" "));
                buyStateView.setText(kztime);
            }
            toBuyView.setText("立即续费");
            buyVipView.setText("立即续费");
        } else if (vipCentreData.getIsBuy() != null && vipCentreData.getIsBuy().equals("-1")) {
            //-1：已过期，可以续费
            buyStateView.setText("已过期");
            toBuyView.setText("立即续费");
            buyVipView.setText("立即续费");
        } else if (vipCentreData.getIsBuy() != null && vipCentreData.getIsBuy().equals("2")) {
            //2：尚未开通
            buyStateView.setText("尚未开通");
            toBuyView.setText("立即开通");
            buyVipView.setText("立即开通");
        } else {
            //其他：尚未开通
            buyStateView.setText("尚未开通");
            toBuyView.setText("立即开通");
            buyVipView.setText("立即开通");
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject content, int posttag) {
        // Responses are routed by the tag passed when each request was made. Tags not listed here
        // do nothing beyond the base class handling.
        super.onJsonSuccess(content, posttag);
        switch (posttag) {
            //获取会员制数据
            case 1114246:
                //解析会员制数据
                vipCentreData = new Gson().fromJson(content.toString(), VipCentreAllData.class);
                handler.sendEmptyMessage(1114246);
                break;
            //获取价格接口
            case 23:
                //解析价格数据
                priceData = new Gson().fromJson(content.toString(), VipCentrePriceData.class);
                break;
            //【支付】生成会员制课程模块订单
            case 22:
                //生成订单信息
                orderGuid = content.optString("orderguid");
                orderId = content.optString("orderid");
                orderPrice =content.optDouble("orderprice");
                // The balance is read from the saved account only while it still holds the -1.0
                // marker, and only if an account is stored.
                if (balance == -1.0 && App.loadAccount(activityContext) != null) {
                    balance = App.loadAccount(activityContext).getBalance();
                }
                // The comparison uses the price of the option at selectedIndex. A balance strictly
                // greater than that price shows the confirmation dialog, while an equal or smaller
                // one opens the payment screen. A balance of 100 against "100" opens the payment
                // screen, as does a balance still at -1.0 because no account was stored.
                if (balance> Double.parseDouble(priceData.getList().get(selectedIndex).getPrice())) {
                    showBalanceConfirmDialog(orderGuid,orderId,orderPrice);
                } else {
                    // These are the same extras as the "zhifu" and error paths of checkOrder, so
                    // the payment screen receives the same order description whichever path opens
                    // it.
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid",memberSystemId);
                    BKTKVipActivity.this.startActivityForResult(intent, 0);
                }
                break;
        }
    }

    /**
     * 读取跳转入该界面传过来的数据
     *
     * @param data
     */
    private void readIntentExtras(Intent data) {
        // Each extra falls back on its own. An empty categoryId comes from homeCourses, while an
        // empty courseId or courseTitle comes from firstCourse, so a caller may pass only some of
        // them.
        courseId = data.getStringExtra("courseId");//传输过来的课程id
        categoryId = data.getStringExtra("categoryId");//传输过来的分类id
        courseTitle = data.getStringExtra("courseTitle");//课程的名称

        if (TextUtils.isEmpty(categoryId)){
            // String.valueOf turns the home category id into the string form the request maps
            // carry.
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId()) ;//当前分类的ID
        }

        if (TextUtils.isEmpty(courseId)){
            courseId = App.getInstance().firstCourse.getId();//当前课程的ID
        }

        if (TextUtils.isEmpty(courseTitle)){
            courseTitle = App.getInstance().firstCourse.getShortTitle();//课程的名称
        }

    }

    /**
     * Built on the first successful payment and reused for later ones; see showPayOverDialog.
     */
    private CustomDialog payOverDialog;
    /**
     * Index into priceData's list for the option being bought. It is reset to 0 whenever the
     * dialog is built and changed by option taps. It is read when the order is created and again
     * when the order response is compared with the balance.
     */
    private int selectedIndex = 0;
    /**
     * 续费该项产品
     */
    public void initBaseState() {
        // Without price options there is nothing to choose, so the user gets a long toast and no
        // dialog.
        if (priceData == null || priceData.getList() == null || priceData.getList().size() == 0){
            ToastUtils.makeText(this,"数据初始化失败,请重新进入", Toast.LENGTH_LONG).show();
            return;
        }
        boolean isSingle;
        // A single option uses the compact layout. Two or more use the three-slot layout, whose
        // third slot is shown only when a third entry exists.
        isSingle = priceData.getList().size() == 1;
        View view = View.inflate(activityContext, R.layout.dialog_vip_centre, null);
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        String price, month;

        //当列表只有一个商品的时候进入这一块
        if (isSingle) {
            //设置支付的弹窗
            view.findViewById(R.id.id_ll_only_one).setVisibility(View.VISIBLE);
            view.findViewById(R.id.id_ll_more_choose).setVisibility(View.GONE);

            TextView titleView, priceOneView, mothMoneyView;
            titleView = view.findViewById(R.id.id_tv_title);
            priceOneView = view.findViewById(R.id.id_tv_price);
            mothMoneyView = view.findViewById(R.id.id_moth_money);

            TextView toBuy = view.findViewById(R.id.id_to_buy); //确认开通金额
            // price first holds the full price and is replaced by the monthly figure when a period
            // is given. "120" with expirationDate "12" gives the title 1年 and 120 / 12 = 10 per
            // month, while "6" gives 6个月. Without a period the option's title is used and the full
            // price stays.
            price = priceData.getList().get(0).getPrice();
            if (priceData.getList().get(0).getExpirationDate() != null) {
                // expirationDate is parsed as a whole number of months. A non-numeric value throws
                // NumberFormatException, and "0" makes the double division give Infinity, or NaN
                // for a zero price.
                int date = Integer.parseInt(priceData.getList().get(0).getExpirationDate());
                if (date == 12){
                    month = "1年";
                }else {
                    month = date + "个月";
                }
                String monthPriceOne = DateStringUtils.formatNumber(Double.parseDouble(price) / date);
                price = monthPriceOne;
            }else {
                month = priceData.getList().get(0).getTitle();
            }
            // The button shows the full price, read again from the list because price may now hold
            // the monthly figure.
            toBuy.setText("确认支付" +priceData.getList().get(0).getPrice() + "学币");

            titleView.setText(month);
            priceOneView.setText(priceData.getList().get(0).getPrice());
            mothMoneyView.setText("折合" + price + "元/月");
            selectedIndex = 0;//设置默认的选项
        }else {//当列表有两个或者以上的商品时进入这一块
            //设置支付的弹窗
            TextView titleOneView, titleTwoView,titleThreeView;
            TextView priceOneView, priceTwoView, priceThreeView;
            TextView mothMoneyOneView, mothMoneyTwoView,mothMoneyThreeView;
            TextView recommendOne,recommendTwo,recommendThree;

            titleOneView = view.findViewById(R.id.id_title_one);
            titleTwoView = view.findViewById(R.id.id_title_two);
            titleThreeView = view.findViewById(R.id.id_title_three);

            priceOneView = view.findViewById(R.id.id_price_one);
            priceTwoView = view.findViewById(R.id.id_price_two);
            priceThreeView = view.findViewById(R.id.id_price_three);

            mothMoneyOneView = view.findViewById(R.id.id_moth_money_one);
            mothMoneyTwoView = view.findViewById(R.id.id_moth_money_two);
            mothMoneyThreeView = view.findViewById(R.id.id_moth_money_three);

            recommendOne = view.findViewById(R.id.id_tv_recommend_one);
            recommendTwo = view.findViewById(R.id.id_tv_recommend_two);
            recommendThree = view.findViewById(R.id.id_tv_recommend_three);

            // All badges start hidden. The loop below shows each one whose option has isActivity
            // "1".
            recommendOne.setVisibility(View.GONE);
            recommendTwo.setVisibility(View.GONE);
            recommendThree.setVisibility(View.GONE);

            TextView toBuy = view.findViewById(R.id.id_to_buy); //确认开通金额
            // The button text starts with the first entry's price, matching selectedIndex 0, set
            // again here so that an option picked in an earlier dialog is not the one ordered.
            selectedIndex = 0;
            toBuy.setText("确认支付" +priceData.getList().get(0).getPrice() + "学币");

            optionOneLayout = view.findViewById(R.id.id_ll_one);
            optionTwoLayout = view.findViewById(R.id.id_ll_two);
            optionThreeLayout = view.findViewById(R.id.id_ll_three);

            RelativeLayout optionOneContainer = view.findViewById(R.id.id_rl_one);
            RelativeLayout optionTwoContainer = view.findViewById(R.id.id_rl_two);

            optionThreeContainer = view.findViewById(R.id.id_rl_three);
            // Hidden until the loop reaches index 2, so a two-option dialog shows only two slots.
            optionThreeContainer.setVisibility(View.GONE);

            // Option one starts highlighted, matching selectedIndex 0. Taps move the highlight by
            // swapping shape_activity_vip_centre with the _write drawable.
            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
            // Each tap sets selectedIndex and rewrites the confirm text from that option's price.
            // The third listener is also set when there are only two options, but its container is
            // GONE then, so it gets no taps.
            optionOneLayout.setOnClickListener(v -> {
                selectedIndex = 0;
                String toBuyText = "确认支付" +priceData.getList().get(selectedIndex).getPrice() + "学币";
                toBuy.setText(toBuyText);
                optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
            });
            optionTwoLayout.setOnClickListener(v -> {
                selectedIndex = 1;
                String toBuyText = "确认支付" + priceData.getList().get(selectedIndex).getPrice() + "学币";
                toBuy.setText(toBuyText);
                optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
            });

            optionThreeLayout.setOnClickListener(v -> {
                selectedIndex = 2;
                String toBuyText = "确认支付" + priceData.getList().get(selectedIndex).getPrice() + "学币";
                toBuy.setText(toBuyText);
                optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
            });

            // Only indices 0 to 2 are filled, and entries past the third have no slot. Each slot
            // shows a title (1年 for 12, otherwise N个月, or the option title when no period is
            // given), the full price and a monthly figure.
            for (int i = 0; i < priceData.getList().size(); i++) {
                if (i == 0){
                    //判断是否为活动
                    if (null != priceData.getList().get(i)){
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")){
                            recommendOne.setVisibility(View.VISIBLE);
                        }else {
                            recommendOne.setVisibility(View.GONE);
                        }
                    }
                    //判断是否为当前的支付商品
                    if (selectedPrice != null && !selectedPrice.isEmpty()){
                        if (selectedPrice.equals(priceData.getList().get(i).getPrice())){
                            selectedIndex = 0; //默认的选项
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int date = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (date == 12){
                            month = "1年";
                        }else {
                            month = date + "个月";
                        }
                        // The monthly figure is the price divided by the months, so "300" over 6
                        // gives 50. Without a period, the option's dayPrice is shown in the
                        // monthly field instead.
                        String monthPriceOne = DateStringUtils.formatNumber(Double.parseDouble(priceData.getList().get(i).getPrice()) / date);
                        monthlyPrice = monthPriceOne;
                    }else {
                        month = priceData.getList().get(0).getTitle();
                        String monthPriceOne = DateStringUtils.formatNumber(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                        monthlyPrice = monthPriceOne;
                    }
                    titleOneView.setText(month);
                    priceOneView.setText(priceData.getList().get(i).getPrice());
                    mothMoneyOneView.setText("每月" + monthlyPrice + "元");
                }else if (i == 1){
                    //判断是否为活动
                    if (null != priceData.getList().get(i)){
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")){
                            recommendTwo.setVisibility(View.VISIBLE);
                        }else {
                            recommendTwo.setVisibility(View.GONE);
                        }
                    }
                    if (selectedPrice != null && !selectedPrice.isEmpty()){
                        if (selectedPrice.equals(priceData.getList().get(i).getPrice())){
                            selectedIndex = 1; //默认的选项
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int date = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (date == 12){
                            month = "1年";
                        }else {
                            month = date + "个月";
                        }
                        String monthPriceTwo = DateStringUtils.formatNumber(Double.parseDouble(priceData.getList().get(i).getPrice()) / date);
                        monthlyPrice = monthPriceTwo;
                    }else {
                        month = priceData.getList().get(i).getTitle();
                        String monthPriceTwo = DateStringUtils.formatNumber(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                        monthlyPrice = monthPriceTwo;
                    }
                    titleTwoView.setText(month);
                    priceTwoView.setText(priceData.getList().get(i).getPrice());
                    mothMoneyTwoView.setText("每月" + monthlyPrice + "元");
                }else if (i == 2){
                    //判断是否为活动
                    if (null != priceData.getList().get(i)){
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")){
                            recommendThree.setVisibility(View.VISIBLE);
                        }else {
                            recommendThree.setVisibility(View.GONE);
                        }
                    }
                    if (selectedPrice != null && !selectedPrice.isEmpty()){
                        if (selectedPrice.equals(priceData.getList().get(i).getPrice())){
                            selectedIndex = 2; //默认的选项
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        }
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int date = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (date == 12){
                            month = "1年";
                        }else {
                            month = date + "个月";
                        }
                        String monthPriceTwo = DateStringUtils.formatNumber(Double.parseDouble(priceData.getList().get(i).getPrice()) / date);
                        monthlyPrice = monthPriceTwo;
                    }else {
                        month = priceData.getList().get(i).getTitle();
                        String monthPriceTwo = DateStringUtils.formatNumber(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                        monthlyPrice = monthPriceTwo;
                    }
                    // Reaching index 2 means a third option exists, so its container is revealed.
                    optionThreeContainer.setVisibility(View.VISIBLE);
                    titleThreeView.setText(month);
                    priceThreeView.setText(priceData.getList().get(i).getPrice());
                    mothMoneyThreeView.setText("每月" + monthlyPrice + "元");
                }
            }
        }
        TextView contentView;

        contentView = view.findViewById(R.id.id_content);
        //确认支付
        view.findViewById(R.id.id_to_buy).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                //生成对应课程会员制订单
                createMemberOrder(priceData.getList().get(selectedIndex).getMemberSystemid());
            }
        });

        dialog.setContentView(view);
        // Tapping outside closes the dialog. Nothing in this class dismisses it after the order is
        // placed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // On each pre-draw pass the height is capped at 70% of the screen. On a 2000 px
            // screen, content of 1000 px keeps 1000, while 1600 px is cut to 1400. Returning true
            // lets the draw go ahead.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    //获取view的高度
                    int height = view.getMeasuredHeight();
                    //获取view的宽度
                    int width = view.getMeasuredWidth();
                    WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    // 获取屏幕信息
                    wm.getDefaultDisplay().getMetrics(outMetrics);
                    int sHeight = (int) (outMetrics.heightPixels * 0.7);
                    if (height < sHeight) {
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
                    } else {
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, sHeight);
                    }
                    return true;
                }
            });

            // These run right after show, before any pre-draw pass, so WRAP_CONTENT is only the
            // starting height that the listener then replaces with a measured one.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private RelativeLayout optionThreeContainer;
    private LinearLayout optionOneLayout,optionTwoLayout,optionThreeLayout;
    private String  selectedPrice;

    /**
     * 生成对应课程会员制订单
     */
    private void createMemberOrder(String memberSystemid) {
        // The id is kept in a field because both the order response and checkOrder pass it to the
        // payment screen.
        memberSystemId = memberSystemid;
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("memberSystemid", memberSystemid);
        map.put("market", App.channelName);
        // The reply comes back as tag 22 in onJsonSuccess.
        requestApiWithCode(App.apiHost + "/order/buymember"
                , "【支付】生成会员制课程模块订单", map, 22);
    }

    /**
     * 显示支付成功
     */
    private void showPayOverDialog() {
        // The dialog is built only on the first call and reused after that. A new view is inflated
        // and its close button wired on every call.
        View view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_vip_centre_pay_over, null);
        if (payOverDialog == null) {
            payOverDialog = new CustomDialog(activityContext, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.id_close).setOnClickListener(v -> {
            if (payOverDialog != null){
                payOverDialog.dismiss();
            }
        });
        payOverDialog.show();
    }

    /**
     * 检查订单，根据返回的步骤继续处理
     */
    private void checkOrder(String orderGuid, String orderId, double orderPrice) {
        // totalprice and balance are both set from the formatted order price, and amountdue is
        // fixed at 0.
        String totalprice = DateStringUtils.formatNumber(orderPrice);
        String balance = DateStringUtils.formatNumber(orderPrice);
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid()); //用户sessionid
        map.put("uid", App.loadAccount(activityContext).getUid()); //用户的id
        map.put("orderguid", orderGuid); //订单的标识符
        map.put("orderid", orderId); //订单的id
        map.put("totalprice", totalprice); //总价
        map.put("balance", balance); //余额
        map.put("amountdue", "0");
        // Both the success and the error callbacks dismiss the loading dialog first.
        HttpRequestUtil.request(activityContext, logTag, App.apiHost + "/order/checkorder",  "【支付】检查订单", map, result -> {
            dismissLoadingDialog();
            try {
                JSONObject response = new JSONObject(result);
                // An errcode of 0 counts as success, and so does a missing one, because optInt
                // defaults to 0.
                String errcode = response.optInt("errcode") == 0 ? "1" : "0";
                String step = response.optString("step");
                if (errcode.equals("1")) {
                    // On success the step decides what happens next. "qianyue" and "donothing"
                    // reload the goods data and show the paid dialog, "zhifu" opens the payment
                    // screen, and any other step does nothing.
                    if ("qianyue".equals(step)) {
                        requestMemberGoods();//重新获取信息
                        showPayOverDialog();
                    } else if ("zhifu".equals(step)) {
                        Intent intent = new Intent(BKTKVipActivity.this, SafePaymentActivity.class);
                        // Inside the lambda, this is the activity, so these are the fields set by
                        // the order response, not the checkOrder parameters that share their
                        // names.
                        intent.putExtra("orderguid", this.orderGuid);
                        intent.putExtra("orderid", this.orderId);
                        intent.putExtra("orderprice", this.orderPrice);
                        intent.putExtra("accountRecharge", false);
                        intent.putExtra("needSuccesssReturn", true);
                        intent.putExtra("memberSystemid",memberSystemId);
                        startActivityForResult(intent, 0);
                    } else if ("donothing".equals(step)) {
                        requestMemberGoods();//重新获取信息
                        showPayOverDialog();
                    }
                } else {
                    // A non-zero errcode falls back to the payment screen with the same order.
                    Intent intent = new Intent(BKTKVipActivity.this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", this.orderGuid);
                    intent.putExtra("orderid", this.orderId);
                    intent.putExtra("orderprice", this.orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid",memberSystemId);
                    startActivityForResult(intent, 0);
                }
            } catch (JSONException e) {
                // A response that is not JSON is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }, error -> {
            dismissLoadingDialog();
            // Network failures show a short toast, and the user can tap the buy button again.
            ToastUtils.makeText(activityContext, getString(R.string.network_error), Toast.LENGTH_SHORT)
                    .show();
        });
    }


    /**
     * 显示使用学币支付的确认弹窗
     */
    private void showBalanceConfirmDialog(final String orderGuid, final String orderId, final double orderPrice) {
        // The message is built from payment, so indexOf always finds it, and exactly that
        // substring is coloured.
        String payment = DateStringUtils.formatNumber(orderPrice) + "学币";
        String message = "您将花费" + payment + "，确认购买？";
        View alertDialogView = View.inflate(activityContext, R.layout.dialog_balance_fill, null);
        final CustomDialog alertDialog = new CustomDialog(activityContext, 0, 0, alertDialogView, R.style.MyDialogStyle);
        alertDialogView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirming dismisses the dialog and hands the order to checkOrder. Cancelling
                // only dismisses it.
                checkOrder(orderGuid, orderId, orderPrice);

            }
        });
        alertDialogView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        // Any failure while building the coloured text is caught and logged, so the dialog still
        // shows, just without its message.
        try {
            int startIndex = message.indexOf(payment);
            SpannableString ss = new SpannableString(message);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), startIndex,
                    startIndex + payment.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) alertDialogView.findViewById(R.id.safepay_payment)).setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialog.show();
    }
}
