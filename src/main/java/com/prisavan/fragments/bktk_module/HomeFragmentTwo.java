/*
 * Builds the home screen of a study app: it inflates the layout, looks up its views and fills them
 * from server responses. onCreateView runs loadLiveModule, initViews and loadIndexData, and then
 * loadAdList unless App.isLoading is set. The index response resets topAdList, adv_list and
 * moduleDatas and refills them along with the recommended courses, the limited-offer block,
 * clock-in and daily-practice status. It then posts message 10001, and onMessage builds the top
 * banner from topAdList; message 10000 moves the banner on every delayMillis and is rescheduled by
 * topPageChangeListener. Tapping daily practice runs loadDayExamPaper and DayExamPaperListener,
 * which open QuestionAct with request code 3, and onActivityResult reloads the index when it
 * returns. isRefresh allows only one pull-to-refresh load at a time.
 */
package com.prisavan.fragments.bktk_module;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.FeaturedCourseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NewUserGetDataActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.BestSellerBean;
import com.prisavan.bean.BktkGoodsInfo;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.LiveModule;
import com.prisavan.bean.Model;
import com.prisavan.bean.TeacherInfo;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan.view.ButtonDialog;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.prisavan.view.ToastHelper;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import studyrecord.StudyRecordManager;

import app.adapter.BannerAdapter;
import app.adapter.BestSellerAdapter2;
import app.adapter.ModuleAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:首页Fragment
 */
public class HomeFragmentTwo extends BaseFragmentNew implements View.OnClickListener {
    /**
     * 点击开始学习的linearlayout
     */
    private LinearLayout id_ll_two;
    /**
     * 点击开始学习的linearlayout
     */
    private LinearLayout id_ll_three;
    /**
     * 暂无网络的根布局
     */
    private RelativeLayout rl_network;

    /**
     * Gate for pull-to-refresh: delayedRefresh loads only while this is true and sets it to false.
     * loadIndexData sets it back to true on success, on a request error and when there is no
     * network, so the next pull can load again.
     */
    private boolean isRefresh = true;
    /**
     * 顶部图片列表
     */
    private List<ViewPagerBanner> topImgList = new ArrayList<>();

    /**
     *顶部广告轮播的布局
     */
    private RelativeLayout top_bannner_rl;
    /**
     *下拉刷新
     */
    private VpSwipeRefreshLayout swipe_container;
    /**
     * 中部广告的容器
     */
    private FrameLayout homepage_fl_adm;
    /**
     * 中部广告轮播图
     */
    private MyViewPager homepage_vp_adm;
    /**
     * 中部广告指示器
     */
    private ViewPagerIndicatorADM viewPagerIndicator_adm;
    /**
     * 客服
     */
    private ImageView home_customer_service;

    /**
     * 首页控件的根布局
     */
    private View homeLayout;
    /**
     * 顶部banner小点的容器
     */
    private LinearLayout top_index_container;
    /**
     *首页顶部banner图viewpager
     */
    private MyViewPager vp_banner_top;
    /**
     * 顶部banner图
     */
    private BannerAdapter bannerAdapter;
    /**
     * 顶部banner图小点标记
     */
    private int topBindex;

    /**
     * Host activity, cast from getActivity in onCreateView; it supplies the notice dialog, the
     * display size for the login dialog and the context for module navigation.
     */
    private MainActivity mainActivity;
    /**
     * Per-user encrypted preferences, opened in onCreateView under the key "user_" plus the
     * account uid; they hold "isTryLogin" and the "isNewRegister" flag read and written by
     * loadAdList.
     */
    private CipherSharedPreferences sp_usercache;

    /**
     * 每日一练的id
     */
    private String meiRiYiLianPaperId;
    /**
     * 顶部广告
     */
    private ArrayList<ViewPagerBanner> topAdList = new ArrayList<>();
    /**
     * 顶部广告的展示类型
     */
    private String topAdType;
    /**
     * 中部广告的展示类型
     */
    private String bottomAdType;
    /**
     * 中部图片列表
     */
    private ArrayList<ADMData.ListBean> bottomImgList = new ArrayList<>();
    /**
     * 中部广告
     */
    private ArrayList<ADMData.ListBean> adv_list = new ArrayList<>();

    /**
     * Delay in milliseconds before each automatic advance of the top banner, used whenever message
     * 10000 is scheduled.
     */
    private int delayMillis = 5000;

    /**
     *当前课程id
     */
    private String courseId = "";
    /**
     *当前分类ID
     */
    private String categoryId = "";
    /**
     *是否已经学习计划
      */
    private String isStudyToday;

    /**
     *学习进度
     */
    private TextView study_number_tv_two;
    /**
     * Clock-in status text, written only by setClockInState.
     */
    private TextView study_number_tv_three;
    /**
     *课程名称
     */
    private TextView course_name_tv;

    /**
     *右上角广告位 图片
     */
    private ImageView iv_top_banner;
    /**
     *中部广告位 图片
     */
    private ImageView iv_mid_banner;
    /**
     * 首页消息广告位 图片
     */
    private ImageView iv_mid_top_ad;
    /**
     * 去打卡
     */
    private TextView start_problem_tv_three;
    /**
     * 限时福利控件
     */
    private LinearLayout limited_welfare_layout;
    /**
     * 限时福利图标
     */
    private HomePageViewImageView limited_welfare_icon;
    /**
     * 限时福利标题
     */
    private TextView limited_welfare_title;
    /**
     * 限时福利说明
     */
    private TextView limited_welfare_message;
    /**
     * 限时福利价格
     */
    private TextView limited_welfare_money;
    /**
     * 限时福利购买
     */
    private TextView limited_welfare_study;
    /**
     * 畅销精品课
     */
    private MyGridView best_seller_gridview;
    /**
     * 畅销精品课数据
     */
    private List<BestSellerBean> bestSellerBeanList;
    /**
     * 畅销精品适配器
     */
    private BestSellerAdapter2 bestSellerAdapter;
    /**
     * 精品课推荐区域
     */
    private LinearLayout best_seller_layout;

