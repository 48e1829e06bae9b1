/*
 * Builds the "my" profile tab: it inflates the layout, reads the stored account and exam category,
 * wires every row to one click handler, and fills in the nickname, avatar and membership row. Two
 * request paths feed the page. The course-membership and user-info requests use HttpRequestUtil
 * callbacks that update views directly. The order-count and unread-notice requests go through
 * requestApi; their results reach handleJsonResponse by action id, which stores the counts and
 * posts a message code that onMessage turns into red badges. initData must run before initViews,
 * because initViews and the requests read categoryId, account and preferences.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ExchangeCenterActivity;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.Account;
import com.prisavan.download.activities.MyBufferMemoryActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every clickable row and dispatches on the view id, so a new row needs both a
 * setOnClickListener call in initViews and a case in onClick.
 */
public class MyFragment extends BaseFragmentNew implements View.OnClickListener {

    // 已获取考试类型ID
    private String categoryId = "";
    /**
     * Hidden or shown only by the course-membership callback, according to the matching course's
     * isMember value.
     */
    private RelativeLayout joinMembershipLayout;

    /**
     * Reused for every navigation and only ever holds the most recently started intent.
     */
    private Intent intent; // 页面跳转用意图
    // SharedPreferences对象（用于记录数据）
    private CipherSharedPreferences preferences;

    // 用户信息实体
    private Account account;
    // 输出布局对象
    private View rootView;

    // 所有控件
    private ImageView vipIcon, sexIcon;
    /**
     * noticeCountTv and orderCountTv are badges driven through setUnreadCount; most of the others
     * are click targets registered in initViews.
     */
    private TextView noticeCountTv, orderCountTv, nicknameTv, vipMoneyTv, loginTv, learningReportTv,
            mistitledCollectionTv, myCourseTv, myCacheTv;
    private CircleNetworkImage headPortrait;
    private RelativeLayout noticesLayout, orderLayout, purseLayout, promotionCenterLayout, setUpLayout;
    /**
     * Filled from the "unRead" field of the unread-notice response (action 1537) and added to
     * noticeTotal for the tab badge.
     */
    private int unreadCount; // 通知接口返回未读消息数量
    /**
     * Set from the user-info response; only the value 1 makes vipIcon visible.
     */
    private int isBuy = 0;
    /**
     * Holds the "total" field of the order-list response (action 1) and is shown on orderCountTv.
     */
    private int noticeTotal;// 订单接口返回的订单数量
    /**
     * Assigned in initData by casting getActivity(), so it stays null until then; updateTabBadge
     * checks it before touching the tab bar.
     */
    private MainActivity mainActivity;

