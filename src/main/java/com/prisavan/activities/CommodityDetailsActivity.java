/*
 * Shows one membership commodity and handles buying it. The screen renders the price, an activity
 * countdown, a headmaster block and a free-get sharing block, and sends the buy buttons to order
 * creation, coupon confirmation or the bought course. Startup reads login and intent state, and
 * readIntentExtras calls loadCourseList, which sets isMember and then calls loadDetails. The
 * details reply (code 2056) is parsed in onJsonSuccess, which also asks for usable coupons (2089)
 * and posts message 2056 so that onHandlerMessage runs updateView2 and then requests
 * official-account info (337009). The countdown fields days, hours, minutes and seconds are shared
 * by startCountdown, countdownRunnable and tickCountdown on uiHandler, and one throttled
 * clickListener serves most buttons.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.SelectServices;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveModuleListFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.SplashActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.LiveListFetcher;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.TabLayoutUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.HoldTabScrollView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.adapter.HelpPeopleAdapter;
import dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls go through inherited helpers such as requestApiFull and requestApiWithCode, each
 * tagged with an integer request code; that same code later picks the branch in onJsonSuccess, so
 * a new request needs a matching case there.
 */
public class CommodityDetailsActivity extends BaseActivity {

    private RelativeLayout graspVipRl;
    private ImageView graspCloseIcon;
    private TextView graspVipCourseName;
    private TextView graspVipIconTv;
    private TextView joinvipBtnGo;
    private TextView panicBuyingPriceTv;
    /**
     * Comes from the intent extra IsFreeCollarPage. When true, updateView2 hides btnGo and shows
     * getForFreeTv and buyDirectly, and the button label is written to buyDirectly (btnText2)
     * instead of btnGo (btnText1).
     */
    private boolean freeCollarPage;
    private TextView moneyTv;
    private TextView freeTv;
    private TextView titleTv;
    /*活动*/
    private LinearLayout seckillLl;
    private TextView seckillNumberTv;
    private CircleNetworkImage seckillCni;
    private TextView seckillTipTv;
    private TextView seckillDayTv;
    private TextView seckillHoursTv;
    private TextView seckillMinTv;
    private TextView seckillSecTv;
    private TextView seckillPriceTv;
    /*班主任*/
    private LinearLayout headmasterLl;
    private TextView headmasterContentTv;
    /*图片*/
    private CircleNetworkImage coverCni;
    /*标题*/
    private TextView commodityTitleTv;
    private TextView commodityTipTv;
    private TextView commodityPeopleTv;
    /*按钮*/
    private TextView btnGo;
    private TextView buyDirectly;
    private TextView getForFreeTv;
    /*底部*/
    private TabLayout tabDetail;
    private HoldTabScrollView contentScrollView;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Set in updateView2 as price times the commission proportion, or goodsPrice times it when an
     * activity is on with state "2". For example, price 100 and proportion 0.2 give 20.0. It is
     * shown on moneyTv and passed to InvitationFriend as cumulativePrice.
     */
    private Double commissionTotal = 0.0;
    /*商品id*/
    private String commodityId;
    private String liveId;
    private String categoryId;
    /*课程id*/
    private String courseId;
    /**
     * Set only by loadCourseList: true when the entry in courseList whose id equals courseId has
     * isMember "1", false when it has another value. If no matching entry carries isMember, the
     * previous value stays. It decides whether updateView2 may show the VIP promotion block.
     */
    private boolean isMember;
    /**
     * Short course name used in the VIP promotion text and passed as courseTitle to
     * VipCentreActivity. It falls back to the course title, and in updateView2 to App's
     * firstCourse.
     */
    private String shortTitle;

    private String sessionId;
    private String uid;
    /*动态权限请求码*/
    private int permissionRequestCode = 1638;

    /*详情*/
    CommodityDetails commodityDetails;
    /*商品价格*/
    private Double price;
    /**
     * Read from the intent in readIntentExtras and only forwarded to ConfirmationOrdersActivity;
     * this screen never applies the coupon itself.
     */
    private String couponId;
    /**
     * True when the intent extra GIOPUSH equals "1". It changes the back button and back key to
     * open SplashActivity, makes onCreate refresh the session, and sends bought users to
     * SplashActivity instead of the course.
     */
    private boolean fromGioPush;
    /**
     * Order guid from the code 22 reply, handed to SafePaymentActivity.
     */
    private String orderGuid;
    /**
     * Title from the QR-code reply (code 30803), used as the title parameter when message 30803
     * opens the service page.
     */
    private String qrTitle;
    /*商品原价*/
    private Double goodsPrice;
    /**
     * Encrypted preferences created in initFromIntent. checkLogin and the logout paths read and
     * write login_state, weixinlogin, uid and sessionid here, so they must run after
     * initFromIntent.
     */
    private CipherSharedPreferences prefs;
    /*是否有可用优惠券*/
    private boolean hasOrders;
    /*预热时间*/
    private Double preheatHour = -1.0;
    /*指定活动订单价格*/
    private int useFlag = 0;
    /**
     * shareTitle, shareSubTitle, shareUrl and shareIcon are filled either from the details in
     * updateView2 or from the joinFreeGet reply (code 1578801). The share buttons read them at
     * click time.
     */
    private String shareTitle;

    private String shareSubTitle;

    /**
     * bottomCollarRl and topCollarRl take turns holding tabDetail: the in-content slot and the
     * pinned slot shown once the content has scrolled past the tab. otherBuyLv and liveBuyLv are
     * the two alternative bottom buy bars.
     */
    private LinearLayout bottomCollarRl, topCollarRl, otherBuyLv, liveBuyLv;

    private String shareUrl;
    private String shareIcon;
    private TextView textLiveBuy;
    /**
     * Top of bottomCollarRl, taken in onWindowFocusChanged once layout exists. A scroll y at or
     * beyond it pins the tab at the top.
     */
    private int scrollOffset = 0;
    /**
     * Tab contents by position: index 0 is the course introduction, and index 1 is the live module
     * list once its fetch callback has added it. updateView2 rebuilds the list on each details
     * reply.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Position of the last selected tab; it is only written here.
     */
    private int currentTabIndex;
    private CourseIntroductionFragment courseIntroFragment;
    private HelpPeopleAdapter helpAdapter;
    /**
     * Reused list handed to HelpPeopleAdapter: one placeholder per needed helper, with real
     * helpers overwriting the first slots.
     */
    private List<CommodityDetails.freeGetHelpListBean> freeGetHelpList;
    /**
     * Bitmap fetched by loadShareIcon. It stays null until the image reply arrives, and until then
     * shareToWeixin falls back to the bundled icon.
     */
    private Bitmap shareBitmap;
    /**
     * Parsed from the code 337009 reply. While it is null, onResume passes an empty name and the
     * type 1 attention dialog keeps its layout defaults.
     */
    private AppGZHInfo gzhInfo;
    /*新增模块列表Fragment*/
    private LiveModuleListFragment liveModuleFragment;
    /*直接进入当前班级，从首页进*/
    private boolean liveModuleBuy;

    /**
     * super runs the normal back handling first. When the screen was opened from a push,
     * SplashActivity is also started and this activity is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromGioPush) {
            // 如果是直接跳转的首页就处理后退键
            Intent intent = new Intent(activityContext, SplashActivity.class);
            CommodityDetailsActivity.this.activityContext.startActivity(intent);
            finish();
        }
    }

    /**
     * The order of steps matters. initFromIntent creates prefs and reads uid and sessionId before
     * checkLogin uses them. initViews must bind the views before readIntentExtras starts the
     * request chain whose reply ends in updateView2. If login is missing, the method returns
     * before any view is bound or data requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commodity_details);
        // 初始化数据
        initFromIntent(getIntent());
        // 检查登录状态
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sessionId)) {
            // checkLogin retries with values from prefs, shows the login dialog and returns false
            // when they are still missing, and refreshes the session itself on success.
            if (!checkLogin()) {
                return;
            }
        } else if (fromGioPush && !TextUtils.isEmpty(sessionId)) {
            // Pushed entries already hold an account, so only the session lifetime is refreshed
            // here.
            refreshSession(sessionId);
        }
        initViews();
        readIntentExtras();
        setupBackButton();
    }

    /**
     * Removes any pending countdown tick so the runnable does not keep posting itself and writing
     * to views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != countdownRunnable) {
            uiHandler.removeCallbacks(countdownRunnable);
        }
    }

    /**
     * Only requestCode 1638 is handled here; a grant saves pendingBitmap through saveQrCode, a
     * refusal shows the dialog that leads to the app settings page. Other codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //保存到手机
                saveQrCode(pendingBitmap);
            } else {
                // Without the storage permission the only way forward is the system app settings
                // page opened by this dialog.
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Coming back to the screen, for example after SafePaymentActivity, reads the extras again.
     * This re-runs loadCourseList and then loadDetails, so purchase state and prices are
     * refreshed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        readIntentExtras();
    }

    /**
     * ShareConfig.noticeId works as a one-shot flag set elsewhere: 1 shows the authorization
     * dialog with true, 0 with false. It is then reset to -1 so the dialog appears once per
     * setting.
     */
    @Override
    public void onResume() {
        super.onResume();
        String gzhName;
        if (EmptyChecker.isEmpty2(gzhInfo) || "".equals(gzhInfo.getGzhName())) {
            gzhName = "";
        } else {
            gzhName = gzhInfo.getGzhName();
        }
        // gzhName is empty when gzhInfo is missing or has an empty name, so the dialog still shows
        // without the account name.
        if (ShareConfig.noticeId == 1) {
            HomeFragment.showWechatAuthorizationDialog(activityContext, gzhName, true);
            ShareConfig.noticeId = -1;
        } else if (ShareConfig.noticeId == 0) {
            HomeFragment.showWechatAuthorizationDialog(activityContext, gzhName, false);
            ShareConfig.noticeId = -1;
        }
    }

