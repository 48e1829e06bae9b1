/*
 * Shows a launch advertisement screen that either cycles banner ads or goes straight on to a
 * target activity chosen by the launching intent. initBaseState drives the setup: it reads stored
 * state, lets handleViewIntent pick the target and parse the banner JSON, builds the pager, dots
 * and listeners, then starts a five-second skip countdown. Every exit path funnels into
 * jumpToTarget, and the jumping flag lets that method run only once. These paths are countdown
 * end, skip, ad click, empty data and returning via onResume. Two handlers run side by side:
 * countdownHandler ticks the skip label, and mainHandler drives auto-scroll between window attach
 * and detach.
 */
package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.RootAdsViewPager;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.Calendar;

import app.adapter.BannerPagerAdapter;
import app.common.AdmBannerMapper;

public class AdvertisementOneActivity extends BaseActivity {
    private RootAdsViewPager adsViewPager;
    private BannerPagerAdapter adPagerAdapter;
    private View defaultAdView;
    private View firecontrolAdView;
    private TextView skipButton;
    private TextView titleView;
    private TextView contentView;

    /**
     * Remaining seconds shown on the skip button; it counts down from 5 and triggers the jump when
     * a tick arrives while it is 1.
     */
    private int countdownSeconds = 5;
    /**
     * Cleared by skip and ad clicks, so the countdown no longer jumps; onResume performs the jump
     * instead when the user comes back.
     */
    private boolean autoJump = true;
    /**
     * Mirrors the pager's touch state; while it is true, the auto-scroll runnable exits without
     * posting itself again.
     */
    private boolean touchHeld = false;

    /**
     * Only the class of this instance is used, as the Intent target in jumpToTarget; it is set
     * from the "act" extra in handleViewIntent.
     */
    private Activity targetActivity;
    private HomeSelectCourse selectedCourse;
    private ADMData adData = null;

    private Context adContext;
    private CipherSharedPreferences prefs;
    private CipherSharedPreferences.CipherEditor prefsEditor;
    private LinearLayout indicatorLayout;

    /**
     * Index of the ad to show next on a supported package, persisted under CurBootAdPosition so
     * that successive launches rotate through the list.
     */
    private int adPosition;
    private boolean loggedIn = false;

    /**
     * Guard that makes jumpToTarget start the target and finish at most once, since several paths
     * can call it.
     */
    private boolean jumping = false;

