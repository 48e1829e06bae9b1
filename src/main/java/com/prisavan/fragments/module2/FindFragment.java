/*
 * Builds a home screen from several server calls and routes each reply into its own block of
 * views. On creation it sends ad, public-account, middle-banner, home-data and exam-id requests;
 * replies sent through requestApi come back in handleJsonResponse keyed by a numeric task id,
 * while the ad list, article list, free-live and subscription calls use their own Volley
 * listeners. Home data is parsed on the reply path, but the view work for banners, the recent live
 * and the recommended course is deferred to onMessage through handler codes 16, 23 and 24. The
 * exam-id reply chains into a category request, whose reply builds the tabs and loads the first
 * article page. Tab selection and scrolling to the bottom then page through that list using the
 * shared pageIndex, resetPage, loading and hasMore fields.
 */
package com.prisavan.fragments.module2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.request.RequestOptions;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.activities.AboutMineActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NewUserGetDataActivity;
import com.prisavan.activities.RecentLiveActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.TypelevelData;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.bean.YTKRecentLiveData;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import studyrecord.StudyRecordManager;

import app.adapter.HotHeadLinesAdapter;
import app.adapter.HotTopicsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * context, tag and handler are not declared in this class and are inherited, as are requestApi,
 * showLoading, dismissLoading and showToast; the reply hooks overridden below are called by that
 * base class.
 */
public class FindFragment extends BaseFragmentNew {

    private LinearLayout startLayout;
    private ImageView startImage;
    private MainActivity mainActivity;
    /**
     * Rebuilt from scratch by each home-data reply and read later by message 16, so the banner
     * shown always matches the latest reply.
     */
    private ArrayList<ViewPagerBanner> bannerList;
    /**
     * Cleared the first time banners are drawn, so bindAutoScroll on the indicator runs once per
     * fragment instance; later banner updates only replace the data and notify the indicator.
     */
    private boolean firstLoad = true;//首次加载轮播图
    private ImageView wxImage; //公众号图标
    private AppGZHInfo gzhInfo; //公众号信息
    private TextView titleText; //标题
    private VpSwipeRefreshLayout swipeRefresh; //下拉刷新布局
    private View networkLayout; //网络异常布局
    private View containerLayout; //正常布局
    private View bannerLayout; //banner布局
    private ImageView topBannerImage;
    private ImageView midBannerImage; //首页广告浮窗
    private ImageView midTopAdImage; //首页广告浮窗顶部

    /**
     * Holds middle-banner ads; each task 22 reply appends to it, and initUserData may replace it
     * with a copy of the cached App ads, so its contents depend on the order in which those two
     * paths run.
     */
    private ArrayList<ADMData.ListBean> adList = new ArrayList<>();
    /**
     * Package-visible list that is rebuilt on each successful ad-list reply and then handed to
     * hotTopicsAdapter through setItems.
     */
    List<ADMData.ListBean> topicBeans = new ArrayList<>();
    private HotTopicsAdapter hotTopicsAdapter; //热门话题
    private ViewPagerIndicator bannerIndicator;
    private MyViewPager bannerViewPager;
    private LinearLayout defaultLayout;//空页面
    private ModifyTabLayout categoryTabLayout; //分类
    private MyRecycleView subjectListView; //指定分类的文章列表
    private View microBottomLayout; //到底布局
    /**
     * True when no article request is in flight: loadArticleList sets it false before sending, and
     * the reply, parse-error and network-error paths each set it back to true, which the scroll
     * listener checks before asking for another page.
     */
    private boolean loading;
    /**
     * Counts article pages loaded for the current tab; tab selection resets it to 1 and the scroll
     * listener increments it. With resetPage set, it sizes a single request that reloads every
     * page loaded so far.
     */
    private int pageIndex = 1;//文章列表页码
    /**
     * Together with typeLevel3Id, these remember the selected tab's ids so that scroll-triggered
     * paging asks for more items of the same category; they are only assigned on tab selection.
     */
    String columnId1; //分类id—1
    String columnId2; //分类id-2
    String typeLevel3Id; //指定列表id
    private TextView subTitleText;
    private TextView priceText;
    private RecyclerView hotTopicsRecycler; //热门话题
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<CharSequence> tabTitles = new ArrayList<>();
    /**
     * Replaced on each category reply; tab positions index into it directly, so tab i always maps
     * to element i.
     */
    private List<TypelevelData.ListBean> typeLevelList; //三级分类列表
    /**
     * Accumulates article pages and is handed to subjectAdapter after every reply that carries a
     * list.
     */
    private List<HotHeadLinesData.HotHeadList> hotHeadLines = new ArrayList<>(); //文章列表
    private HotHeadLinesAdapter subjectAdapter; //文章列表
    private int retryCount = 0;//倒计时结束计数
    /**
     * Becomes false once the accumulated article count equals the server's count; from then on
     * reaching the bottom only shows microBottomLayout and sends nothing.
     */
    private boolean hasMore=true;
    private String currentTimeText; //当前系统时间