    /**
     * Views have their final positions only once the window has focus, so this is where the tab
     * container's top offset is measured.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                // bottomCollarRl stays null when onCreate returned early for a missing login, so
                // the offset is then left at 0.
                if (bottomCollarRl != null) {
                    // 记录Tab容器的位置
                    scrollOffset = bottomCollarRl.getTop();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds and shows the bottom sheet for the free-get sharing activity. If shareUrl is still
     * empty, joinFreeGet is called; its reply fills the share fields and loads the icon. Otherwise
     * only the icon is loaded again. The sheet shows helper avatars and two WeChat share buttons.
     */
    private void showHelpDialog() {
        // Share fields may come from the details or from this join reply; the share buttons read
        // them when clicked, so a reply that arrives while the sheet is open is still used.
        if (shareUrl == null || shareUrl.isEmpty()) {
            joinFreeGet();
        } else {
            loadShareIcon(shareIcon);
        }
        View view = View.inflate(activityContext, R.layout.dialog_shape_help_message, null);
        RecyclerView mHelpPeopleRecyclerView = view.findViewById(R.id.id_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHelpPeopleRecyclerView.setLayoutManager(layoutManager);
        helpAdapter = new HelpPeopleAdapter();
        mHelpPeopleRecyclerView.setAdapter(helpAdapter);
        // The list is reused across openings and cleared, so helpers from an earlier opening are
        // not left in it.
        if (freeGetHelpList == null) {
            freeGetHelpList = new ArrayList<>();
        } else {
            freeGetHelpList.clear();
        }
        // Makes needHelpNum placeholder slots, then puts the real helpers into the first slots
        // with setShowIcon(true). For example, needHelpNum 3 with one helper gives [helper, empty,
        // empty]. With needHelpNum 0 the list stays empty.
        if (commodityDetails.getNeedHelpNum() > 0) {
            for (int i = 0; i < commodityDetails.getNeedHelpNum(); i++) {
                freeGetHelpList.add(new CommodityDetails.freeGetHelpListBean());
            }
            // Helpers are written with set, not add, so the list length stays equal to
            // needHelpNum.
            if (commodityDetails.getFreeGetHelpList() != null && commodityDetails.getFreeGetHelpList().size() > 0) {
                for (int i = 0; i < commodityDetails.getFreeGetHelpList().size(); i++) {
                    CommodityDetails.freeGetHelpListBean blan = commodityDetails.getFreeGetHelpList().get(i);
                    blan.setShowIcon(true);
                    freeGetHelpList.set(i, blan);
                }
            }
        }
        // The adapter gets the filled list before the dialog is shown.
        helpAdapter.setHelpPeople(freeGetHelpList);
        Dialog shareDialog = new Dialog(activityContext, R.style.dialog_style);
        view.findViewById(R.id.id_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        // 0 selects the WeChat chat scene and 1 the timeline in shareToWeixin. The throttled
        // listener stops repeated taps from sending several share requests.
        view.findViewById(R.id.id_share_wx).setOnClickListener(new ThrottledClickListener(){
            @Override
            public void onThrottledClick(View view) {
                shareToWeixin(0, shareUrl, shareTitle, shareSubTitle, shareIcon);
            }
        });
        view.findViewById(R.id.id_shape_circle).setOnClickListener(new ThrottledClickListener(){
            @Override
            public void onThrottledClick(View view) {
                shareToWeixin(1, shareUrl, shareTitle, shareSubTitle, shareIcon);
            }
        });
        // With no helper list the count is 0, so the text asks for the full needHelpNum.
        int helpNum = 0;
        if (commodityDetails.getFreeGetHelpList() != null) {
            helpNum = commodityDetails.getFreeGetHelpList().size();
        }
        // For example, needHelpNum 5 with 2 helpers gives "已有2人领取，再有3人领取，立即解锁本课程".
        String content = "已有" + helpNum + "人领取，再有" + (commodityDetails.getNeedHelpNum() - helpNum) + "人领取，立即解锁本课程";
        ((TextView)view.findViewById(R.id.id_tv_one)).setText(content);
        ((TextView)view.findViewById(R.id.id_share_content)).setText("好友0元领课，你也免费获得" + price + "元课程");
        // Tapping outside the sheet also closes it, besides the close icon.
        shareDialog.setContentView(view);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        //获取当前Activity所在的窗体
        Window dialogWindow = shareDialog.getWindow();
        // getWindow is checked for null before the layout is changed. The sheet is anchored to the
        // bottom and widened to the full display width.
        if (dialogWindow != null) {
            //设置Dialog从窗体底部弹出
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            // Display.getWidth gives the full screen width in pixels, so the sheet spans the
            // screen.
            lp.width = defaultDisplay.getWidth();
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
        }

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    private void showConsultDialog() {
        new CallDialogHelper().showCallDialog(this);
    }

    /**
     * Splits the remaining milliseconds into days, hours, minutes and seconds, draws them, and
     * schedules the first tick one second later. For example, 90061000 ms is 90061 s: 1 day leaves
     * 3661 s, which is 1 hour, 1 minute and 1 second.
     */
    private void startCountdown(long millisTime) {
        // 计算剩余的时间
        days = millisTime / (1000 * 60 * 60 * 24);// 天
        // Each unit subtracts the larger units already taken from the whole seconds. Leftover
        // milliseconds are dropped by integer division.
        hours = (millisTime / (1000) - days * 60 * 60 * 24) / 3600;
        minutes = (millisTime / (1000) - days * 60 * 60 * 24 - hours * 60 * 60) / 60;
        seconds = millisTime / (1000) - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60;

        updateCountdownText(days, hours, minutes, seconds);

        // Any queued tick is removed before posting, so repeated calls (getPriceLabel runs twice
        // per refresh) leave one tick chain, not several running at once.
        if (null != uiHandler) {
            // 每隔一秒钟更新剩余的时间显示
            uiHandler.removeCallbacks(countdownRunnable);
            uiHandler.postDelayed(countdownRunnable, 1000);
        }
    }

    /**
     * One tick per second. It lowers the countdown by a second, redraws it, shows the activity
     * block once the preheat window starts, and reposts itself until every field is zero. At zero
     * it lets getPriceLabel work out the next phase, which may start a new countdown.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // 倒数计时
            tickCountdown();
            // 更新
            updateCountdownText(days, hours, minutes, seconds);

            // preheatHour stays -1 unless updateView2 parses a value, so this only happens for
            // activities that have one. For example, preheatHour 2 with 0 days and 1 hour left
            // reveals the hidden block.
            if (preheatHour > 0 && (seckillLl).getVisibility() == View.GONE && hours < preheatHour) {
                // 进入预热时间时显示倒计时
                (seckillLl).setVisibility(View.VISIBLE);
                findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
            }
            // The chain stops at zero: nothing is reposted and only the button label is
            // recomputed.
            if (seconds == 0 && minutes == 0 && hours == 0 && days == 0) {
                // For a bought item the label stays as updateView2 set it.
                if (!"1".equals(commodityDetails.getIsBuy())) {
                    // 更新按钮文字
                    ((btnGo)).setText(getPriceLabel(commodityDetails));
                }
            } else {
                // 每隔一秒更新一次倒计时
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    // 格式化时间
    private String padTwoDigits(long t) {
        // Pads single digits so every unit takes two characters: 5 becomes "05", and 12 stays
        // "12".
        return t < 10 ? "0" + t : "" + t;
    }

    /**
     * True when dateStr, in the format yyyy-MM-dd HH:mm:ss, is at or before the current time from
     * DateStringUtils.currentDateTime(). A string that fails to parse leaves the result false, so
     * a malformed time counts as not yet reached.
     */
    private boolean isExpired(String dateStr) {
        boolean expiredFlag = false;
        // The pattern must match both the server's time strings and currentDateTime(), because
        // both are parsed with it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowDate = DateStringUtils.currentDateTime();
        Date currentTime = null;
        Date overtime = null;
        try {
            // 获取当前系统时间
            currentTime = simpleDateFormat.parse(nowDate);
            overtime = simpleDateFormat.parse(dateStr);
            // Equal times count as reached, so an activity starting exactly now is already treated
            // as running.
            if (overtime.getTime() < currentTime.getTime()) {
                // 时间已经过期
                expiredFlag = true;
            } else if (overtime.getTime() == currentTime.getTime()) {
                // 时间相同也算已到
                expiredFlag = true;
            }
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and false is returned.
            e.printStackTrace();
        }

        return expiredFlag;
    }

    /**
     * Asks the server to extend sessionId, sent with from=androidapp. A success is only logged. A
     * network error opens a dialog whose confirm clears the login flags, opens
     * ChooseLoginModeActivity and finishes every activity, which forces a fresh login.
     */
    private void refreshSession(String sessionId) {
        AppLogger.logInfo("App", "刷新会话有效期");
        String _refreshUrl = App.apiHost + "/userInfo/refreshSession";
        final HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", sessionId);
        params.put("from", "androidapp");
        // logTag and the Chinese label go to HttpRequestUtil for logging; the lambdas are the
        // success and error listeners.
        HttpRequestUtil.sendRequest(activityContext, logTag, _refreshUrl, "【登录_注册】刷新会话有效期", params, response -> {
            try {
                JSONObject _obj = new JSONObject(response);
                // A reply with a non-zero errcode is neither logged nor treated as an error.
                if (_obj.optInt("errcode") == 0) {
                    AppLogger.logInfo("App", "刷新会话有效期成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // Clears login_state and weixinlogin before App.finishAllActivities, so the next
            // launch does not treat the user as logged in.
            showConfirmDialog("刷新会话信息失败，请重新登录~", (which, view) -> {
                startActivity(new Intent(this, ChooseLoginModeActivity.class));
                CipherSharedPreferences.CipherEditor editor = prefs.edit();
                editor.putBoolean("login_state", false);
                editor.putBoolean("weixinlogin", false);
                editor.apply();
                App.finishAllActivities();
            });
            AppLogger.logWarn("App", error.getMessage());
        });
    }

    /**
     * Type 0 shows the headmaster dialog: description, QR code and a button that copies the WeChat
     * id and opens WeChat. Type 1 shows the official-account dialog with its QR code and name. Any
     * other type shows nothing.
     */
    private void showAttentionDialog(int type) {
        switch (type) {
            // Every field comes from commodityDetails, so this needs a loaded details object;
            // clickListener makes sure of that before calling.
            case 0:
                CustomDialog attentionDialog = new CustomDialog(activityContext, 0, 0,
                        View.inflate(activityContext, R.layout.dialog_take_attention, null), R.style.MyDialogStyle);
                attentionDialog.show();
                final TextView dialogTitleTv = attentionDialog.findViewById(R.id.dialog_title_tv);
                final TextView headmasterNameTv = attentionDialog.findViewById(R.id.headmaster_name_tv);
                final NetworkImageView qrCodeNiv = attentionDialog.findViewById(R.id.qr_code_niv);
                final TextView btnGoTv = attentionDialog.findViewById(R.id.btn_go_tv);
                TextView bottomTipTv = attentionDialog.findViewById(R.id.bottom_tip_tv);

                dialogTitleTv.setText(commodityDetails.getBanzhurenDescribe());
                headmasterNameTv.setVisibility(View.VISIBLE);
                headmasterNameTv.setText(commodityDetails.getBanzhurenQrcodeTitle());

                // Copies the QR view's current size into new LinearLayout params so that only the
                // top and bottom margins change, to 12 and 18 dip from dimension resources.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(qrCodeNiv.getLayoutParams());
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_12_dip), 0, getResources().getDimensionPixelSize(R.dimen.dimen_18_dip));
                qrCodeNiv.setLayoutParams(params);
                qrCodeNiv.setImageUrl(commodityDetails.getBanzhurenQrcodeUrl(), App.imageLoader);

                btnGoTv.setText("复制微信号并打开微信");
                attentionDialog.findViewById(R.id.btn_go_ll).setOnClickListener(v -> {
                    attentionDialog.dismiss();
                    HeadmasterActivity.copyWechatAndOpen(activityContext, commodityDetails.getBanzhurenwx());
                });

                bottomTipTv.setText("操作提示：点击按钮直接进入微信添加\n好友页面，直接粘贴即可");

                attentionDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> attentionDialog.dismiss());
                break;
            // Official-account dialog. The QR code is set only when gzhInfo has a non-empty code,
            // and the title falls back to "学习助手" when the name is empty.
            case 1:
                CustomDialog wxDialog = new CustomDialog(activityContext, 0, 0,
                        View.inflate(activityContext, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
                wxDialog.show();
                // 不显示
                final ImageView wxCloseImg = wxDialog.findViewById(R.id.no_display_img);
                final NetworkImageView wxQrCode = wxDialog.findViewById(R.id.qr_code_niv);
                final TextView wxTitleTv = wxDialog.findViewById(R.id.id_title);
                // With no gzhInfo, both the QR view and the title keep their layout defaults.
                if (!EmptyChecker.isEmpty2(gzhInfo)) {
                    if (!"".equals(gzhInfo.getQrCode()) && !EmptyChecker.isEmpty2(gzhInfo.getQrCode())) {
                        wxQrCode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
                    }
                    if ("".equals(gzhInfo.getGzhName()) || EmptyChecker.isEmpty2(gzhInfo.getGzhName())) {
                        wxTitleTv.setText("学习助手");
                    } else {
                        wxTitleTv.setText(gzhInfo.getGzhName());
                    }
                }
                LinearLayout wxBreakageLl = wxDialog.findViewById(R.id.wx_breakPackage);
                wxBreakageLl.setVisibility(View.VISIBLE);
                // Tapping no_display toggles the selected state of its check icon; nothing in this
                // method reads that state.
                wxDialog.findViewById(R.id.no_display).setOnClickListener(v -> {
                    if (wxCloseImg.isSelected()) {
                        wxCloseImg.setSelected(false);
                    } else {
                        wxCloseImg.setSelected(true);
                    }
                });
                // Closes this dialog first, then shows the copy-success dialog with a callback
                // built on this activity.
                wxDialog.findViewById(R.id.btn_go).setOnClickListener(v -> {
                    wxDialog.dismiss();
                    HomeFragment.showCopySuccessDialog(activityContext, new CopySuccessCallback(this));
                });
                wxDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> wxDialog.dismiss());
                break;
        }
    }

    /**
     * A failed request must also stop the pull-to-refresh spinner, or it would keep spinning.
     */
    @Override
    protected void onError2(int reqCode) {
        super.onError2(reqCode);
        swipeContainer.setRefreshing(false);
    }

    /**
     * Runs on the UI handler. Message 2056 is posted by onJsonSuccess after the details are
     * parsed, and message 30803 after the QR title arrives. Other messages go to super.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Marks an expired item before the views are drawn. Both sides are yyyy-MM-dd strings
            // of fixed width, so comparing them as text orders them by date.
            case 2056:
                //推荐有礼商品详情
                if (DateStringUtils.formatCurrentTime("yyyy-MM-dd").compareTo(commodityDetails.getExpirationDate()) > 0) {
                    // "-1" is not "1", so isBought no longer passes on isBuy alone and the
                    // countdown-end check may relabel the button.
                    commodityDetails.setIsBuy("-1");
                }
                // memberType "4" switches the buy flow to the live-module path used by createOrder
                // and the bought-course button, even when the intent did not ask for it.
                if ("4".equals(commodityDetails.getMemberType())) {
                    liveModuleBuy = true;
                }
                // View updates run here on the UI handler after onJsonSuccess has parsed the
                // details. requestOfficialAccountInfo then asks for the official-account info
                // (request code 337009).
                updateView2(commodityDetails);
                requestOfficialAccountInfo();
                break;
            // Opens the free course service page. Its query is built from categoryId, the activity
            // id, type=1 and the title from the QR reply.
            case 30803:
                String title = qrTitle;
                String zfActivityId = commodityDetails.getZfActivityId();
                // Values are joined without URL encoding, so the title goes into the query exactly
                // as the server sent it.
                String parm = "categoryId=" + categoryId + "&zfActivityId=" + zfActivityId + "&type=1&title=" + title;
                if (!parm.isEmpty()){
                    JumpUtils.openPage(this, ShareConfig.servicePath + parm, null);
                }
                // super still receives this message after the page is opened.
                super.onHandlerMessage(msg);
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * Request code 337009, with no loading dialog. The reply becomes gzhInfo, which onResume and
     * the type 1 attention dialog read.
     */
    public void requestOfficialAccountInfo() {
        HashMap<String, String> orderParm = new HashMap<>();
        orderParm.put("uid", App.loadAccount(activityContext).getUid());
        orderParm.put("sessionid", App.loadAccount(activityContext).getSessionid());
        orderParm.put("market", App.channelName);
        orderParm.put("categoryId", categoryId);
        String url = App.apiHost + "/userInfo/getAppGZHInfo";
        requestApiFull(url, "【首页】获取公众号信息", orderParm, 337009, false, false);
    }

    /*刷新*/
    private void reloadData() {
        // 重新刷新数据
        fragments.clear();
        // Pull-to-refresh entry point. The fragment list is emptied and rebuilt by updateView2
        // once the chain loadCourseList → loadDetails → reply 2056 finishes.
        loadCourseList();
    }

    /**
     * Looks up courseId in the category's course list to set isMember and shortTitle, then loads
     * the details. The details load after success, after a JSON error and after a network error,
     * but not when errcode is non-zero.
     */
    private void loadCourseList() {
        HashMap<String, String> orderParm = new HashMap<String, String>();
        orderParm.put("sessionid", App.loadAccount(activityContext).getSessionid());// sessionid
        orderParm.put("examId", categoryId);
        orderParm.put("uid", App.loadAccount(activityContext).getUid());
        // 请求接口
        HttpRequestUtil.sendRequest(activityContext, activityContext.getClass().getSimpleName(), App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", orderParm, response -> {
            // Replies are parsed with org.json. A missing courseList gives null from optJSONArray,
            // and the resulting exception is not a JSONException.
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("errcode") == 0) {
                    JSONArray dataArr = object.optJSONArray("courseList");
                    // An empty list skips the scan, leaves isMember unchanged and still loads the
                    // details.
                    if (dataArr.length() > 0) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject obj = dataArr.getJSONObject(i);
                            // Only the entry whose id equals courseId counts. A null courseId
                            // never matches, so isMember is then left as it was.
                            if (obj.optString("id").equals(courseId)) {
                                // Entries without an isMember field leave the flag untouched and
                                // the scan goes on.
                                if (obj.has("isMember")) {
                                    if (obj.optString("isMember").equals("1")) {
                                        isMember = true;
                                        shortTitle = obj.getString("shortTitle");
                                        if (TextUtils.isEmpty(shortTitle)) {
                                            shortTitle = obj.getString("title");
                                        }
                                        // shortTitle falls back to title when empty. The loop
                                        // stops at the first member match.
                                        break;
                                    } else {
                                        isMember = false;
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    // Details load only after the membership flag is settled, because updateView2
                    // reads isMember.
                    loadDetails(true);
                }
            } catch (JSONException e) {
                // A malformed reply still loads the details, with isMember left as it was.
                loadDetails(true);
                e.printStackTrace();
            }
        }, error -> loadDetails(true));
    }

    /**
     * 显示权限提示框
     */
    private void showPermissionDialog() {
        // The confirm button opens this app's page in the system settings (package: URI), where
        // storage access can be granted. Cancel only dismisses the loading dialog.
        showTwoButtonDialog("温馨提示", "获取读写权限失败,\n请前往设置！", "去设置", (which, view) -> {
            // 跳转到系统的“应用设置”页面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        }, "取 消", (which, view) -> dismissLoadingDialog());
    }

    /**
     * Asks for usable coupons for this commodity, page 1 with up to 8 entries, request code 2089.
     * Only the count in the reply is used, to set hasOrders.
     */
    public void requestUsableCoupons() {
        HashMap<String, String> orderParm = new HashMap<String, String>();
        orderParm.put("sessionid", App.loadAccount(activityContext).getSessionid());// sessionid
        orderParm.put("uid", App.loadAccount(activityContext).getUid());
        // Page size 8 is enough, because only the reply's count matters, not the entries.
        orderParm.put("pageIndex",  String.valueOf(1));
        orderParm.put("pageSize", String.valueOf(8));
        orderParm.put("id", commodityDetails.getId());
        requestApiWithCode(App.apiHost + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券", orderParm, 2089);
    }

    /**
     * Loads the commodity details with request code 2056. Without commodityId it logs and returns,
     * so nothing is requested and the views keep their layout state.
     */
    private void loadDetails(boolean displayLoadingDialog) {
        // commodityId comes from the id extra, read in both initFromIntent and readIntentExtras.
        if (TextUtils.isEmpty(commodityId)) {
            AppLogger.logError(logTag, "------getDetailsData() commodityId is null------");
            return;
        }
        HashMap<String, String> params = new HashMap<>(16);
        params.put("id", commodityId);
        params.put("uid", uid);
        params.put("sessionid", sessionId);
        params.put("market", App.channelName);
        // The last argument passed to requestApiFull differs from the other requests in this
        // class; its meaning is defined in the inherited helper.
        requestApiFull(App.apiHost + "/fanli/getCommodityDetail", "【推荐有礼】获取会员制商品详情", params, 2056, displayLoadingDialog, true);
    }

    /**
     * Joins the free-get sharing activity for this commodity (membersysId). Request code 1578801,
     * whose reply fills the share fields and loads the share icon.
     */
    public void joinFreeGet() {
        HashMap<String, String> orderParm = new HashMap<String, String>();
        orderParm.put("uid", App.loadAccount(activityContext).getUid());
        orderParm.put("sessionid", App.loadAccount(activityContext).getSessionid());
        orderParm.put("market", App.channelName);
        orderParm.put("membersysId", commodityDetails.getId());
        // No loading dialog, so the help sheet opens at once and the share data arrives later.
        requestApiFull(App.apiHost + "/fanli/joinFreeGet", "免费领裂变活动_参加免费领裂变活动", orderParm, 1578801, false, false);
    }

    /*====================================================初始化===========================================================*/

    private void setupListeners() {
        // Keeps the tab strip pinned. At or past scrollOffset it moves into topCollarRl, which is
        // shown; above it, it goes back to bottomCollarRl and topCollarRl is hidden.
        contentScrollView.setOnObservableScrollViewScrollChanged(new HoldTabScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(int lX, int lY, int lOldX, int lOldY) {
                // scrollOffset is 0 until the window first gets focus, so any scroll position pins
                // the tab before then.
                if (lY >= scrollOffset) {
                    if (bottomCollarRl.getChildCount() != 0) {
                        //移除子view
                        bottomCollarRl.removeAllViews();
                    }
                    // A view may have one parent. The other container is emptied first, and the
                    // parent check stops it from being added twice, which addView rejects with an
                    // exception.
                    if (tabDetail.getParent() != topCollarRl) {

                        //重新添加
                        topCollarRl.addView(tabDetail);
                        topCollarRl.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Mirror case: empty the pinned container, then put the tab back into the
                    // content.
                    if (topCollarRl.getChildCount() != 0) {
                        //移除子view
                        topCollarRl.removeAllViews();
                    }
                    // topCollarRl is hidden only after the tab is actually moved back.
                    if (tabDetail.getParent() != bottomCollarRl) {
                        //重新添加
                        bottomCollarRl.addView(tabDetail);
                        topCollarRl.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Selecting a tab shows the fragment at the same index in fragments.
        tabDetail.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 获取当前点击的位置，然后显示对应的Fragment
                currentTabIndex = tab.getPosition();
                // Each selection commits a new transaction, even when no fragment was found for
                // the tab.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The 目录 tab can exist before the live module fragment has been added. Until then,
                // selecting it keeps the current fragment.
                if (tab.getPosition() < fragments.size()) {
                    transaction.replace(R.id.commodity_details_fl, fragments.get(tab.getPosition()));
                }
                // commit is asynchronous, so the replacement appears on the next frame.
                transaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reads couponId, id, liveid, categoryId and courseId from the intent, fills an empty
     * categoryId from App's home courses, and starts loadCourseList. Since onRestart calls this
     * too, returning to the screen refreshes everything.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            if (getIntent() != null) {
                couponId = getIntent().getStringExtra("couponId");
                commodityId = getIntent().getStringExtra("id");
                liveId = getIntent().getStringExtra("liveid");
                categoryId = getIntent().getStringExtra("categoryId");
                courseId = getIntent().getStringExtra("courseId");

                // The fallback must happen before loadCourseList, which sends categoryId as
                // examId.
                if (categoryId == null || categoryId.isEmpty()) {
                    categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
                }
                // Starts the chain that ends in the details reply and updateView2.
                loadCourseList();
            }
            // Repeats the same fallback after the request has been started.
            if (categoryId == null || categoryId.isEmpty()) {
                categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            }

        }
    }

    /**
     * Only pushed entries change the back icon: it opens SplashActivity and finishes this screen.
     * Otherwise the icon keeps its inherited behaviour.
     */
    private void setupBackButton() {
        if (fromGioPush) {
            View backView = findViewById(R.id.gobcak_iv);
            if (backView != null) {
                backView.setOnClickListener(v -> {
                    Intent intent = new Intent(activityContext, SplashActivity.class);
                    CommodityDetailsActivity.this.activityContext.startActivity(intent);
                    finish();
                });
            }
        }
    }

    /**
     * Binds every view, builds the tabs, and points most buttons at the shared clickListener
     * before setupListeners adds the scroll and tab listeners. The views must exist before any
     * reply reaches updateView2.
     */
    private void initViews() {
        findViewById(R.id.commodity_details_continers).setVisibility(View.VISIBLE);
        swipeContainer = findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeResources(R.color.theme_bar_title);
        // A pull runs reloadData. The spinner stops in onJsonSuccess, onRequestFailed or onError2.
        swipeContainer.setOnRefreshListener(this::reloadData);

        titleTv = findViewById(R.id.id_title);

        moneyTv = findViewById(R.id.money_tv);
        freeTv = findViewById(R.id.free_tv);
        /*标题块*/
        commodityTitleTv = findViewById(R.id.commodity_title);
        commodityTipTv = findViewById(R.id.commodity_tip);
        commodityPeopleTv = findViewById(R.id.commodity_people);
        /*活动时间*/
        seckillNumberTv = findViewById(R.id.seckill_number_tv);
        seckillLl = findViewById(R.id.seckill_ll);
        seckillCni = findViewById(R.id.seckill_cni);
        seckillTipTv = findViewById(R.id.seckill_tip_tv);
        seckillDayTv = findViewById(R.id.seckill_day_tv);
        seckillHoursTv = findViewById(R.id.seckill_hours_tv);
        seckillMinTv = findViewById(R.id.seckill_min_tv);
        seckillSecTv = findViewById(R.id.seckill_sec_tv);
        seckillPriceTv = findViewById(R.id.seckill_price_tv);
        /*班主任*/
        headmasterLl = findViewById(R.id.headmaster_ll);
        headmasterContentTv = findViewById(R.id.headmaster_content_tv);
        /*图片*/
        coverCni = findViewById(R.id.cover_cni);
        /*按钮*/
        btnGo = findViewById(R.id.btn_go);
        buyDirectly = findViewById(R.id.buy_directly);
        getForFreeTv = findViewById(R.id.get_for_free);
        otherBuyLv = findViewById(R.id.other_buy_lv);
        liveBuyLv = findViewById(R.id.live_buy_lv);
        textLiveBuy = findViewById(R.id.text_live_buy);
        tabDetail = findViewById(R.id.tb_detail);
        contentScrollView = findViewById(R.id.fragment_content_sv);
        bottomCollarRl = findViewById(R.id.free_collar_course_bottom_rl);
        topCollarRl = findViewById(R.id.free_collar_course_top_rl);
        /*设置Tab*/
        TabLayout.Tab tagDetail = tabDetail.newTab();
        tagDetail.setText("详情");
        tabDetail.addTab(tagDetail);
        // The detail tab is selected before any listener is attached, so no fragment transaction
        // runs yet; updateView2 places the first fragment itself.
        tabDetail.getTabAt(0).select();

        TabLayoutUtils.setTabSpacing(tabDetail, 38);
        // Tabs are built only here, so only the intent's IsLiveModuleBuy value decides whether the
        // 目录 tab exists. memberType "4" set later changes the buy flow but adds no tab.
        if (liveModuleBuy) {
            otherBuyLv.setVisibility(View.GONE);
            liveBuyLv.setVisibility(View.VISIBLE);
            // 模块列表
            TabLayout.Tab tagMode = tabDetail.newTab();
            tagMode.setText("目录");
            tabDetail.addTab(tagMode);
        }
        /*抢购*/
        graspVipRl = findViewById(R.id.grasp_vip_rl);
        graspVipCourseName = findViewById(R.id.grasp_vip_coursename);
        graspVipIconTv = findViewById(R.id.grasp_vip_icon_tv);
        graspCloseIcon = findViewById(R.id.grasp_close_icon);
        // Opens the VIP centre for courseId, with shortTitle read when tapped, so it uses the
        // value loadCourseList or updateView2 set.
        graspVipIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseTitle", shortTitle);
                startActivity(intent);
            }
        });
        graspCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graspVipRl.setVisibility(View.GONE);
            }
        });
        panicBuyingPriceTv = findViewById(R.id.panic_buying_price_tv);
        joinvipBtnGo = findViewById(R.id.joinvip_btn_go);
        // All these buttons share clickListener, which picks the action by view id and ignores
        // taps until commodityDetails is loaded.
        joinvipBtnGo.setOnClickListener(clickListener);

        getForFreeTv.setOnClickListener(clickListener);
        btnGo.setOnClickListener(clickListener);
        buyDirectly.setOnClickListener(clickListener);
        freeTv.setOnClickListener(clickListener);
        moneyTv.setOnClickListener(clickListener);
        headmasterLl.setOnClickListener(clickListener);
        findViewById(R.id.live_buy_zixun).setOnClickListener(clickListener);
        textLiveBuy.setOnClickListener(clickListener);
        findViewById(R.id.id_shape_help).setOnClickListener(clickListener);
        findViewById(R.id.id_tv_vip_free).setOnClickListener(clickListener);
        findViewById(R.id.id_rl_all_price_buy).setOnClickListener(clickListener);
        //设置监听，点击事件
        setupListeners();
    }

    /*倒计时*/
    private long days;
    /**
     * Countdown state in whole units, written by startCountdown and tickCountdown and read by
     * countdownRunnable.
     */
    private long hours;
    private long minutes;
    private long seconds;

    /**
     * Purchase test used for labels and routing. isBuy "1" counts as bought. Otherwise, when
     * contains is non-empty, only contains "1" together with isBuyMember "1" counts. When contains
     * is null or empty, isBuyMember "1" alone counts. No details gives false.
     */
    private boolean isBought() {
        if (commodityDetails != null) {

            // isBuy must be non-null here; updateView2 also calls equals on it.
            if (commodityDetails.getIsBuy().equals("1")) {
                // ①不区分商品类目   ②商品类目包含此科目下的ID  并且  拥有此大类班级  才算购买
                return true;
            } else if (commodityDetails.getContains() != null && !commodityDetails.getContains().isEmpty()) {
                // A non-empty contains other than "1" falls through to false even for a member.
                if (commodityDetails.getContains().equals("1")) {
                    // 需要区分商品类目（即包含以上类目或者属于以上类目）
                    return commodityDetails.getIsBuyMember().equals("1");
                }
            } else {
                // Without category information, owning the membership is enough.
                return commodityDetails.getIsBuyMember().equals("1");
            }
        }
        return false;
    }

    /**
     * 抢购倒计时
     */
    private void tickCountdown() {
        // Removes one second, borrowing from the larger units. For example, 1d 0h 0m 0s becomes 0d
        // 23h 59m 59s.
        seconds -= 1;
        // Each nested check runs only when the smaller unit went below zero, so a borrow passes up
        // only as far as needed.
        if (seconds < 0) {
            minutes -= 1;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours -= 1;
                if (hours < 0) {
                    hours = 23;
                    days -= 1;
                    // Going below 0d 0h 0m 0s clamps every field to zero, which stops
                    // countdownRunnable.
                    if (days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }

    /**
     * Creates the order and shows a progress message. Whole-unit items outside the live-module
     * flow call buyAllUnit with the key memberSystemId. Every other case calls buymember with
     * memberSystemid. Both replies come back as request code 22.
     */
    private void createOrder() {
        showProgress("生成订单中……");
        HashMap<String, String> orderParm = new HashMap<String, String>();
        orderParm.put("uid", App.loadAccount(activityContext).getUid());
        orderParm.put("sessionid", App.loadAccount(activityContext).getSessionid());
        orderParm.put("market", App.channelName);
        //章节班
        if(TextUtils.equals(commodityDetails.getIsUnit(),"1")) {
            // A live-module buy of a unit item still goes through buymember.
            if(liveModuleBuy){
                orderParm.put("memberSystemid", commodityDetails.getId());
                requestApiWithCode(App.apiHost + "/order/buymember", "【支付】生成会员制课程模块订单", orderParm, 22);
            }else {
                // This endpoint's key is spelled memberSystemId, unlike the memberSystemid key
                // used for buymember.
                orderParm.put("memberSystemId", commodityDetails.getId());
                requestApiWithCode(App.apiHost + "/order/buyAllUnit", "打包购买章节课", orderParm, 22);
            }
        }else {
            // Ordinary membership items.
            orderParm.put("memberSystemid", commodityDetails.getId());
            requestApiWithCode(App.apiHost + "/order/buymember", "【支付】生成会员制课程模块订单", orderParm, 22);
        }
    }


    /**
     * Every reply first stops the refresh spinner, then is handled by its request code. Unknown
     * codes go to super.
     */
    @Override
    protected void onJsonSuccess(JSONObject json, int reqCode) {
        swipeContainer.setRefreshing(false);
        switch (reqCode) {
            // Order created: with errcode 0, opens SafePaymentActivity for a result with the order
            // guid and commodity id. App.isPaused sends the user to the login guard, and
            // App.isLoading shows the offline message instead.
            case 22:
                // 生成会员制商品订单
                if (json.optInt("errcode") == 0) {
                    if (!App.isPaused) {
                        if (App.isLoading) {
                            showMessageDialog("离线模式暂不支持");
                        } else {
                            orderGuid = json.optString("orderguid");
                            // The order id is read but not used.
                            json.optString("orderid");
                            Intent _intent = new Intent(this, SafePaymentActivity.class);
                            _intent.putExtra("orderguid", orderGuid);
                            _intent.putExtra("accountRecharge", false);
                            _intent.putExtra("needSuccesssReturn", true);
                            _intent.putExtra("memberSystemid", commodityDetails.getId());
                            if ("4".equals(commodityDetails.getMemberType())) {
                                _intent.putExtra("isLiveModuleBuy", true);
                            }
                            // Request code 0. Coming back runs onRestart, which reloads the
                            // details.
                            startActivityForResult(_intent, 0);
                        }
                    } else {
                        LoginGuard.ensureLogin(activityContext);
                    }
                }
                break;
            // Details arrived: stops the old countdown, parses commodityDetail with Gson, asks for
            // coupons, and posts message 2056 so the view update runs after this callback returns.
            case 2056:
                // 获取商品详情
                // 倒计时取消
                uiHandler.removeCallbacks(countdownRunnable);
                // A missing commodityDetail field gives an empty string, which Gson turns into
                // null; updateView2 then logs and returns.
                commodityDetails = new Gson().fromJson(json.optString("commodityDetail"), CommodityDetails.class);
                // 查询可用优惠券
                requestUsableCoupons();
                // The view update goes through the handler because onHandlerMessage also does the
                // expiry and memberType checks before updateView2.
                uiHandler.obtainMessage(2056).sendToTarget();
                break;
            // hasOrders becomes true only when count exists, is not empty and is above zero. For
            // example, count 3 gives true, and a missing count or "0" gives false.
            case 2089:
                if (json.has("count")) {
                    if (!json.optString("count").isEmpty()) {
                        if (json.optInt("count") > 0) {
                            hasOrders = true;
                        } else {
                            hasOrders = false;
                        }
                    } else {
                        hasOrders = false;
                    }
                } else {
                    hasOrders = false;
                }
                break;
            // Only the title is kept. Message 30803 then opens the service page on the UI handler.
            case 30803:
                // The QR code URL is read but not used.
                json.optString("qrCodeUrl");
                qrTitle = json.optString("title");
                uiHandler.sendEmptyMessage(30803);
                break;
            // The whole reply is mapped onto AppGZHInfo. Each reply replaces the earlier value.
            case 337009:
                Gson gson = new Gson();
                AppGZHInfo info = gson.fromJson(json.toString(), AppGZHInfo.class);
                gzhInfo = info;
                break;
            // Share fields from joining the free-get activity replace any values taken from the
            // details. The icon is then fetched so the next share can use it.
            case 1578801:
                shareUrl = json.optString("freeGetShareUrl");
                shareTitle = json.optString("freeGetShareTitle");
                shareSubTitle = json.optString("freeGetShareSubTitle");
                shareIcon = json.optString("freeGetShareIcon");
                loadShareIcon(shareIcon);
                break;
            default:
                super.onJsonSuccess(json, reqCode);
                break;
        }
    }

    /**
     * A failed request must also stop the pull-to-refresh spinner.
     */
    @Override
    protected void onRequestFailed(int reqCode) {
        super.onRequestFailed(reqCode);
        swipeContainer.setRefreshing(false);
    }

    /**
     * uid is always reloaded from prefs, and sessionId only when still empty. If either is
     * missing, a dialog leads to the login chooser after clearing the login flags, and false is
     * returned. Otherwise the session is refreshed and true is returned.
     */
    private boolean checkLogin() {
        // 获取登录信息
        uid = prefs.getString("uid", null);
        // A sessionId from App.loadAccount is kept and not overwritten by the stored one.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = prefs.getString("sessionid", null);
        }
        //检查用户是否已登录
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sessionId)) {
            // 弹框
            showConfirmDialog("您还未登录，请先登录..", (which, view) -> {
                // 选择账号登录方式
                startActivity(new Intent(CommodityDetailsActivity.this, ChooseLoginModeActivity.class));
                CipherSharedPreferences.CipherEditor _editor = prefs.edit();
                _editor.putBoolean("login_state", false);
                _editor.putBoolean("weixinlogin", false);
                _editor.apply();
                App.finishAllActivities();
            });
            // The dialog runs later; onCreate stops at once on false, so no views or data load
            // behind it.
            return false;
        }
        // 刷新登录信息
        refreshSession(sessionId);
        // refreshSession has already been started here, so onCreate's own refresh branch does not
        // run again on this path.
        return true;
    }

    /**
     * Must run first in onCreate, because it creates prefs and reads the login values that
     * checkLogin and loadDetails need.
     */
    private void initFromIntent(Intent intent) {
        // The null argument is handed to CipherSharedPreferences unchanged; the store is opened
        // with MODE_PRIVATE.
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        freeCollarPage = intent.getBooleanExtra("IsFreeCollarPage", false);
        commodityId = intent.getStringExtra("id");
        // Only the exact string "1" marks a pushed entry; a missing extra gives false.
        fromGioPush = "1".equals(intent.getStringExtra("GIOPUSH"));
        //直接进入当前班级，首页进入
        liveModuleBuy = intent.getBooleanExtra("IsLiveModuleBuy", false);

        // Account values are taken from App first; checkLogin fills them from prefs only when they
        // are empty.
        uid = App.loadAccount(activityContext).getUid();
        sessionId = App.loadAccount(activityContext).getSessionid();
    }

    /**
     * 将带透明度的颜色与白色混合，得到不透明的颜色
     */
    private int toOpaqueColor(int color) {
        // Lays the color over white, channel by channel, using its alpha. For example, black at
        // alpha 128 gives gray 127 in each channel, and alpha 0 gives white.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // The result is fully opaque, so a transparent icon no longer shows as black in a
        // thumbnail.
        return Color.rgb(blendChannel(red, alpha), blendChannel(green, alpha), blendChannel(blue, alpha));
    }

    /**
     * Fetches the share icon through App's Volley queue and keeps it in shareBitmap. A failure
     * shows a network toast and leaves the old bitmap in place.
     */
    public void loadShareIcon(String shareIcon) {
        // Volley scales the image down to fit within 500×500 and decodes it as ARGB_8888.
        ImageRequest imageRequest = new ImageRequest(shareIcon,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        shareBitmap = response;
                    }
                }, 500, 500,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
        //添加Request对象
        App.requestQueue.add(imageRequest);
    }

    /**
     * Builds a WeChat API instance, registers appKey, and asks whether WeChat is installed.
     */
    private boolean isWeixinInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(activityContext, null);
        // The app is registered before the installation check.
        api.registerApp(appKey);
        boolean isWXAppInstalled = api.isWXAppInstalled();
        return isWXAppInstalled;
    }

    /**
     * Bitmap that onRequestPermissionsResult saves once storage access is granted; nothing in this
     * class assigns it.
     */
    private Bitmap pendingBitmap;

    /**
     * Sends a share to WeChat. Scene 0 is a chat and any other value is the timeline. With no
     * title and no text, url is treated as a local image file. Otherwise a web page is shared,
     * with a thumbnail from shareBitmap or the bundled icon. Without WeChat installed, only a
     * toast is shown.
     */
    public void shareToWeixin(int scene, String url, String title, String content, String photoUrl) {
        if (isWeixinInstalled() == false) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }

        WXWebpageObject wxWebpageObject = null;
        WXMediaMessage msg = null;

        // The image path is taken only when both title and content are empty; otherwise a web page
        // is shared.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            msg = new WXMediaMessage();
            attachImage(msg, url);
        } else {
            wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = url;
            msg = new WXMediaMessage(wxWebpageObject);
            // The bundled icon is used when there is no icon URL or when loadShareIcon has not
            // delivered a bitmap yet.
            if (photoUrl == null || photoUrl.isEmpty() || shareBitmap == null) {
                Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.wx_share_icon);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                // The icon is flattened onto white, then scaled to 200×200 for the thumbnail.
                Bitmap thumb = tintBitmap(shareBitmap);
                thumb = Bitmap.createScaledBitmap(thumb, 200, 200, true);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that WeChat echoes back.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 0 gives a chat; 1 and any other value give the timeline.
        req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Returns a new opaque copy of bitmap, in which each pixel is laid over white by
     * toOpaqueColor. Null stays null, and the source bitmap is not changed.
     */
    public Bitmap tintBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int pixel;
        int k = 0;
        // Pixels go row by row into the flat array, matching the row-major order that createBitmap
        // expects.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixel = bitmap.getPixel(j, i);
                pixel = toOpaqueColor(pixel);
                pixels[k++] = pixel;
            }
        }

        // The same width and height in ARGB_8888; every alpha is now 255.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Tries to decode url as a local image file. On success it shares the image with a 150×150
     * thumbnail. Otherwise it falls back to a web page share with the bundled icon as thumbnail.
     */
    private void attachImage(WXMediaMessage msg, String url) {
        Bitmap bmp = null;
        try {
            // A missing file is caught and leaves bmp null. A file that is not an image also gives
            // null from decodeStream.
            bmp = BitmapFactory.decodeStream(new FileInputStream(url));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            // A url that is no readable file (the web share link) is shared as a web page.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg.mediaObject = webpage;
            Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.wx_share_icon);
            msg.setThumbImage(thumb);
            thumb.recycle();
            return;
        }
        // The image object is built from the bitmap before bmp is recycled below.
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;

        // The thumbnail is a separate 150×150 scaled copy.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumb);
        bmp.recycle();
    }

