/*
 * Drives the "mine" profile page: it shows account details and unread or pending counts, and opens
 * account screens. initViews binds views and fills the profile from the stored account, and it
 * runs again in onResume so a login change shows on return. onActivityCreated fires three
 * requests. Each reply code in handleJsonResponse stores a count or statistic in a field and sends
 * a handler message. onMessage then refreshes the bottom-bar badge from the sum of the three
 * counts and updates the matching view. Most clicks open a screen only while App.isPaused is false
 * and otherwise route to LoginGuard; orders and notices open for a result so their counts are
 * re-requested on return.
 */
package com.prisavan.fragments.module2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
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
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医学版_我的界面
 */
public class MTowMineFragment extends BaseFragmentNew implements View.OnClickListener {
    View rootView;
    private TextView nicknameView, usernameView, dateCountView, accuracyRateView, questionNumView, unpaidOrderView,
            notSignedNumberView, noticeNumView;
    private ImageView sexIcon;
    private CircleNetworkImage headPortraitView;
    /**
     * Starts empty and is filled in onCreateView from the selected course category; it is sent as
     * masterId for notices and passed to the course screen.
     */
    private String examId = "";
    private String questionTotal;
    private String accuracy;
    private String dateCount;
    /**
     * These three counts are summed by refreshMainBadge to decide whether the bottom-bar badge
     * shows.
     */
    private int notSignedCount, unpaidOrderCount, unreadNoticeCount;
    /**
     * Reused by every click branch; each branch replaces it before starting its activity.
     */
    private Intent intent;
    private RelativeLayout setUpLayout, headPortraitLayout, mistitledLayout, noticesLayout, topTitleLayout, infoLayout,
            myCourseLayout;// 头像布局、错题、收藏布局 ,设置布局，我的通知布局
    private LinearLayout walletLayout, orderLayout, couponLayout, extensionLayout;//我的钱包、订单、优惠券、推广中心
    private MainActivity mainActivity;

    private void initViews(View rootView) {
        setUpLayout = (RelativeLayout) rootView.findViewById(R.id.set_up_rl); // 设置
        setUpLayout.setOnClickListener(this);
        TextView top_title_tv = (TextView) rootView.findViewById(R.id.id_tv_top_title); // 顶部标题提示
        // If none of the package checks match, the title keeps whatever text the layout defines.
        if (MainActivity.isHealthPackageS()) {
            top_title_tv.setText("欢迎来到提分王");
        } else if (MainActivity.isHealthPackageU()) {
            top_title_tv.setText("欢迎来到云题库");
        } else if (MainActivity.isSupportedPackage()) {
            top_title_tv.setText("欢迎来到帮考题库");
        } else if (MainActivity.isHealthPackageT()) {
            top_title_tv.setText("欢迎来到优题库");
        }
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.info_rl); // 个人信息
        topTitleLayout = (RelativeLayout) rootView.findViewById(R.id.id_rl_top_title); // 顶部标题
        topTitleLayout.setOnClickListener(this);
        sexIcon = (ImageView) rootView.findViewById(R.id.sex_iv); // 性别标志