    /**
     * 更新控件状态
     */
    private void initViews(View view) {
        // Its visibility is decided later by loadUserInfo from isBuy.
        vipIcon = view.findViewById(R.id.myfragment_user_vip_icon);

        // 未读通知数量显示
        noticeCountTv = view.findViewById(R.id.myfragment_not_notice_number);

        // Shows the order count through setUnreadCount when message 769 arrives.
        orderCountTv = view.findViewById(R.id.myfragment_not_signe_number_order);

        // 头像
        headPortrait = view.findViewById(R.id.myfragment_head_portrait_cnwi);
        // The avatar and the nickname share one onClick branch that opens the profile-editing
        // page.
        headPortrait.setOnClickListener(this);

        loginTv = view.findViewById(R.id.myfragment_login_or_regist_tv); // 未登录时显示的
        loginTv.setOnClickListener(this);

        sexIcon = view.findViewById(R.id.myfragment_sex_iv); // 性别图标
        nicknameTv = view.findViewById(R.id.myfragment_nickname_tv); // 昵称
        nicknameTv.setOnClickListener(this);

        // 会员信息布局和会员价格控件（设置显示可见隐藏）
        joinMembershipLayout = view.findViewById(R.id.myfragment_join_membership_rl);
        joinMembershipLayout.setOnClickListener(this);

        // 会员信息布局中的价格
        vipMoneyTv = view.findViewById(R.id.vip_txt_money);

        // 我的课程
        myCourseTv = view.findViewById(R.id.myfragment_my_course_tv);
        myCourseTv.setOnClickListener(this);

        // 我的缓存
        myCacheTv = view.findViewById(R.id.myfragment_my_cache_tv);
        myCacheTv.setOnClickListener(this);

        // 学习报告
        learningReportTv = view.findViewById(R.id.myfragment_learing_report_tv);
        learningReportTv.setOnClickListener(this);

        // 错题和收藏
        mistitledCollectionTv = view.findViewById(R.id.myfragment_mistitled_collection_tv);
        mistitledCollectionTv.setOnClickListener(this);

        // 我的通知
        noticesLayout = view.findViewById(R.id.myfragment_mynotices_rl);
        noticesLayout.setOnClickListener(this);

        // 我的订单
        orderLayout = view.findViewById(R.id.myfragment_my_order_rl);
        orderLayout.setOnClickListener(this);

        // 钱包
        purseLayout = view.findViewById(R.id.myfragment_my_purse_rl);
        purseLayout.setOnClickListener(this);

        // 优惠卷
        view.findViewById(R.id.coupon_ll).setOnClickListener(this);

        //兑换中心
        promotionCenterLayout = view.findViewById(R.id.myfragment_exchange_center_rl);
        promotionCenterLayout.setOnClickListener(this);

        // 推广中心
        promotionCenterLayout = view.findViewById(R.id.myfragment_promotion_center_rl);
        // After this reassignment the field refers to the promotion center row, so the visibility
        // check below applies to that row; the exchange center row keeps the listener set just
        // above.
        promotionCenterLayout.setOnClickListener(this);

        // 隐藏推广中心
        if ((MainActivity.isHealthPackageS() || MainActivity.isSupportedPackage())) {
            // Hidden when either MainActivity check returns true; nothing here makes it visible
            // again.
            promotionCenterLayout.setVisibility(View.GONE);
        }

        // 设置
        setUpLayout = view.findViewById(R.id.set_up_rl);
        setUpLayout.setOnClickListener(this);

        // When App.isPaused is false, the session id decides between account details and the login
        // prompt. When it is true, the guest name and default avatar are shown instead.
        if (!App.isPaused) {
            // 已登录时
            if (App.loadAccount(context).getSessionid() != null) {
                // 1为男
                if ("1".equals(App.loadAccount(context).getSex())) {
                    sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
                } else {
                    sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
                }
                nicknameTv.setText(App.loadAccount(context).getUsername());
                // This second setText replaces the username just set, so the stored nickname is
                // what shows until loadUserInfo supplies a newer one.
                nicknameTv.setText(App.loadAccount(context).getNickname());
                loginTv.setVisibility(View.GONE);
                // Loads the avatar URL saved in the account through the shared App.imageLoader.
                headPortrait.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);

                // 未登录时
            } else {
                loginTv.setVisibility(View.VISIBLE);

            }
            // 游客
        } else {
            nicknameTv.setText("游客");
            headPortrait.setDefaultImageResId(R.mipmap.default_icon);
        }
        // No network request is sent while App.isLoading is true. Because initViews also runs from
        // onResume, the membership, user-info and ad requests repeat each time the page resumes.
        if (!App.isLoading) {
            // 用户信息(判断是否vip)
            loadCourseMembership();
            loadUserInfo();
            if (App.isLogEnabled && App.getInstance().firstCourse != null){
                // Prefers getId(true) when it is non-null and otherwise falls back to getId().
                String courseId = App.getInstance().firstCourse.getId(true) != null ?
                        App.getInstance().firstCourse.getId(true) : App.getInstance().firstCourse.getId();
                // Uses the categoryId resolved in initData, which is empty when no course source
                // was available.
                MainActivity.loadAdList("modalBanner",categoryId,courseId,"1","10",context);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 获取所属的Activity对象
        mainActivity = (MainActivity) getActivity();

        // 获取当前用户信息
        account = App.loadAccount(mainActivity);
        // Resolution order: App.homeCourses first, then MainActivity.homeSelectCourse. If neither
        // exists, categoryId keeps its empty default.
        if (App.getInstance().homeCourses != null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        } else {
            if (mainActivity != null) {
                if (MainActivity.homeSelectCourse != null) {
                    categoryId = String.valueOf(MainActivity.homeSelectCourse.getCategoryId());
                }
            }
        }

        // 实例化preferences对象
        preferences = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);
        // Only a non-empty id is persisted, so the stored "categoryId" keeps the last known value.
        // loadUnreadNotices reads it back when categoryId is empty.
        if (!TextUtils.isEmpty(categoryId)) {
            CipherSharedPreferences.CipherEditor editor = preferences.edit();
            editor.putString("categoryId", categoryId);
            editor.apply();
        }

    }