    /**
     * One channel laid over white: color × alpha / 255 + (255 − alpha), capped at 255. For
     * example, red 200 at alpha 255 stays 200, and at alpha 0 it becomes 255.
     */
    private int blendChannel(int color, int alpha) {
        // Integer division truncates, so mid-range alphas may be one step darker than exact
        // rounding.
        int value = color * alpha / 255 + 255 - alpha;
        return value > 255 ? 255 : value;
    }

    /*====================================================秒杀=============================================*/
    private void saveQrCode(Bitmap bmp) {
        // Saves the bitmap as ytk_QR_code.jpg at JPEG quality 100 in the app's external pictures
        // folder, replacing any earlier file. A toast reports success or failure.
        File appDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());

        // The folder is created if it does not exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A fixed file name, so each save overwrites the last one.
        File file = new File(appDir, "ytk_QR_code.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // On a write error the method returns here, so no media scan runs and no success toast
            // is shown.
            ToastUtils.makeText(this, "保存失败~", Toast.LENGTH_SHORT).show();
            AppLogger.logError(logTag, "保存二维码到手机失败！" + e.getMessage());
            e.printStackTrace();
            return;
        }
        ToastUtils.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show();
        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
        // The scan broadcast asks the system to index the new file so gallery apps can show it.
        activityContext.sendBroadcast(scannerIntent);
    }

    /**
     * Requests the free-course QR code for the activity id and categoryId with a loading dialog.
     * Request code 30803, whose reply leads to message 30803 opening the service page.
     */
    private void loadQrCode(String zfActivityId) {
        HashMap<String, String> paramsCollect = new HashMap<>(7);
        paramsCollect.put("market", App.channelName);
        paramsCollect.put("categoryId", categoryId);
        paramsCollect.put("zfActivityId", zfActivityId);
        String url = App.apiHost + "/fanli/getQrCode";
        // The fifth argument is true here, matching the loading dialog that loadDetails can
        // request.
        requestApiFull(url, "【推荐有礼】app获取免费领课二维码", paramsCollect, 30803, true, false);
    }

    /*===================================================商品布局===============================================*/
    private String getPriceLabel(CommodityDetails commodityDetails) {
        // Works out the activity phase from starttime and endtime, shows or hides the countdown,
        // and returns the buy label. Not started: countdown to the start, label with the original
        // price. Running: countdown to the end, goodsPrice becomes price, useFlag becomes 1, label
        // "立即抢购". Ended or no start time: no countdown and the original price label.
        String ls = commodityDetails.getStarttime();
        String le = commodityDetails.getEndtime();
        // The default label is built from goodsPrice before any phase change.
        String text = "原价订购  ￥" +  DateStringUtils.formatTwoDecimals(goodsPrice);
        // The block starts hidden and is shown only for the running phase or by the preheat check
        // in countdownRunnable.
        seckillLl.setVisibility(View.GONE);
        findViewById(R.id.seckill_line).setVisibility(View.GONE);
        // 计算现时点与活动时间的差
        long millisTime = 0;
        // 活动开始时间为空
        if (TextUtils.isEmpty(ls)) {
            // An empty start time leaves millisTime at 0, so the countdown stays hidden and the
            // original price label is returned.
            ToastUtils.makeText(this.activityContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            AppLogger.logError(logTag, "---------starttime is null （活动开始时间为空）.---------");
        } else {
            // Before the start the block stays hidden; countdownRunnable may show it once the
            // preheat window begins.
            if (!isExpired(ls)) {
                // 活动还没有开始
                ((seckillTipTv)).setText("距活动开始时间:");
                // 设置时间
                millisTime = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), ls);
            } else {
                //判断活动是否结束
                if (!isExpired(le)) {
                    //更新秒杀时间
                    seckillLl.setVisibility(View.VISIBLE);
                    findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
                    ((seckillTipTv)).setText("活动倒计时:");
                    // 设置时间
                    millisTime = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), le);
                    // From here on goodsPrice holds the activity price. Labels built later and the
                    // price passed to ConfirmationOrdersActivity then use it, and useFlag 1 goes
                    // with that order.
                    goodsPrice = price;
                    useFlag = 1;
                    //更新底部按钮
                    text = "立即抢购";
                }
            }
        }
        // A zero difference, from an ended activity or a missing start, hides the block; any other
        // value starts the countdown.
        if (0 == millisTime) {
            seckillLl.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);
        } else {
            // 开始倒计时
            startCountdown(millisTime);
        }
        return text;
    }

    /**
     * Fills every view from the details. It parses prices, sets title, cover, commission, free-get
     * and sales, picks the VIP and buy button texts by activity and purchase state, and shows the
     * headmaster block. It then rebuilds the tab fragments, takes categoryId from the details, and
     * sets up the free-get sharing block. Null details are only logged.
     */
    @SuppressLint("SetTextI18n")
    private void updateView2(CommodityDetails cData) {
        if (cData == null) {
            AppLogger.logError(logTag, "------updateView(CommodityDetails commodityDetails) commodityDetails is null------");
            return;
        }
        // Empty price strings count as 0, which later gives labels such as "￥0 直接购".
        price = TextUtils.isEmpty(cData.getPrice()) ? 0 : Double.valueOf(cData.getPrice());
        // 商品原价
        goodsPrice = TextUtils.isEmpty(cData.getGoodsPrice()) ? 0 : Double.valueOf(cData.getGoodsPrice());

        titleTv.setText(cData.getTitle());
        coverCni.setImageUrl(cData.getCoverUrl(), App.imageLoader);
        // The commission label shows only for items joined to extension, and only when
        // WxFunctionUtil.isFunctionEnabled(0) is false.
        if ("1".equals(cData.getIsJoinExtension())) {
            moneyTv.setVisibility(View.VISIBLE);
            // The enabled check overrides the visibility set just above.
            if (WxFunctionUtil.isFunctionEnabled(0)) {
                moneyTv.setVisibility(View.GONE);
            }
            // 获取佣金
            if (!TextUtils.isEmpty(cData.getCommissionProportion())) {
                // A running activity with state "2" pays commission on goodsPrice, which at this
                // point is still the original price parsed above.
                if (cData.getIsActivity() == 1 && "2".equals(cData.getState())) {
                    commissionTotal = (goodsPrice * Double.valueOf(cData.getCommissionProportion()));
                } else {
                    commissionTotal = (price * Double.valueOf(cData.getCommissionProportion()));
                }
            }
            // 显示佣金
            moneyTv.setText("赚￥" + DateStringUtils.formatTwoDecimals(commissionTotal));
        } else {
            // 隐藏
            moneyTv.setVisibility(View.GONE);
        }
        // 是否显示0元领
        if ("1".equals(cData.getIsShowFree())) {
            freeTv.setVisibility(View.VISIBLE);
            if (WxFunctionUtil.isFunctionEnabled(0)) {
                freeTv.setVisibility(View.GONE);
            }
        } else {
            freeTv.setVisibility(View.GONE);
        }
        commodityTitleTv.setText(cData.getLongTitle());
        commodityTipTv.setText(cData.getDescription());
        // 计算人数
        if (!TextUtils.isEmpty(cData.getSalesVolume())) {
            // Sales of 10000 or more show in units of 10000 with a "W" suffix; smaller counts show
            // the raw string followed by "人开通".
            int count = Integer.parseInt(cData.getSalesVolume());
            // Exact multiples divide directly: 30000 gives 3.0 before formatting.
            if (count >= 10000) {
                if (count % 10000 == 0) {
                    commodityPeopleTv.setText(DateStringUtils.formatOneDecimal(Double.valueOf(count / 10000.0)) + "W人开通");
                } else {
                    // Other counts add 0.1 before formatting: 25000 gives 2.5 + 0.1 = 2.6.
                    commodityPeopleTv.setText(DateStringUtils.formatOneDecimal(Double.valueOf((count / 10000.0 + 0.1))) + "W人开通");
                }
            } else {
                commodityPeopleTv.setText(cData.getSalesVolume() + "人开通");
            }
        } else {
            commodityPeopleTv.setText("0人开通");
        }


        // The VIP promotion shows only for members of the course. memberType 3 hides it. contains
        // "1" shows the join button and a course line for types 1, 2 and 4. Other contains values
        // hide it.
        if (isMember) {
            //显示抢购提示
            panicBuyingPriceTv.setVisibility(View.VISIBLE);
            // memberType must be numeric, because it is parsed as an int here and in the switch
            // below.
            if (Integer.parseInt(cData.getMemberType()) == 3) {
                panicBuyingPriceTv.setVisibility(View.GONE);
                graspVipRl.setVisibility(View.GONE);
                joinvipBtnGo.setVisibility(View.GONE);
            } else if (cData.getContains().equals("1")) {
                joinvipBtnGo.setVisibility(View.VISIBLE);
                graspVipRl.setVisibility(View.VISIBLE);
                // With no shortTitle from the course list, App's first course supplies it, short
                // title first.
                if (shortTitle == null || shortTitle.isEmpty()) {
                    if (!TextUtils.isEmpty(App.getInstance().firstCourse.getShortTitle())) {
                        shortTitle = App.getInstance().firstCourse.getShortTitle();
                    } else {
                        shortTitle = App.getInstance().firstCourse.getTitle();
                    }
                }
                // Types other than 1, 2 and 4 leave the course line text unchanged.
                switch (Integer.parseInt(cData.getMemberType())) {
                    case 1:
                        graspVipCourseName.setText(shortTitle + "会员免费做题");
                        break;
                    case 2:
                        graspVipCourseName.setText(shortTitle + "会员免费听课");
                        break;
                    case 4:
                        graspVipCourseName.setText(shortTitle + "会员免费听课");
                        break;
                }
            } else {
                panicBuyingPriceTv.setVisibility(View.GONE);
                graspVipRl.setVisibility(View.GONE);
                joinvipBtnGo.setVisibility(View.GONE);
            }

        } else {
            graspVipRl.setVisibility(View.GONE);
            joinvipBtnGo.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
        }

        // The free-get page swaps btnGo for the free and direct-buy pair and also hides the VIP
        // button and panic price.
        if (!freeCollarPage) {
            getForFreeTv.setVisibility(View.GONE);
            buyDirectly.setVisibility(View.GONE);
            btnGo.setVisibility(View.VISIBLE);
        } else {
            btnGo.setVisibility(View.GONE);
            joinvipBtnGo.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
            getForFreeTv.setVisibility(View.VISIBLE);
            buyDirectly.setVisibility(View.VISIBLE);

        }
        // isBuyMember "1" or "-1" labels the VIP button as a renewal, and "2" as opening
        // membership; other values keep its text.
        if ("1".equals(cData.getIsBuyMember()) || "-1".equals(cData.getIsBuyMember())) {
            joinvipBtnGo.setText("立即续费");
        } else if ("2".equals(cData.getIsBuyMember())) {
            joinvipBtnGo.setText("开通会员");
        }
        // btnText1 is for btnGo and btnText2 for buyDirectly. They start as plain "立即购买" and are
        // replaced below by activity, price and purchase state.
        String btnText1 = "立即购买";
        String btnText2 = "立即购买";
        // isActivity 1 uses the activity button style. Any state except empty or "3" shows the
        // activity block. Otherwise the labels show the original price.
        if (cData.getIsActivity() == 1) {
            setBuyButtonStyle(true);
            // State "3" or an empty state counts as no active activity: the block is hidden and
            // the original price is shown.
            if (!TextUtils.isEmpty(cData.getState()) && !"3".equals(cData.getState())) {
                TextView seckillTypeTv = (findViewById(R.id.seckill_txt_tv));
                //是否显示活动icon
                if (TextUtils.isEmpty(cData.getActivityIcon())) {
                    // Without an icon URL a text tag is shown: the server's activityTag if
                    // present, otherwise "限时折扣" for type "1" and "秒杀" for other types.
                    seckillTypeTv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(cData.getActivityTag())) {
                        if ("1".equals(cData.getType())) {
                            seckillTypeTv.setText("限时折扣");
                        } else {
                            seckillTypeTv.setText("秒杀");
                        }
                    } else {
                        seckillTypeTv.setText(cData.getActivityTag());
                    }
                } else {
                    seckillTypeTv.setVisibility(View.GONE);
                    seckillCni.setImageUrl(cData.getActivityIcon(), App.imageLoader);
                }
                /*是否开启库存*/
                if ("1".equals(cData.getIsLimited()) && cData.getRest() > 0) {
                    // The remaining stock shows only when stock limiting is on and rest is above
                    // 0.
                    seckillNumberTv.setText(String.format(getString(R.string.seckill_number), cData.getRest()));
                } else {
                    seckillNumberTv.setText("");
                }
                // The price string starts with "￥", so index is 0 and the size and bold spans
                // cover the whole text, symbol included.
                String amount = "￥" +  DateStringUtils.formatTwoDecimals(price);
                // lastIndexOf looks for the currency sign; with one sign at the start it returns
                // 0.
                int index =amount.lastIndexOf("￥");
                SpannableString spannableText1 = new SpannableString(amount);
                spannableText1.setSpan(new RelativeSizeSpan(1.6f),index,amount.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//放大
                spannableText1.setSpan(new StyleSpan(Typeface.BOLD),index,amount.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                seckillPriceTv.setText(spannableText1);
                // preheatHour is set before getPriceLabel so that the countdown this may start
                // reads the new value.
                preheatHour = Double.valueOf(cData.getPreheatHour());
                // Called twice in a row with the same details, so both labels match. The second
                // call restarts the countdown and finds goodsPrice already replaced if the
                // activity is running.
                btnText1 = getPriceLabel(cData);
                btnText2 = getPriceLabel(cData);
            } else {
                // No active activity: hide the countdown and offer the original price on both
                // buttons.
                seckillLl.setVisibility(View.GONE);
                findViewById(R.id.seckill_line).setVisibility(View.GONE);
                //更新底部按钮价格
                btnText1 = "原价订购  ￥" + DateStringUtils.formatTwoDecimals(goodsPrice);
                btnText2 = "原价订购  ￥" + DateStringUtils.formatTwoDecimals(goodsPrice);
            }
            // The live buy bar uses the activity background. Its price comes from goodsPrice,
            // which by now may hold the activity price.
            textLiveBuy.setBackgroundResource(R.drawable.shape_commodity_details_btn_activity);
            textLiveBuy.setText("立即抢购  ￥" + DateStringUtils.formatTwoDecimals(goodsPrice));
        } else {
            // Without an activity the block is hidden and the labels depend on whether goodsPrice
            // is zero or below.
            setBuyButtonStyle(false);
            /*隐藏活动*/
            seckillLl.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);
            // A free item keeps "立即购买" on btnGo while the VIP button is shown, and the direct-buy
            // button reads "￥0 直接购".
            if (goodsPrice <= 0) {
                // Only when the VIP button is hidden does btnGo also get the price.
                if (joinvipBtnGo.getVisibility() == View.GONE) {
                    btnText1 = "立即购买 ￥" +  DateStringUtils.formatTwoDecimals(goodsPrice);
                }
                btnText2 = "￥0 直接购";
            } else {
                btnText2 =  "￥" +  DateStringUtils.formatTwoDecimals(goodsPrice) + "直接购";
            }
            textLiveBuy.setBackgroundResource(R.drawable.shape_commodity_details_joinvip_btn);
            textLiveBuy.setText("立即报名  ￥" + DateStringUtils.formatTwoDecimals(goodsPrice));
            // On the free-get page the live sign-up button drops the price.
            if (freeCollarPage) {
                textLiveBuy.setText("立即报名");
            }
        }
        /*已购买*/
        if (isBought()) {
            // A bought item replaces every buy label with "立即学习" and hides the free-get button.
            // clickListener then opens the course instead of ordering.
            getForFreeTv.setVisibility(View.GONE);
            textLiveBuy.setText("立即学习");
            textLiveBuy.setBackgroundResource(R.drawable.shape_commodity_details_joinvip_btn);
            btnText1 = "立即学习";
            btnText2 = "立即学习";
        }
        //设置按钮文字
        if (freeCollarPage) {
            // The label goes to the button that is visible on this page.
            buyDirectly.setText(btnText2);
        } else {
            btnGo.setText(btnText1);
            // The panic price is written only when that view is still visible; zero or negative
            // prices show as "￥0".
            if (panicBuyingPriceTv.getVisibility() != View.GONE) {
                if (goodsPrice <= 0) {
                    panicBuyingPriceTv.setText("￥0");
                } else {
                    panicBuyingPriceTv.setText("￥" + DateStringUtils.formatTwoDecimals(goodsPrice));
                }
            }
        }
        /*班主任*/
        if ("1".equals(cData.getIsShowBanzhuren())) {
            // isShowBanzhuren "1" shows the headmaster block, "0" hides it, and any other value
            // leaves the current visibility.
            headmasterLl.setVisibility(View.VISIBLE);
            findViewById(R.id.headmaster_line).setVisibility(View.VISIBLE);
            headmasterContentTv.setText(cData.getBanzhurenLabelTitle());
        } else if ("0".equals(cData.getIsShowBanzhuren())) {
            headmasterLl.setVisibility(View.GONE);
            findViewById(R.id.headmaster_line).setVisibility(View.GONE);
        }
        // 初始化Tab展示的所有Fragment
        fragments.clear();
        // A new introduction fragment every time, always at index 0, with the details HTML or text
        // passed as the commodityDetails argument.
        courseIntroFragment = new CourseIntroductionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("commodityDetails", cData.getCourseDetail());
        courseIntroFragment.setArguments(bundle);
        fragments.add(courseIntroFragment);

        // The live module list is fetched only for live-module buys that have a liveid extra. It
        // is added as index 1 when the callback runs, which may be after the first fragment is
        // shown.
        if (liveModuleBuy && !TextUtils.isEmpty(liveId)) {
            LiveListFetcher fetcher = new LiveListFetcher(this, courseId, categoryId, liveId);
            // The callback appends to fragments; a refresh in the meantime clears the list before
            // the new details are laid out.
            fetcher.fetchLiveList(liveList -> {
                liveModuleFragment = LiveModuleListFragment.newInstance(liveList, 2);
                fragments.add(liveModuleFragment);
            });
        }

        // Index 0 always exists here because the introduction fragment was just added.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 向容器内加入Fragment
        transaction.replace(R.id.commodity_details_fl, fragments.get(0));
        // 提交修改
        transaction.commit();

        // The details' category overrides the intent or default one for later requests:
        // official-account info, QR codes and the course list on refresh.
        if (!TextUtils.isEmpty(cData.getCategoryId())) {
            categoryId = cData.getCategoryId();
        }
        // The template id comes from MainActivity's selected course when one exists, otherwise
        // from App's home courses. Any non-zero template hides the VIP offer.
        HomeSelectCourse homeSelectCourse = MainActivity.homeSelectCourse;
        int templateId = homeSelectCourse != null ? homeSelectCourse.getTemplateId() : App.getInstance().homeCourses.getTemplateId();
        // This runs after the VIP and button setup above, so it overrides their visibility.
        if (templateId != 0) {
            // 非默认模板隐藏vip开通按钮
            joinvipBtnGo.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
            graspVipRl.setVisibility(View.GONE);
        }
        // Free-get sharing activity. It hides both normal buy bars and the VIP row, stores the
        // share fields, shows how many helpers are needed and how many there are, and picks the
        // start-study or share panel.
        if (cData.getIsOpenFreeGet() != null && cData.getIsOpenFreeGet().equals("1")) {
            if (!cData.getContains().equals("1")) {
                findViewById(R.id.id_tv_vip_free).setVisibility(View.GONE);
            }
            graspVipRl.setVisibility(View.GONE);
            /*免费领裂变活动*/
            otherBuyLv.setVisibility(View.GONE);
            liveBuyLv.setVisibility(View.GONE);
            // These values are replaced if the joinFreeGet reply arrives later.
            shareUrl = cData.getFreeGetShareUrl();
            shareTitle = cData.getFreeGetShareTitle();
            shareSubTitle = cData.getFreeGetShareSubTitle();
            shareIcon = cData.getFreeGetShareIcon();
            LinearLayout helpStudy = findViewById(R.id.id_help_study);
            RelativeLayout helpBeginStudy = findViewById(R.id.id_help_begin_study);
            helpBeginStudy.setOnClickListener(clickListener);
            TextView separatePrice = findViewById(R.id.id_tv_separate_price);
            // goodsPrice is joined as a raw Double, so 99 shows as "￥99.0" rather than the
            // two-decimal form used elsewhere.
            separatePrice.setText("￥" + goodsPrice);
            TextView mCurrentNum = findViewById(R.id.id_tv_have_to_receive);
            TextView textTop = findViewById(R.id.id_tv_top);
            textTop.setText("分享" + cData.getNeedHelpNum() + "人免费领取");
            // A missing helper list counts as zero helpers.
            int helpNum = 0;
            if (cData.getFreeGetHelpList() != null) {
                helpNum = cData.getFreeGetHelpList().size();
            }
            mCurrentNum.setText("(已有" + helpNum + "人领取)");
            // Bought, or enough helpers (need minus helpers equal to 0, for example 3 of 3), shows
            // the start-study panel; otherwise the share panel stays.
            if (cData.getIsBuy().equals("1")) {
                helpBeginStudy.setVisibility(View.VISIBLE);
                helpStudy.setVisibility(View.GONE);
            } else {
                int helpPeopleNum = cData.getFreeGetHelpList() == null ? 0 : cData.getFreeGetHelpList().size();
                if (cData.getNeedHelpNum() - helpPeopleNum == 0) {
                    helpBeginStudy.setVisibility(View.VISIBLE);
                    helpStudy.setVisibility(View.GONE);
                } else {
                    helpBeginStudy.setVisibility(View.GONE);
                    helpStudy.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 重新显示所有的时间值
     */
    private void updateCountdownText(long day, long hour, long minute, long sec) {
        (seckillDayTv).setText(padTwoDigits(day));
        (seckillHoursTv).setText(padTwoDigits(hour));
        (seckillMinTv).setText(padTwoDigits(minute));
        (seckillSecTv).setText(padTwoDigits(sec));
    }
    /**
     * true gives btnGo the activity background with white text; false gives the ordinary
     * background with the gfdc936 color.
     */
    private void setBuyButtonStyle(boolean active) {
        if (active) {
            btnGo.setBackgroundResource(R.drawable.shape_commodity_details_btn_activity);
            btnGo.setTextColor(getResources().getColor(com.baijiayun.blive.R.color.white));
        } else {
            btnGo.setBackgroundResource(R.drawable.shape_fc2_commodity_details_btn);
            btnGo.setTextColor(getResources().getColor(R.color.gfdc936));
        }
    }

    /**
     * One throttled handler for every button that setup wires to it. It ignores taps until the
     * details are loaded, then dispatches on the view id. Unknown ids do nothing.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Taps before the first details reply, or after a reply without details, are only
            // logged.
            if (commodityDetails == null) {
                AppLogger.logError(logTag, "---------commodityDetails is null------");
                return;
            }
            switch (v.getId()) {
                case R.id.get_for_free:
                    // Without a uDesk value the free course QR flow starts (loadQrCode, then
                    // message 30803). With one, the customer service chat page opens in
                    // AdvertisementActivity.
                    if (EmptyChecker.isEmpty2(commodityDetails.getuDesk()) || "".equals(commodityDetails.getuDesk())) {
                        String finalParm = commodityDetails.getZfActivityId();
                        loadQrCode(finalParm);
                    } else {
                        // The chat link is fixed and does not depend on the uDesk value.
                        String url = "http://live.easyliao.com/live/chat.do?c=YOUR_COMPANY_ID&g=YOUR_GROUP_ID&config=YOUR_CONFIG_ID&tag=0";
                        Intent intent = new Intent(activityContext, AdvertisementActivity.class);
                        intent.putExtra("link", url);
                        intent.putExtra("title", "客服");
                        startActivity(intent);
                    }
                    break;
                case R.id.headmaster_ll:
                    showAttentionDialog(0);
                    break;
                case R.id.live_buy_zixun:
                    showConsultDialog();
                    break;
                // Opens the invitation screen with the commodity id, category, commission total
                // and commission proportion. App.isPaused routes to the login guard instead.
                case R.id.money_tv:
                    if (!App.isPaused) {
                        Intent mIntent = new Intent(activityContext, InvitationFriend.class);
                        mIntent.putExtra("commdityid", commodityDetails.getId());//推荐有礼商品id
                        mIntent.putExtra("categoryId", categoryId);
                        mIntent.putExtra("cumulativePrice", commissionTotal);
                        mIntent.putExtra("zekou", commodityDetails.getCommissionProportion());
                        startActivity(mIntent);
                    } else {
                        LoginGuard.ensureLogin(activityContext);
                    }
                    break;
                // Same two outcomes as get_for_free, with the condition checked the other way
                // round.
                case R.id.free_tv:
                    if (!EmptyChecker.isEmpty2(commodityDetails.getuDesk()) && !"".equals(commodityDetails.getuDesk())) {
                        Intent intent = new Intent(activityContext, AdvertisementActivity.class);
                        intent.putExtra("link", "http://live.easyliao.com/live/chat.do?c=YOUR_COMPANY_ID&g=YOUR_GROUP_ID&config=YOUR_CONFIG_ID&tag=0");
                        intent.putExtra("title", "客服");
                        startActivity(intent);
                    } else {
                        String finalParm = commodityDetails.getZfActivityId();
                        loadQrCode(finalParm);
                    }
                    break;
                // The three main buy buttons share this path: login guard, offline check, then
                // study if bought or order if not.
                case R.id.btn_go:
                case R.id.buy_directly:
                case R.id.text_live_buy:
                    // App.isPaused sends the user to LoginGuard.ensureLogin instead of any
                    // purchase step.
                    if (!App.isPaused) {
                        // Offline mode shows a message and neither orders nor opens a course.
                        if (App.isLoading) {
                            showMessageDialog("离线模式暂不支持");
                        } else {
                            // Bought items open learning: the live module list for live-module
                            // buys, otherwise the course page with examId and the course
                            // serialized with Gson.
                            if (isBought()) {
                                //跳转至课程页
                                if (!fromGioPush) {
                                    if (liveModuleBuy) {
                                        //跳转至直播列表
                                        Intent _intent = new Intent(activityContext, HomeLiveModuleActivity.class);
                                        _intent.putExtra("categoryId", commodityDetails.getCategoryId());
                                        activityContext.startActivity(_intent);
                                    } else {
                                        //开始上课
                                        HomeSelectCourse.CourseListBean mCourseListBean = new HomeSelectCourse.CourseListBean();
                                        mCourseListBean.setId(commodityDetails.getCourseId());
                                        mCourseListBean.setTitle(commodityDetails.getCourseName());
                                        Intent _intent = new Intent(activityContext, MyCourseActivityNew.class);
                                        _intent.putExtra("examId", commodityDetails.getCategoryId());
                                        _intent.putExtra("courseListBean", new Gson().toJson(mCourseListBean));
                                        activityContext.startActivity(_intent);
                                    }
                                } else {
                                    // A pushed entry restarts through SplashActivity instead of
                                    // opening the course directly.
                                    Intent intent = (new Intent(activityContext, SplashActivity.class));
                                    startActivity(intent);
                                }
                            } else {
                                // With usable coupons the order goes through
                                // ConfirmationOrdersActivity, with commodity and service data as
                                // Gson JSON. Without them an order is created directly.
                                if (hasOrders) {
                                    CommodityData commodityData = new CommodityData();
                                    commodityData.setCourseid(commodityDetails.getCourseId());//商品关联课程id
                                    // goodsPrice may already hold the activity price set by
                                    // getPriceLabel, and useFlag tells the next screen whether
                                    // that happened.
                                    commodityData.setPrice( DateStringUtils.formatTwoDecimals(goodsPrice));
                                    commodityData.setCoursename(commodityDetails.getCourseName());
                                    commodityData.setId(commodityDetails.getId());
                                    commodityData.setValidity(commodityDetails.getExpirationDate());//商品的年限
                                    commodityData.setTitle(commodityDetails.getLongTitle());
                                    commodityData.setCover(commodityDetails.getCoverUrl());
                                    commodityData.setCostprice(commodityDetails.getCostPrice());
                                    SelectServices.ListBean selectServices = new SelectServices.ListBean();
                                    selectServices.setMemberSystemid(commodityDetails.getId());
                                    selectServices.setCommissionProportion(commodityDetails.getCommissionProportion());
                                    selectServices.setPrice(commodityDetails.getPrice());
                                    selectServices.setCostPrice(commodityDetails.getCostPrice());
                                    selectServices.setIsShowFree(commodityDetails.getIsShowFree());
                                    selectServices.setIsJoinExtension(commodityDetails.getIsJoinExtension());
                                    //活动id
                                    selectServices.setZfActivityId(commodityDetails.getZfActivityId());
                                    //uDesk
                                    selectServices.setuDesk(commodityDetails.getuDesk());
                                    Intent mConfirmationOrdersIntent = new Intent(activityContext, ConfirmationOrdersActivity.class);
                                    mConfirmationOrdersIntent.putExtra("useFlag", useFlag);
                                    mConfirmationOrdersIntent.putExtra("fromid", 5);
                                    mConfirmationOrdersIntent.putExtra("commodityData", new Gson().toJson(commodityData));//商品购买需传的数据
                                    mConfirmationOrdersIntent.putExtra("couponId", couponId);//使用优惠券id
                                    mConfirmationOrdersIntent.putExtra("services", new Gson().toJson(selectServices));//services
                                    // 如果商品是按章节购买
                                    boolean isUnit = TextUtils.equals(commodityDetails.getIsUnit(), "1");
                                    // isUnit is true only when the details' isUnit equals "1".
                                    mConfirmationOrdersIntent.putExtra("isUnit", isUnit);
                                    startActivity(mConfirmationOrdersIntent);
                                } else {
                                    // 生成会员制商品订单
                                    createOrder();
                                }
                            }
                        }
                    } else {
                        LoginGuard.ensureLogin(activityContext);
                    }
                    break;
                case R.id.id_shape_help:
                    showHelpDialog();
                    break;
                // Opens the course page with the same extras as the bought path. No login or
                // offline check runs here.
                case R.id.id_help_begin_study: {
                    //跳转至课程页
                    HomeSelectCourse.CourseListBean mCourseListBean = new HomeSelectCourse.CourseListBean();
                    mCourseListBean.setId(commodityDetails.getCourseId());
                    mCourseListBean.setTitle(commodityDetails.getCourseName());
                    Intent intent = new Intent(activityContext, MyCourseActivityNew.class);
                    intent.putExtra("examId", commodityDetails.getCategoryId());
                    intent.putExtra("courseListBean", new Gson().toJson(mCourseListBean));
                    activityContext.startActivity(intent);
                    break;
                }
                // A bought item opens its course. Otherwise the VIP centre opens in buy mode, or
                // the login guard runs when App.isPaused is set.
                case R.id.id_tv_vip_free:
                    if (isBought()) {
                        HomeSelectCourse.CourseListBean mVIPCourseListBean = new HomeSelectCourse.CourseListBean();
                        mVIPCourseListBean.setId(commodityDetails.getCourseId());
                        mVIPCourseListBean.setTitle(commodityDetails.getCourseName());
                        Intent mVIPintent = new Intent(activityContext, MyCourseActivityNew.class);
                        mVIPintent.putExtra("examId", commodityDetails.getCategoryId());
                        mVIPintent.putExtra("courseListBean", new Gson().toJson(mVIPCourseListBean));
                        activityContext.startActivity(mVIPintent);
                    } else {
                        if (!App.isPaused) {
                            Intent intent2 = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                            intent2.putExtra("courseId", courseId);
                            intent2.putExtra("courseTitle", shortTitle);
                            intent2.putExtra("isBuy", true);
                            startActivity(intent2);
                        } else {
                            LoginGuard.ensureLogin(activityContext);
                        }
                    }
                    break;
                // Opens the VIP centre in buy mode for courseId, using the current shortTitle as
                // the course title.
                case R.id.joinvip_btn_go:
                    if (!App.isPaused) {
                        Intent vipIntent = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                        vipIntent.putExtra("courseId", courseId);
                        vipIntent.putExtra("courseTitle", shortTitle);
                        vipIntent.putExtra("isBuy", true);
                        startActivity(vipIntent);
                    } else {
                        LoginGuard.ensureLogin(activityContext);
                    }
                    break;
                // Same coupon-or-direct choice as the main buy path, with the same
                // ConfirmationOrdersActivity extras.
                case R.id.id_rl_all_price_buy:
                    if (hasOrders) {
                        CommodityData commodityData = new CommodityData();
                        commodityData.setCourseid(commodityDetails.getCourseId());//商品关联课程id
                        commodityData.setPrice(DateStringUtils.formatTwoDecimals(goodsPrice));
                        commodityData.setCoursename(commodityDetails.getCourseName());
                        commodityData.setId(commodityDetails.getId());
                        commodityData.setValidity(commodityDetails.getExpirationDate());//商品的年限
                        commodityData.setTitle(commodityDetails.getLongTitle());
                        commodityData.setCover(commodityDetails.getCoverUrl());
                        commodityData.setCostprice(commodityDetails.getCostPrice());
                        SelectServices.ListBean selectServices = new SelectServices.ListBean();
                        selectServices.setMemberSystemid(commodityDetails.getId());
                        selectServices.setCommissionProportion(commodityDetails.getCommissionProportion());
                        selectServices.setPrice(commodityDetails.getPrice());
                        selectServices.setCostPrice(commodityDetails.getCostPrice());
                        selectServices.setIsShowFree(commodityDetails.getIsShowFree());
                        selectServices.setIsJoinExtension(commodityDetails.getIsJoinExtension());
                        //活动id
                        selectServices.setZfActivityId(commodityDetails.getZfActivityId());
                        //uDesk
                        selectServices.setuDesk(commodityDetails.getuDesk());
                        Intent mConfirmationOrdersIntent = new Intent(activityContext, ConfirmationOrdersActivity.class);
                        mConfirmationOrdersIntent.putExtra("useFlag", useFlag);
                        mConfirmationOrdersIntent.putExtra("fromid", 5);
                        mConfirmationOrdersIntent.putExtra("commodityData", new Gson().toJson(commodityData));//商品购买需传的数据
                        mConfirmationOrdersIntent.putExtra("couponId", couponId);//使用优惠券id
                        mConfirmationOrdersIntent.putExtra("services", new Gson().toJson(selectServices));//services
                        // 如果商品是按章节购买
                        boolean isUnit = TextUtils.equals(commodityDetails.getIsUnit(), "1");
                        mConfirmationOrdersIntent.putExtra("isUnit", isUnit);
                        startActivity(mConfirmationOrdersIntent);
                    } else {
                        // 生成会员制商品订单
                        createOrder();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