    /**
     * When true, the next article request asks for page 1 with pageIndex*10 items and its reply
     * replaces the list instead of appending; that reply clears the flag again.
     */
    private boolean resetPage; //刷新页面
    private TextView learnNowButton;
    /**
     * Set by home-data replies that carry a non-empty goodsInfo; read by message 24 and by the
     * learn-now click.
     */
    private YTKRecentLiveData.GoodsInfoBean goodsInfo; //推荐课程
    private CipherSharedPreferences userPrefs;
    /**
     * Set by home-data replies with a non-empty recentLive; message 23 draws it and subscribeLive
     * updates its subscription fields after a successful booking.
     */
    private YTKRecentLiveData.RecentLiveBean recentLive;
    TextView reservationStatusText, liveTitleText, teacherNameText, liveDateText;
    private CircleNetworkImage teacherAvatar;
    LinearLayout recommLayout;
    private TextView recommTitleText;
    RelativeLayout recentLayout, oneItemLayout;

    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private long remainingMillis = 0; //剩余的毫秒数
    MyScrollView scrollView; //下滑监听
    /**
     * One instance serves the five views registered in initViews (retry, public account, learn
     * more, consulting and customer service) and dispatches by view id.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.wx_iv:
                    // gzhInfo is only assigned by the task 337009 reply, so a click that comes
                    // before that reply passes null.
                    HomeFragment.showWechatAttentionDialog(gzhInfo, context, wxImage, false);
                    break;
                case R.id.no_network_refresh: //刷新
                    // Retries from the error layout by requesting home data again with the
                    // progress dialog shown.
                    refreshHome();
                    break;
                case R.id.id_ll_understand: //了解更多
                    Intent intent1 = new Intent(context, AboutMineActivity.class);
                    // 创建一个新的Intent对象，用于跳转到AboutMineActivity界面
                    intent1.putExtra("CategoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                    // 向intent中添加一个名为"CategoryId"的额外数据，值为App实例中的homeCourses的CategoryId
                    startActivity(intent1);
                    // 启动新的Activity
                    break;
                case R.id.id_ll_consulting: //我要咨询
                    if (TextUtils.equals("1414","10")) {
                        JumpUtils.openWeChatLink(mainActivity, "group_share/pages/wxPublic/wxPublic?id=PAn", null);
                    }else {
                        JumpUtil.getInstance().openCustomerService(context);
                    }
                    break;
                case R.id.home_customer_service:
                    JumpUtil.getInstance().openCustomerService(context);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find, container, false);
        // The host is cast to MainActivity; that instance is later used for WeChat links and the
        // notification dialog in onResume.
        mainActivity = (MainActivity) getActivity();
        String Xqbh = "" + App.getInstance().homeCourses.getCategoryId(); //当前登录的考试ID

        // The preference file name ends with the account uid, so the new-register flag read in
        // loadAdList is kept separately for each account.
        userPrefs = new CipherSharedPreferences(context,
                "user_" + App.loadAccount(mainActivity).getUid(), Context.MODE_PRIVATE);
        // The ad images and live-status views are bound here, before any request is sent, because
        // the reply handlers write to them as soon as replies arrive.
        initViews(rootView);
        topBannerImage = rootView.findViewById(R.id.iv_top_banner);
        midBannerImage = rootView.findViewById(R.id.iv_mid_banner);
        midTopAdImage = rootView.findViewById(R.id.iv_mid_top_ad);
        startImage = rootView.findViewById(R.id.id_image_start);
        startLayout = rootView.findViewById(R.id.id_ll_start);

        // The combined ad request is skipped while App.isLoading is set.
        if (!App.isLoading) {
            //获取广告列表
            loadAdList();
        }
        // initUserData fetches account info and possibly the middle banner, refreshHome loads home
        // data and requestExamIdChange starts the two-step category chain; each finishes
        // asynchronously, so their replies can arrive in any order.
        initUserData();
        refreshHome();
        requestExamIdChange(); // 考试号id转换
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to an empty name when no account info has been loaded or its name is empty.
        String name = !EmptyChecker.isEmpty2(gzhInfo) && !TextUtils.isEmpty(gzhInfo.getGzhName()) ? gzhInfo.getGzhName() : "";
        //判断是否弹开通公众号抽窗
        int noticeId = ShareConfig.noticeId;
        // ShareConfig.noticeId picks the authorization dialog variant: 1 passes true and 0 passes
        // false; resetting it to -1 makes each request show once, and any other value shows
        // nothing.
        if (noticeId == 1) {
            HomeFragment.showWechatAuthorizationDialog(context, name, true);
            ShareConfig.noticeId = -1;
        } else if (noticeId == 0) {
            HomeFragment.showWechatAuthorizationDialog(context, name, false);
            ShareConfig.noticeId = -1;
        }
        if (mainActivity!=null){
            // The notice dialog needs all three conditions: notifications are off, the study
            // status equals NOTICE_CLOSED and isStudyRecordReady with 1 returns true.
            if (!mainActivity.areNotificationsEnabled(context)&& StudyRecordManager.getInstance().getStudyStatus(context) == StudyRecordManager.NOTICE_CLOSED && StudyRecordManager.getInstance().isStudyRecordReady(context,1)){
                mainActivity.showNoticeDialog();
            }
        }
    }

    /**
     * Returns true when targetTime is at or before now, both parsed with the yyyy-MM-dd HH:mm:ss
     * pattern, so a start time equal to the current second already counts as reached. A string
     * that does not match the pattern throws ParseException, which is logged and gives false, so
     * an unparsable time is treated as still ahead.
     */
    private boolean isTimeReached(String targetTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {  //转换为时间控件
            String curDateStr = DateStringUtils.currentDateTime();
            Date currentDate = sdf.parse(curDateStr); // 获取当前时间
            Date elseDate = sdf.parse(targetTime); // 获取目标时间
            // 判断目标时间是否早于或等于当前时间
            if (elseDate.getTime() < currentDate.getTime()) {
                return true;
            } else if (elseDate.getTime() == currentDate.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    /*
     * 考试号转换
     * */
    private void requestExamIdChange() {
        // The reply comes back as task 2430290, whose MasterId starts the category request; this
        // call is therefore the entry point for the category tabs and the article list.
        HashMap<String, String> map = new HashMap<>();
        String categoryId = App.getInstance().homeCourses.getCategoryId() + "";
        if (!TextUtils.isEmpty(categoryId + "")) {
            map.put("categoryId", categoryId + "");
        } else {
            map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        }
        map.put("type", "1");
        requestApi(App.apiHost + "/userInfo/changeExamId",
                "考试号id转换", map, 2430290);
    }

    // 初始化用户数据
    private void initUserData() {
        CipherSharedPreferences userPrefsForDisposables = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);
        // When the account has no username, App.isPaused is set; once it is set this lookup is
        // skipped on later calls.
        if (!App.isPaused) {
            String pause = App.loadAccount(context).getUsername();
            if (TextUtils.isEmpty(pause)) {
                App.isPaused = true;
            }
        }
        // The account-info reply (task 337009) fills gzhInfo, which the WeChat click and onResume
        // read.
        requestGzhInfo();
        // After the splash has been shown, a fresh middle-banner request is sent; otherwise the
        // ads already cached in App adData are copied into adList, but only when that cached list
        // is non-empty.
        if (App.isSplashShown) {
            if (App.getInstance().homeCourses != null) {
                if (!App.isLoading) {
                    requestMiddleBanner("" + App.getInstance().homeCourses.getCategoryId());
                }
            }
        } else {
            if (App.getInstance().adData != null) {
                if (App.getInstance().adData.getList().size() > 0) { // 数据量大于0时用其替换adList
                    adList = new ArrayList<>(App.getInstance().adData.getList());
                }
            }
        }
        // The modal banner request needs both logging enabled and a first course, whose id it
        // sends.
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            MainActivity.loadAdList("modalBanner", "" + App.getInstance().homeCourses.getCategoryId(), App.getInstance().firstCourse.getId(), "1", "1", context);
        }
    }

    /**
     * 显示分类
     */
    private void showTypeTabs() {
        // Nothing changes when the category list is null or empty, so the tab bar and article list
        // keep their current visibility.
        if (typeLevelList != null && typeLevelList.size() > 0) {
            categoryTabLayout.setVisibility(View.VISIBLE);
            subjectListView.setVisibility(View.VISIBLE);
            // Titles and fragments are cleared first so that a repeated category reply rebuilds
            // the tabs instead of appending to them.
            tabTitles.clear();
            fragmentList.clear();
            for (int i = 0; i < typeLevelList.size(); i++) {
                tabTitles.add(typeLevelList.get(i).getTypelevelname());
            }
            categoryTabLayout.setTabTitles(tabTitles, tabTitles.size());
            for (int i = 0; i < tabTitles.size(); i++) {
                // Each tab view's text is set again from the same list after setTabTitles has
                // created the tabs.
                categoryTabLayout.getTabView(i).setText(typeLevelList.get(i).getTypelevelname());
            }
            // Only the last index passes the check, so this selects tab 0 exactly once; with three
            // categories it fires at i = 2.
            for (int i = 0; i < typeLevelList.size(); i++) {
                if (i + 1 >= typeLevelList.size()) {
                    categoryTabLayout.setCurrentItem(0);
                    break;
                }
            }
            //加载文章广场试题
            loadArticleList(typeLevelList.get(0).getColumnid1(),
                    typeLevelList.get(0).getColumnid2(), typeLevelList.get(0).getId());
        }

    }

    /**
     * 下拉刷新
     */
    private void onSwipeRefresh() {
        // After a one-second delay, sets App.isPolling and reloads home data without the progress
        // dialog; the spinner is stopped as soon as the request is sent, not when its reply
        // arrives.
        swipeRefresh.postDelayed(() -> {
            App.isPolling = true;
            loadHome(false);
            swipeRefresh.setRefreshing(false);
        }, 1000);
    }

    // 倒计时结束时计数
    private void increaseRetryCount() {
        retryCount++;
    }


    /**
     * 右下角、中间、首页广告弹窗
     */
    public void loadAdList() {
        // A single request fetches five ad positions at once; its reply is handled by the lambdas
        // below rather than by handleJsonResponse.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "suspension,registered,rightCorner,homePageMessage,hotTopics");
        map.put("market", App.channelName);
        map.put("categoryid", "" + App.getInstance().homeCourses.getCategoryId());
        map.put("courseid", MainActivity.defaultCourse.getId());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("version", "1");
        // showLoading(false) is paired with dismissLoading on both the success and the error path.
        showLoading(false);
        HttpRequestUtil.sendRequest(context, tag,
                App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", map,
                response -> {
                    dismissLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        // A reply with a non-zero errcode changes nothing, and a malformed body is
                        // only logged.
                        if (object.optInt("errcode") == 0) {
                            ADMData admData = new Gson().fromJson(response, ADMData.class);
                            // A non-empty list makes all three ad images visible before positions
                            // are examined, so an image whose position is missing from the reply
                            // stays visible without a new image loaded into it.
                            if (admData.getList().size() > 0) {//获取广告成功，创建一个展示广告
                                topBannerImage.setVisibility(View.VISIBLE);
                                midBannerImage.setVisibility(View.VISIBLE);
                                midTopAdImage.setVisibility(View.VISIBLE);
                                topicBeans.clear();
                                // Items are dispatched by position; when two items share a
                                // position, the later item's image and click listener replace
                                // those of the earlier one.
                                for (int i = 0; i < admData.getList().size(); i++) {
                                    String position = admData.getList().get(i).getPosition();

                                    if (TextUtils.equals("rightCorner", position)) {
                                        String imgUrl = admData.getList().get(i).getImgUrl();
                                        AppLogger.logInfo(tag, "getNewAdList: " + imgUrl);
                                        ImageLoader2.with(context).load(imgUrl).into(topBannerImage);
                                        // The parsed object and index are captured so the click
                                        // later reads this item's id and push payload.
                                        final ADMData finalAdmData = admData;
                                        final int num = i;
                                        topBannerImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each click records the ad with action "2" before
                                                // any jump; the jump happens only when push is
                                                // non-null and its text is non-empty.
                                                MainActivity.postAdRecord(finalAdmData.getList().get(num).getId(), "2", "", context, FindFragment.class.getSimpleName());
                                                if (finalAdmData.getList().get(num).getPush() != null && !TextUtils.isEmpty(finalAdmData.getList().get(num).getPush().toString())) {
                                                    JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(finalAdmData.getList().get(num).getPush().toString()));
                                                }
                                            }

                                        });
                                    } else if (TextUtils.equals("suspension", position)) {
                                        String imgUrl = admData.getList().get(i).getImgUrl();
                                        AppLogger.logInfo(tag, "getNewAdList: " + imgUrl);
                                        ImageLoader2.with(context).load(imgUrl).into(midBannerImage);
                                        final ADMData finalAdmData = admData;
                                        final int num = i;
                                        midBannerImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //进行曝光点击记录
                                                MainActivity.postAdRecord(finalAdmData.getList().get(num).getId(), "2", "", context, FindFragment.class.getSimpleName());
                                                if (finalAdmData.getList().get(num).getPush() != null && !TextUtils.isEmpty(finalAdmData.getList().get(num).getPush().toString())) {
                                                    JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(finalAdmData.getList().get(num).getPush().toString()));
                                                }

                                            }

                                        });
                                    } else if (TextUtils.equals("homePageMessage", position)) {
                                        String imgUrl = admData.getList().get(i).getImgUrl();
                                        AppLogger.logInfo(tag, "getNewAdList: " + imgUrl);
                                        ImageLoader2.with(context).load(imgUrl).into(midTopAdImage);
                                        final ADMData finalAdmData = admData;
                                        final int num = i;
                                        midTopAdImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //进行曝光点击记录
                                                MainActivity.postAdRecord(finalAdmData.getList().get(num).getId(), "2", "", context, FindFragment.class.getSimpleName());
                                                if (finalAdmData.getList().get(num).getPush() != null && !TextUtils.isEmpty(finalAdmData.getList().get(num).getPush().toString())) {
                                                    JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(finalAdmData.getList().get(num).getPush().toString()));
                                                }

                                            }

                                        });
                                    } else if (TextUtils.equals("registered", position)) {
                                        String imgUrl = admData.getList().get(i).getImgUrl();
                                        // The new-user page opens only when both the account flag
                                        // and the per-user preference equal "1"; the preference
                                        // defaults to "1", so a first-time user sees it once,
                                        // after which both flags are set to "0".
                                        if ("1".equals(App.loadAccount(context).getIsNewRegister()) && "1".equals(userPrefs.getString("isNewRegister", "1"))) {
                                            startActivity(new Intent(getActivity(), NewUserGetDataActivity.class)
                                                    .putExtra("push", admData.getList().get(i).getPush())
                                                    .putExtra("registeredAd", imgUrl));
                                            CipherSharedPreferences.CipherEditor edit = userPrefs.edit();
                                            edit.putString("isNewRegister", "0");
                                            edit.apply();
                                            App.loadAccount(context).setIsNewRegister("0");
                                        }
                                    }  else if (TextUtils.equals("hotTopics", position)) { //热门话题
                                        // A copy of each hot-topic ad is appended to topicBeans,
                                        // which is cleared before the loop. The whole list is
                                        // then handed to the adapter.
                                        topicBeans.add(new ADMData.ListBean(admData.getList().get(i).getImg(), admData.getList().get(i).getUrlType(),
                                                admData.getList().get(i).getLink(), admData.getList().get(i).getAppPage(),
                                                admData.getList().get(i).getTitle(), admData.getList().get(i).getCourseid(),
                                                admData.getList().get(i).getId(), admData.getList().get(i).getPosition(),
                                                admData.getList().get(i).getImgUrl(), admData.getList().get(i).getPush()));
                                    }

                                }
                                // Runs for every non-empty reply, so a reply without any hotTopics
                                // entry gives the adapter an empty list.
                                hotTopicsAdapter.setItems(topicBeans);
                            } else {
                                // An empty ad list hides all three ad images.
                                topBannerImage.setVisibility(View.GONE);
                                midBannerImage.setVisibility(View.GONE);
                                midTopAdImage.setVisibility(View.GONE);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failed request leaves the ads untouched and switches to the error layout
                    // through showNetworkError.
                    dismissLoading();
                    showNetworkError();
                });
    }

    /**
     * 刷新首页
     */
    public void refreshHome() {
        // Used by the retry button and after a successful booking; it shows the progress dialog,
        // unlike the swipe-refresh path.
        loadHome(true);
    }

    /**
     * 公开课获取免费直播
     */
    private void requestFreeLive(String id) {
        ((BaseActivity) context).showLoading(true);
        // The loading dialog is shown and dismissed through the host cast to BaseActivity, so the
        // context must be one. Success is read from the code field, unlike the other calls that
        // read errcode, and a non-empty data.weixinOffAcc is then opened as a WeChat link.
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", id);
        map.put("market", App.channelName);
        map.put("uid", App.loadAccount(context).getUid());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/zypublicclass/getlivedclass", "获取免费直播课程", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((BaseActivity) context).dismissLoadingDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            int errcode = object.optInt("code");
                            if (errcode == 0) {
                                JSONObject data = object.getJSONObject("data");
                                String weixinOffAcc = data.optString("weixinOffAcc");
                                if (weixinOffAcc != null && !weixinOffAcc.isEmpty()) {
                                    JumpUtils.openWeChatLink(mainActivity, weixinOffAcc, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((BaseActivity) context).dismissLoadingDialog();
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取中部广告位
     */
    private void requestMiddleBanner(String CategoryId) {
        // The reply comes back as task 22 in handleJsonResponse; courseid is sent only when a
        // first course exists.
        HashMap<String, String> map = new HashMap<>(6);
        map.put("type", "middleBanner");
        map.put("market", App.channelName);
        map.put("categoryid", CategoryId);
        if (App.getInstance().firstCourse != null) {
            map.put("courseid", App.getInstance().firstCourse.getId());
        }
        map.put("uid", App.loadAccount(context).getUid());
        map.put("version", "1");
        requestApi(App.apiHost + "/userInfo/getAdList",
                "【首页】获取广告列表", map, 22, false, true);
    }


    /**
     * 获取首页展示数据
     */
    private void requestIndexData(boolean isShow) {
        // The reply comes back as task 4897; course, category and template ids are added only when
        // their App objects exist, and isShow decides whether the progress dialog appears.
        HashMap<String, String> map = new HashMap<>(6);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        if (App.getInstance().firstCourse != null) {
            map.put("courseId", App.getInstance().firstCourse.getId());
        }
        if (App.getInstance().homeCourses != null) {
            map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
            map.put("templateId", String.valueOf(App.getInstance().homeCourses.getTemplateId()));
        }
        map.put("version", "1");
        requestApi(App.apiHost + "/index/getIndexData",
                "【首页】获取首页展示数据", map, 4897, isShow, false);
    }

    /**
     * 刷新首页数据
     *
     * @param isShowDialog 是否显示进度框
     */
    private void loadHome(boolean isShowDialog) {
        requestIndexData(isShowDialog);
    }


    /**
     * 获取当前时间
     */
    public String getCurrentTime() {
        //获取最后一个：的下标
        int lastIndexOf = currentTimeText.lastIndexOf(":");
        // The last colon sits at index 13 only in a "yyyy-MM-dd HH:mm" string, which then gets
        // ":00" appended to match the seconds pattern; a string with seconds has its last colon at
        // 16 and is returned unchanged. The field itself is rewritten, so later calls see the
        // padded value.
        if (lastIndexOf == 13) {
            currentTimeText = currentTimeText + ":00";
        }
        return currentTimeText;

    }

    @Override
    protected void onRequestStart(int taskId) {
        // Hides the dialog and switches to the error layout; task 1 additionally shows a
        // network-error toast.
        dismissLoading();
        showNetworkState(false);
        if (taskId == 1) {
            showToast(R.string.network_error);
        }
    }

    /**
     * 预约弹窗
     */
    private void showReserveDialog(String id) {
        // Builds a bottom-anchored dialog as wide as the display with a solid #656565 window
        // background; the close button dismisses it and the other button requests the free live's
        // WeChat link for the same id.
        View view = View.inflate(context, R.layout.home_reservation_dialog, null);
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        //取消弹窗
        view.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //开启小程序
        view.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFreeLive(id);
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window attributes are changed after show(); when getWindow returns null the dialog keeps
        // its default layout.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            // Display.getWidth gives the full display width in pixels, so the dialog spans the
            // screen horizontally.
            int width = defaultDisplay.getWidth();
            lp.width = width;
            dialogWindow.setAttributes(lp);
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#656565"));
            dialogWindow.setBackgroundDrawable(colorDrawable);
        }
    }

    /**
     * 预约直播
     */
    public void subscribeLive(String id, int num) {
        // On errcode 0 the local recentLive is marked subscribed and its subscriber count
        // increased by one before the dialog opens and home data is refreshed; other codes still
        // open the dialog without changing state, and a network error only shows a toast.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("liveId", id);
        map.put("mobile", App.loadAccount(context).getTel());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/zypublicclass/subscribeliveclass", "预约直播公开课", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int errcode = object.optInt("errcode");
                            String errmsg = object.optString("errmsg");
                            if (errcode == 0) {
                                recentLive.setIsSubscribe("1");
                                recentLive.setSubNum(recentLive.getSubNum() + 1);
                                showReserveDialog(id);
                                refreshHome();
                            } else {
                                showReserveDialog(id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 初始化
     */
    private void initViews(View rootView) {
        // Binds every view and listener that the reply handlers and onMessage write to later.
        networkLayout = rootView.findViewById(R.id.rl_network); //网络异常布局
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(clickListener); //刷新
        wxImage = rootView.findViewById(R.id.wx_iv);
        wxImage.setOnClickListener(clickListener);
        titleText = rootView.findViewById(R.id.title_tv);
        // Falls back to a fixed exam title when no home course is set.
        titleText.setText(App.getInstance().homeCourses != null ? App.getInstance().homeCourses.getExamTitle() : "健康管理师考试题库"); //考试名称
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
        bannerLayout = rootView.findViewById(R.id.banner_fl); //banner布局
        bannerViewPager = rootView.findViewById(R.id.vp_banner); //banner轮播
        bannerIndicator = rootView.findViewById(R.id.vp_banner_indicator);
        hoursText = rootView.findViewById(R.id.seckill_hours_tv);
        minutesText = rootView.findViewById(R.id.seckill_min_tv);
        secondsText = rootView.findViewById(R.id.seckill_sec_tv);
        containerLayout = rootView.findViewById(R.id.container_cl); //正常布局

        rootView.findViewById(R.id.home_customer_service).setOnClickListener(clickListener); //客服
        rootView.findViewById(R.id.id_ll_understand).setOnClickListener(clickListener); //进入了解更多页面
        rootView.findViewById(R.id.id_ll_consulting).setOnClickListener(clickListener); //我要咨询 > 公众号
        teacherAvatar = rootView.findViewById(R.id.id_cirimg); //老师头像
        liveTitleText = rootView.findViewById(R.id.id_title); //直播标题
        teacherNameText = rootView.findViewById(R.id.id_teachername); //老师名字
        liveDateText = rootView.findViewById(R.id.id_datetime); //直播时间
        reservationStatusText = rootView.findViewById(R.id.reservation_status); //预约状态或者直播中

        oneItemLayout = rootView.findViewById(R.id.id_one_item);//没有预约或直播时 存在的视图


        hotTopicsRecycler = rootView.findViewById(R.id.id_hottopics_recy); //热门话题
        //设置水平滚动
        LinearLayoutManager hotTopLinearLayoutManager = new LinearLayoutManager(getActivity());
        hotTopLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotTopicsRecycler.setLayoutManager(hotTopLinearLayoutManager);
        hotTopicsAdapter = new HotTopicsAdapter(getActivity());
        hotTopicsRecycler.setAdapter(hotTopicsAdapter);

        subjectListView = rootView.findViewById(R.id.subjectlist_rv); //分类列表
        subjectListView.setHasFixedSize(false); //是否固定的列表大小
        subjectListView.setNestedScrollingEnabled(false); //禁用嵌套滑动
        LinearLayoutManager subLinearLayoutManager = new LinearLayoutManager(getActivity());
        subjectListView.setLayoutManager(subLinearLayoutManager); // 创建一个LinearLayoutManager对象，并设置给subjectListView，以便实现线性布局
        subjectAdapter = new HotHeadLinesAdapter(getActivity()); // 创建一个HotHeadLinesAdapter对象
        subjectListView.setAdapter(subjectAdapter); // 将创建的HotHeadLinesAdapter设置给subjectListView，以便将数据绑定到UI上
        recommTitleText = rootView.findViewById(R.id.id_title_tj); //标题
        subTitleText = rootView.findViewById(R.id.id_fu_title); //副标题
        priceText = rootView.findViewById(R.id.id_price); //价格
        recommLayout = rootView.findViewById(R.id.id_recomm_liner); //推荐课程

        categoryTabLayout = rootView.findViewById(R.id.tb_categorybk); //分类布局
        microBottomLayout = rootView.findViewById(R.id.microclass_bottomlayout);
        scrollView = rootView.findViewById(R.id.id_scrollview); //纵向滚动布局
        // Each new view starts scrolled to the top.
        scrollView.scrollTo(0, 0);
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Paging is ignored until the category list has at least one entry.
                if (typeLevelList == null || typeLevelList.size() == 0) return;
                // 检查是否滚动到了底部
                boolean isScrollToBottom = y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight();
                if (isScrollToBottom) {
                    // With no more pages, reaching the bottom shows the end marker instead of
                    // sending a request.
                    if (!hasMore) {
                        microBottomLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // pageIndex advances and the next page is requested only when the previous
                    // request has finished.
                    if (loading) {
                        pageIndex++;
                        loadArticleList(columnId1, columnId2, typeLevel3Id);
                    }
                } else {
                    // 如果没有滚动到底部，隐藏到底布局
                    microBottomLayout.setVisibility(View.GONE);
                }
            }
        });
        categoryTabLayout.setBottomLineWidth(DisplayUtils.dpToPx(context, 17f));
        categoryTabLayout.setBottomLineHeight(DisplayUtils.dpToPx(context, 4f));//设置底部线条高度
        categoryTabLayout.setBottomLineHeightBgResId(R.color.g4f4fad);//设置底部线条颜色
        categoryTabLayout.setmTextColorSelectId(R.color.gff333333); //选中颜色
        categoryTabLayout.setmTextColorUnSelectId(R.color.g999999); //未选中颜色
        categoryTabLayout.setTextSize(15f); //默认字体大小
        categoryTabLayout.setTextSelectSize(17f); //默认选中字体大小
        categoryTabLayout.setBottomLineHeightBgResId(R.drawable.shape_tab_style); //分类选中背景
        categoryTabLayout.setOnTabLayoutItemSelectListener(new ModifyTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Tab changes are ignored while offline, leaving the previous list and stored ids
                // in place.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // pageIndex is set to 1 before resetPage, so the reset request asks for page 1
                    // with 10 items.
                    pageIndex = 1;
                    resetPage = true;
                    loadArticleList(typeLevelList.get(position).getColumnid1(),
                            typeLevelList.get(position).getColumnid2(), typeLevelList.get(position).getId());
                    // The ids are stored after the request so later scroll-triggered pages use
                    // this tab; the request above already reads them from the list directly.
                    columnId1 = typeLevelList.get(position).getColumnid1();
                    columnId2 = typeLevelList.get(position).getColumnid2();
                    typeLevel3Id = typeLevelList.get(position).getId();
                }
            }
        });

        // The tab bar is given the screen width in pixels so it fills the whole width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //设置宽度占满
        categoryTabLayout.setTabLayoutWidth(false, dm.widthPixels);
        //立即学习
        learnNowButton = rootView.findViewById(R.id.id_learn_now);
        // goodsInfo is read at click time, so it must already have been set by a home-data reply
        // that carried a goodsInfo object.
        learnNowButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", goodsInfo.getId());
                intent.putExtra("courseId", MainActivity.defaultCourse.getId());
                context.startActivity(intent);
            }
        });
        recentLayout = rootView.findViewById(R.id.id_recently); //最近直播
        // Opens the recent-live list for the default course with isTemplateOne set to true.
        recentLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Intent intent = new Intent(context, RecentLiveActivity.class);
                intent.putExtra("courseId", MainActivity.defaultCourse.getId());
                intent.putExtra("isTemplateOne", true);
                context.startActivity(intent);
            }
        });
        defaultLayout = rootView.findViewById(R.id.id_default_liner); //空视图

    }

    @Override
    protected void handleJsonResponse(JSONObject object, int taskId) throws Exception {
        // Dispatches requestApi replies by task id; each case falls through to the base-class
        // handler after the switch, and unknown ids go straight there.
        switch (taskId) {
            case 22://获取中部广告位
                // Each reply appends to adList, so repeated middle-banner requests accumulate
                // entries; a non-empty result replaces App adData with a new object holding that
                // list.
                ADMData List = new Gson().fromJson(object.toString(), ADMData.class);
                if (!EmptyChecker.isEmpty2(List.getList())) {
                    adList.addAll(List.getList());
                }
                if (adList.size() > 0) {
                    App.getInstance().adData = new ADMData();
                    App.getInstance().adData.setList(adList);
                }
                break;
            case 337009: //获取公众号
                // Overwrites the account info read by the WeChat click and onResume.
                gzhInfo = new Gson().fromJson(object.toString(), AppGZHInfo.class);
                break;
            case 4897: //获取首页展示数据
                // A successful reply switches to the normal layout before anything is parsed.
                dismissLoading();
                showNetworkState(true);
                // Only adList entries with a non-empty imgUrl and the position topBanner become
                // banners, and message 16 is sent only when the reply contains an adList array.
                bannerList = new ArrayList<>();
                JSONArray hotAdArray = object.optJSONArray("adList");
                if (hotAdArray != null) {
                    for (int i = 0; i < hotAdArray.length(); i++) {
                        JSONObject data = hotAdArray.optJSONObject(i);
                        if (!TextUtils.isEmpty(data.optString("imgUrl")) && "topBanner".equals(data.optString("position"))) {
                            ViewPagerBanner admData = new Gson().fromJson(data.toString(), ViewPagerBanner.class);
                            bannerList.add(admData);
                        }
                    }
                    handler.obtainMessage(16).sendToTarget();
                }
                String result = object.optString("recentLive");//预约、直播中、最近直播
                // optString returns an empty string for a missing key and "{}" marks an empty
                // object, so both hide the recent-live block; otherwise the object is parsed and
                // drawn by message 23.
                if (result != null && !result.equals("{}")&&!result.equals("")) {
                    recentLayout.setVisibility(View.VISIBLE);
                    oneItemLayout.setVisibility(View.VISIBLE);
                    recentLive = new Gson().fromJson(result.toString(), YTKRecentLiveData.RecentLiveBean.class);
                    handler.obtainMessage(23).sendToTarget();
                } else {
                    recentLayout.setVisibility(View.GONE);
                    oneItemLayout.setVisibility(View.GONE);
                }
                String goodsInfo = object.optString("goodsInfo"); //推荐课程
                // The recommended course follows the same rule and is drawn by message 24; the
                // local goodsInfo string shadows the field, so the field is written through this.
                if (goodsInfo != null && !goodsInfo.equals("{}")&&!goodsInfo.equals("")) {
                    recommLayout.setVisibility(View.VISIBLE);
                    this.goodsInfo = new Gson().fromJson(goodsInfo.toString(), YTKRecentLiveData.GoodsInfoBean.class);
                    handler.obtainMessage(24).sendToTarget();
                } else {
                    recommLayout.setVisibility(View.GONE);
                }
                break;
            case 2430290: // 考试号id转换
                if (object != null) {
                    try {
                        // getString throws when MasterId is absent; the exception is logged and no
                        // category request follows.
                        String group = object.getString("MasterId");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", "1");
                        map.put("id", group);
                        map.put("uid", App.loadAccount(context).getUid());
                        map.put("pagesize", "20");
                        map.put("from", "androidapp");
                        map.put("pageindex", "1");
                        map.put("sessionid",App.loadAccount(context).getSessionid());
                        // Asks peHost for page 1 of the categories of that MasterId with a page
                        // size of 20; the reply comes back as task 2430291.
                        requestApi(App.peHost + "/typeLevel/getThreeSortLevel",
                                "三级分类接口", map, 2430291);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2430291: //获取三级分类
                if (object != null) {
                    // A fresh list replaces the old one on every reply; a missing list array
                    // leaves it empty, and showTypeTabs then changes nothing.
                    typeLevelList = new ArrayList<>();
                    JSONArray array = object.optJSONArray("list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.optJSONObject(i);
                            TypelevelData.ListBean homeCourse = new Gson().fromJson(data.toString(), TypelevelData.ListBean.class);
                            typeLevelList.add(homeCourse);
                        }
                    }
                    showTypeTabs();
                }
                break;
        }
        // Reached after every case, including task ids not listed above.
        super.handleJsonResponse(object, taskId);
    }

    /**
     * 展示网络加载状态
     */
    private void showNetworkState(boolean networkState) {
        // After each call exactly one of the normal and error layouts is visible.
        if (networkState) {//正常布局
            containerLayout.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE); //网络异常布局
        } else {
            containerLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE); //网络异常布局
        }
    }


    /**
     * 获取公众号
     */
    public void requestGzhInfo() {
        // The reply comes back as task 337009 and fills gzhInfo.
        HashMap<String, String> map = new HashMap<>(6);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        requestApi(App.apiHost + "/userInfo/getAppGZHInfo",
                "【首页】获取公众号信息", map, 337009, true, false);
    }

    @Override
    protected void onRequestFailed(int taskId) {
        // Every failure hides the dialog; only the home-data task 4897 switches to the error
        // layout with an unknown-error toast, and other failures leave the screen as it is.
        dismissLoading(); //失败移除进度框
        if (taskId == 4897) { //获取首页展示数据
            showNetworkState(false); //显示异常状态
            showToast(R.string.unknown_error);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            remainingMillis = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), getCurrentTime());
            if (remainingMillis > 0) {
                updateCountdown(DateStringUtils.splitDuration(remainingMillis / 1000));
                handler.postDelayed(this, 1000); // 更新倒计时
            } else {
                increaseRetryCount();
            }
        }

    };

    /**
     * Expects four elements and shows the last three as two-digit hours, minutes and seconds, so 7
     * becomes "07"; any other length leaves the text unchanged and element 0 is never displayed.
     */
    @SuppressLint("DefaultLocale")
    private void updateCountdown(long[] times) {
        if (times.length == 4) {
            hoursText.setText(String.format("%02d", times[1]));
            minutesText.setText(String.format("%02d", times[2]));
            secondsText.setText(String.format("%02d", times[3]));
        }
    }


    /**
     * 获取文章广场列表接口
     */
    private void loadArticleList(String par1, String par2, String par3) {
        // Marks a request in flight; the reply, parse-error and error paths set loading back to
        // true so the scroll listener can page again.
        loading = false;
        HashMap<String, String> map = new HashMap<>();
        map.put("columnid1", par1);
        map.put("columnid2", par2);
        map.put("typelevel3id", par3);
        map.put("type", "1");
        //页面重置，需要加载列表的数量
        if (resetPage) {
            map.put("pageindex", String.valueOf(1));
            map.put("pagesize", String.valueOf(pageIndex * 10));
        } else {
            map.put("pageindex", String.valueOf(pageIndex));
            map.put("pagesize", String.valueOf(10));
        }
        map.put("orderKey", "insertdate");
        map.put("hot", "2");
        map.put("orderValue", "desc");
        HttpRequestUtil.sendRequest(context, tag,
                App.peHost + "/article/selectArticleListSmall", "三级分类内容接口", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            loading = true;
                            JSONObject json = new JSONObject(response);
                            HotHeadLinesData data = new Gson().fromJson(response.toString(), HotHeadLinesData.class);
                            // A reply without a list shows the empty view and keeps the items
                            // already shown.
                            if (data.getList() != null) {
                                defaultLayout.setVisibility(View.GONE);
                                // The first page or a reset replaces the list; later pages are
                                // appended to it.
                                if (pageIndex == 1 || resetPage) {
                                    resetPage = false;
                                    hotHeadLines.clear();
                                }
                                hotHeadLines.addAll(data.getList());
                                if (subjectAdapter != null) {
                                    subjectAdapter.setData(hotHeadLines, "" + typeLevelList.get(0).getColumnid1(), "" + typeLevelList.get(0).getColumnid2());
                                }
                                // Compares the accumulated size with the server count; with a
                                // count of 25, pages of 10, 10 and 5 reach 25 and stop further
                                // paging.
                                hasMore = hotHeadLines.size() != data.getCount();
                            } else {
                                defaultLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            loading = true;
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = true;
                    }
                });
    }


    @Override
    protected void onMessage(Message msg) {
        // Runs the view work queued by handleJsonResponse: 16 draws banners, 23 the recent live
        // and 24 the recommended course; codes 17, 20 and 21 do nothing and any other code goes to
        // the base class.
        switch (msg.what) {
            case 17:
                break;
            case 16: //更新广告
                // Skips the update when the fragment is no longer added, because
                // getChildFragmentManager needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                if (!EmptyChecker.isEmpty2(bannerList)) {//轮播图展示
                    bannerLayout.setVisibility(View.VISIBLE);
                    if (firstLoad) {
                        firstLoad = false;
                        bannerIndicator.bindAutoScroll(getChildFragmentManager(), bannerViewPager);
                    }
                    bannerIndicator.setBannerData(bannerList, R.layout.item_fragment_banner, "1");
                    bannerIndicator.notifyDataChanged();
                    // A single banner hides the indicator; two or more show it.
                    if (bannerList.size() == 1) {
                        bannerIndicator.setVisible(false);
                        bannerIndicator.setVisibility(View.GONE);
                    } else {
                        bannerIndicator.setVisible(true);
                        bannerIndicator.setVisibility(View.VISIBLE);
                    }
                } else {
                    //BannerList为空，不展示轮播图
                    bannerLayout.setVisibility(View.GONE);
                    if (bannerIndicator != null) {
                        bannerIndicator.notifyDataChanged();
                    }
                }
                break;
            case 23: //最近直播
                // Only the avatar is null-checked; the title and teacher name are concatenated
                // with an empty string, so a null value shows as the text "null".
                if (recentLive.getTeacherInfo().getTeachericon() != null) {
                    teacherAvatar.setImageUrl("" + recentLive.getTeacherInfo().getTeachericon(), App.imageLoader); // 设置老师头像
                }
                liveTitleText.setText(""+recentLive.getTitle()); // 设置直播标题
                teacherNameText.setText(""+recentLive.getTeacherInfo().getTeachername()); // 设置主讲老师姓名
                liveDateText.setText(formatLiveTime(recentLive.getTheDay(),recentLive.getStarttime(),recentLive.getEndtime())); // 设置直播时间
                // Three states follow: not subscribed and before start offers booking, subscribed
                // and before start shows booked and reopens the dialog, and any other case shows
                // live only while the end time is still ahead; after the end time none of these
                // views are changed.
                if ("0".equals(recentLive.getIsSubscribe())&&!isTimeReached(recentLive.getStarttime())) {
                    startImage.setVisibility(View.GONE);
                    reservationStatusText.setText("立即预约");
                    reservationStatusText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    reservationStatusText.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
                    startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
                    reservationStatusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribeLive(recentLive.getId(), 0);
                        }
                    });
                } else if ("1".equals(recentLive.getIsSubscribe())&&!isTimeReached(recentLive.getStarttime())) {
                    startImage.setVisibility(View.GONE);
                    // 设置预约图标
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.recent_live_gou);
                    reservationStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    reservationStatusText.setText("已预约");
                    reservationStatusText.setTextColor(context.getResources().getColor(R.color.gfa752b));
                    startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
                    reservationStatusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReserveDialog(recentLive.getId());
                        }
                    });
                }else {
                    // Also reached before the start time when isSubscribe is neither "0" nor "1",
                    // in which case the end-time check alone decides.
                    if (!isTimeReached(recentLive.getEndtime())){
                        startImage.setVisibility(View.VISIBLE);
                        reservationStatusText.setText("直播中");
                        reservationStatusText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                        // The live badge is loaded through Glide with resource disk caching into
                        // startImage, which this branch makes visible.
                        Glide.with(context).load(R.drawable.icon_living_new_white).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(startImage);
                        reservationStatusText.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
                        startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
                        reservationStatusText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent1 = new Intent(context, LiveDetailsActivity.class);
                                intent1.putExtra("liveId", recentLive.getId());
                                intent1.putExtra("attr",recentLive.getAttr());
                                intent1.putExtra("liveState", "直播中");
                                context.startActivity(intent1);
                            }
                        });
                    }
                }
                break;
            case 20:
            case 21:
                break;
            case 24: //推荐课程
                recommTitleText.setText(goodsInfo.getTitle()); // 设置推荐标题
                subTitleText.setText(goodsInfo.getDescription()); //设置副标题
                // Empty or zero shows 免费, a positive value drops the ".00" suffix so "199.00"
                // shows "199", and a negative value leaves the text unchanged; a non-numeric
                // string makes Double.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(goodsInfo.getPrice()) && Double.valueOf(goodsInfo.getPrice()) != 0) {
                    if (Double.valueOf(goodsInfo.getPrice()) > 0) {
                        priceText.setText(goodsInfo.getPrice().replace(".00",""));
                    }
                } else {
                    priceText.setText("免费"); // 设置价格
                }
                break;
            default:
                super.onMessage(msg);
                break;
        }
    }
    /**
     * 格式化直播时间
     */
    private String formatLiveTime(int theDay, String starttime, String endtime) {
        String newStr = "";
        // Both times are expected as "yyyy-MM-dd HH:mm:ss"; a null, empty or space-free value
        // yields an empty string.
        if (starttime == null || starttime.isEmpty() || endtime == null || endtime.isEmpty() || !starttime.contains(" ") || !endtime.contains(" ")) {
            return newStr;
        }
        String[] items1 = starttime.split(" ");
        String[] items2 = endtime.split(" ");
        // On the same date the result is the time range without seconds, prefixed by 今天 when
        // theDay is 1, 明天 when it is 2, otherwise by the month and day; 19:30:00 to 21:00:00 with
        // theDay 1 gives "今天 19:30-21:00".
        if (items1[0].equals(items2[0])) {
            //时间段
            String intervalTime = "";
            // Cutting the last three characters drops the ":ss" part.
            String startTime = items1[1].substring(0, items1[1].length() - 3);
            String endTime = items2[1].substring(0, items2[1].length() - 3);
            intervalTime = startTime + "-" + endTime;
            if (theDay == 1) {
                //今天
                newStr = "今天 " + intervalTime;
            } else if (theDay == 2) {
                //明天
                newStr = "明天 " + intervalTime;
            } else {
                // substring(5) drops the "yyyy-" prefix, leaving "MM-dd".
                newStr = items1[0].substring(5, items1[0].length()) + " " + intervalTime;
            }
        } else {
            // Across dates each side drops its year and seconds, giving "MM-dd HH:mm-MM-dd HH:mm".
            newStr = starttime.substring(5, starttime.length() - 3) + "-" + endtime.substring(5, endtime.length() - 3);
        }
        return newStr;
    }
}
