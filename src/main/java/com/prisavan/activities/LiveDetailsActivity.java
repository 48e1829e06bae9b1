/*
 * Shows a free live class and decides whether to count down to its start, open the live room or
 * replay, or show a teacher WeChat guide. onCreate binds views, reads liveId, liveState and attr
 * from the Intent, and requests details under code 1578802. onJsonSuccess fills the page, caches
 * the data in detailJson and calls routeByState, which leads to openReplay, handleLiveStatus or
 * showWeixinState. The countdown is held in four unit fields that countdownTask updates once a
 * second on uiHandler. When it reaches zero, the room opens through CourseOpener. The subscribe
 * button posts code 1578803, whose reply marks the class as booked.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.fragments.LiveDetailsPresentationFragment;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.JumpUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费直播详情页面
 */
public class LiveDetailsActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private TextView titleView;
    private TextView stateView;
    /* 公开课标题 */
    private TextView liveTitleView;
    /* 公开课直播时间 */
    private TextView dateView;
    /* 公开课图片 */
    private NetworkImageView coverImage;
    /* 倒计时：天数 */
    private TextView dayView;
    /* 倒计时：小时数 */
    private TextView hoursView;
    /* 倒计时：分钟数 */
    private TextView minuteView;
    /* 倒计时：秒数 */
    private TextView secondView;
    /* 直播预约数量 */
    private TextView subscribeCountView;
    /* 预约按钮 */
    private LinearLayout subscribeButton;
    /* 预约按钮内容 */
    private TextView subscribeText;
    /* 倒计时布局*/
    private LinearLayout count_down_layout;
    /* 预约布局 */
    private LinearLayout subscribeLayout;
    /* 是否预约了直播 \ 0 未预约 \ 1 已预约*/
    private String subscribed;
    /* 免费直播id*/
    private String liveId;
    /* 直播属性*/
    private String attr;
    /* 咨询按钮*/
    private TextView consultView;
    /* 免费直播详情json*/
    private JSONObject detailJson;
    /* 老师微信二维码*/
    private String qrCodeUrl;
    /* 公众号id*/
    private String weixinOffAcc;

    /* Intent 传入的直播状态*/
    private String liveState;
    /* 直播预约数量*/
    private int subscribeNumber;
    /* 附加的预约数*/
    private int subNum;
    /* 直播状态码*/
    private String stateNum;
    /* 直播间创建方式*/
    private String createType;
    /* 是否付费*/
    private String isPay;
    /* 是否已购买*/
    private String hasBuy;

    /* 点击按钮时是否跳转添加老师微信（true 是）*/
    private boolean weixinGuide;
    /* 老师微信号*/
    private String salerWeixin;


    /**
     * The remaining time split into units. startCountdown sets these fields, tickCountdown changes
     * them, and countdownTask reads them to display the time and to detect the end.
     */
    private long countDownDays;
    private long countDownHours;
    private long countDownMinutes;
    private long countDownSeconds;
    /**
     * Runs on uiHandler and reposts itself every 1000 ms. startCountdown removes any pending copy
     * before posting, so a restart never runs two loops at once.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The tick happens before the display, so the first repaint shows one second less than
            // the value startCountdown drew.
            tickCountdown();
            setCountdownText(countDownDays, countDownHours, countDownMinutes, countDownSeconds);
            // Zero in all four fields is the only exit from the repost loop. tickCountdown clamps
            // to zero when days would go negative, so this state is reached even when the
            // countdown started below one second.
            if (countDownSeconds == 0 && countDownMinutes == 0 && countDownHours == 0 && countDownDays == 0) {
                //结束后跳转到直播间
                new CourseOpener(LiveDetailsActivity.this, liveId, liveState, attr, new CourseOpener.EnterCallback() {
                    // On success the detail page closes and the user is left in the opened course.
                    // On failure the page stays, with all counters at zero.
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            finish();
                        } else {
                            ToastUtils.makeText(activityContext, "打开直播间失败，请重新进入。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    /* 倒计时减少一秒，到零时停止 */
    private void tickCountdown() {
        // Borrows down the units like subtraction. For example, 0d 1h 0m 0s becomes 0d 0h 59m 59s.
        // From 0d 0h 0m 0s the days would go to -1, so every unit is clamped to zero instead.
        countDownSeconds -= 1;
        if (countDownSeconds < 0) {
            countDownMinutes -= 1;
            countDownSeconds = 59;
            if (countDownMinutes < 0) {
                countDownMinutes = 59;
                countDownHours -= 1;
                if (countDownHours < 0) {
                    countDownHours = 23;
                    countDownDays -= 1;
                    if (countDownDays < 0) {
                        countDownDays = 0;
                        countDownHours = 0;
                        countDownMinutes = 0;
                        countDownSeconds = 0;
                    }
                }
            }
        }
    }

    /**
     * Only stops the pull-to-refresh spinner. The fields and views keep whatever the last
     * successful load set.
     */
    @Override
    protected void onError2(int requestCode) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_details);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recomputes the timing against the current clock using the cached data, for example after
     * returning from the live room. Until the first load succeeds, detailJson is null and nothing
     * happens.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (detailJson != null) {
            handleLiveStatus(detailJson);
        }
    }

    /**
     * Views must be bound before loadDetails, because the response handler writes to them
     * directly. The click listener for id_tv_to_bkw is attached later, only in showWeixinState.
     */
    private void initViews() {
        titleView = findViewById(R.id.id_title);
        dateView = findViewById(R.id.live_details_date);
        liveTitleView = findViewById(R.id.live_details_title);
        subscribeCountView = findViewById(R.id.live_details_subscribe_number);
        coverImage = findViewById(R.id.live_details_image);
        dayView = findViewById(R.id.live_details_day);
        hoursView = findViewById(R.id.live_details_hours);
        minuteView = findViewById(R.id.live_details_minute);
        secondView = findViewById(R.id.live_details_second);
        consultView = findViewById(R.id.live_details_consult);
        subscribeButton = findViewById(R.id.live_details_subscribe_btn);
        subscribeText = findViewById(R.id.live_details_subscribe_tv);
        swipeRefresh = findViewById(R.id.swipe_live);
        stateView = findViewById(R.id.id_tv_state);
        count_down_layout = findViewById(R.id.count_down_layout);
        subscribeLayout = findViewById(R.id.live_details_subscribe_layout);

        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        swipeRefresh.setOnRefreshListener(this::refreshDetails);
        subscribeButton.setOnClickListener(this::onClick);
        consultView.setOnClickListener(this::onClick);

        // The Intent extras must be read before loadDetails, because the request sends liveId.
        readIntent();

        loadDetails();
    }


    /**
     * Request code 1578802 is the key that onJsonSuccess switches on to parse this response. It is
     * also used by pull-to-refresh.
     */
    private void loadDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("market", App.market);
        map.put("uid", App.getUser(activityContext).getUid());
        requestApiWithCode(App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", map, 1578802);
    }

    /**
     * A missing extra leaves its field null, and liveId is then sent as null in the request map.
     */
    private void readIntent() {
        if (getIntent() != null) {
            liveId = getIntent().getStringExtra("liveId");
            liveState = getIntent().getStringExtra("liveState");
            attr = getIntent().getStringExtra("attr");
        }
    }

    /**
     * The spinner that this starts is cleared by onJsonSuccess, onError2 or onRequestFailed.
     */
    private void refreshDetails() {
        loadDetails();
    }

    /**
     * The reply arrives in onJsonSuccess under request code 1578803.
     */
    private void subscribeLive() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(activityContext).getUid());
        map.put("sessionid", App.getUser(activityContext).getSessionid());
        map.put("liveId", liveId);
        map.put("mobile", App.getUser(activityContext).getTel());
        requestApiWithCode(App.baseUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", map, 1578803);
    }

    private void openConsult() {
        new CallDialogHelper().showCallDialog(this);
    }

    /**
     * A stateNum of "1" is the ended state, labelled 直播已结束, so the course is opened as a replay.
     * Any other state falls back to the time-based handling in handleLiveStatus.
     */
    private void openReplay() {
        if (TextUtils.equals("1", stateNum)) {
            new CourseOpener(this, liveId, liveState, attr, new CourseOpener.EnterCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        finish();
                    } else {
                        ToastUtils.makeText(activityContext, "打开回放视频失败，请重新重新进入。", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else{
            handleLiveStatus(detailJson);
         }}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live_details_subscribe_btn:
                // The displayed count is raised by one right away, before the server replies. For
                // example, subscribeNumber 120 plus subNum 30 shows "151人预约". subscribed becomes
                // "1" only when the 1578803 reply arrives.
                if ("0".equals(subscribed)) {
                    subscribeLive();
                    showReservationDialog();
                    int num = subscribeNumber + subNum;
                    subscribeCountView.setText((num + 1) + "人预约");
                } else {
                    showReservationDialog();
                }
                break;
            case R.id.live_details_consult:
                openConsult();
                break;
            case R.id.id_tv_to_bkw:
                // weixinGuide is set by showWeixinState. When it is true, the teacher's WeChat ID
                // is copied, or an empty string if none was sent.
                if (weixinGuide) {
                    String wx = TextUtils.isEmpty(this.salerWeixin) ? "" : this.salerWeixin;
                    HeadmasterActivity.copyWechatAndOpen(activityContext, wx);
                } else if (isAppInstalled("cn.bkw")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ytk://cn.bkw/enter?courseId=" + detailJson.optString("ytkCourseid")
                            + "&categoryId=" + detailJson.optString("categoryId") + "&channelNumber=" + detailJson.optString("liveclassid")));
                    startActivity(intent);
                } else {
                    // Fallback when the external app is absent: opens its store page in a browser
                    // through ACTION_VIEW.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://android.myapp.com/myapp/detail.htm?apkName=com.prisavan"));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        // The spinner is cleared for every request code, including the subscribe reply.
        swipeRefresh.setRefreshing(false);
        switch (requestCode) {
            case 1578802:
                try {
                    // getJSONObject throws when "data" is missing. The catch below then skips
                    // every update for this load, including routeByState.
                    JSONObject dataJson = json.getJSONObject("data");
                    subscribed = dataJson.optString("isSubscribe");
                    stateNum = dataJson.optString("stateNum");
                    // Maps the state code to the status label. An unknown code leaves the previous
                    // text in place.
                    if (TextUtils.equals("-1", stateNum)) {
                        stateView.setText("直播未开始");
                    } else if (TextUtils.equals("0", stateNum)) {
                        stateView.setText("直播中");
                    } else if (TextUtils.equals("1", stateNum)) {
                        stateView.setText("直播已结束");
                    } else if (TextUtils.equals("2", stateNum)) {
                        stateView.setText("视频剪辑中");
                    }
                    weixinOffAcc = dataJson.optString("weixinOffAcc");
                    createType = dataJson.optString("createType");
                    isPay = dataJson.optString("is_pay");
                    hasBuy = dataJson.optString("hasBuy");
                    qrCodeUrl = dataJson.optString("salerQrcode");
                    salerWeixin = dataJson.optString("salerWexin");
                    // Cached for onRestart, openReplay, routeByState and the deep-link click,
                    // which all read it after this point.
                    detailJson = dataJson;

                    titleView.setText(dataJson.optString("title"));
                    liveTitleView.setText(dataJson.optString("title").trim());
                    subscribeNumber = dataJson.optInt("subscribeNumber");
                    subNum = dataJson.optInt("subNum");
                    // The shown total is the real count plus an extra offset from the server. The
                    // click handler reuses both values for its +1 preview.
                    subscribeCountView.setText((subscribeNumber + subNum) + "人预约");

                    coverImage.setImageUrl(dataJson.optString("cover"), App.imageLoader);
                    showLiveTime(dataJson);
                    //加载直播简介
                    LiveDetailsPresentationFragment presentationFragment = new LiveDetailsPresentationFragment(dataJson.optString("details"));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Each successful load, including a pull-to-refresh, replaces the
                    // presentation fragment in the container.
                    transaction.replace(R.id.live_details_fram, presentationFragment);
                    transaction.commit();
                    if ("0".equals(dataJson.optString("isSubscribe"))) {
                        subscribeText.setText("立即预约");
                        //预约按钮样式
                        subscribeButton.setBackground(getDrawable(R.drawable.shape_live_details_subscribe_btn));
                        subscribeText.setCompoundDrawables(null, null, null, null);
                    } else {
                        subscribeText.setText("已预约");
                        //预约按钮样式
                        subscribeButton.setBackground(getDrawable(R.drawable.shape_live_details_already_subscribe_btn));
                        Drawable drawable = getResources().getDrawable(R.mipmap.queding);
                        // setCompoundDrawables draws a drawable only within its bounds. Without
                        // setBounds the check icon would have zero size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        subscribeText.setCompoundDrawables(drawable, null, null, null);
                        subscribeText.setCompoundDrawablePadding(20);
                    }
                    // Must run last, because it reads stateNum, hasBuy, isPay, qrCodeUrl and
                    // detailJson, all assigned above.
                    routeByState(createType, hasBuy, isPay);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Confirms the booking locally and raises the app-wide App.subscribeChanged flag. The
            // count is not changed here, since the click already showed +1.
            case 1578803:
                subscribeText.setText("已预约");
                //预约按钮样式
                subscribeButton.setBackground(getDrawable(R.drawable.shape_live_details_already_subscribe_btn));
                Drawable drawable = getResources().getDrawable(R.mipmap.queding);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                subscribeText.setCompoundDrawables(drawable, null, null, null);
                subscribeText.setCompoundDrawablePadding(20);
                subscribed = "1";
                App.subscribeChanged = true;

                break;
            default:
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        swipeRefresh.setRefreshing(false);
    }


    /**
     * Each unit is shown as at least two digits by padTime.
     */
    private void setCountdownText(long days, long hours, long minutes, long seconds) {
        dayView.setText(padTime(days));
        hoursView.setText(padTime(hours));
        minuteView.setText(padTime(minutes));
        secondView.setText(padTime(seconds));
    }

    /**
     * 显示直播开播时间
     *
     * @param data
     */
    private void showLiveTime(JSONObject data) {
        // Expects values shaped like yyyy-MM-dd HH:mm:ss. Characters 0–10 give the date, and 11–16
        // give the HH:mm part of both start and end.
        String start = data.optString("starttime");
        String end = data.optString("endtime");
        start = start.substring(0, 10);
        String date = null;
        String startTime = data.optString("starttime").substring(11, 16);
        String endTime = end.substring(11, 16);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt = in.parse(start);
            // The year plus 年 is exactly five characters, so substring(5) keeps only MM月dd日. If
            // parsing fails, date stays null and the label shows the text "null" in its place.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat out = new SimpleDateFormat("yyyy年MM月dd日");
            date = out.format(dt);
            date = date.substring(5);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateView.setText("直播时间: " + date + " " + startTime + "—" + endTime);
    }


    /**
     * Has three cases. If the start is in the future, it counts down to the start and shows the
     * countdown and subscribe blocks. If the start has passed but the end has not, an unbought
     * class opens the live room and counts down to the end, while a bought one shows the guide
     * without a QR code. If both have passed, nothing changes. A countdownMillis left at 0 means
     * no countdown starts.
     */
    private void handleLiveStatus(JSONObject data) {
        long countdownMillis = 0;
        String start = data.optString("starttime");
        String end = data.optString("endtime");
        // An empty starttime only shows an error toast. No countdown starts.
        if (TextUtils.isEmpty(start)) {
            ToastUtils.makeText(activityContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        } else if (!isBeforeNow(start)) {
            countdownMillis = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), start);
            count_down_layout.setVisibility(View.VISIBLE);
            subscribeLayout.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
        } else if (!isBeforeNow(end)) {
            if (!TextUtils.equals("1", hasBuy)) {
                countdownMillis = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), end);
                new CourseOpener(this, liveId, liveState, attr, new CourseOpener.EnterCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            finish();
                        } else {
                            ToastUtils.makeText(activityContext, "打开直播间失败，请重新进入。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                showWeixinState(false);

            }
        }
        if (countdownMillis != 0) {
            startCountdown(countdownMillis);

        }

    }

    /**
     * Splits the milliseconds into units, dropping any sub-second part. For example, 90061000 ms
     * gives 1 day, then 90061 − 86400 = 3661 s, which is 1 h, 1 min and 1 s, displayed as 01 01 01
     * 01.
     */
    private void startCountdown(long time) {
        countDownDays = time / (60 * 60 * 1000 * 24);
        countDownHours = (time / 1000 - countDownDays * 60 * 60 * 24) / 3600;
        countDownMinutes = (time / 1000 - countDownDays * 60 * 60 * 24 - countDownHours * 60 * 60) / 60;
        countDownSeconds = time / 1000 - countDownDays * 60 * 60 * 24 - countDownHours * 60 * 60 - countDownMinutes * 60;

        setCountdownText(countDownDays, countDownHours, countDownMinutes, countDownSeconds);
        // If uiHandler is null, the time is drawn once but never ticks. The removeCallbacks call
        // keeps refreshes and onRestart from stacking loops.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(countdownTask);
            uiHandler.postDelayed(countdownTask, 1000);
        }
    }

    /* 给定时间不晚于当前时间时返回 true */
    private boolean isBeforeNow(String date) {
        // The current time and the argument are parsed with the same pattern. Equal times count as
        // already passed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date1 = format.parse(DateStringUtils.currentDateTime());
            Date date2 = format.parse(date);
            if (date2.getTime() < date1.getTime()) {
                return true;
            } else if (date2.getTime() == date1.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            // A string that cannot be parsed, such as an empty endtime, falls through to false and
            // so is treated as still in the future.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Values below 10 get a leading zero, so 7 becomes "07". Values of 10 and above are returned
     * as they are.
     */
    private String padTime(long time) {
        if (time >= 10) {
            return time + "";
        } else {
            return "0" + time;
        }
    }

    /**
     * @param createType 直播间创建方式
     * @param isPay      是否付费
     * @param hasBuy     是否已购买
     * @description 根据创建方式、购买与付费状态处理直播页面
     */
    private void routeByState(String createType, String hasBuy, String isPay) {
        // createType "0" or "1" always goes through openReplay. For "2", the branch depends on
        // hasBuy and isPay. Any other combination changes nothing, leaving the page as the load
        // drew it.
        if (TextUtils.equals("1", createType) || TextUtils.equals("0", createType)) {
            //根据直播状态打开回放或处理直播时间
            openReplay();
        } else if (TextUtils.equals("2", createType)) {
            if (TextUtils.equals("0", hasBuy)) {
                if (TextUtils.equals("0", isPay)) {
                    openReplay();
                } else if (TextUtils.equals("2", isPay) || TextUtils.equals("1", isPay)) {
                    // Unbought paid class: once ended, it shows the WeChat guide with the QR code
                    // and the no-replay notice. Before that, it takes the same path as a free
                    // class.
                    if (TextUtils.equals("1", stateNum)) {
                        showWeixinState(true);
                    } else {
                        openReplay();
                    }
                }
            } else if (TextUtils.equals("1", hasBuy)) {

                if (TextUtils.equals("0", isPay)) {
                    // Bought class: before the start it counts down. Once live or ended, it shows
                    // the guide without a QR code. Both isPay groups behave the same here.
                    if (TextUtils.equals("-1", stateNum)) {
                        handleLiveStatus(detailJson);
                    } else {
                        showWeixinState(false);
                    }
                } else if (TextUtils.equals("2", isPay) || TextUtils.equals("1", isPay)) {
                    if (TextUtils.equals("-1", stateNum)) {
                        handleLiveStatus(detailJson);
                    } else {
                        showWeixinState(false);
                    }
                }
            }

        }
    }

    /**
     * Replaces the whole detail area with the guide block and attaches the click for id_tv_to_bkw.
     * isEnd is stored in weixinGuide, so the same button either copies the teacher's WeChat ID or
     * opens the external app.
     */
    private void showWeixinState(boolean isEnd) {
        weixinGuide = isEnd;
        stateView.setVisibility(View.VISIBLE);
        count_down_layout.setVisibility(View.GONE);
        subscribeLayout.setVisibility(View.GONE);
        findViewById(R.id.id_tv_to_bkw).setOnClickListener(this);
        findViewById(R.id.live_title_and_date_layout).setVisibility(View.GONE);
        findViewById(R.id.live_details_fram).setVisibility(View.GONE);
        findViewById(R.id.id_ll_to_bkw).setVisibility(View.VISIBLE);

        // Only the ended, unbought paid case shows the QR code from salerQrcode and the no-replay
        // message. Otherwise the layout's default tip texts remain.
        if (isEnd){
            NetworkImageView niv = findViewById(R.id.niv_wx);
            TextView wx_code = findViewById(R.id.id_tv_to_bkw);
            wx_code.setText("去添加老师微信");
            niv.setImageUrl(qrCodeUrl, App.imageLoader);
            niv.setVisibility(View.VISIBLE);
            findViewById(R.id.id_tv_tip_content_second).setVisibility(View.GONE);
            TextView tv_title = findViewById(R.id.id_tv_tip_title);
            TextView tv_content = findViewById(R.id.id_tv_tip_content);
            tv_title.setText("本直播不支持回放");
            tv_content.setText("如果要回放请购买付费课程");

        }
    }
    /**
     * A bottom-anchored booking dialog, as wide as the display, with a grey background. The close
     * icon dismisses it, and the follow button opens the official account only when weixinOffAcc
     * is non-empty.
     */
    private void showReservationDialog() {
        View view = View.inflate(activityContext, R.layout.home_reservation_dialog, null);
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        View closeView = view.findViewById(R.id.home_dialog_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (weixinOffAcc != null && !weixinOffAcc.isEmpty()) {
                    JumpUtils.openOfficialAccount(LiveDetailsActivity.this, weixinOffAcc, null);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();// 显示
        // 设置宽度为屏幕的宽度
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            WindowManager m = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
            wl.width = d.getWidth(); // 设置宽度
            window.setAttributes(wl);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

}