    /**
     * Sends the order-list request with action id 1; its JSON arrives in handleJsonResponse case
     * 1, and failures come to sendMessage's default branch.
     */
    private void loadMyOrderList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryid", "1414");
        params.put("state", "0");
        requestApi(App.apiHost + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    /**
     * Does nothing without App.homeCourses. Otherwise it asks for the exam's course list and looks
     * for the entry whose id equals the first course id. That entry's isMember flag toggles the
     * membership row and App's shared fields; an entry without isMember leaves everything
     * unchanged.
     */
    private void loadCourseMembership() {
        if (App.getInstance().homeCourses == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("uid", App.loadAccount(context).getUid());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params, jsonObject -> {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(jsonObject);
                        int errcode = jsonObj.optInt("errcode");
                        if (errcode == 0) {
                            // A missing or empty courseList skips the loop, so the membership row
                            // keeps whatever state it already had.
                            JSONArray jsonArray = jsonObj.optJSONArray("courseList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String courseId = object.optString("id");
                                    if (courseId.equals(App.getInstance().firstCourse.getId())) {
                                        if (object.has("isMember")) {//是否开通会员
                                            if (object.optString("isMember").equals("1")) {
                                                // These App static fields carry the membership
                                                // result beyond this fragment. On a match,
                                                // App.userToken gets the matched course id, and it
                                                // is reset to "" when isMember is anything other
                                                // than "1".
                                                App.isInitialized = true;
                                                App.userToken = courseId;
                                                joinMembershipLayout.setVisibility(View.VISIBLE);
                                                if (object.has("price")) {
                                                    // For example, a price of "199" shows
                                                    // "限时优惠：每年仅需199元"; without a price field only the
                                                    // prefix is shown.
                                                    vipMoneyTv.setText("限时优惠：每年仅需" + object.optString("price") + "元");
                                                } else {
                                                    vipMoneyTv.setText("限时优惠：");
                                                }

                                            } else {
                                                App.isInitialized = false;
                                                App.userToken = "";
                                                joinMembershipLayout.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only printed, so the views and App fields keep
                        // their previous values.
                        e.printStackTrace();
                    }
                }, volleyError -> BaseActivity.showNetworkErrorToast(context));
    }

    /**
     * 更新未读数量红点
     */
    public void updateTabBadge() {
        // The tab badge shows when the combined count is positive; for example, 0 unread notices
        // and 2 orders still shows it. Both counters start at 0.
        if (mainActivity != null && MainActivity.mainBarAdapter != null)
            MainActivity.mainBarAdapter.setShowType6Badge(unreadCount + noticeTotal > 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order and notice counts are requested here and after returning from their pages, but not
        // from onResume. Both are skipped while App.isLoading is true.
        if (!App.isLoading) {
            //订单
            loadMyOrderList();
            // 用于获取未读数量
            loadUnreadNotices();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match the startActivityForResult calls in onClick: 3 for the order
        // page and 1281 for the notice page. The count is refreshed whatever resultCode the page
        // returns.
        switch (requestCode) {
            case 3: // 订单页面返回
                loadMyOrderList();
                break;
            case 1281: // 通知页面返回，获取未读信息数量
                loadUnreadNotices();
                break;
        }
    }

    /**
     * 布局对象事件绑定
     */
    @Override
    public void onClick(View view) {
        // In most branches, App.isPaused being true sends the user to LoginGuard.requireLogin.
        // App.isLoading being true shows an error dialog. Only when both are false does the page
        // open. The cache, membership and coupon rows skip the isLoading check, and the login row
        // has no check at all.
        switch (view.getId()) {
            case R.id.myfragment_head_portrait_cnwi:  // 个人资料页面
            case R.id.myfragment_nickname_tv:
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), ModifyMyDataActivity.class);
                        startActivity(intent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.myfragment_login_or_regist_tv: // 登录/注册页面
                // Opens the login-mode chooser without any state check.
                intent = new Intent(mainActivity, ChooseLoginModeActivity.class);
                startActivity(intent);

                break;
            case R.id.myfragment_my_course_tv: // 我的课程
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), MyCourseActivityNew.class);
                        // The categoryId resolved in initData is passed as the "examId" extra; it
                        // may be empty.
                        intent.putExtra("examId", categoryId);
                        startActivity(intent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.myfragment_my_cache_tv: // 缓存界面
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyBufferMemoryActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }


                break;
            case R.id.myfragment_learing_report_tv: // 学习报告
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), LearningReportActivity.class);
                        startActivity(intent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.myfragment_mistitled_collection_tv: // 我的错题
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                        startActivity(intent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.myfragment_mynotices_rl: // 我的通知
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), NoticeActivity.class);
                        // Started for a result so that onActivityResult refreshes the unread count
                        // with code 1281 when the user comes back.
                        startActivityForResult(intent, 1281);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.myfragment_my_order_rl: // 我的订单
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), MyOrderActivity.class);
                        // Started for a result so that the order badge is reloaded through request
                        // code 3 when the user comes back.
                        startActivityForResult(intent, 3);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.myfragment_my_purse_rl: // 钱包
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), MyWalletActivity.class);
                        startActivity(intent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // The braces only scope this case; the break that ends it follows the block.
            case R.id.set_up_rl: {// 设置
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), SetUpActivity.class);
                        startActivity(intent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }

            }
            break;
            case R.id.myfragment_exchange_center_rl: // 兑换中心
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), ExchangeCenterActivity.class);
                        startActivity(intent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // Opens the membership page after only the App.isPaused check.
            case R.id.myfragment_join_membership_rl: // 加入会员
                if (!App.isPaused) {
                    intent = new Intent(mainActivity, VipCentreActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.myfragment_promotion_center_rl: // 推广中心
                if (!App.isPaused) {
                    if (App.isLoading) {
                        showErrorDialog("离线模式暂不支持");
                    } else {
                        intent = new Intent(getActivity(), PromotionCenterActivity.class);
                        startActivity(intent);
                    }

                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            case R.id.coupon_ll:// 我的优惠卷
                // Like the membership row, the coupon row does not check App.isLoading.
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
        }
    }

    /**
     * 创建并初始化布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 输出指定布局
        rootView = inflater.inflate(R.layout.my_fragment_layout, container, false);

        // 初始化数据
        initData();
        // 控件状态更新
        initViews(rootView);
        // The same rootView is kept in a field so that onResume can run initViews on it again.
        return rootView;
    }

    @Override
    public void onResume() {
        // Re-running initViews looks the views up again, rebinds the listeners, refreshes the name
        // and avatar from the stored account, and resends the membership, user-info and ad
        // requests.
        super.onResume();
        // 控件状态更新

        initViews(rootView);
    }

    /**
     * Stores the count for each action id and posts a message instead of touching views, leaving
     * view updates to onMessage. A missing key makes getInt throw, and that exception leaves this
     * method because it is declared.
     */
    @Override
    protected void handleJsonResponse(JSONObject response, int actionId) throws Exception {
        super.handleJsonResponse(response, actionId);
        switch (actionId) {
            case 1:  // 待签收订单数
                noticeTotal = response.getInt("total");
                // 769 is the message code that onMessage maps to the order badge.
                handler.sendEmptyMessage(769);

                break;
            case 1537: // 未读消息数
                unreadCount = response.getInt("unRead");

                // 1281 is the message code that onMessage maps to the notice badge; here it is a
                // message code, separate from its use as a request code.
                handler.sendEmptyMessage(1281);

                break;
        }
    }

    /**
     * 获取个人资料（是否购买会员等）
     */
    public void loadUserInfo() {
        // Sent only when the first course has a non-empty id. It reads the account field loaded in
        // initData, so it needs initData to have run first.
        if (App.getInstance().firstCourse != null && !TextUtils.isEmpty(App.getInstance().firstCourse.getId())) {
            Map<String, String> params = new HashMap<>();
            params.put("sessionid", account.getSessionid());
            params.put("uid", account.getUid());
            params.put("market", App.channelName);
            params.put("courseId", App.getInstance().firstCourse.getId());
            params.put("appId", BaseActivity.appKey);
            HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/userInfo/findUserInfo",
                    "【个人资料】获取个人资料", params, jsonObject -> {
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(jsonObject);
                            int errcode = jsonObj.optInt("errcode");
                            if (errcode == 0) {
                                // optInt yields 0 when "isBuy" is absent, which hides the VIP
                                // icon.
                                isBuy = jsonObj.optInt("isBuy");
                                JSONObject userObj = jsonObj.optJSONObject("userInfo");
                                String nickName = userObj.optString("nickName");
                                String sex = userObj.optString("sex");
                                String icon = userObj.optString("icon");
                                String level = userObj.optString("level", "");
                                String validay = userObj.optString("validay", "");
                                String address = userObj.optString("address", "");
                                String newAddress = userObj.optString("newAddress", "");
                                // Builds a fallback nickname from the uid. For example, uid
                                // "12345678" has more than six characters, so the last six give
                                // "考友345678"; uid "1234" gives "考友1234".
                                if (TextUtils.isEmpty(nickName)) {
                                    if (App.loadAccount(context).getUid().length() > 6) {
                                        nickName = "考友" + App.loadAccount(context).getUid().substring(App.loadAccount(context).getUid().length() - 6);
                                    } else {
                                        nickName = "考友" + App.loadAccount(context).getUid();
                                    }
                                }

                                // The response fields are copied onto the in-memory account, which
                                // App.saveAccount then stores, so later App.loadAccount calls,
                                // including initViews on resume, see the new values.
                                account.setNickname(nickName);
                                account.setSex(sex);
                                account.setIcon(icon);
                                account.setLevel(level);
                                account.setValiday(validay);
                                account.setAddress(address);
                                account.setNewAddress(newAddress);

                                String cardType = userObj.optString("cardType", "");
                                account.setCardType(cardType);

                                // 保存个人资料
                                App.saveAccount(context, account);

                                // The nickname view changes only when App.isPaused is false, so
                                // the guest name stays in place otherwise; the account is saved
                                // either way.
                                if (!App.isPaused) {//登录状态才显示该个人信息
                                    if (nickName != null && !nickName.isEmpty())
                                        nicknameTv.setText(nickName);
                                }
                                if (isBuy == 1) {
                                    vipIcon.setVisibility(View.VISIBLE);
                                } else {
                                    vipIcon.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }, volleyError -> {
                        // On a network failure the loading indicator is dismissed and a toast is
                        // shown; the VIP icon and the nickname keep their old state.
                        dismissLoading();
                        showToast(R.string.network_error);
                    });
        }
    }

    /**
     * 获取未读通知数量
     */
    public void loadUnreadNotices() {
        // Sends with action id 1537, matching the case in handleJsonResponse and in sendMessage.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());

        if (TextUtils.isEmpty(categoryId)) {
            // preferences is created in initData, so this fallback needs initData first. If no id
            // was ever stored, the default "10" is used.
            categoryId = preferences.getString("categoryId", "10");
        }
        params.put("masterId", categoryId);

        requestApi(App.apiHost + "/notice/getUnreadNum", "【通知】通知获取未读数量", params, 1537);
    }

    // 请求Json接口发生错误时的提示处理
    @Override
    protected void sendMessage(int actionId, int errcode, String errmsg) {
        // Handles errors from requestApi calls by action id. For 1537 only errcode 40002 shows a
        // toast and is logged; other codes pass silently. 65539 is only logged. Every other
        // action, including order action 1, goes to the parent's handling.
        switch (actionId) {
            case 1537: // 未读消息数
                if (errcode == 40002) {
                    showToast(R.string.unknown_error);
                    AppLogger.logError(tag, "----" + "ACTIONID_NOTREDNOTICESNUM" + " ----" + ("errcode: " + errcode + " errmsg:" + errmsg));
                }

                break;
            // 是否签到
            case 65539:
                AppLogger.logError(tag, "----" + "ACTIONID_MYSIGNE" + " ----" + ("errcode: " + errcode + " errmsg:" + errmsg));
                break;
            default:
                super.sendMessage(actionId, errcode, errmsg);
                break;
        }

    }

    // 异步消息处理
    @Override
    protected void onMessage(Message msg) {
        // The tab badge is recomputed before the switch on every message, so after either count
        // changes it reflects both counts.
        updateTabBadge();
        switch (msg.what) {
            case 1281: // 未读消息
                setUnreadCount(noticeCountTv, unreadCount);
                break;
            case 769: // 更新订单上的界面控件和数据
                setUnreadCount(orderCountTv, noticeTotal);

                break;
        }
    }

    /**
     * Shows number in the badge view, capped for display. For example, 5 shows "5" with the main
     * red background, 99 shows "99", and 120 shows "99+" with the other background. Zero or a
     * negative number hides the view.
     */
    public void setUnreadCount(TextView view, int number) {
        // The isAdded check keeps getResources from running on a detached fragment, which Android
        // rejects with an exception; when not attached the badge is simply hidden.
        if (number > 0 && isAdded()) {
            //小红点显示
            view.setVisibility(View.VISIBLE);
            //设置上限为两位数
            if (number > 99) {
                view.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
                view.setText("99+");
            } else {
                view.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
                view.setText(String.valueOf(number));
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }


}
