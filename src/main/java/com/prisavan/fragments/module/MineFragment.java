/*
 * Shows the personal-center page: a user header, rows that open account screens, and red count
 * badges for pending orders, unread notices and an unsigned count. initViews binds views and
 * listeners and switches between the logged-in header and a login prompt; it runs again in every
 * onResume, so the header follows account changes. Each count arrives in handleJsonResponse by
 * request code and is stored in a field. A handler message then lets onMessage update that badge,
 * and refreshTabBadge sums all three into the main tab badge. Order and notice screens are opened
 * for a result so their counts reload on return.
 */
package com.prisavan.fragments.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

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
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class MineFragment extends BaseFragmentNew implements View.OnClickListener {

    //未签到数量
    private int unsignedCount = 0;
    //待购订单
    private int notBuyOrderCount = 0;
    //未读通知的数量
    private int unreadNoticeCount = 0;

    /**
     * Kept so onResume can rerun initViews on the same inflated layout.
     */
    View contentView;
    /**
     * ###  按钮  ###
     */
    //设置
    private RelativeLayout setUpLayout;
    private RelativeLayout titleLayout;
    //用户名
    private TextView usernameText;
    //昵称
    private TextView nicknameText;
    //未签到数量
    private TextView unsignedNumberText;
    //头像
    private CircleNetworkImage headPortraitImage;
    //头像
    private RelativeLayout headPortraitLayout;
    //错题
    private RelativeLayout mistitledLayout;
    //钱包
    private LinearLayout walletLayout;
    //优惠券
    private LinearLayout couponLayout;
    //我的课程
    private RelativeLayout courseLayout;
    //订单
    private LinearLayout orderLayout;
    //待购订单数量
    private TextView orderNotBuyText;
    //未读消息
    private TextView noticeCountText;
    //通知
    private RelativeLayout noticesLayout;
    //推广
    private FrameLayout extensionFrame;
    private LinearLayout extensionLayout;
    //私有属性
    private MainActivity mainActivity;
    /**
     * Reused by every click branch; each branch overwrites it before starting an activity.
     */
    private Intent intent;

    /**
     * Filled in onCreateView and sent as masterId by loadUnreadNoticeCount and as examId to the
     * course screen; stays "" when neither source is available.
     */
    private String categoryId = "";

    /**
     * 加载视图
     */
    private void initViews(View view) {
        // 设置
        setUpLayout = (RelativeLayout) view.findViewById(R.id.set_up_rl);
        // Every listener is re-registered on each initViews call, which happens on every resume as
        // well as at creation.
        setUpLayout.setOnClickListener(this);

        //标题
        TextView title = (TextView)view.findViewById(R.id.id_tv_top_title);
        //欢迎来到
        if (MainActivity.isHealthPackageS()){
            // When none of the package checks match, the title keeps the text from the layout.
            title.setText("欢迎来到学霸星");
        }else if (MainActivity.isHealthPackageU()){
            title.setText("欢迎来到书香阁");
        }else if (MainActivity.isSupportedPackage()){
            title.setText("欢迎来到智学苑");
        }else if (MainActivity.isHealthPackageT()){
            title.setText("欢迎来到博闻轩");
        }

        /********** 登陆后布局 开始 **********/
        infoLayout = (RelativeLayout) view
                .findViewById(R.id.info_rl);
        titleLayout = (RelativeLayout) view
                .findViewById(R.id.id_rl_top_title);
        titleLayout.setOnClickListener(this);
        // 性别
        sexImage = (ImageView) view.findViewById(R.id.sex_iv);
        // 用户名
        usernameText = (TextView) view.findViewById(R.id.username_tv);
        // 昵称
        nicknameText = (TextView) view.findViewById(R.id.nickname_tv);
        // 未签到数量
        unsignedNumberText = (TextView) view.findViewById(R.id.not_signe_number);
        // 头像
        headPortraitImage = (CircleNetworkImage) view.findViewById(R.id.head_portrait_cnwi);
        // 更换头像
        headPortraitLayout = (RelativeLayout) view.findViewById(R.id.head_portrait_rl);
        headPortraitLayout.setOnClickListener(this);

        //推广中心
        extensionFrame = (FrameLayout)view.findViewById(R.id.extension_fl);
        // Hidden when either condition holds; initViews never sets this frame visible again.
        if (WxFunctionUtil.isFunctionEnabled(0) || MainActivity.isHealthPackageS()){
            extensionFrame.setVisibility(View.GONE);
        }

        // While App.isPaused is true the header falls back to the prompt state: the default icon,
        // a null image URL, and a visible title row whose click goes to LoginGuard.
        if (App.isPaused) {
            /********** 未登录布局 开始 **********/
            // 性别
            sexImage.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            /********** 未登录布局 结束 **********/
            headPortraitImage.setDefaultImageResId(R.mipmap.default_icon);
            headPortraitImage.setImageUrl(null, App.imageLoader);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            // Otherwise the user details are shown only when the stored account has a session id;
            // a null session id just hides the info block and sex icon.
            if (App.loadAccount(context).getSessionid() != null) {
                // Only the value "1" picks the man icon; every other value, including null, picks
                // the woman icon.
                if ("1".equals(App.loadAccount(context).getSex())) {
                    sexImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
                } else {
                    sexImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
                }
                usernameText.setText(App.loadAccount(context).getUsername());
                nicknameText.setText(App.loadAccount(context).getNickname());
                sexImage.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                headPortraitImage.setImageUrl(App.loadAccount(context).getIcon(),
                        App.imageLoader);
            } else {
                sexImage.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }
        }

        /******* 登陆后布局 结束 *******/

        /******* 登陆前后都显示的布局 开始 *******/
        // 错题、收藏夹
        mistitledLayout = (RelativeLayout) view
                .findViewById(R.id.mistitled_collection_tv);
        mistitledLayout.setOnClickListener(this);
        // 我的账户--钱包
        walletLayout = (LinearLayout) view.findViewById(R.id.wallet_ll);
        walletLayout.setOnClickListener(this);
        // 通知
        noticesLayout = (RelativeLayout) view.findViewById(R.id.my_notices_iv);
        noticesLayout.setOnClickListener(this);

        //我的课程
        courseLayout = (RelativeLayout) view.findViewById(R.id.my_course_tv);
        courseLayout.setOnClickListener(this);

        //学情报告
        view.findViewById(R.id.learing_report_tv).setOnClickListener(this);

        //订单
        orderLayout = (LinearLayout) view.findViewById(R.id.order_ll);
        orderLayout.setOnClickListener(this);
        //待购订单数量
        orderNotBuyText = (TextView) view.findViewById(R.id.order_notbuy_num);
        //未读消息
        noticeCountText = (TextView) view.findViewById(R.id.not_notice_number);

        //优惠券
        couponLayout = (LinearLayout) view.findViewById(R.id.coupon_ll);

        //推广中心
        extensionLayout = (LinearLayout) view.findViewById(R.id.extension_ll);
        extensionLayout.setOnClickListener(this);

        couponLayout.setOnClickListener(this);
        /******* 登陆前后都显示的布局 结束 *******/
    }

    private void loadOrderList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // The category id and state sent here are fixed values, not categoryId.
        params.put("market", App.channelName);
        //分类id
        params.put("categoryid", "1414");
        //支付状态 0待购
        params.put("state", "0");
        // 请求
        requestApi(App.apiHost + "/order/myOrderList",
                "【我的订单】我的订单列表", params, 1);
    }

    //HTTP返回数据
    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int whichAction) throws Exception {
        // The base class handles the response first; getInt throws a JSONException when a key is
        // missing, and it leaves this method without updating the count or sending the message.
        super.handleJsonResponse(jsonObject, whichAction);
        switch (whichAction) {
            case 1:
                // Each case stores its count and then posts a different message code (769, 1281,
                // 1) so onMessage knows which badge to redraw.
                notBuyOrderCount = jsonObject.getInt("total");
                handler.sendEmptyMessage(769);
                break;

            case 1537:
                unreadNoticeCount = jsonObject.getInt("unRead");
                handler.sendEmptyMessage(1281);
                break;

            case 65539:
                // getJSONObject throws if "val" is absent, while optInt yields 0 when "total" is
                // absent inside it.
                unsignedCount = jsonObject.getJSONObject("val").optInt("total");
                handler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * description: 获取未读通知数量
     */
    public void loadUnreadNoticeCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // Depends on categoryId being set by onCreateView; onActivityCreated runs after
        // onCreateView, so the first call already sees it.
        params.put("masterId", categoryId);
        requestApi(App.apiHost + "/notice/getUnreadNum",
                "【通知】通知获取未读数量", params, 1537);
    }

    /**
     * 发送tab的红点通知
     */
    public void refreshTabBadge(){

        // Returns early before onCreateView has stored mainActivity, or while the shared tab
        // adapter does not exist yet.
        if (mainActivity == null || MainActivity.mainBarAdapter == null){
            return;
        }

        // Example: 0 unsigned + 3 unread + 0 pending gives 3, so the badge is shown; only when all
        // three are 0 is it hidden.
        int badgeCount = unsignedCount + unreadNoticeCount + notBuyOrderCount;

        MainActivity.mainBarAdapter.setShowType6Badge(badgeCount > 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both counts are fetched once when the host activity is created; later refreshes come
        // only from onActivityResult.
        loadOrderList();
        loadUnreadNoticeCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the startActivityForResult calls in onClick: 1281 for notices
        // and 3 for orders. The reload runs whatever the result code.
        switch (requestCode) {
            case 1281:
                //通知处理返回
                loadUnreadNoticeCount();
                break;
            case 3:
                loadOrderList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //优惠券
            case R.id.coupon_ll:
                // Most entries open their screen only when App.isPaused is false, and otherwise
                // hand off to LoginGuard.checkLogin.
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            //推广中心
            case R.id.extension_ll:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), PromotionCenterActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            // 头像
            case R.id.head_portrait_rl:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), ModifyMyDataActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            // 标题
            case R.id.id_rl_top_title:
                // The title row is only visible in the prompt state, so its click always goes to
                // the login check.
                LoginGuard.checkLogin(context);
                break;
            // 学情报告
            case R.id.learing_report_tv:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), LearningReportActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            // 错题、收藏
            case R.id.mistitled_collection_tv:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            //我的课程
            case R.id.my_course_tv:
                if (App.isPaused) {
                    LoginGuard.checkLogin(context);
                } else {
                    intent = new Intent(getActivity(), MyCourseActivityNew.class);
                    // Passes categoryId as examId, so the course screen gets "" when no category
                    // was found.
                    intent.putExtra("examId", categoryId);
                    startActivity(intent);
                }
                break;
            // 通知
            case R.id.my_notices_iv:
                // Unlike the other entries, notices open without the App.isPaused check.
                intent = new Intent(getActivity(), NoticeActivity.class);
                startActivityForResult(intent, 1281);
                break;
            // 订单
            case R.id.order_ll:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            // 设置
            case R.id.set_up_rl:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            // 钱包
            case R.id.wallet_ll:
                if (!App.isPaused) {
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    LoginGuard.checkLogin(context);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; initViews must run before mainActivity is cast, since
        // initViews does not use it.
        contentView = inflater.inflate(R.layout.mine_fragment_layout, null, false);
        initViews(contentView);
        mainActivity = (MainActivity) getActivity();
        // homeCourses wins; MainActivity.homeSelectCourse is used only when homeCourses is null
        // and the host activity is present.
        if (App.getInstance().homeCourses != null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }else if ( mainActivity != null && MainActivity.homeSelectCourse != null){
            categoryId = String.valueOf(MainActivity.homeSelectCourse.getCategoryId());
        }
        // The chosen id, even "", is written under "categoryId"; apply saves it without blocking
        // this thread.
        CipherSharedPreferences.Editor editor = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE).edit();
        editor.putString("categoryId",categoryId);
        editor.apply();

        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            MainActivity.loadAdList("modalBanner", categoryId, App.getInstance().firstCourse.getId(), "1", "10", context);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first start this repeats the binding already done in onCreateView, refreshing the
        // login-dependent header each time the page returns.
        initViews(contentView);
    }

    /**
     * HTTP请求状态
     *
     * @param actionId
     * @param errcode
     * @param message
     */
    @Override
    protected void sendMessage(int actionId, int errcode, String message) {

        switch (actionId) {
            // For notice-count replies only errcode 40002 shows a toast and logs; any other
            // errcode for that request is ignored here, and all other requests go to the base
            // class.
            case 1537:
                switch (errcode) {
                    case 40002:
                        showToast(R.string.unknown_error);
                        AppLogger.logError(this.tag, "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errcode
                                + " errmsg:" + message);
                        break;
                }
                break;
            default:
                super.sendMessage(actionId, errcode, message);
                break;
        }

    }

    @Override
    protected void onMessage(Message msg) {
        // The tab badge is recomputed on every message, before the badge for that message is
        // redrawn.
        refreshTabBadge();
        switch (msg.what) {

            // 通知条数
            case 1281:
                setBadgeCount(noticeCountText,unreadNoticeCount);
                break;
            // 订单条数
            case 769:
                setBadgeCount(orderNotBuyText,notBuyOrderCount);
                break;

            //未签到数量
            case 1:
                setBadgeCount(unsignedNumberText, unsignedCount);
                break;

            default:
                break;
        }
    }

    public void setBadgeCount(TextView badgeView,int count){
        // The isAdded check keeps getResources from being called while the fragment is detached;
        // in that case, or when count is 0 or less, the badge is hidden.
        if (count > 0 && isAdded()) {
            badgeView.setVisibility(View.VISIBLE);
            // Example: 150 shows "99+" on the notice_red_background shape, while 7 shows "7" on
            // the notice_red_background_main shape.
            if (count > 99) {
                badgeView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
                badgeView.setText("99+");
            } else {
                badgeView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
                badgeView.setText(String.valueOf(count));
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * ********** 登陆后显示的布局 **********
     */
    private RelativeLayout infoLayout;
    //性别
    private ImageView sexImage; // 登陆前隐藏
}