    // 跳过广告按钮（带节流处理）
    private ThrottledClickListener skipClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            if (view.getId() == R.id.id_jump) {
                // Logs a record of type "3" against the first ad's id, then clears autoJump so the
                // countdown does not try to jump as well.
                MainActivity.postAdRecord(adData.getList().get(0).getId(), "3", "", adContext, getClass().getSimpleName());
                autoJump = false;
                jumpToTarget();
            }
        }
    };

    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each 1001 message is one second. With countdownSeconds at 5, the label reads 5, 4,
            // 3, 2, 1 over four ticks. The fifth tick, about 5 s after start, sees 1 and jumps,
            // and no further message is posted.
            if (message.what == 1001) {
                if (countdownSeconds == 1) {
                    if (autoJump) {
                        jumpToTarget();
                    }
                } else {
                    countdownSeconds--;
                    startCountdown();
                }
            }
            return false;
        }
    });

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 自动轮播，触摸时停止
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one page every 2000 ms. The chain ends when the pager is being touched or
            // there is at most one ad, so a single fixed ad never moves.
            if (!touchHeld && adData.getList().size() > 1) {
                // Page indices only grow; the modulo in onPageSelected and onItemClick maps them
                // back to list items.
                int nextItem = adsViewPager.getCurrentItem() + 1;
                adsViewPager.setCurrentItem(nextItem, true);
                mainHandler.postDelayed(this, 2000);
            }
        }
    };

    // 初始化基础状态
    private void initBaseState() {
        // 本地sp
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        // The login state decides later whether a tapped ad opens its own page or just enters the
        // app.
        loggedIn = prefs.getBoolean("login_state", false);

        adPosition = prefs.getInt("CurBootAdPosition", 0);
        prefsEditor = prefs.edit();
        adPagerAdapter = new BannerPagerAdapter();

        indicatorLayout = (LinearLayout)findViewById(R.id.root_ad_pager_indicator);
        // 启动图
        adsViewPager = (RootAdsViewPager)findViewById(R.id.root_ad_pager);
        // Must come after prefs, prefsEditor, indicatorLayout and adsViewPager are assigned,
        // because handleViewIntent uses them to rotate the ad and hide the dots; it also sets
        // targetActivity and adData, which are used below.
        handleViewIntent();

        // Banners are shown only when App.isLogEnabled is true and at least one ad was parsed;
        // otherwise the screen jumps at once. The rest of setup still runs, and the jumping flag
        // keeps later jump calls from doing anything.
        if (App.isLogEnabled && adData != null && adData.getList().size() > 0) {
            App.isFirstLaunch = true;
            adsViewPager.setAdapter(adPagerAdapter);
            adPagerAdapter.setBanners(adData.getList());
            addIndicatorDots();
            if (adData != null && adData.getList().size() > 1) {
                // 从一个很大的、能被条数整除的位置开始轮播，便于无限滑动
                for (int i = 1073741823; i > adData.getList().size(); i--) {
                    if (i % adData.getList().size() == 0) {
                        adsViewPager.setCurrentItem(i);
                        break;
                    }
                }
            } else {
                adsViewPager.setCurrentItem(0);
            }
        } else {
            jumpToTarget();
        }

        // 全屏页面滑动和点击事件
        adsViewPager.setOnRootAdsPagerItemClickListener(new RootAdsViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int finalPos) {

                // 轮播中正确的位置
                int position = finalPos % adData.getList().size();

                // 点击广告后不再触发跳转
                autoJump = false;

                // 未登录时点击广告进入APP
                if (!loggedIn) {
                    jumpToTarget();
                    return;
                }

                if (adData != null && adData.getList().size() > 0) {
                    ADMData.ListBean admItemInfo = adData.getList().get(position);

                    if (admItemInfo != null) {
                        // Records the click with type "2" against the tapped ad before working out
                        // where it leads.
                        MainActivity.postAdRecord(admItemInfo.getId(), "2", "", adContext, getClass().getSimpleName());

                        ViewPagerBanner viewPagerBanner = AdmBannerMapper.toViewPagerBanner(admItemInfo);
                        JumpParam jumpParam = new JumpParam(viewPagerBanner);

                        // 走页面跳转
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JumpUtil.getInstance().jump(activityContext, jumpParam);
                            }
                        }).start();
                        if (TextUtils.equals(jumpParam.getPageId(), "16")) {
                            jumpToTarget();
                        }
                    }
                }
            }
        });

        // 是否在滑动
        adsViewPager.setOnRootAdsViewPagerTouchListener(new RootAdsViewPager.OnPagerTouchListener() {
            @Override
            public void onTouchStateChanged(boolean heldTouch) {
                touchHeld = heldTouch;
            }
        });

        adsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int finalPos) {
                int position;
                // Guards the modulo against an empty list, falling back to the first dot.
                if (adData.getList().size() != 0) {
                    position = finalPos % adData.getList().size();
                } else {
                    position = 0;
                }
                // 更新小白点
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 默认启动页
        defaultAdView = findViewById(R.id.default_ad);
        // 火控启动页
        firecontrolAdView = findViewById(R.id.bkw_firecontrol_ad);
        // 跳过页面按钮
        skipButton = (TextView)findViewById(R.id.id_jump);
        // 注册点击事件
        skipButton.setOnClickListener(skipClickListener);

        // 启动页标题和文案
        titleView = (TextView)findViewById(R.id.id_tv_title);
        contentView = (TextView)findViewById(R.id.id_tv_content);

        // Starts the one-second ticks even when jumpToTarget already ran above; the jumping flag
        // stops a second start.
        startCountdown();

        // As written, setAdTextWithYear always returns false, so the default view is shown and the
        // fire-control view is hidden.
        if (setAdTextWithYear()) {
            // 如果是火控启动页
            defaultAdView.setVisibility(View.GONE);
            firecontrolAdView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏火控启动页，设置默认启动页
            firecontrolAdView.setVisibility(View.GONE);
            defaultAdView.setVisibility(View.VISIBLE);
        }
    }

    // 添加小白点
    private void addIndicatorDots() {
        // Dots are added only for two or more ads: one per ad, 20x20 pixels with 10-pixel side
        // margins, all in the normal state until updateIndicator marks one.
        if (adData != null && adData.getList().size() > 1) {
            for (int i = 0; i < adData.getList().size(); i++) {
                // 点
                View dotView = new View(this);
                // 设置背景
                dotView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
                LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(20, 20);
                pointParams.setMargins(10, 0, 10, 0);
                // 设置点属性与添加点到点数组里
                dotView.setLayoutParams(pointParams);
                indicatorLayout.addView(dotView);
            }
        }
    }

    /**
     * 判断包名是否使用火控启动页（当前年+广告文案）
     */
    private boolean setAdTextWithYear() {
        // The outer switch has only a default branch, so the hash value never matters. The inner
        // switch on -1 matches none of the cases 0 to 41 and always reaches default.
        switch ("com.prisavan_health".hashCode()) {
            default:
                // 当前包名不在火控启动页的包名中
                switch (-1) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41: {
                        // 当前年和广告文案
                        String newAdContent = Calendar.getInstance().get(Calendar.YEAR) + getResources().getString(R.string.advertisement_content);
                        titleView.setText(getResources().getString(R.string.advertisement_title));
                        contentView.setText(newAdContent);

                        return true;
                    }
                    default:
                        return false;
                }
        }

    }

    // 倒计时
    private void startCountdown() {
        // The label is 跳过 plus the remaining seconds, e.g. "跳过5s" on the first call. The null
        // check covers calls after onDestroy has cleared the handler.
        String countdownText = "跳过" + countdownSeconds + "s";
        skipButton.setText(countdownText);
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessageDelayed(1001, 1000);
        }
    }

    // 跳转页面
    private void jumpToTarget() {
        // Several paths reach here (timer, skip, click, empty data, onResume); only the first one
        // starts the target.
        if (jumping) {
            return;
        }
        // Only the class of targetActivity is used; it must already have been set by
        // handleViewIntent from the "act" extra.
        Intent intent = new Intent(this, targetActivity.getClass());
        if (selectedCourse != null) {
            // selectedCourse is set only for act "main"; it is passed on as JSON under the same
            // key it arrived with.
            intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
        }
        jumping = true;
        startActivity(intent);
        finish();
    }

    // 界面附加到窗口时开始自动轮播
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollRunnable != null && mainHandler != null) {
            // Auto-scroll starts once the window is attached and is removed in
            // onDetachedFromWindow, so the repeating post ends with the window.
            mainHandler.post(autoScrollRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        // adContext is used by the ad-record calls wired up in initBaseState and the skip
        // listener.
        adContext = activityContext;
        initBaseState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放倒计时
        if (countdownHandler != null) {
            // Dropping pending 1001 ticks and nulling the handler stops a late tick from jumping
            // after the activity is gone; startCountdown checks for null.
            countdownHandler.removeMessages(1001);
            countdownHandler = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoScrollRunnable != null && mainHandler != null) {
            mainHandler.removeCallbacks(autoScrollRunnable);
        }
    }

    // 禁止返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the jump paths are the only ways out of this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 页面返回后跳转目标页
        if (!autoJump) {
            jumpToTarget();
        }
    }

    // 更新小白点状态
    private void updateIndicator(int position) {
        // Marks the dot whose index equals the list position. With no dots, as with a single ad,
        // the loop does nothing.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View dotView = indicatorLayout.getChildAt(i);
            if (i == position) {
                // 选中状态
                dotView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_selected));
            } else {
                // 未选中状态
                dotView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
            }
        }
    }

    private void handleViewIntent() {
        Intent intent = getIntent();

        // Chooses the next activity from "main", "login", "selectSubject" or "selectExamin"; only
        // "main" also carries a homeSelectCourse JSON along.
        String intentAct = intent.getStringExtra("act");
        if (!TextUtils.isEmpty(intentAct)) {
            switch (intentAct) {
                case "main":
                    targetActivity = new MainActivity();
                    if (!TextUtils.isEmpty(intent.getStringExtra("homeSelectCourse"))) {
                        selectedCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
                    }
                    break;
                case "login":
                    targetActivity = new ChooseLoginModeActivity();
                    break;
                case "selectSubject":
                    targetActivity = new SelectSubjectActivity();
                    break;
                case "selectExamin":
                    targetActivity = new SelectExaminActivity();
                    break;
            }
        }

        // banner的轮播数据
        String advertisement = intent.getStringExtra("banner");
        if (!TextUtils.isEmpty(advertisement)) {
            adData = new Gson().fromJson(advertisement, ADMData.class);

            if (adData != null && adData.getList().size() != 0) {
                // On a supported package, the list is cut down to one ad chosen by the stored
                // rotation index. Example: 3 ads and a stored index of 1 show ad 1 and store 2, so
                // the next launch shows ad 2.
                if (MainActivity.isSupportedPackage() && adData.getList() != null && adData.getList().size() > 0) {
                    // A stored index past the end, e.g. 3 or 5 with 3 ads, wraps back to 0 before
                    // the ad is picked.
                    if (adPosition > adData.getList().size() - 1) {
                        adPosition = 0;
                    }
                    ADMData.ListBean admItemInfo = adData.getList().get(adPosition);

                    // 清空列表 处理广告（固定展示）
                    adData.getList().clear();
                    // 添加到广告列表里
                    adData.getList().add(admItemInfo);
                    adPosition++;
                    prefsEditor.putInt("CurBootAdPosition", adPosition);
                    prefsEditor.apply();

                    // 单条数据不显示底部小点点
                    indicatorLayout.setVisibility(View.GONE);

                    // 更新
                    if (adData.getList().size() == 1) {
                        // 设置viewPager不能滚动
                        adsViewPager.setNoScroll(true);
                    }
                }
            } else {
                // A banner extra with no items skips this screen and goes straight to the target.
                jumpToTarget();
            }
        }

        // 本地用户APP当前选中的科目
        String accountStr = "user_" + App.loadAccount(activityContext).getUid();
        CipherSharedPreferences preferences = new CipherSharedPreferences(activityContext, accountStr, Context.MODE_PRIVATE);
        String defaultCourseJson = preferences.getString("default_course", "");

        CipherSharedPreferences sharedPreferences = prefs;
        String categoryString = sharedPreferences.getString("App_category", null);

        HomeSelectCourse homeSelectCourse = null;
        if (!TextUtils.isEmpty(categoryString)) {
            homeSelectCourse = new Gson().fromJson(categoryString, HomeSelectCourse.class);
        }

        if (!TextUtils.isEmpty(defaultCourseJson)) {
            HomeSelectCourse.CourseListBean localCourse = new Gson().fromJson(defaultCourseJson, HomeSelectCourse.CourseListBean.class);
            localCourse.getId();
        } else if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && homeSelectCourse.getCourseList().size() > 0) {
            HomeSelectCourse.CourseListBean localCourse = homeSelectCourse.getCourseList().get(0);
            localCourse.getId();
        }

    }
}
