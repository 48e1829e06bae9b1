/*
 * Runs a membership purchase screen for the courses under one exam category. onCreate reads the
 * launch extras and requests the course list. When that list arrives (request code 1824), one
 * pager page is built per course and initViews runs, which rebinds the buy button and feature grid
 * and then requests member goods (1114246), price tiers (23) and balance (1568). Each reply lands
 * in onRequestSuccess and is posted to messageHandler, which redraws the page or opens the price
 * dialog. Buying chains buyMember (22), an optional confirm dialog, checkOrder, and either a
 * success dialog or SafePaymentActivity. Swiping to another course resets courseId and the section
 * views and repeats initViews.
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
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.bean.VipCentrePriceData;
import com.prisavan.fragments.VipCentreFragment;
import com.prisavan.fragments.VipChangeCourseFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.MyListView;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.VipCentreAdapter2;
import app.adapter.VipPunchCardAdapter;
import dialog.CustomDialog;
import transformer.DepthPageTransformer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库付费页面
 */
public class VipCentreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "isBuy" extra. When true, the price dialog opens on its own each time the
     * price tier list arrives, as if the buy button had been pressed.
     */
    private boolean isBuy = false;

    /**
     * Price string from the "choosePrice" extra. In the multi-tier dialog, a tier whose price
     * string equals this value becomes the initial selection.
     */
    private String choosePrice;


    // 分类id
    public String categoryId;

    // 课程id
    public String courseId;

    // 选中的课程
    private HomeSelectCourse courseSelect;
    /**
     * Course on the current pager page, an entry of courseSelect's list. Its id is copied into
     * courseId, and its titles are used in the rights text and the video section.
     */
    private HomeSelectCourse.CourseListBean selectedCourse;

    // 当前课程的付费页面数据
    public VipCentreAllData vipCentreAllData;

    /**
     * 展示位的View
     */
    private View pagerSectionView, videoSectionView, listSectionView;

    /**
     * 成为会员按钮
     */
    private TextView buyButton;
    /**
     * Recreated on every initViews call, so each course selection gets a fresh grid adapter bound
     * to the grid view.
     */
    private VipCentreAdapter2 gridAdapter;

    /**
     * Assigned only when the current course has more than four modules. It stays null until then,
     * which is why onPageSelected checks for null before collapsing it.
     */
    private TextView openMoreView;
    /**
     * ViewPager适配器
     */
    private CourseFragmentAdapter coursePagerAdapter;
    /**
     * One VipChangeCourseFragment per entry of courseSelect's course list, in the same order, so a
     * pager position equals a course index.
     */
    private List<Fragment> courseFragments;

    /**
     * Also read by messageHandler to look up the current course fragment by its pager tag.
     */
    private MyViewPager vipViewPager;
    // 当前选中的课程位置
    private int currentCoursePosition;

    /**
     * Parent that the three section views are appended to, in the order refreshViews walks the
     * server's section list.
     */
    private LinearLayout containerLayout;
    private LinearLayout functionLayout;
    private TextView memberRightsText;

    /**
     * Shown unless the goods data reports isActivity "0".
     */
    private ImageView activityTipsImage;

    /**
     * 价格数据
     */
    private VipCentrePriceData priceData;

    /**
     * 价格选择
     */
    private Dialog priceDialog;
    /**
     * The three selectable tier boxes in the multi-tier dialog. Each is reassigned every time the
     * dialog is built. Exactly one gets the selected background and the other two get the white
     * one.
     */
    private LinearLayout priceLayoutOne, priceLayoutTwo, priceLayoutThree;
    private RelativeLayout priceRelativeThree;

    /**
     * Index into priceData's list for the tier to buy. It is 0, 1 or 2 because the dialog shows at
     * most three tiers, and it is read again by the order reply under code 22.
     */
    private int selectedPriceIndex = 0;

    /**
     * 余额
     */
    private double balance = -1;
    /**
     * -1 means no balance has been received yet. The order reply then falls back to the balance
     * stored on the loaded account.
     */
    private double orderPrice;//订单价格

    /**
     * Taken from the order reply (code 22) and forwarded to SafePaymentActivity when checkOrder
     * asks for payment.
     */
    private String orderGuid, orderId;
    /**
     * Set by buyMember so that the later payment screen receives the same memberSystemid the order
     * was created for.
     */
    private String memberSystemId;
    /**
     * 是否签约状态
     */
    private boolean contractSigned = false;
    /**
     * Created on the first success and then kept, so later successes show the same dialog
     * instance.
     */
    private CustomDialog payOverDialog;


    /**
     * Scratch value holding the formatted monthly price. It is overwritten for each tier as the
     * multi-tier dialog fills its rows.
     */
    private String dayPrice;

    /**
     * 界面状态配置
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is created as an activity field, so it runs on the main thread. Each
            // case redraws views after a network reply has been parsed in onRequestSuccess.
            // Returning false only reports the message as unhandled to the callback mechanism.
            switch (msg.what) {
                // Posted after the course list is parsed, and also after that request fails or
                // errors, so the dependent requests still go out.
                case 1824:
                    initViews();
                    break;
                // Posted after the price tiers are parsed into priceData. The dialog opens here
                // only for launches with isBuy set, gated on App.isPaused exactly like the buy
                // button.
                case 23:
                    if (isBuy) {
                        if (!App.isPaused) {
                            initBaseState();
                        } else {
                            LoginGuard.prompt(activityContext);
                        }
                    }
                    break;
                case 1114246://会员商品详情
                    // FragmentPagerAdapter tags its fragments as "android:switcher:<pager
                    // id>:<position>", so this finds the fragment for the current course if it has
                    // been created. The lookup is skipped while the pager does not exist yet.
                    VipChangeCourseFragment vipChangeCourseFragment = vipViewPager == null ? null : (VipChangeCourseFragment) getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.vip_vp + ":" + vipViewPager.getCurrentItem());
                    if (!EmptyChecker.isEmpty(vipChangeCourseFragment)) {
                        // Pushes new goods data into an already created fragment, because the
                        // adapter only sets arguments when the fragment is first built.
                        vipChangeCourseFragment.setCourseData(selectedCourse, vipCentreAllData);
                    }
                    refreshViews();
                    break;
            }

            return false;
        }
    });

    /**
     * 初始化付费按钮
     */
    private void bindBuyButton() {
        // Called from initViews, so the listener is reattached on every course change. A throttled
        // listener guards against repeated taps opening several dialogs.
        buyButton = (TextView) findViewById(R.id.id_to_buy);
        buyButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                if (!App.isPaused) {
                    initBaseState();
                } else {
                    LoginGuard.prompt(activityContext);
                }
            }
        });
    }

    /**
     * Extras are optional. Absent strings stay null, and isBuy defaults to false.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            isBuy = getIntent().getBooleanExtra("isBuy", false);
            choosePrice = getIntent().getStringExtra("choosePrice");
            courseId = getIntent().getStringExtra("courseId");
            getIntent().getStringExtra("courseTitle");
            categoryId = getIntent().getStringExtra("categoryId");
        }

        // These lookups need the content view, which is why onCreate calls setContentView first.
        memberRightsText = (TextView) findViewById(R.id.member_rights_txt);
        activityTipsImage = (ImageView) findViewById(R.id.openvip_activity_tips);
        containerLayout = (LinearLayout) findViewById(R.id.id_ll_father_view);
        functionLayout = (LinearLayout) findViewById(R.id.id_ll_vip_function);
    }

    /**
     * 初始化功能列表
     */
    private void initGrid() {
        // The grid shows the selected course's module list from vipCentreAllData once refreshViews
        // hands it to this adapter.
        gridAdapter = new VipCentreAdapter2(this);
        MyGridView myGridView = (MyGridView) findViewById(R.id.id_my_grid);
        myGridView.setAdapter(gridAdapter);

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes vipCentreAllData's module list directly. The
                // button's current label ("立即续费" or "立即开通") is passed along so the details screen
                // knows the purchase state.
                Intent intent = new Intent(VipCentreActivity.this, VipCentreDetailsActivity.class);

                // 课程id
                intent.putExtra("courseId", courseId);
                // 题库名称
                intent.putExtra("title", vipCentreAllData.getModuleList().get(position).getTitle());
                // 付费状态
                intent.putExtra("VipOpenState_Btn", buyButton.getText());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化ViewPAger
     */
    private void initViewPager() {

        // Built once after the course list arrives. It holds one page per course, and its page
        // changes drive all further reloading.
        vipViewPager = (MyViewPager) findViewById(R.id.vip_vp);

        vipViewPager.setPageTransformer(true, new DepthPageTransformer());
        // Pages start with no data of their own. CourseFragmentAdapter supplies arguments when it
        // first creates each one.
        courseFragments = new ArrayList<Fragment>();

        for (int i = 0; i < courseSelect.getCourseList().size(); i++) {
            VipChangeCourseFragment vipChangeCourseFragment = new VipChangeCourseFragment();
            courseFragments.add(vipChangeCourseFragment);
        }

        // Uses the activity's fragment manager, whose tags messageHandler relies on to find the
        // current course fragment.
        coursePagerAdapter = new CourseFragmentAdapter(getSupportFragmentManager(), courseFragments);
        vipViewPager.setAdapter(coursePagerAdapter);

        vipViewPager.setPageMargin(30);
        // Only onPageSelected acts. The scroll callbacks are left empty.
        vipViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // 当前选中的课程position
                currentCoursePosition = position;
                // The selected position is also the course index, because the adapter holds one
                // fragment per course in list order.
                selectedCourse = courseSelect.getCourseList().get(position);

                courseId = selectedCourse.getId();

                // 移除展示位
                if (pagerSectionView != null) {
                    // The section views belong to the previous course. They are removed and nulled
                    // here so that refreshViews rebuilds them from the new course's data.
                    containerLayout.removeView(pagerSectionView);
                    pagerSectionView = null;
                }
                if (videoSectionView != null) {
                    containerLayout.removeView(videoSectionView);
                    videoSectionView = null;
                }
                if (listSectionView != null) {
                    containerLayout.removeView(listSectionView);
                    listSectionView = null;
                }

                // 切换课程时, 课程功能列表收起来
                if (openMoreView != null) {
                    // Resets the expand toggle to its collapsed label and arrow. onClick decides
                    // what to do by comparing the label text with "展开".
                    openMoreView.setText("展开");
                    openMoreView.setCompoundDrawablesWithIntrinsicBounds(null,
                            null,
                            getResources().getDrawable(R.mipmap.vip_open_jinatou),
                            null);
                }

                // 重新初始化当前课程的视图和数据
                initViews();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Starts the pager on the course chosen in onRequestSuccess. If no id matches, it stays on
        // page 0.
        int currentItem = 0;
        for (int i = 0; i < courseSelect.getCourseList().size(); i++) {
            if (TextUtils.equals(selectedCourse.getId(), courseSelect.getCourseList().get(i).getId())) {
                currentItem = i;
                break;
            }
        }

        vipViewPager.setCurrentItem(currentItem);

    }

    /**
     * 刷新页面数据
     */
    private void refreshViews() {
        // Nothing is drawn until the goods reply for the current course has been parsed.
        if (vipCentreAllData == null) {
            return;
        }

        // The bottom buy bar is hidden when the course has no sections or no modules, since there
        // is nothing to buy.
        if (vipCentreAllData.getList() == null || vipCentreAllData.getList().size() == 0
                || vipCentreAllData.getModuleList() == null
                || vipCentreAllData.getModuleList().size() == 0) {

            findViewById(R.id.id_rl_tv_to_buy).setVisibility(View.GONE);
        } else {
            findViewById(R.id.id_rl_tv_to_buy).setVisibility(View.VISIBLE);
        }

        // A null isActivity does not equal "0", so the promotion tip is shown in that case.
        if ("0".equals(vipCentreAllData.getIsActivity())) {
            // 没有活动
            activityTipsImage.setVisibility(View.GONE);

        } else {
            //显示优惠
            activityTipsImage.setVisibility(View.VISIBLE);
        }

        // isBuy "1" and "-1" both show "立即续费". "2", null and any other value show "立即开通".
        if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("1")) {
            buyButton.setText("立即续费");
        } else if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("-1")) {
            buyButton.setText("立即续费");
        } else if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("2")) {
            buyButton.setText("立即开通");
        } else {
            buyButton.setText("立即开通");
        }

        // 会员功能列表
        if (vipCentreAllData.getModuleList() != null && vipCentreAllData.getModuleList().size() > 0) {
            // Both the function header and the section container become visible whenever modules
            // exist. Both are hidden in the else branch.
            functionLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);

            // Titles over eight characters are cut and given "...". For example, a 10-character
            // title becomes its first 8 characters plus "...". The module count is then embedded
            // inside a font tag so Html.fromHtml colours it.
            String title = selectedCourse.getShortTitle();
            if (title.length() > 8) {
                title = title.substring(0, 8) + "...";
            }
            title = title + "会员专享<font color=\"#e7ac87\">" + vipCentreAllData.getModuleList().size() + "项</font>权益";
            memberRightsText.setText(Html.fromHtml(title));

            // With more than four modules, the grid starts collapsed and the toggle is wired to
            // onClick. With four or fewer, all modules show and the toggle is left untouched.
            if (vipCentreAllData.getModuleList().size() > 4) {
                openMoreView = (TextView) findViewById(R.id.id_open_more);
                openMoreView.setOnClickListener(this);
                openMoreView.setVisibility(View.VISIBLE);

                // 默认展示4个,还有展开按钮
                gridAdapter.setTopModules(vipCentreAllData.getModuleList());
            } else {
                // 不超过4个直接展示
                gridAdapter.setModules(vipCentreAllData.getModuleList());
            }
        } else {
            containerLayout.setVisibility(View.GONE);
            functionLayout.setVisibility(View.GONE);
        }

        // Before a contract is signed, every server section is added in list order. Once
        // checkOrder marks it signed, later refreshes skip the sections and only adjust the button
        // label.
        if (!contractSigned) {
            // 没有签约

            if (vipCentreAllData.getList() != null && vipCentreAllData.getList().size() > 0) {
                // 展示位
                for (int i = 0; i < vipCentreAllData.getList().size(); i++) {
                    // The loop index is passed so that each section builder can read its own entry
                    // and module list again.
                    addSectionByType(vipCentreAllData.getList().get(i).getType(), vipCentreAllData.getList().get(i).getTitle(), i);
                }
            }

        } else {
            // 签约了状态

            if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("1")) {
                // Reached only on refreshes after a signing or no-payment result in checkOrder.
                if (buyButton != null) {
                    // 按钮为立即续费状态
                    buyButton.setText("立即续费");
                }
            }
        }

    }

    /**
     * 签约成功后显示的弹窗
     */
    private void showPaySuccessDialog() {
        // Closes the price dialog first. This path is only reached through that dialog's buy flow,
        // so priceDialog has been built.
        priceDialog.dismiss();
        View view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_vip_centre_pay_over, null);
        // Created once. The layout is inflated on each call, but only the first inflated view
        // becomes the dialog's content.
        if (payOverDialog == null) {
            payOverDialog = new CustomDialog(activityContext, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.id_close).setOnClickListener(v -> {
            if (payOverDialog != null) {
                payOverDialog.dismiss();
            }
        });
        payOverDialog.show();
    }

    /**
     * 展开/收起功能列表
     */
    @Override
    public void onClick(View v) {

        // The label text doubles as the toggle state. "展开" means it is collapsed now, so a click
        // expands to the full list, and any other text collapses back to the top modules.
        if (v.getId() == R.id.id_open_more) {
            if (openMoreView.getText().toString().trim().equals("展开")) {
                openMoreView.setText("收起");
                openMoreView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        getResources().getDrawable(R.mipmap.vip_close_jinatou),
                        null);
                // 全展开
                gridAdapter.setModules(vipCentreAllData.getModuleList());
            } else {
                openMoreView.setText("展开");
                openMoreView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        getResources().getDrawable(R.mipmap.vip_open_jinatou),
                        null);

                // 默认展示4个
                gridAdapter.setTopModules(vipCentreAllData.getModuleList());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Order matters here. readIntentExtras looks up views, so the layout must be set first,
        // and requestCourseList needs categoryId from the extras.
        setContentView(R.layout.activity_vip_centre);

        readIntentExtras();
        requestCourseList();
    }

    /**
     * 生成会员的订单
     */
    private void buyMember(String memberSystemid) {
        // Kept for the payment screen, which is launched later from either the order reply or
        // checkOrder.
        this.memberSystemId = memberSystemid;
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext)
                .getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("memberSystemid", memberSystemid);
        params.put("market", App.channelName);
        // The reply is handled under code 22 in onRequestSuccess, which compares balance with the
        // selected tier's price.
        requestApiWithCode(App.apiHost + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);

    }

    /**
     * 初始化当前页面视图
     */

    private void initViews() {

        // Called for the starting course and again on every course swipe. It rebinds the UI and
        // then fires three requests whose replies arrive independently under codes 1114246, 23 and
        // 1568.
        bindBuyButton();

        initGrid();

        // 请求选中课程的会员商品详情
        requestMemberGoods();

        // Fetches the price tiers for courseId, which become priceData under code 23.
        requestUpgradeMembers();

        // Refreshes balance under code 1568, so the comparison under code 22 uses a server value
        // once it has arrived.
        requestBalance();
    }

    /**
     * 课程列表
     */
    private void requestCourseList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(activityContext)
                .getSessionid());
        // Falls back to the app-wide home category when no categoryId extra was given.
        params.put("examId",
                TextUtils.isEmpty(categoryId) ? App.getInstance().homeCourses.getCategoryId() + "" : categoryId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("type", "2");
        params.put("market", App.channelName);
        // The reply, code 1824, builds the course pager. Failure and error for this code still
        // post 1824 to messageHandler.
        requestApiFull(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824, false, false);
    }

    /**
     * 请求用户余额
     */
    private void requestBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext)
                .getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        // The reply, code 1568, updates both the account's level and the balance field.
        requestApiFull(App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", params, 1568, true, true);

    }

    /**
     * 请求课程的会员商品详情
     */
    private void requestMemberGoods() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(activityContext)
                .getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("market", App.channelName);
        params.put("categoryId", categoryId);
        params.put("courseId", courseId);
        params.put("from", "androidapp");
        // A loading indicator is shown for this request. The reply is parsed into vipCentreAllData
        // under code 1114246 and drawn by refreshViews.
        showLoading(false);
        requestApiWithCode(App.apiHost + "/commodity/getMemberGoods", "获取会员商品详情", params, 1114246);

    }

    @Override
    public void initWindowStyle() {
        LoginUtils.setup(this, false);
        LoginUtils.apply(this);
    }

    /**
     * 请求课程的升级会员商品列表
     */
    public void requestUpgradeMembers() {

        // Keyed by courseId, so it must run after courseId has been set for the current page.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("type", "3");
        // Parsed into priceData under code 23. It is also what the isBuy auto-open waits for.
        requestApiWithCode(App.apiHost + "/commodity/getUpgradeMembersByCourse",
                "【选课】根据课程id获取升级题库会员制商品列表",
                params,
                23);
    }

    /**
     * 显示会员价格选择弹窗
     */
    public void initBaseState() {
        // The dialog needs at least one tier. Without one, a toast asks the user to re-enter and
        // nothing is built.
        if (priceData == null || priceData.getList() == null || priceData.getList().size() == 0) {
            ToastUtils.makeText(VipCentreActivity.this, "数据初始化失败,请重新进入", Toast.LENGTH_LONG);
            return;
        }
        //判断是单个商品还是多个商品
        boolean commodityStyle = false;
        // A single tier uses the one-item layout. Two or more tiers use the three-slot layout,
        // where slot three is hidden unless a third tier exists.
        if (priceData.getList().size() == 1) {
            commodityStyle = true;

        } else {
            commodityStyle = false;
        }

        View dialogView;
        dialogView = View.inflate(activityContext, R.layout.dialog_vip_centre, null);

        // A new Dialog is built on every call and stored in priceDialog, which
        // showPaySuccessDialog later dismisses.
        priceDialog = new Dialog(activityContext, R.style.dialog_style);

        String times = "";

        //单个商品
        if (commodityStyle) {

            ((LinearLayout) dialogView.findViewById(R.id.id_ll_only_one)).setVisibility(View.VISIBLE);
            ((LinearLayout) dialogView.findViewById(R.id.id_ll_more_choose)).setVisibility(View.GONE);

            TextView title = ((TextView) dialogView.findViewById(R.id.id_tv_title));
            TextView price = ((TextView) dialogView.findViewById(R.id.id_tv_price));
            TextView month = ((TextView) dialogView.findViewById(R.id.id_moth_money));

            TextView toBuy = ((TextView) dialogView.findViewById(R.id.id_to_buy));

            String buyPrice = priceData.getList().get(0).getPrice(); // 具体金额
            String monthPrice;

            // With an expiration in months, the month label and per-month price are derived from
            // it. For example, price "120" with expiration "12" gives "1年" and 120/12 = 10 before
            // two-decimal formatting, while expiration "6" gives "6个月".
            if (priceData.getList().get(0).getExpirationDate() != null) {
                int timeInt = Integer.parseInt(priceData.getList().get(0).getExpirationDate());

                if (timeInt == 12) {
                    times = "1年";
                } else {
                    times = timeInt + "个月";
                }
                monthPrice = DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(buyPrice) / timeInt));
            } else {
                // Without an expiration, the tier's title is used as the label and the whole price
                // is shown as the monthly figure.
                times = priceData.getList().get(0).getTitle();
                monthPrice = buyPrice;
            }

            // The confirm button, title, price and per-month text all show the single tier. The
            // index is set to 0 so the buy click takes that tier.
            toBuy.setText("确认支付" + buyPrice + "学币");
            title.setText(times);
            price.setText(buyPrice);
            month.setText("折合" + monthPrice + "元/月");
            selectedPriceIndex = 0;
        } else {
            //多个商品
            TextView one = ((TextView) dialogView.findViewById(R.id.id_title_one));
            TextView two = ((TextView) dialogView.findViewById(R.id.id_title_two));
            TextView three = ((TextView) dialogView.findViewById(R.id.id_title_three));

            TextView onePrice = ((TextView) dialogView.findViewById(R.id.id_price_one));
            TextView twoPrice = ((TextView) dialogView.findViewById(R.id.id_price_two));
            TextView threePrice = ((TextView) dialogView.findViewById(R.id.id_price_three));

            TextView oneDayPrice = ((TextView) dialogView.findViewById(R.id.id_moth_money_one));
            TextView twoDayPrice = ((TextView) dialogView.findViewById(R.id.id_moth_money_two));
            TextView threeDayPrice = ((TextView) dialogView.findViewById(R.id.id_moth_money_three));

            TextView oneDiscount = ((TextView) dialogView.findViewById(R.id.id_tv_recommend_one));
            TextView twoDiscount = ((TextView) dialogView.findViewById(R.id.id_tv_recommend_two));
            TextView threeDiscount = ((TextView) dialogView.findViewById(R.id.id_tv_recommend_three));

            // Recommend badges start hidden. Only tiers whose isActivity is "1" show theirs in the
            // loop below.
            oneDiscount.setVisibility(View.GONE);
            twoDiscount.setVisibility(View.GONE);
            threeDiscount.setVisibility(View.GONE);

            // 默认第一个
            selectedPriceIndex = 0;
            final TextView toBuy = ((TextView) dialogView.findViewById(R.id.id_to_buy));
            // Defaults to the first tier's price. A box click or a choosePrice match below changes
            // both the label and the index.
            toBuy.setText("确认支付" + priceData.getList().get(0).getPrice() + "学币");

            priceLayoutOne = ((LinearLayout) dialogView.findViewById(R.id.id_ll_one));
            priceLayoutTwo = ((LinearLayout) dialogView.findViewById(R.id.id_ll_two));
            priceLayoutThree = ((LinearLayout) dialogView.findViewById(R.id.id_ll_three));

            RelativeLayout rlOne = ((RelativeLayout) dialogView.findViewById(R.id.id_rl_one));
            RelativeLayout rlTwo = ((RelativeLayout) dialogView.findViewById(R.id.id_rl_two));
            priceRelativeThree = ((RelativeLayout) dialogView.findViewById(R.id.id_rl_three));

            // Hidden until the loop finds a third tier. With exactly two tiers, only two boxes are
            // visible.
            priceRelativeThree.setVisibility(View.GONE);

            // 设置第一个框为选中状态
            priceLayoutOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));

            // Each box click records its index, updates the confirm label with that tier's price
            // and moves the highlight. The third box's handler is only reachable when a third tier
            // exists.
            priceLayoutOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPriceIndex = 0;
                    String price = "确认支付" + priceData.getList().get(selectedPriceIndex).getPrice() + "学币";
                    toBuy.setText(price);

                    priceLayoutOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    priceLayoutTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceLayoutThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));

                }
            });

            priceLayoutTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPriceIndex = 1;
                    String price = "确认支付" + priceData.getList().get(selectedPriceIndex).getPrice() + "学币";
                    toBuy.setText(price);

                    priceLayoutOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceLayoutTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    priceLayoutThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));

                }
            });

            priceLayoutThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPriceIndex = 2;
                    String price = "确认支付" + priceData.getList().get(selectedPriceIndex).getPrice() + "学币";
                    toBuy.setText(price);

                    priceLayoutOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceLayoutTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    priceLayoutThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));

                }
            });

            // Only indices 0 to 2 are drawn, so tiers beyond the third are never shown or
            // selectable.
            for (int i = 0; i < priceData.getList().size(); i++) {

                // 代表第一个
                if (i == 0) {

                    if (priceData.getList().get(i) != null) {
                        // Decides the badge for this slot: "1" shows it, any other or empty value
                        // hides it.
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            // 显示推荐标签
                            oneDiscount.setVisibility(View.VISIBLE);
                        } else {
                            oneDiscount.setVisibility(View.GONE);
                        }
                    }

                    // When several tiers equal choosePrice, the last matching one wins, since
                    // later slots overwrite the index and highlight.
                    if (choosePrice != null && !choosePrice.isEmpty()) {
                        if (choosePrice.equals(priceData.getList().get(i).getPrice())) {
                            selectedPriceIndex = 0;
                            priceLayoutOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            priceLayoutTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            priceLayoutThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                    }
                    // 第一个
                    String timeType = "";
                    // Same label rules as the single-tier case. Without an expiration, the
                    // per-month text comes from the tier's dayPrice value instead of the price.
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int timeInt = Integer.parseInt(priceData.getList().get(i).getExpirationDate());

                        if (timeInt == 12) {
                            timeType = "1年";
                        } else {
                            timeType = timeInt + "个月";
                        }
                        // For example, a tier priced "300" with expiration "6" shows "6个月" and
                        // 300/6 = 50 before formatting, displayed as "每月…元".
                        dayPrice = DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(priceData.getList().get(i).getPrice()) / timeInt));
                    } else {
                        timeType = priceData.getList().get(0).getTitle();
                        // This fallback labels the first slot with the title of list entry 0,
                        // which is the same entry as i here.
                        dayPrice = DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(priceData.getList().get(i).getDayPrice())));
                    }

                    one.setText(timeType);
                    onePrice.setText(priceData.getList().get(i).getPrice());
                    oneDayPrice.setText("每月" + dayPrice + "元");
                } else if (i == 1) {
                    // 代表第二个

                    if (priceData.getList().get(i) != null) {
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            // 显示推荐标签
                            twoDiscount.setVisibility(View.VISIBLE);
                        } else {
                            twoDiscount.setVisibility(View.GONE);
                        }
                    }

                    if (choosePrice != null && !choosePrice.isEmpty()) {
                        if (choosePrice.equals(priceData.getList().get(i).getPrice())) {
                            selectedPriceIndex = 1;
                            priceLayoutOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            priceLayoutTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            priceLayoutThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                    }
                    // 第二个
                    String timeType = "";
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int timeInt = Integer.parseInt(priceData.getList().get(i).getExpirationDate());

                        if (timeInt == 12) {
                            timeType = "1年";
                        } else {
                            timeType = timeInt + "个月";
                        }
                        dayPrice = DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(priceData.getList().get(i).getPrice()) / timeInt));
                    } else {
                        timeType = priceData.getList().get(i).getTitle();
                        dayPrice = DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(priceData.getList().get(i).getDayPrice())));
                    }

                    two.setText(timeType);
                    twoPrice.setText(priceData.getList().get(i).getPrice());
                    twoDayPrice.setText("每月" + dayPrice + "元");
                } else if (i == 2) {
                    // 代表第三个

                    if (priceData.getList().get(i) != null) {
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            // 显示推荐标签
                            threeDiscount.setVisibility(View.VISIBLE);
                        } else {
                            threeDiscount.setVisibility(View.GONE);
                        }
                    }


                    if (choosePrice != null && !choosePrice.isEmpty()) {
                        if (choosePrice.equals(priceData.getList().get(i).getPrice())) {
                            selectedPriceIndex = 2;
                            priceLayoutOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            priceLayoutTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            priceLayoutThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        }
                    }
                    // 第三个
                    String timeType = "";
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int timeInt = Integer.parseInt(priceData.getList().get(i).getExpirationDate());

                        if (timeInt == 12) {
                            timeType = "1年";
                        } else {
                            timeType = timeInt + "个月";
                        }
                        dayPrice = DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(priceData.getList().get(i).getPrice()) / timeInt));
                    } else {
                        timeType = priceData.getList().get(i).getTitle();
                        dayPrice = DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(priceData.getList().get(i).getDayPrice())));
                    }

                    // The third box is revealed only here, once a third tier has been filled in.
                    priceRelativeThree.setVisibility(View.VISIBLE);

                    three.setText(timeType);
                    threePrice.setText(priceData.getList().get(i).getPrice());
                    threeDayPrice.setText("每月" + dayPrice + "元");

                }
            }
        }
        TextView content = ((TextView) dialogView.findViewById(R.id.id_content));

        // Always buys the tier at selectedPriceIndex. Each dialog resets that index to 0 (or to
        // the choosePrice tier), so a tier picked earlier cannot leak through.
        dialogView.findViewById(R.id.id_to_buy).setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                buyMember(priceData.getList().get(selectedPriceIndex).getMemberSystemid());
            }
        });

        // Tapping outside dismisses the dialog without buying.
        priceDialog.setContentView(dialogView);
        priceDialog.setCanceledOnTouchOutside(true);
        priceDialog.show();

        // 对话框显示在底部, 宽度与屏幕相同
        Window dialogWindow = priceDialog.getWindow();
        // The window is changed after show(), making it bottom-anchored, full screen width and
        // backed by a solid grey drawable.
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.gravity = Gravity.BOTTOM; // dialog显示在底部

            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Uses the default display's width in pixels for the dialog width.
            lp.width = m.getDefaultDisplay().getWidth(); // 宽度设置为屏幕宽度
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    /**
     * 展示位: 分页模块
     */
    private void addPagerSection(final int index, String title) {

        // A section with no modules draws nothing, and any existing pager section view is removed
        // so stale content does not stay on screen.
        if (vipCentreAllData.getList().get(index).getModuleList() == null
                || vipCentreAllData.getList().get(index).getModuleList().size() == 0) {

            if (pagerSectionView != null) {
                containerLayout.removeView(pagerSectionView);
                pagerSectionView = null;
            }

            return;
        }

        // Only one pager section view is tracked. A second type-"1" entry replaces the first,
        // because the existing view is removed before a new one is inflated.
        if (pagerSectionView == null) {
            pagerSectionView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_one, null);
        } else {
            containerLayout.removeView(pagerSectionView);
            pagerSectionView = null;
            pagerSectionView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_one, null);
        }

        // Appended to the end of containerLayout, so sections appear in the order of the server
        // list.
        containerLayout.addView(pagerSectionView);

        final TextView mTextTitle = (TextView) pagerSectionView.findViewById(R.id.model_title_1);
        MyViewPager viewpager = (MyViewPager) pagerSectionView.findViewById(R.id.homepage_vp);
        DepthPageTransformer depthPageTransformer = new DepthPageTransformer();
        viewpager.setPageTransformer(true, depthPageTransformer);
        if (TextUtils.isEmpty(title)) {

        } else {
            mTextTitle.setText(title);
        }

        List<Fragment> fragments = new ArrayList<Fragment>();
        // fragment个数, 每页两个模块
        int fragNum;
        // Two modules per page, rounded up. For example, 5 modules give 5/2 + 1 = 3 pages and 4
        // modules give 2 pages.
        if (vipCentreAllData.getList().get(index).getModuleList().size() % 2 == 1) {
            fragNum = vipCentreAllData.getList().get(index).getModuleList().size() / 2 + 1;
        } else {
            fragNum = vipCentreAllData.getList().get(index).getModuleList().size() / 2;
        }
        for (int i = 1; i <= fragNum; i++) {
            VipCentreFragment fragTutile = new VipCentreFragment();
            fragments.add(fragTutile);
        }
        // Each page receives the whole module list plus its page index. The section index tells
        // the fragment which entry of vipCentreAllData's list it belongs to.
        ModuleFragmentAdapter fragmentAdapter = new ModuleFragmentAdapter(getSupportFragmentManager(),
                fragments,
                vipCentreAllData.getList().get(index).getModuleList(),
                index);
        viewpager.setAdapter(fragmentAdapter);
        viewpager.setPageMargin(20);

    }

    /**
     * 展示位: 打卡列表
     */
    private void addListSection(final int index, String title) {

        // An empty module list removes any earlier list section and stops, just as the pager
        // section does.
        if (vipCentreAllData.getList().get(index).getModuleList() == null
                || vipCentreAllData.getList().get(index).getModuleList().size() == 0) {

            if (listSectionView != null) {
                containerLayout.removeView(listSectionView);
                listSectionView = null;
            }

            return;
        }

        // One tracked view per type. A repeat type-"3" entry replaces the previous list section.
        if (listSectionView == null) {
            listSectionView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_three, null);
        } else {
            containerLayout.removeView(listSectionView);
            listSectionView = null;
            listSectionView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_three, null);
        }

        MyListView listView = (MyListView) listSectionView.findViewById(R.id.vip_punch_card_mylv);

        // The view is added before the "more" button is looked up, so findViewById on the activity
        // can reach the button inside it.
        containerLayout.addView(listSectionView);

        // 更多
        findViewById(R.id.id_tv_more_card).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // The jump runs only when the entry has a non-empty miniPage. Otherwise the click
                // does nothing.
                String jumpUrl = vipCentreAllData.getList().get(index).getMiniPage();
                String jumpOriginId = vipCentreAllData.getList().get(index).getMiniOriginId();
                // 不为空才跳
                if (!TextUtils.isEmpty(jumpUrl)) {
                    JumpUtils.jump(VipCentreActivity.this, jumpUrl, null);
                }

            }
        });

        // The adapter receives this section's module list as-is, one row per module.
        VipPunchCardAdapter checkInCardAdapter = new VipPunchCardAdapter(activityContext, vipCentreAllData.getList().get(index).getModuleList());
        listView.setAdapter(checkInCardAdapter);

    }

    /**
     * 展示位:视频模块
     */
    private void addVideoSection(final int index, String title) {

        // An empty module list removes any earlier video section and stops. This also guarantees
        // that module 0 exists below.
        if (vipCentreAllData.getList().get(index).getModuleList() == null
                || vipCentreAllData.getList().get(index).getModuleList().size() == 0) {

            if (videoSectionView != null) {

                containerLayout.removeView(videoSectionView);
                videoSectionView = null;
            }

            return;
        }

        // One tracked view per type. A repeat type-"2" entry replaces the previous video section.
        if (videoSectionView == null) {
            videoSectionView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_two, null);
        } else {
            containerLayout.removeView(videoSectionView);
            videoSectionView = null;
            videoSectionView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_two, null);
        }

        LinearLayout ll = videoSectionView.findViewById(R.id.vip_video_list);
        final TextView moduleTitle = (TextView) videoSectionView.findViewById(R.id.model_title_2);
        RoundAnyImageView imageView = videoSectionView.findViewById(R.id.image_vip_video_icon);
        TextView videoTitle = videoSectionView.findViewById(R.id.vip_video_title);
        TextView studyNum = videoSectionView.findViewById(R.id.vip_video_study_num);

        if (TextUtils.isEmpty(title)) {

        } else {
            moduleTitle.setText(title);
        }

        // Title and views are filled after adding, and the section is appended in server list
        // order.
        containerLayout.addView(videoSectionView);

        // Only the first module of the section is shown. Its cover is loaded with the default
        // video image as both placeholder and error image.
        ImageLoadRequest imageLoadRequest = ImageLoader2.with(activityContext)
                .load(vipCentreAllData.getList()
                        .get(index)
                        .getModuleList()
                        .get(0)
                        .getCover());

        imageLoadRequest.placeholder(R.mipmap.image_default_item_video_module);
        imageLoadRequest.error(R.mipmap.image_default_item_video_module);
        imageLoadRequest.into(imageView);

        // The video title is prefixed with the selected course's title in book-title marks, for
        // example "《X》 " followed by the module title.
        String courseTitle = "《" + selectedCourse.getTitle() + "》 ";

        videoTitle.setText(courseTitle + vipCentreAllData.getList().get(index).getModuleList().get(0).getTitle());
        studyNum.setText(vipCentreAllData.getList().get(index).getModuleList().get(0).getBuyNum() + "人学习");

        // 更多视频
        findViewById(R.id.id_tv_more).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // 跳转到视频列表
                ModuleNavigator navigator = new ModuleNavigator(4353, "视频课程", VipCentreActivity.this);
                // 课程id
                navigator.setCourseId(courseId);
                // 分类id
                navigator.setCategoryId(categoryId);

                // Opens the video list for the current courseId and categoryId through
                // ModuleNavigator.
                navigator.navigate();

            }
        });

        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 视频课程详情
                Intent intent = new Intent(activityContext, VideoModuleListActivity.class);

                // Every extra comes from the section's first module. "grade" is parsed from a
                // string to an int before it is sent.
                intent.putExtra("videoProductID", vipCentreAllData.getList().get(index).getModuleList().get(0).getMemberSysId());
                intent.putExtra("moduletitle", vipCentreAllData.getList().get(index).getModuleList().get(0).getTitle());
                intent.putExtra("moduleid", vipCentreAllData.getList().get(index).getModuleList().get(0).getModule());
                // 课程id
                intent.putExtra("courseId", courseId);
                intent.putExtra("Videosource", vipCentreAllData.getList().get(index).getModuleList().get(0).getVideoSource());
                // A grade that is not a number throws NumberFormatException here when the user
                // taps.
                intent.putExtra("grade", Integer.parseInt(vipCentreAllData.getList().get(index).getModuleList().get(0).getGrade()));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onRequestError(int request) {
        super.onRequestError(request);
        // Posting 1824 here still runs initViews, so the page's other requests go out even when
        // the course list did not load.
        if (request == 1824) {
            messageHandler.sendEmptyMessage(1824);
        }
    }

    private void checkOrder(final String orderGuid, final String orderId, final double orderPrice) {

        // Both totalprice and the balance parameter carry the order price formatted to two
        // decimals, and amountdue is "0", which describes paying the full amount from balance.
        final String balance = DateStringUtils.formatTwoDecimals(orderPrice);
        String totalPrice = DateStringUtils.formatTwoDecimals(orderPrice);

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext)
                .getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("totalprice", totalPrice);
        params.put("balance", balance);
        params.put("amountdue", "0");
        // The reply is handled on the callbacks passed here, not in onRequestSuccess. Both the
        // success and the error path dismiss the loading dialog.
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/order/checkorder", "【支付】检查订单", params, response -> {
            dismissLoadingDialog();

            try {
                JSONObject obj = new JSONObject(response);
                // With errcode 0, the "step" field chooses the outcome. Any other errcode sends
                // the user to SafePaymentActivity, and an unrecognised step does nothing further.
                if (obj.optInt("errcode") == 0) {
                    String step = obj.optString("step");
                    // "qianyue" and "donothing" both end the purchase here. They mark the contract
                    // signed, re-request goods so refreshViews redraws in signed mode, and show
                    // the success dialog.
                    if ("qianyue".equals(step)) {
                        // 签约
                        contractSigned = true;
                        requestMemberGoods();
                        showPaySuccessDialog();

                    } else if ("zhifu".equals(step)) {
                        // "zhifu" hands the stored order fields and memberSystemId to
                        // SafePaymentActivity, started with request code 0.
                        Intent intent = new Intent(this, SafePaymentActivity.class);
                        intent.putExtra("orderguid", this.orderGuid);
                        intent.putExtra("orderid", this.orderId);
                        intent.putExtra("orderprice", this.orderPrice);
                        intent.putExtra("accountRecharge", false);
                        intent.putExtra("needSuccesssReturn", true);
                        intent.putExtra("memberSystemid", memberSystemId);
                        startActivityForResult(intent, 0);

                    } else if ("donothing".equals(step)) {
                        // 无需支付
                        contractSigned = true;
                        requestMemberGoods();
                        showPaySuccessDialog();

                    }
                } else {
                    // Same hand-off as the "zhifu" step, used when errcode is non-zero.
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", this.orderGuid);
                    intent.putExtra("orderid", this.orderId);
                    intent.putExtra("orderprice", this.orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemId);
                    startActivityForResult(intent, 0);

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }, error -> {
            dismissLoadingDialog();
            ToastUtils.makeText(activityContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        });

    }

    /**
     * 按类型添加展示位
     */
    private void addSectionByType(String type, String title, int i) {
        // Maps the server type string to a section builder: "1" gives the pager section, "2" the
        // video section and "3" the list section. Any other type adds nothing.
        int ordinal = -1;
        switch (type) {
            case "1":
                ordinal = 0;
                break;
            case "2":
                ordinal = 1;
                break;
            case "3":
                ordinal = 2;
                break;
            default:
                ordinal = -1;
                break;
        }
        // The chosen builder re-reads entry i itself, so only the title is passed in addition.
        switch (ordinal) {
            case 0:
                // 类型值为1
                addPagerSection(i, title);
                break;
            case 1:
                // 视频课程（类型值为2）
                addVideoSection(i, title);
                break;
            case 2:
                // 类型值为3
                addListSection(i, title);
                break;
        }
    }

    /**
     * 成功回调的接口
     */
    @Override
    protected void onRequestSuccess(JSONObject response, int request) {
        super.onRequestSuccess(response, request);

        // Each code matches one request method. Most cases parse the reply and then post the same
        // code to messageHandler for the view work.
        switch (request) {
            case 22:
                // Order reply from buyMember. The three fields are kept on the activity for the
                // payment screen and for checkOrder.
                orderGuid = response.optString("orderguid");
                orderId = response.optString("orderid");
                orderPrice = response.optDouble("orderprice");

                // If no balance reply has arrived yet (still -1), the balance stored on the loaded
                // account is used instead.
                if (balance == -1 && App.loadAccount(this) != null) {
                    balance = App.loadAccount(this).getBalance();
                }

                // The comparison is strict. For example, balance 100 against a tier priced "100"
                // goes to SafePaymentActivity, while 100.5 opens the confirm dialog.
                if (balance > Double.parseDouble(priceData.getList().get(selectedPriceIndex).getPrice())) {
                    showConfirmBuyDialog(orderGuid, orderId, orderPrice);
                } else {
                    // Insufficient balance skips the confirm dialog and goes straight to the
                    // payment screen with the new order.
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemId);
                    startActivityForResult(intent, 0);
                }

                break;
            case 23:
                // Replaces priceData for the current course. The dialog reads it on every build,
                // and the order reply reads it again.
                priceData = new Gson().fromJson(response.toString(), VipCentrePriceData.class);
                messageHandler.sendEmptyMessage(23);
                break;
            case 1568:
                // Writes the server "group" value onto the loaded account as its level, then
                // stores the balance for the code 22 comparison.
                App.loadAccount(activityContext).setLevel(response.optString("group"));
                balance = response.optDouble("balance");
                break;
            case 1824:
                // categoryId and selectedCourse must be settled before initViewPager, which reads
                // selectedCourse to choose its starting page.
                courseSelect = new Gson().fromJson(response.toString(), HomeSelectCourse.class);

                // Same fallback as requestCourseList, so later requests send the category that was
                // actually used.
                if (TextUtils.isEmpty(categoryId)) {
                    categoryId = App.getInstance().homeCourses.getCategoryId() + "";
                }

                // Without a courseId extra, the app-wide first course is used. Failing that, the
                // JSON saved under "default_course" in the user's preference file is used, and
                // courseId is taken from the result.
                if (TextUtils.isEmpty(courseId)) {
                    if (App.getInstance().firstCourse != null) {
                        selectedCourse = App.getInstance().firstCourse;
                    } else {
                        // The preference file name is per user ("user_" plus the uid), so each
                        // account keeps its own default course.
                        CipherSharedPreferences pref = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(activityContext).getUid(), MODE_PRIVATE);
                        String json = pref.getString("default_course", "");
                        selectedCourse = new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class);

                    }
                    courseId = selectedCourse.getId();
                } else {
                    // The loop does not stop early, so with duplicate ids the last matching course
                    // becomes selectedCourse.
                    for (int i = 0; i < courseSelect.getCourseList().size(); i++) {
                        if (TextUtils.equals(courseId, courseSelect.getCourseList().get(i).getId())) {
                            selectedCourse = courseSelect.getCourseList().get(i);
                        }
                    }
                }


                //初始化ViewPager
                initViewPager();
                // Posted after the pager is set up, so initViews runs for the starting course
                // through the handler.
                messageHandler.sendEmptyMessage(1824);
                break;
            case 1114246:
                // 课程的会员商品详情

                vipCentreAllData = new Gson().fromJson(response.toString(), VipCentreAllData.class);
                messageHandler.sendEmptyMessage(1114246);
                break;
        }
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // Same handling as onRequestError: a failed course list still lets initViews run.
        if (requestCode == 1824) {
            messageHandler.sendEmptyMessage(1824);
        }
    }

    private void showConfirmBuyDialog(final String orderGuid, final String orderId, final double orderPrice) {
        // The price text is built once and then searched for inside info. For example, a price of
        // 30 gives "30" plus "学币", and that substring is coloured red in the message.
        String price = DateStringUtils.formatTwoDecimals(orderPrice) + "学币";
        String info = "您将花费" + price + "，确认购买？";
        View view = View.inflate(activityContext, R.layout.dialog_balance_fill, null);
        final CustomDialog dialog = new CustomDialog(activityContext, 0, 0, view, R.style.MyDialogStyle);

        view.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming closes this dialog and then runs checkOrder with the order from code
                // 22. Cancel only closes it.
                checkOrder(orderGuid, orderId, orderPrice);
            }
        });

        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            // info always contains price because it was built from it, so index is not negative.
            // The try only guards the span and view setup.
            int index = info.indexOf(price);
            SpannableString spannable = new SpannableString(info);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.gff5252));
            spannable.setSpan(span, index, index + price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView title = view.findViewById(R.id.safepay_payment);
            title.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    /**
     * One page per course. FragmentPagerAdapter keeps created fragments in the fragment manager,
     * so getItem runs once per position, and later data reaches the fragments through
     * setCourseData instead.
     */
    class CourseFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public CourseFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * Arguments carry the ids, the page's course and the goods data as JSON. At first creation
         * the goods data may not have arrived yet.
         */
        @Override
        public Fragment getItem(int position) {

            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("categoryId", categoryId);
            args.putString("courseId", courseId);

            // The course is taken from courseSelect by position, so the fragment list and the
            // course list must keep the same order and length.
            args.putString("course", new Gson().toJson(courseSelect.getCourseList().get(position)));
            args.putString("vipCentreAllData", new Gson().toJson(vipCentreAllData));

            fragments.get(position).setArguments(args);

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count equals the number of course fragments, which is 0 if there is no
            // list.
            return fragments == null ? 0 : fragments.size();

        }
    }

    /**
     * FragmentStatePagerAdapter for the pager section's pages, holding two modules per page as
     * counted in addPagerSection.
     */
    class ModuleFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        private List<VipCentreAllData.ListBean.ModuleListBeanX> moduleList = new ArrayList<>();
        // 属于展示位的第几个
        private int listPosition;

        public ModuleFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<VipCentreAllData.ListBean.ModuleListBeanX> moduleList, int position) {
            super(fm);
            this.fragments = fragments;
            this.listPosition = position;

            // Copies the modules into its own ArrayList, which is what gets passed through the
            // Bundle as a Serializable.
            this.moduleList.clear();
            this.moduleList.addAll(moduleList);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("listPosition", listPosition);

            args.putString("categoryId", categoryId);
            args.putString("courseId", courseId);

            // Every page receives the full module list, and uses its "position" argument to pick
            // its own modules.
            args.putSerializable("moduleList", (Serializable) moduleList);

            fragments.get(position).setArguments(args);

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever the data set changes,
         * so pages are rebuilt instead of reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