    /**
     * 限时福利商品详情
     */
    private BktkGoodsInfo bktkGoodsInfo ;

    /**
     * Horizontal row of module buttons, shown only when the index response yields at least one
     * module.
     */
    private RecyclerView bktk_module_recyclerview;

    /**
     * Shares the moduleDatas list; loadIndexData clears and refills that same list in place and
     * then calls notifyDataSetChanged, so the adapter must keep that list rather than a copy.
     */
    private ModuleAdapter moduleAdapter;

    /**
     * 顶部banner轮播图viewpager的翻页监听
     * */
    ViewPager.OnPageChangeListener topPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps the virtual page index onto a dot by taking it modulo the number of ads: the
            // old dot is turned off and the new one on. For example, with 4 ads, page 4001 lights
            // dot 1.
            top_index_container.getChildAt(topBindex % topAdList.size()).setEnabled(false);
            top_index_container.getChildAt(position % topAdList.size()).setEnabled(true);
            topBindex = position;

            // Removes any pending advance before posting a new one, so only one 10000 message is
            // queued; otherwise each page change would add another timer and the banner would
            // speed up.
            if (handler.hasMessages(10000)) {
                handler.removeMessages(10000);
            }
            handler.sendEmptyMessageDelayed(10000, delayMillis);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The timer stops while the finger is down so the page does not jump under the user.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (handler.hasMessages(10000)) {
                    handler.removeMessages(10000);
                }
            } else {
                // When the drag ends (idle or settling), a new advance is scheduled after
                // delayMillis.
                handler.sendEmptyMessageDelayed(10000, delayMillis);
            }
        }
    };

    /**
     * Module buttons from "adModuleList", in response order; the click handler in initViews
     * indexes into this list by adapter position.
     */
    private List<Model> moduleDatas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false; the fragment returns this view from
        // onCreateView and every findViewById below searches within it.
        homeLayout = inflater.inflate(R.layout.home_fragment_two_layout, null, false);

        // The host must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) getActivity();

        // This runs before categoryId is assigned, so loadLiveModule still sees "" and sends App's
        // home course category id instead.
        loadLiveModule();
        initViews();
        // courseId and categoryId must be set before loadIndexData, which sends both as request
        // parameters.
        categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        courseId = App.getInstance().firstCourse.getId();
        course_name_tv.setText(App.getInstance().homeCourses.getExamTitle());
        loadIndexData(true);

        String bang_kao_owner_key="user_"+App.loadAccount((Context) mainActivity).getUid();
        sp_usercache = new CipherSharedPreferences(context, bang_kao_owner_key, Context.MODE_PRIVATE);
        // apply is called here with no pending changes.
        CipherSharedPreferences.CipherEditor edit=sp_usercache.edit();
        edit.apply();
        // Runs only while App.isPaused is false and the account has no username; it sets the
        // static flag true and stores it as "isTryLogin", so later calls skip this block while the
        // flag stays true.
        if (!App.isPaused && TextUtils.isEmpty(App.loadAccount((Context) mainActivity).getUsername())) {
            App.isPaused = true;
            edit.putBoolean("isTryLogin",App.isPaused);
            edit.apply();
        }
        /**
         * 首页打点
         */
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            // With logging enabled and a first course present, MainActivity loads the
            // "modalBanner" ads for the current category and course.
            MainActivity.loadAdList("modalBanner",
                    App.getInstance().homeCourses.getCategoryId() + "",
                    App.getInstance().firstCourse.getId(), "1",
                    "1", context);
        }

        // These ad images must be looked up before loadAdList, whose response sets their
        // visibility, images and click handlers.
        iv_top_banner = homeLayout.findViewById(R.id.iv_top_banner);
        iv_mid_banner = homeLayout.findViewById(R.id.iv_mid_banner);
        iv_mid_top_ad = homeLayout.findViewById(R.id.iv_mid_top_ad);

        // The home ad list is skipped while App.isLoading is set.
        if (!App.isLoading) {
            loadAdList();
        }

        return homeLayout;
    }

    @Override
    public void onResume(){

        // The notice dialog needs the host activity, so the check is skipped when mainActivity is
        // null.
        if (null != mainActivity) {
            // The notification reminder is checked before super.onResume. It is shown only when
            // notifications are off, the plan status is 2 and StudyRecordManager allows tip 1.
            if(!mainActivity.areNotificationsEnabled(context)) {
                int studyPlanStatus = StudyRecordManager.getInstance().getStudyPlanStatus(context);
                if (studyPlanStatus == StudyRecordManager.NOTICE_CLOSED && StudyRecordManager.getInstance().shouldShowTip(context, 1)) {
                    mainActivity.showNoticeDialog();
                }
            }
        }
        super.onResume();
        // App.isLoggedIn acts as a one-time signal: it is cleared here and the index is reloaded
        // once without the loading indicator.
        if (App.isLoggedIn) {
            App.isLoggedIn = false;
            loadIndexData(false);
        }

        // The live module is requested again only when StudyRecordManager reports that a refresh
        // is due.
        if (StudyRecordManager.getInstance().shouldRefresh(context)) {
            loadLiveModule();
        }
    }

    /**
     * Binds views and listeners. Clicks go to this fragment's onClick, except the banner,
     * recommended-course and module clicks, which have their own handlers. id_ll_two and
     * id_ll_three get their click listeners later, in setClockInState.
     */
    private void initViews() {
        id_ll_two = (LinearLayout) homeLayout.findViewById(R.id.id_ll_two);
        id_ll_three = (LinearLayout) homeLayout.findViewById(R.id.id_ll_three);

        rl_network = (RelativeLayout) homeLayout.findViewById(R.id.rl_network);
        top_bannner_rl = (RelativeLayout) homeLayout.findViewById(R.id.top_bannner_rl);
        top_index_container = (LinearLayout) homeLayout.findViewById(R.id.top_index_container);
        vp_banner_top = (MyViewPager) homeLayout.findViewById(R.id.vp_banner_top);

        homepage_fl_adm=(FrameLayout)homeLayout.findViewById(R.id.homepage_fl_adm);
        homepage_vp_adm=(MyViewPager)homeLayout.findViewById(R.id.homepage_vp_adm);
        viewPagerIndicator_adm=(ViewPagerIndicatorADM)homeLayout.findViewById(R.id.viewPagerIndicator_adm);
        home_customer_service=(ImageView)homeLayout.findViewById(R.id.home_customer_service);
        swipe_container=(VpSwipeRefreshLayout)
                homeLayout.findViewById(R.id.swipe_container);
        study_number_tv_two= (TextView) homeLayout.findViewById(R.id.study_number_tv_two);
        study_number_tv_three= (TextView) homeLayout.findViewById(R.id.study_number_tv_three);
        course_name_tv= (TextView) homeLayout.findViewById(R.id.course_name_tv);
        home_customer_service.setOnClickListener(this);
        homeLayout.findViewById(R.id.start_problem_tv_two).setOnClickListener(this);
        start_problem_tv_three =homeLayout.findViewById(R.id.start_problem_tv_three);
        start_problem_tv_three.setOnClickListener(this);
        homeLayout.findViewById(R.id.id_best_seller_more).setOnClickListener(this);
        // Retry button on the no-network layout; onClick reloads the index with the loading
        // indicator.
        homeLayout.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        /**
         * 请求数据操作
         */
        swipe_container.setOnRefreshListener(() -> delayedRefresh());

        /** 设置 banner**/
        bannerAdapter = new BannerAdapter(context);
        // The position from the banner adapter is used directly as an index into topAdList; a
        // non-null banner is handed to JumpUtil as a JumpParam.
        bannerAdapter.setOnBannerClickListener((position, imageView) -> {
            ViewPagerBanner banner = topAdList.get(position);
            if (null != banner) {
                JumpUtil.getInstance().jump(context, new JumpParam(banner));
            }
        });

        limited_welfare_layout=homeLayout.findViewById(R.id.limited_welfare_layout);
        limited_welfare_icon=homeLayout.findViewById(R.id.limited_welfare_icon);
        limited_welfare_title=homeLayout.findViewById(R.id.limited_welfare_title);
        limited_welfare_message=homeLayout.findViewById(R.id.limited_welfare_message);
        limited_welfare_money=homeLayout.findViewById(R.id.limited_welfare_money);
        limited_welfare_study=homeLayout.findViewById(R.id.limited_welfare_study);
        limited_welfare_study.setOnClickListener(this);

        best_seller_gridview=homeLayout.findViewById(R.id.best_seller_gridview);
        bestSellerBeanList =new ArrayList<>();
        // The adapter is built on bestSellerBeanList, which loadIndexData clears, refills and
        // passes back through setItems.
        bestSellerAdapter=new BestSellerAdapter2(context, bestSellerBeanList);
        best_seller_gridview.setAdapter(bestSellerAdapter);

        best_seller_layout=homeLayout.findViewById(R.id.best_seller_layout);

        best_seller_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //得到当前点击的item数据
                BestSellerBean bestSellerBean1= (BestSellerBean) parent.getItemAtPosition(position);
                // Opens the product detail screen with the tapped item's id and course id, read
                // from the item the grid adapter returns for that position.
                Intent intent = new Intent(HomeFragmentTwo.this.context, CommodityDetailsActivity.class);
                intent.putExtra("id", bestSellerBean1.getId());
                intent.putExtra("courseId", bestSellerBean1.getCourseId());
                HomeFragmentTwo.this.context.startActivity(intent);
            }
        });

        bktk_module_recyclerview = homeLayout.findViewById(R.id.bktk_module_recyclerview);
        // Horizontal, not reversed.
        bktk_module_recyclerview.setLayoutManager(new RecyclerViewLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        moduleAdapter = new ModuleAdapter(context, moduleDatas);
        bktk_module_recyclerview.setAdapter(moduleAdapter);
        moduleAdapter.setOnItemClickListener(new ModuleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                /**
                 *首页功能按钮
                 */
                if (null != moduleDatas ) {
                    if(null!=moduleDatas.get(position)) {
                        // A module with a push whose isUrl is anything but "-1" jumps through
                        // JumpUtil using the push's string form. A missing push, or isUrl "-1",
                        // falls back to ModuleNavigator with the module code and title; for
                        // example, isUrl "-1" always takes the navigator path.
                        if(null !=moduleDatas.get(position).getPush()&&!"-1".equals(moduleDatas.get(position).getPush().getIsUrl())){
                            JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(moduleDatas.get(position).getPush().toString()));
                        }else{
                            new ModuleNavigator(moduleDatas.get(position).getModule(), moduleDatas.get(position).getTitle(), mainActivity).startTargetActivity();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the live-module request through the base class's requestApi with type 4880. The
     * response reaches handleJsonResponse, which acts only on that type.
     */
    private void loadLiveModule() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // An empty categoryId, as on the first call from onCreateView, is replaced by the category
        // id of App's home courses.
        params.put("categoryId", TextUtils.equals(categoryId, "") ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : categoryId);
        params.put("market", App.channelName);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("type", "1");
        requestApi(App.apiHost + "/live/getLiveModule", "【班级】获取直播模块", params, 4880, true, true);
    }

    /**
     * 每日一练
     */
    private void loadDayExamPaper() {
        // Requests the daily-practice paper for the current course and paper id; onClick calls
        // this only when meiRiYiLianPaperId is non-empty. Type "133" matches the learnType that
        // the listener passes to QuestionAct.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", meiRiYiLianPaperId);
        params.put("type", "133");
        // A new listener is created for each request and kept in dayExamPaperListener.
        dayExamPaperListener = new DayExamPaperListener();
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷", params, dayExamPaperListener, null);

    }

    /***
     * 下拉刷新
     */
    private void delayedRefresh() {
        // Waits one second, then loads only if a default course exists and no refresh is in flight
        // (isRefresh true). The spinner is stopped in every case.
        swipe_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!EmptyChecker.isEmpty2(MainActivity.defaultCourse) && isRefresh ) {
                    // Sets App.isPolling before the reload, which is started without the loading
                    // indicator.
                    App.isPolling = true;
                    isRefresh = false;
                    loadIndexData(false);
                }

                //处理完后调用 setRefreshing(false) 才能停止刷新
                swipe_container.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks for every view that initViews and setClockInState register with this
        // fragment.
        switch (view.getId()) {
            case R.id.home_customer_service:
                JumpUtil.getInstance().openCustomerService(context);
                break;
            case R.id.id_best_seller_more://跳转
                HomeFragmentTwo.this.context.startActivity(new Intent(HomeFragmentTwo.this.context, FeaturedCourseActivity.class));
                break;
            case R.id.id_ll_three://去打卡
            case R.id.start_problem_tv_three://去打卡
                // The if has no braces, so it controls only the following openUrl call: the
                // clock-in page opens only when WxFunctionUtil.isFunctionEnabled(0) returns false,
                // with categoryId appended to ShareConfig.GH_NOTICE.
                if(!WxFunctionUtil.isFunctionEnabled(0))
                    // 跳转打卡页面
                    JumpUtils.openUrl(mainActivity, ShareConfig.GH_NOTICE + "categoryId =" + categoryId, null);
                break;
            case R.id.id_ll_two:
            case R.id.start_problem_tv_two:
                // With no paper id from the index response, only a toast is shown and no request
                // is made.
                if (EmptyChecker.isEmpty2(meiRiYiLianPaperId)) {
                    ToastHelper.makeText(context, "题库正在更新中...", Toast.LENGTH_SHORT).show();
                } else {
                    loadDayExamPaper();
                }
                break;
            case R.id.limited_welfare_study://限时福利购买
                Intent goodDetailIntent = new Intent(context, CommodityDetailsActivity.class);
                // bktkGoodsInfo is filled by loadIndexData; the layout holding this button is made
                // visible only when that object is non-null with member type 4.
                goodDetailIntent.putExtra("id", bktkGoodsInfo.getId());
                goodDetailIntent.putExtra("courseId", MainActivity.defaultCourse.getId());
                context.startActivity(goodDetailIntent);
                break;
            case R.id.no_network_refresh://重试
                // Retry reloads the index only when App has a first course.
                if (null != App.getInstance().firstCourse ) {
                    loadIndexData(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the daily-practice paper response by errcode: 0 opens the paper, 10004 and 10003
     * offer to sign an agreement, 20004 shows the login dialog, and any other code shows errmsg.
     * Parse errors are only printed.
     */
    class DayExamPaperListener implements Response.Listener {

        @Override
        public void onResponse(Object o) {
            try {
                JSONObject response = new JSONObject(o.toString());
                int errcode = response.optInt("errcode");
                String errmsg = response.optString("errmsg");
                if (errcode == 0) {
                    // The parsed paper is stored on App.testPaper, where it stays even when it has
                    // no questions.
                    TestPaperNew testPaper = TestPaperNew.parse(response);
                    App app = App.getInstance();
                    app.testPaper = testPaper;
                    // A missing paper or an empty question list opens nothing.
                    if (testPaper != null && testPaper.getQuestionList().size() > 0) {
                        Intent intent = new Intent();
                        // Analysis mode is "1" only when the user studied today and the paper
                        // state is "1"; otherwise it is "3". For example, isStudy "1" with state
                        // "0" gives "3".
                        if ("1".equals(isStudyToday) && "1".equals(testPaper.getState()))
                            intent.putExtra("isAnalysisMode", "1");
                        else intent.putExtra("isAnalysisMode", "3");
                        intent.putExtra("learnType", "133");
                        intent.putExtra("typetitle", "每日一练");
                        intent.putExtra("unitid", meiRiYiLianPaperId);
                        intent.putExtra("courseId", courseId);
                        intent.setClass(context, QuestionAct.class);
                        // Request code 3 is the one onActivityResult checks before reloading the
                        // index.
                        startActivityForResult(intent, 3);
                    }
                } else if (errcode == 10004) {
                    showTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。",
                            "立即签署", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int position, View view) {
                                    // Opens the agreement screen for the current course with
                                    // "from" false; the other button only dismisses the loading
                                    // indicator.
                                    context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                                }
                            }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int i, View view) {
                                    dismissLoading();
                                }
                            });
                } else if (errcode == 10003) {
                    getResources();
                    showTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int position, View view) {
                            // For errcode 10003 the agreement screen gets the fixed course id
                            // "1475" instead of courseId.
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", "1475").putExtra("from", false));
                        }
                    }, "返 回", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int i, View view) {
                            dismissLoading();
                        }
                    });
                } else if (errcode == 20004) {
                    showLoginDialog();
                } else {
                    showErrorDialog(errmsg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last listener built by loadDayExamPaper.
     */
    private DayExamPaperListener dayExamPaperListener;

    /**
     * 获取首页广告列表
     */
    public void loadAdList() {
        // Requests four ad positions in one call. A non-empty list makes all three ad images
        // visible, then each entry is routed by its position string; an empty list hides all
        // three. Entries with other positions are ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "suspension,registered,rightCorner,homePageMessage");
        params.put("market", App.channelName);
        params.put("categoryid", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("courseid", MainActivity.defaultCourse.getId());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("version","1");
        // The loading indicator is dismissed in both the success and the error callback.
        showLoading(false);
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", params, response -> {
                    dismissLoading();
                    JSONObject result = null;
                    try {
                        result = new JSONObject(response);
                        int errcode = result.optInt("errcode");
                        if (errcode == 0) {
                            ADMData admData = new Gson().fromJson(response, ADMData.class);
                            // Visibility is decided by the list as a whole, so all three images
                            // appear even if only some positions come back.
                            if (admData.getList().size() > 0) {
                                iv_top_banner.setVisibility(View.VISIBLE);
                                iv_mid_banner.setVisibility(View.VISIBLE);
                                iv_mid_top_ad.setVisibility(View.VISIBLE);

                                for (int i = 0; i < admData.getList().size(); i++) {
                                    String admListPosition = admData.getList().get(i).getPosition();

                                    if (TextUtils.equals("rightCorner", admListPosition)) {
                                        //右上角的ad
                                        String url = admData.getList().get(i).getImgUrl();
                                        AppLogger.logInfo(tag, "getNewAdList: " + url);
                                        ImageLoader2.with(context).load(url).into(iv_top_banner);

                                        // The loop index is copied into an effectively final local
                                        // so the click lambda can use it.
                                        int finalI = i;
                                        iv_top_banner.setOnClickListener(view -> {
                                            //首页打点
                                            MainActivity.postAdRecord(admData.getList().get(finalI).getId(), "2", ""
                                                    , context, HomeFragmentTwo.class.getSimpleName());

                                            if (admData.getList().get(finalI).getPush() != null && !TextUtils.isEmpty(admData.getList().get(finalI).getPush().toString())) {
                                                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(admData.getList().get(finalI).getPush().toString()));
                                            }

                                        });
                                    } else if (TextUtils.equals("suspension", admListPosition)) {
                                        //中部的ad
                                        String url = admData.getList().get(i).getImgUrl();
                                        AppLogger.logInfo(tag, "getNewAdList: " + url);
                                        ImageLoader2.with(context).load(url).into(iv_mid_banner);

                                        int finalI = i;
                                        iv_mid_banner.setOnClickListener(view -> {
                                            //首页打点
                                            MainActivity.postAdRecord(admData.getList().get(finalI).getId(), "2", ""
                                                    , context, HomeFragmentTwo.class.getSimpleName());

                                            if (admData.getList().get(finalI).getPush() != null && !TextUtils.isEmpty(admData.getList().get(finalI).getPush().toString())) {
                                                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(admData.getList().get(finalI).getPush().toString()));
                                            }

                                        });
                                    } else if (TextUtils.equals("homePageMessage", admListPosition)) {
                                        //首页消息的ad
                                        String url = admData.getList().get(i).getImgUrl();
                                        AppLogger.logInfo(tag, "getNewAdList: " + url);
                                        ImageLoader2.with(context).load(url).into(iv_mid_top_ad);

                                        int finalI = i;
                                        iv_mid_top_ad.setOnClickListener(view -> {
                                            //首页打点
                                            MainActivity.postAdRecord(admData.getList().get(finalI).getId(), "2", ""
                                                    , context, HomeFragmentTwo.class.getSimpleName());

                                            if (admData.getList().get(finalI).getPush() != null && !TextUtils.isEmpty(admData.getList().get(finalI).getPush().toString())) {
                                                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(admData.getList().get(finalI).getPush().toString()));
                                            }

                                        });
                                    } else if (TextUtils.equals("registered", admListPosition)) {
                                        //注册广告位
                                        String url = admData.getList().get(i).getImgUrl();

                                        // Opens the new-user screen only when both the account and
                                        // the per-user preferences say "1" (the preference
                                        // defaults to "1"). It then writes "0" to both, so on the
                                        // next load the preference reads "0" and the screen is
                                        // skipped.
                                        if ("1".equals(App.loadAccount(context).getIsNewRegister())
                                                && "1".equals(sp_usercache.getString("isNewRegister", "1"))) {
                                            startActivity(new Intent(getActivity(), NewUserGetDataActivity.class)
                                                    .putExtra("push", admData.getList().get(i).getPush())
                                                    .putExtra("registeredAd", url));

                                            CipherSharedPreferences.CipherEditor edit = sp_usercache.edit();
                                            edit.putString("isNewRegister", "0");
                                            edit.apply();

                                            App.loadAccount(context).setIsNewRegister("0");
                                        }
                                    }
                                }
                            } else {
                                iv_top_banner.setVisibility(View.GONE);
                                iv_mid_banner.setVisibility(View.GONE);
                                iv_mid_top_ad.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                , error -> {
                    // A failed request hides the loading indicator and shows the base class's
                    // network error.
                    dismissLoading();
                    showNetworkError();
                });
    }

    /**
     * Shows a centred, transparent, full-screen login prompt that cannot be dismissed by back or
     * outside taps. Its login button opens ChooseLoginModeActivity and closes the dialog; the
     * close icon only closes it.
     */
    public  void showLoginDialog() {
        final Dialog dialog = new Dialog(context,
                R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View window1 = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The no-title feature is requested before setContentView, as Android requires window
        // features to be set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        //获取屏幕宽、高用
        Display display = mainActivity.getWindowManager().getDefaultDisplay();

        // The dialog window is sized to the display's full width and height.
        lp.height = display.getHeight();
        lp.width = display.getWidth();

        window.setAttributes(lp);

        window1.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        window1.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(window1);
        dialog.show();
    }

    /*
     * 切换断网 或者有网的显示状态
     * @param isNetAvailable  true 表示有网，false表示没有网
     */
    private void toggleNetworkState(boolean isNetAvailable){
        // Swaps the main content view and the no-network layout: only one of the two is visible at
        // a time.
        View layout = homeLayout.findViewById(com.baijiayun.blive.R.id.layout);
        if (isNetAvailable){
            layout.setVisibility(View.VISIBLE);
            rl_network.setVisibility(View.GONE);
        }else {
            layout.setVisibility(View.GONE);
            rl_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObj, int type) {
        // Exceptions from the base handler are caught and printed, so the type-specific code below
        // still runs.
        try {
            super.handleJsonResponse(jsonObj, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the live-module response from loadLiveModule (type 4880) is handled here.
        if (type == 4880) {

            if (jsonObj.has("liveModule")) {
                JSONArray liveModuleArray = jsonObj.optJSONArray("liveModule");
                if (liveModuleArray != null && liveModuleArray.length() > 0) {
                    for (int i = 0; i < liveModuleArray.length(); i++) {
                        LiveModule liveModule = new Gson().fromJson(liveModuleArray.optJSONObject(i).toString(), LiveModule.class);
                    }
                }
            }
        }
    }

    /**
     * Shows the middle ad carousel. A null or empty list hides the container and the indicator. If
     * the fragment is detached, it returns before touching getChildFragmentManager, which needs an
     * attached fragment.
     */
    public void renderAdList(ArrayList<ADMData.ListBean> admList) {
        if (admList != null) {
            if (admList.size() > 0) {
                if (!isAdded()) {
                    return;
                }
                homepage_fl_adm.setVisibility(View.VISIBLE);
                viewPagerIndicator_adm.bindAutoScroll(getChildFragmentManager(),homepage_vp_adm);
                viewPagerIndicator_adm.setHomeTwoData(admList, R.layout.fragment_am, this);
                viewPagerIndicator_adm.notifyDataChanged();
                viewPagerIndicator_adm.setVisibility(View.GONE);
                // The indicator dots are shown only when there is more than one ad.
                if(admList.size()==1){
                    viewPagerIndicator_adm.setVisible(false);
                }else{
                    viewPagerIndicator_adm.setVisible(true);
                }
            } else {
                homepage_fl_adm.setVisibility(View.GONE);
                viewPagerIndicator_adm.setVisible(false);
            }
        } else {
            homepage_fl_adm.setVisibility(View.GONE);
            viewPagerIndicator_adm.setVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从每日一练返回后刷新
        if (requestCode == 3) {
            loadIndexData(true);
        }
    }

    /**
     * 获取首页数据
     */
    public void loadIndexData(boolean isShowLoading) {

        // Without a connection, a toast is shown, isRefresh is reset so pull-to-refresh can retry,
        // and no request is sent; the loading indicator is never shown on this path.
        if (!NetworkUtils.isNetworkConnected(context)) {
            BaseActivity.showNetworkErrorToast(context);
            isRefresh = true;
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        params.put("categoryId", categoryId);

        // onCreateView, retry and the activity result pass true; pull-to-refresh and the login
        // signal in onResume pass false.
        if (isShowLoading) {
            showLoading(false);
        }
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/index/getBKWIndexData", "【首页】获取首页数据",
                params, response -> {
                    // Each success starts from empty lists, so a section missing from the response
                    // ends up empty instead of keeping old items.
                    topAdList.clear();
                    adv_list.clear();
                    moduleDatas.clear();
                    isRefresh = true;
                    // Cleared with the limited-welfare block hidden, so a response without
                    // goodsInfo leaves no buy click on a null item.
                    bktkGoodsInfo = null;
                    limited_welfare_layout.setVisibility(View.GONE);
                    // A successful response shows the content and hides the no-network layout
                    // before parsing begins.
                    toggleNetworkState(true);
                    dismissLoading();
                    try {
                        JSONObject root = new JSONObject(response);
                        topAdType = root.optString("topAdType");
                        bottomAdType = root.optString("middleAdType");
                        meiRiYiLianPaperId = root.optString("paperId");
                        isStudyToday = root.optString("isStudy");
                        // Missing counts default to 0, which setClockInState treats as clock-in
                        // closed (totalSign) and not yet clocked in (signCount).
                        int signCount = root.optInt("signCount", 0);
                        int totalSign = root.optInt("totalSign", 0);
                        String userSignId = root.optString("miniOriginId");
                        TeacherInfo teacherInfo = new Gson().fromJson(root.optString("teacherInfo"),TeacherInfo.class);

                        // Without a "recommendList" key, the recommended section and its list keep
                        // their previous state; a present but empty array hides the section.
                        if(root.has("recommendList")){
                            JSONArray recommendArray = root.optJSONArray("recommendList");
                            if (null != recommendArray && recommendArray.length() > 0) {
                                best_seller_layout.setVisibility(View.VISIBLE);
                                bestSellerBeanList.clear();
                                for (int i = 0; i < recommendArray.length(); i++) {
                                    JSONObject object = recommendArray.optJSONObject(i);
                                    BestSellerBean bestSellerBean=new Gson().fromJson(object.toString(), BestSellerBean.class);
                                    bestSellerBeanList.add(bestSellerBean);
                                }
                                bestSellerAdapter.setItems(bestSellerBeanList);
                            }else{
                                best_seller_layout.setVisibility(View.GONE);
                            }
                        }

                        if(root.has("goodsInfo")){
                            JSONObject goodsInfo=root.optJSONObject("goodsInfo");
                            bktkGoodsInfo=new Gson().fromJson(goodsInfo.toString(), BktkGoodsInfo.class);
                            // The offer block is shown only for member type 4; any other type, or
                            // a null result, hides it.
                            if(null!=bktkGoodsInfo&&bktkGoodsInfo.getMemberType()==4){
                                limited_welfare_layout.setVisibility(View.VISIBLE);
                                limited_welfare_icon.setImageUrl(bktkGoodsInfo.getCover(), App.imageLoader);
                                limited_welfare_title.setText(bktkGoodsInfo.getTitle());
                                limited_welfare_message.setText(bktkGoodsInfo.getDescription());
                                // An empty or zero price shows "免费". A positive price is shown
                                // with ".00" removed, so "99.00" becomes "99" while "99.50" stays
                                // as it is. A negative price leaves the previous text.
                                if(!TextUtils.isEmpty(bktkGoodsInfo.getPrice())&&Double.valueOf(bktkGoodsInfo.getPrice())!=0){
                                    if(Double.valueOf(bktkGoodsInfo.getPrice())>0){
                                        limited_welfare_money.setText(bktkGoodsInfo.getPrice().replace(".00",""));
                                    }
                                }else{
                                    limited_welfare_money.setText("免费");
                                }
                            }else{
                                limited_welfare_layout.setVisibility(View.GONE);
                            }
                        }

                        /** 取出顶部banner图 **/
                        if (root.has("adList")) {
                            JSONArray topAdArray = root.optJSONArray("adList");

                            if (topAdArray != null && topAdArray.length() > 0) {
                                //解析顶部数据
                                for (int i = 0; i < topAdArray.length(); i++) {
                                    JSONObject object = topAdArray.optJSONObject(i);
                                    ViewPagerBanner viewPagerBanner = new Gson().fromJson(object.toString(), ViewPagerBanner.class);

                                    // A top banner is kept only if its imgUrl is non-empty and its
                                    // position is "topBanner". When topImgList has entries,
                                    // banners are added only if topAdType is "0"; when it is
                                    // empty, every matching banner is added.
                                    if (!TextUtils.isEmpty(object.optString("imgUrl"))
                                            && TextUtils.equals("topBanner", viewPagerBanner.getPosition())) {
                                        if (topImgList.size() > 0) {
                                            if ("0".equals(topAdType)) {
                                                topAdList.add(viewPagerBanner);
                                            }
                                        } else {
                                            topAdList.add(viewPagerBanner);
                                        }
                                    }
                                }
                            }
                        }

                        // A present but empty or null "adModuleList" leaves moduleDatas empty and
                        // hides the row; a missing key leaves the row's visibility unchanged.
                        if (root.has("adModuleList")) {
                            JSONArray modulesArray = root.optJSONArray("adModuleList");
                            if (modulesArray != null) {
                                for (int i = 0; i < modulesArray.length(); i++) {
                                    Model modules = new Gson().fromJson(modulesArray.opt(i).toString(), Model.class);
                                    moduleDatas.add(modules);
                                }
                            }
                            moduleAdapter.notifyDataSetChanged();

                            if (moduleDatas.size() > 0){
                                bktk_module_recyclerview.setVisibility(View.VISIBLE);
                            }else {
                                bktk_module_recyclerview.setVisibility(View.GONE);
                            }
                        }

                        //需要刷新时重新解析中部广告并缓存
                        if (App.isSplashShown) {
                            App.isSplashShown = false;
                            App.getInstance().adData = null;
                            adv_list.clear();
                            JSONArray bottomAdArray = root.optJSONArray("middleAdList");
                            if (bottomAdArray != null && bottomAdArray.length() > 0) {
                                //解析中部数据
                                for (int i = 0; i < bottomAdArray.length(); i++) {
                                    JSONObject object = bottomAdArray.optJSONObject(i);
                                    ADMData.ListBean mbottomAdData = new Gson().fromJson(object.toString(), ADMData.ListBean.class);
                                    // A middle ad needs a non-empty imgUrl and the "middleBanner"
                                    // position; when bottomImgList has entries, it is added only
                                    // if middleAdType is "0".
                                    if (!TextUtils.isEmpty(object.optString("imgUrl"))
                                            && TextUtils.equals("middleBanner", mbottomAdData.getPosition())) {
                                        if (bottomImgList.size() > 0) {
                                            if ("0".equals(bottomAdType)) {
                                                adv_list.add(mbottomAdData);
                                            }
                                        } else {
                                            adv_list.add(mbottomAdData);
                                        }
                                    }
                                }

                            }
                            if (adv_list.size() > 0) {
                                // The cache is written only for a non-empty list; with no ads it
                                // stays null and the container below is hidden.
                                App.getInstance().adData = new ADMData();
                                App.getInstance().adData.setList(adv_list);
                            }
                        }
                        if (App.getInstance().adData != null) {
                            if(App.getInstance().adData.getList().size()>0) {
                                homepage_fl_adm.setVisibility(View.VISIBLE);
                                // adv_list is replaced with a copy of the cached list before it is
                                // rendered.
                                adv_list = new ArrayList<ADMData.ListBean>(App.getInstance().adData.getList());
                                renderAdList(adv_list);
                            }else{
                                homepage_fl_adm.setVisibility(View.GONE);
                            }
                        } else {
                            homepage_fl_adm.setVisibility(View.GONE);
                        }


                        // A positive totalSign opens clock-in; signCount then decides between the
                        // clocked-in and not-clocked-in text.
                        if (totalSign > 0) {
                            setClockInState(true, signCount);
                        } else {
                            setClockInState(false, signCount);
                        }

                        // optString returns "" for a missing key, so this check always passes and
                        // a missing "isStudy" shows "今日未完成". After this, message 10001 is posted
                        // to build the top banner on the handler.
                        if (isStudyToday != null) {
                            if ("1".equals(isStudyToday)) {
                                study_number_tv_two.setText("今日已完成");
                            } else {
                                study_number_tv_two.setText("今日未完成");
                            }
                        }
                        //在主线程消息中设置顶部banner
                        handler.sendEmptyMessage(10001);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Any request error goes to onRequestStart(1), and isRefresh is set again so
                    // a later pull-to-refresh can load.
                    isRefresh = true;
                    onRequestStart(1);
                }
        );
    }

    /**
     * 显示打卡状态
     *
     * @param isStart    是否开放打卡
     * @param clockCount 打卡次数
     */
    private void setClockInState(boolean isStart, int clockCount) {
        // When clock-in is open, both entries are shown and clickable and the status depends on
        // clockCount. When closed, only texts and clickable flags change: id_ll_two's listener and
        // visibility are left as they were.
        if (isStart) {
            id_ll_three.setVisibility(View.VISIBLE);
            id_ll_two.setVisibility(View.VISIBLE);
            id_ll_two.setOnClickListener(this);
            id_ll_three.setOnClickListener(this);
            id_ll_three.setClickable(true);
            start_problem_tv_three.setClickable(true);
            start_problem_tv_three.setText("去打卡");
            // Any non-zero count, positive or negative, counts as clocked in today.
            if(clockCount!=0){
                study_number_tv_three.setText("今日已打卡");
            }else{
                study_number_tv_three.setText("今日未打卡");
            }

        } else {
            study_number_tv_three.setText("即将上线");
            start_problem_tv_three.setText("敬请期待");
            start_problem_tv_three.setClickable(false);
            id_ll_three.setClickable(false);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Handles 10000 (advance the banner by one page) and 10001 (rebuild the top banner from
        // topAdList).
        switch (msg.what) {
            case 10000:
                //定时滚动顶部banner
                vp_banner_top.setCurrentItem(vp_banner_top.getCurrentItem() + 1);
                break;
            case 10001:
                // 10001 is posted at the end of a successful index parse, after topAdList has been
                // refilled.
                if (topAdList.size() > 0) {
                    top_bannner_rl.setVisibility(View.VISIBLE);
                    //设置顶部banner广告
                    bannerAdapter.setBanners(topAdList);
                    vp_banner_top.setAdapter(bannerAdapter);
                    bannerAdapter.notifyDataSetChanged();
                    vp_banner_top.setPageMargin(DisplayUtils.dpToPx(context, 16));
                    // Two or more ads get the page listener, the dots, a start page and the timer;
                    // a single ad gets none of these.
                    if (topAdList.size() >= 2) {
                        //两项及以上的广告需要自动轮播
                        vp_banner_top.addOnPageChangeListener(topPageChangeListener);
                        addBannerIndicators(topAdList.size());
                        // The start page is a multiple of the ad count, so position % size is 0
                        // and matches the first dot that addBannerIndicators enables. For example,
                        // 3 ads start at page 3000, which maps to dot 0, and the user can still
                        // swipe backward from there.
                        vp_banner_top.setCurrentItem(topAdList.size() * 1000);
                        handler.sendEmptyMessageDelayed(10000, delayMillis);
                    } else {
                        // With one ad this selects page 1.
                        vp_banner_top.setCurrentItem(topAdList.size());
                    }
                } else {
                    // With no ads, the listener and any pending advance are removed so the timer
                    // stops, and the banner area is hidden.
                    vp_banner_top.removeOnPageChangeListener(topPageChangeListener);
                    handler.removeMessages(10000);
                    top_bannner_rl.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 添加banner指示小点
     *
     * @param count 个数
     */
    private void addBannerIndicators(int count) {
        // Old dots are removed first, so a reload does not append a second set.
        top_index_container.removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Every dot except the first gets a 3 dp left margin. For a count of 3, dots 1 and 2
            // are spaced and dot 0 sits flush.
            if (i != 0) {
                lp.leftMargin = DisplayUtils.dpToPx(context, 3);
            }
            imageView.setLayoutParams(lp);
            imageView.setBackgroundResource(R.drawable.homefragment_bottom_indicator);
            imageView.setEnabled(false);
            // Only the first dot starts enabled, matching the start page chosen in onMessage;
            // onPageSelected moves the enabled state after that.
            if (i == 0) {
                imageView.setEnabled(true);
            }
            top_index_container.addView(imageView);
        }
    }

}