        nicknameView = (TextView) rootView.findViewById(R.id.nickname_tv); // 昵称
        usernameView = (TextView) rootView.findViewById(R.id.username_tv); // 用户名
        notSignedNumberView = (TextView) rootView.findViewById(R.id.not_signe_number); // 未签到数目
        headPortraitView = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi); // 头像
        headPortraitLayout = (RelativeLayout) rootView.findViewById(R.id.head_portrait_rl); //点击事件

        questionNumView = (TextView) rootView.findViewById(R.id.question_num); // 做题数目
        accuracyRateView = (TextView) rootView.findViewById(R.id.accuracyrate_tv); // 正确率
        dateCountView = (TextView) rootView.findViewById(R.id.datecount_tv); // 通关天数

        headPortraitLayout.setOnClickListener(this);

        // There are three outcomes. When not paused with a session, the full profile shows and the
        // top title hides. When not paused without a session, sex and info hide but the top
        // title's visibility is left as it was. When paused, sex hides, the avatar gets the
        // default image and the top title shows.
        if (!App.isPaused) {
            if (App.loadAccount(context).getSessionid() != null) {
                if ("1".equals(App.loadAccount(context).getSex())) {
                    sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
                } else {
                    sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
                }
                usernameView.setText(App.loadAccount(context).getUsername());
                nicknameView.setText(App.loadAccount(context).getNickname());
                sexIcon.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                topTitleLayout.setVisibility(View.GONE);
                headPortraitView.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
            } else {
                sexIcon.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }
        } else {
            sexIcon.setVisibility(View.GONE);
            headPortraitView.setDefaultImageResId(R.mipmap.default_icon);
            topTitleLayout.setVisibility(View.VISIBLE);
        }

        mistitledLayout = (RelativeLayout) rootView.findViewById(R.id.mistitled_collection_tv); // 我的错题及收藏
        mistitledLayout.setOnClickListener(this);
        walletLayout = (LinearLayout) rootView.findViewById(R.id.wallet_ll);//我的钱包
        walletLayout.setOnClickListener(this);//点击事件
        noticesLayout = (RelativeLayout) rootView.findViewById(R.id.my_notices_iv); // 我的通知
        noticesLayout.setOnClickListener(this);

        myCourseLayout = (RelativeLayout) rootView.findViewById(R.id.my_course_tv);//我的课程
        myCourseLayout.setOnClickListener(this);

        rootView.findViewById(R.id.learing_report_tv).setOnClickListener(this);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.order_ll);// 我的订单
        orderLayout.setOnClickListener(this);

        unpaidOrderView = (TextView) rootView.findViewById(R.id.order_notbuy_num); // 未支付订单数目
        noticeNumView = (TextView) rootView.findViewById(R.id.not_notice_number); // 未读通知数目

        couponLayout = (LinearLayout) rootView.findViewById(R.id.coupon_ll);//我的优惠券
        View extensionFl = rootView.findViewById(R.id.extension_fl);//我的推广
        // Only the container is hidden; the click listener is still attached to extension_ll
        // below.
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            extensionFl.setVisibility(View.GONE);
        }
        extensionLayout = (LinearLayout) rootView.findViewById(R.id.extension_ll);
        extensionLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);


    }

    /**
     * Request code 1 lands in case 0x1 of handleJsonResponse, which reads "total" as the unpaid
     * order count.
     */
    private void requestOrderList() {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("market", App.channelName);
        paramsMap.put("categoryid", "1414");
        paramsMap.put("state", "0");
        requestApi(App.apiHost + "/order/myOrderList", "【我的订单】我的订单列表", paramsMap, 1);

    }

    /**
     * Request code 0x1322 lands in the matching case, which reads total, accuracy and count as
     * strings for the statistics row.
     */
    private void requestStudyModules() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("categoryId", "1414");
        paramsMap.put("market", App.channelName);
        paramsMap.put("temptateld", "3");
        requestApi(App.apiHost + "/index/getStudyModule", "【首页】获取学习模块", paramsMap, 0x1322);
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int what) throws Exception {
        // The base handler runs first, before this fragment reads its own fields.
        super.handleJsonResponse(response, what);
        switch (what) {
            // 我的订单回调
            case 0x1:
                // getInt throws if "total" is missing; the exception leaves this method, so no
                // message is sent and the badge is not updated.
                unpaidOrderCount = response.getInt("total");
                handler.sendEmptyMessage(0x301);
                break;
            // 获取未读通知回调
            case 0x601:
                unreadNoticeCount = response.getInt("unRead");
                handler.sendEmptyMessage(0x501);

                break;
            // 做题统计回调
            case 0x1322:
                questionTotal = response.getString("total");
                accuracy = response.getString("accuracy");
                dateCount = response.getString("count");
                handler.sendEmptyMessage(0x1322);
                break;
            // Reads the nested "val.total" into notSignedCount and posts 0x001 to update the
            // sign-in badge. None of the requests shown here use this code.
            case 0x10003:
                int total = response.getJSONObject("val").optInt("total");
                notSignedCount = total;
                handler.sendEmptyMessage(0x001);
                break;
        }
    }

    // 获取未读通知
    public void requestUnreadNotices() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        // Uses examId, which onCreateView sets before onActivityCreated makes this call.
        paramsMap.put("masterId", examId);
        requestApi(App.apiHost + "/notice/getUnreadNum", "【通知】通知获取未读数量", paramsMap, 0x601);
    }

    /*
     * 刷新底部红点显示
     */
    public void refreshMainBadge() {
        // Example: counts of 0 unsigned, 2 notices and 0 orders sum to 2, so the badge shows; all
        // zero hides it. This is skipped until onCreateView has set mainActivity.
        if (mainActivity != null && MainActivity.mainBarAdapter != null) {
            MainActivity.mainBarAdapter.setShowType6Badge(notSignedCount + unreadNoticeCount + unpaidOrderCount > 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so examId and the views are already set when these replies come
        // back.
        requestStudyModules();
        requestOrderList();
        requestUnreadNotices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the startActivityForResult calls in onClick: 3 for orders and
        // 0x501 for notices. The result code is ignored, so the count is always refreshed on
        // return.
        switch (requestCode) {
            case 3:
                requestOrderList();
                break;
            case 0x501:
                requestUnreadNotices();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击我的优惠券布局
            case R.id.coupon_ll:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // 点击我的推广布局
            case R.id.extension_ll:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), PromotionCenterActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // 点击跳转我的资料页面
            case R.id.head_portrait_rl:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), ModifyMyDataActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // 点击我的钱包按钮
            case R.id.wallet_ll:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // 点击我的错题及收藏
            case R.id.mistitled_collection_tv:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // The top title appears only in the paused state, so tapping it always goes to login.
            case R.id.id_rl_top_title://反弹登录界面
                LoginGuard.requireLogin(context);
                break;
            // 点击我的通知
            case R.id.my_notices_iv:
                // Unlike the other entries, notices open without the App.isPaused check.
                intent = new Intent(getActivity(), NoticeActivity.class);
                startActivityForResult(intent, 0x501);
                break;
            // 点击订单 列表
            case R.id.order_ll:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // 点击学习报告
            case R.id.learing_report_tv:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), LearningReportActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }
                break;
            // 点击跳转设置界面
            case R.id.set_up_rl:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }

                break;

            //点击我的课程
            case R.id.my_course_tv:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyCourseActivityNew.class);
                    // Passes the category id resolved in onCreateView so the course screen loads
                    // the same category.
                    intent.putExtra("examId", examId);
                    startActivity(intent);
                } else {
                    LoginGuard.requireLogin(context);
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mtow_mine_fragment_layout, null, false);
        initViews(rootView);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        // homeCourses is preferred, then the activity's selected course; if both are null examId
        // stays "".
        if (App.getInstance().homeCourses != null) {
            examId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        } else if (mainActivity != null && MainActivity.homeSelectCourse != null)
            examId = String.valueOf(MainActivity.homeSelectCourse.getCategoryId());
        // The resolved id is stored under "categoryId" each time the view is created, including
        // when it is "".
        CipherSharedPreferences.CipherEditor editor = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE).edit();
        editor.putString("categoryId", examId);
        editor.apply();

        if (App.isLogEnabled && App.getInstance().firstCourse != null){
            MainActivity.loadAdList("modalBanner", examId, App.getInstance().firstCourse.getId(), "1", "10", context);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here updates the profile after returning from login or the data-editing
        // screen; listeners are simply set again.
        initViews(rootView);
    }

    @Override
    protected void sendMessage(int what, int errcode, String errmsg) {
        // For notices only errcode 40002 shows a toast and logs, and other errcodes for 0x601 are
        // dropped silently. Every other request code falls through to the base handling.
        switch (what) {
            case 0x601:
                if (errcode == 40002) {
                    showToast(R.string.unknown_error);
                    AppLogger.logError(tag, "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errcode + " errmsg:" + errmsg);
                }
                break;
            default:
                super.sendMessage(what, errcode, errmsg);
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Runs before the switch, so every message recomputes the badge, even for statistics.
        refreshMainBadge();// 每次刷新红点显示
        switch (msg.what) {
            case 0x001:
                showBadge(notSignedNumberView, notSignedCount);
                break;
            // 读取未读通知数量
            case 0x501:
                showBadge(noticeNumView, unreadNoticeCount);
                break;
            // 显示未处理订单
            case 0x301:
                showBadge(unpaidOrderView, unpaidOrderCount);
                break;
            // 显示统计做题信息
            case 0x1322:
                // Empty strings from the server are replaced with 0 after the raw text is set. For
                // example, accuracy "" first shows "%" and is then corrected to "0%".
                questionNumView.setText(questionTotal);
                accuracyRateView.setText(accuracy + "%");
                dateCountView.setText(dateCount);
                // 做题数目string为“”时设为 0
                if ("".equals(questionTotal)) {
                    questionNumView.setText("0");
                }
                // 正确率string为“”时设为0
                if ("".equals(accuracy)) {
                    accuracyRateView.setText("0%");
                }
                // 通关天数string为“”时设为 0
                if ("".equals(dateCount)) {
                    dateCountView.setText("0");
                }
                break;
        }
    }

    /**
     * 显示提示数量角标
     */
    public void showBadge(final TextView textView, int count) {

        // isAdded guards getResources, which needs an attached fragment. Example: 150 shows "99+"
        // on the wider background, 7 shows "7", and 0 or a negative count hides the view.
        if (count > 0 && isAdded()) {
            textView.setVisibility(View.VISIBLE);
            if (count > 99) {
                textView.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
                textView.setText("99+");
            } else {

                textView.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
                textView.setText(String.valueOf(count));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
