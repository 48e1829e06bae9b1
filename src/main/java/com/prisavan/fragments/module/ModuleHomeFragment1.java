/*
 * Drives a study home screen: onCreateView builds the views through initViews, then loadCourseData
 * sends four requests for the chosen course, and their responses fill the banner, module icons,
 * marquee, exam countdown, best sellers, free audition grid, hot papers and chapter list.
 * Callbacks from HttpRequestUtil are parsed inline, while requests sent through requestApi come
 * back to handleJsonResponse and are routed by the numeric id passed with each one. The chapter
 * flow is chained: the unit list (id 1) triggers the per-chapter analysis (id 3), and tapping a
 * chapter calls loadChapterKnowPoints, whose response (id 2) either requests point analysis (id 4)
 * or opens the last paper directly. Switching the course tab replaces selectedCourse and
 * App.getInstance().firstCourse and reloads everything. chapterList, knowPointList and
 * selectedChapterIndex are shared between those requests, their responses and the expandable
 * adapter, so a chapter index must be set before its request goes out.
 */
package com.prisavan.fragments.module;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.FeaturedCourseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NewUserGetDataActivity;
import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.BestSellerBean;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.FreeVideoList;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.HotPaper;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.Model;
import com.prisavan.bean.ScrollInfo;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.bean.TryVideo;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.IconPageFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.MyExpandableList;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.ScrrollTextView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import studyrecord.StudyRecordManager;

import app.adapter.BestSellerAdapter3;
import app.adapter.ChapterExpandableAdapter2;
import app.adapter.FragmentListAdapter;
import app.adapter.FreeVideoAdapter2;
import app.adapter.HomeIconAdapter;
import app.adapter.HotPaperAdapter;
import app.adapter.IconIndicatorAdapter;

import dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 学习
 */
public class ModuleHomeFragment1 extends BaseFragmentNew implements View.OnClickListener, ExpandableListView.OnGroupExpandListener, ChapterExpandableAdapter2.OnChildClickListener {
    /**
     * Static, so every instance shares it; each onCreateView overwrites it with the hosting
     * activity, and the icon navigator, PaperLoader, login redirect and call dialog all use it.
     */
    private static MainActivity mainActivity;
    private RelativeLayout networkErrorLayout;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Counts banner setups so refreshBanner binds auto scroll to the pager only on the first
     * non-empty banner list.
     */
    private int bannerInitCount = 0;
    private FrameLayout admFrame;
    private MyViewPager homeBannerPager, admBannerPager;
    private ViewPagerIndicator bannerIndicator;
    private ViewPagerIndicatorADM admIndicator;
    /**
     * The course whose id goes into the chapter, know-point and analysis requests; set from
     * arguments, then from App.getInstance().firstCourse in initViews, and again on each tab
     * selection.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    private RecyclerView iconRecycler;
    private ScrrollTextView scrollTextView;
    private HomeIconAdapter iconAdapter;
    private List<Model> modelList;
    /**
     * Icon pages built by initIconPages: indices 0-4, 5-9 and 10 onward of modelList, in that
     * order.
     */
    private List<Model>
            firstPageModels,
            secondPageModels,
            thirdPageModels;
    private List<TryVideo> tryVideos;
    private CipherSharedPreferences sharedPrefs;
    public TextView examHintText, examDayText, dayUnitText, titleText;
    private ImageView customerServiceIcon, topBannerImage, floatingBannerImage, midTopAdImage;
    private LinearLayout notificationLayout, hotPaperLayout, bestSellerLayout, freeAuditionContainer;
    private RecyclerView bestSellerRecycler;
    /**
     * Reused for every response: cleared and refilled with at most four items, then handed to
     * bestSellerAdapter.
     */
    private List<BestSellerBean> bestSellerList = new ArrayList<>();
    private BestSellerAdapter3 bestSellerAdapter;
    private FrameLayout homeBannerContainer;
    private View rootView, shuatiListLayout;
    private FreeVideoList freeVideoData;
    /**
     * Filled in place by requestIndexData and read by refreshBanner when message 124 arrives; the
     * constructor creates it so it is never null.
     */
    private ArrayList<ViewPagerBanner> bannerList;
    private List<HotPaper> hotPapers;
    private TextView moreCourseText;
    private ViewPager iconViewPager;
    private RecyclerView courseRecycler;
    private List<Fragment> pageFragments;
    private ModifyTabLayout courseTabLayout;
    private AppGZHInfo gzhInfo;
    private MyExpandableList chapterExpandList;
    private ChapterExpandableAdapter2 chapterAdapter;
    private ChapterUnti currentChapter;
    private Context activityContext;
    /**
     * Unit id of the last know-point request, used when that chapter comes back with no points to
     * open its last paper directly.
     */
    private String currentUnitId;
    private ArrayList<KnowPoint> knowPointList;
    /**
     * Created once in the constructor and passed to ChapterExpandableAdapter2; the unit-list
     * response clears and refills this same list rather than replacing it.
     */
    private ArrayList<ChapterUnti> chapterList;
    private MyRecycleView freeAuditionList;
    private List<ScrollInfo> scrollInfoList;
    /**
     * Group position of the chapter whose know points were last requested; the id 2 response
     * writes into chapterList at this index.
     */
    private int selectedChapterIndex;
    /**
     * Passed to every PaperLoader through setAnalysisMode.
     */
    private String examType;

    /**
     * Creating the lists here lets initViews hand chapterList to the adapter and lets the response
     * handlers clear them without null checks.
     */
    public ModuleHomeFragment1() {
        bannerList = new ArrayList<>();
        chapterList = new ArrayList<>();
        knowPointList = new ArrayList<>();
        examType = "2";
        selectedChapterIndex = 0;
    }

    /**
     * 处理首页模块数据
     */
    private void refreshModuleViews() {
        // More than five modules use a paged ViewPager with an indicator row; one to five use a
        // single five-column grid; none hides all three views. For example, 7 modules give two
        // pages and 3 modules give one grid row.
        if (modelList != null && modelList.size() > 0) {
            if (modelList.size() > 5) {
                iconRecycler.setVisibility(View.GONE);
                iconViewPager.setVisibility(View.VISIBLE);
                initIconPages();
                courseRecycler.setVisibility(View.VISIBLE);
            } else {
                iconRecycler.setVisibility(View.VISIBLE);
                iconViewPager.setVisibility(View.GONE);
                courseRecycler.setVisibility(View.GONE);
                // GridLayoutManager extends LinearLayoutManager, so this is a 5-span vertical
                // grid; five or fewer icons fit on one row.
                LinearLayoutManager manager = new GridLayoutManager(activityContext, 5);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                iconRecycler.setLayoutManager(manager);
            }
            // A fresh adapter is built on every refresh, so the click listener below always reads
            // the current modelList.
            iconAdapter = new HomeIconAdapter(modelList);
            iconRecycler.setAdapter(iconAdapter);
            iconAdapter.notifyDataSetChanged();
            iconAdapter.setOnItemClickListener(new HomeIconAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Guards against a null list or a null entry at the tapped position before
                    // reading its push data.
                    if (modelList == null || modelList.get(position) == null) return;
                    /*
                     *  push 为空或 isUrl 为 -1 时走原流程
                     *  否则按 push 跳转
                     * */
                    if (modelList.get(position).getPush() == null || "-1".equals(modelList.get(position).getPush().getIsUrl())) {
                        // Falls back to module-based navigation, using the module and title of the
                        // tapped entry and the static mainActivity.
                        new ModuleNavigator(modelList.get(position).getModule(), modelList.get(position).getTitle(), mainActivity).startTargetActivity();
                    } else {
                        // Any other push value is passed as its string form to JumpUtil, which
                        // decides the destination.
                        JumpUtil.getInstance().jump(activityContext, new JumpParam().setGtPush(modelList.get(position).getPush().toString()));
                    }
                }

                @Override
                public void onItemLongClick(View view) {

                }
            });
        } else {
            // With no modules every icon area is hidden, including the page indicator row.
            iconRecycler.setVisibility(View.GONE);
            iconViewPager.setVisibility(View.GONE);
            courseRecycler.setVisibility(View.GONE);
        }
        // scrollInfoList is only replaced when the response carries scrollInfoList, so a response
        // without that key leaves the previous marquee items running.
        if (scrollInfoList != null && scrollInfoList.size() > 0) {
            notificationLayout.setVisibility(View.VISIBLE);
            scrollTextView.setList(scrollInfoList);
            scrollTextView.start();
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Precondition: rootView is inflated and activityContext is set; App.getInstance().homeCourses
     * is read without a null check and must already be loaded.
     */
    private void initViews() {
        courseTabLayout = rootView.findViewById(R.id.tb_home);
        courseTabLayout.setBottomLineWidth(DisplayUtils.dpToPx(activityContext, 20.0F));
        courseTabLayout.setBottomLineHeight(DisplayUtils.dpToPx(activityContext, 6.0F));
        courseTabLayout.setBottomLineHeightBgResId(R.color.g4f4fad);
        courseTabLayout.setmTextColorSelectId(R.color.g4f4fad);
        courseTabLayout.setBottomLineHeightBgResId(R.mipmap.lujing);
        // Passes the full screen width in pixels to the tab layout so it can size its tabs.
        int width = getResources().getDisplayMetrics().widthPixels;
        courseTabLayout.setTabWidthMode(false, width);
        List<CharSequence> tl = new ArrayList<>();
        List<HomeSelectCourse.CourseListBean> courseListBeans = App.getInstance().homeCourses.getCourseList();
        for (int i = 0; i < courseListBeans.size(); i++) {
            tl.add(courseListBeans.get(i).getTitle());
        }
        // Tabs are created from the full titles and the first is selected; the loop after it swaps
        // each tab text for the short title, so tab index equals course list index.
        courseTabLayout.setTabTitles(tl, 0);
        for (int i = 0; i < courseListBeans.size(); i++) {
            courseTabLayout.getTabTextView(i).setText(courseListBeans.get(i).getShortTitle());
        }
        // Selects the tab whose id matches App.getInstance().firstCourse; if the last index is
        // reached without a match, tab 0 is selected. With three courses and no match, i=0 and i=1
        // continue, and at i=2 the check 3 >= 3 selects 0.
        for (int i = 0; i < courseListBeans.size(); i++) {
            if (courseListBeans.get(i).getId().equals(App.getInstance().firstCourse.getId())) {
                courseTabLayout.setCurrentItem(i);
                break;
            }
            // 没有匹配的课程时选中第一个
            if (i + 1 >= courseListBeans.size()) {
                courseTabLayout.setCurrentItem(0);
                break;
            }
        }
        courseTabLayout.setOnTabLayoutItemSelectListener(new ModifyTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Offline taps only show a toast, so selectedCourse and
                // App.getInstance().firstCourse keep the previous course.
                if (NetworkUtils.isNetworkConnected(activityContext)) {
                    HomeSelectCourse.CourseListBean courseListBean = App.getInstance().homeCourses.getCourseList().get(position);
                    selectedCourse = courseListBean;
                    selectCourse(courseListBean);
                } else {
                    showToast(R.string.network_error);
                }
            }
        });
        iconViewPager = rootView.findViewById(R.id.icon_vp);
        courseRecycler = rootView.findViewById(R.id.cr_rv);
        moreCourseText = rootView.findViewById(R.id.more_course_tv);
        moreCourseText.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        customerServiceIcon = rootView.findViewById(R.id.customer_service_iv);
        examHintText = rootView.findViewById(R.id.text_tv);
        examDayText = rootView.findViewById(R.id.time_tv);
        titleText = rootView.findViewById(R.id.title_tv);
        titleText.setOnClickListener(this);
        iconRecycler = rootView.findViewById(R.id.icon_rv);
        dayUnitText = rootView.findViewById(R.id.tian);
        freeAuditionList = rootView.findViewById(R.id.free_audition_rv);
        freeAuditionContainer = rootView.findViewById(R.id.free_audition_container);
        // Two-column grid with nested scrolling off so it scrolls with the outer page instead of
        // by itself.
        freeAuditionList.setLayoutManager(new GridLayoutManager(activityContext, 2));
        freeAuditionList.setNestedScrollingEnabled(false);
        shuatiListLayout = rootView.findViewById(R.id.shuati_list_layout);
        chapterExpandList = rootView.findViewById(R.id.eList);
        // The fragment listens for group expansion so onGroupExpand can keep only one chapter
        // open.
        chapterExpandList.setOnGroupExpandListener(this);
        chapterExpandList.setDividerHeight(0);
        // The adapter receives the shared chapterList and this fragment; later responses change
        // that list in place and then notify the adapter.
        chapterAdapter = new ChapterExpandableAdapter2(activityContext, this, chapterList, 0, 1);
        chapterExpandList.setAdapter(chapterAdapter);
        chapterAdapter.setChildClickListener(this);
        RelativeLayout homeLayout = rootView.findViewById(R.id.title_bar_rl);
        homeBannerContainer = rootView.findViewById(R.id.homepage_fl);
        admFrame = rootView.findViewById(R.id.homepage_fl_adm);
        homeBannerPager = rootView.findViewById(R.id.homepage_vp);
        admBannerPager = rootView.findViewById(R.id.homepage_vp_adm);
        notificationLayout = rootView.findViewById(R.id.home_notification);
        bannerIndicator = rootView.findViewById(R.id.viewPagerIndicator);
        admIndicator = rootView.findViewById(R.id.viewPagerIndicator_adm);
        scrollTextView = rootView.findViewById(R.id.text_scroll_stv);
        HotPaperAdapter hotPaperAdapter = new HotPaperAdapter();
        customerServiceIcon.setOnClickListener(this);
        // Pull to refresh goes through refreshData, which reloads after a delay and stops the
        // spinner itself.
        refreshLayout.setOnRefreshListener(() -> refreshData());
        // Runs after onCreateView has read the course from arguments, so this replaces it with
        // App.getInstance().firstCourse.
        selectedCourse = App.getInstance().firstCourse;
        titleText.setText("健康管理师考试题库");
        examHintText.setText("距离最近一次考试还有 ");
        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // When the flag is set the middle banner is fetched; otherwise the list cached in
        // App.getInstance().adData is reused. showAdBanner clears the flag once a non-empty list
        // is shown, so later views use the cache.
        if (App.needRequestMiddleBanner) {
            if (App.getInstance().homeCourses != null) {
                admFrame.setVisibility(View.VISIBLE);
                requestMiddleBanner("" + App.getInstance().homeCourses.getCategoryId());
            } else {
                admFrame.setVisibility(View.GONE);
            }
        } else {
            // With no cached ad data the frame keeps the visibility it has in the layout.
            if (App.getInstance().adData != null) {
                if (App.getInstance().adData.getList().size() > 0) {
                    admFrame.setVisibility(View.VISIBLE);
                    showAdBanner(new ArrayList<>(App.getInstance().adData.getList()));
                } else {
                    admFrame.setVisibility(View.GONE);
                }
            }

        }
        //初始化热销好书
        rootView.findViewById(R.id.id_best_seller_more).setOnClickListener(this);
        bestSellerLayout = rootView.findViewById(R.id.best_seller_layout);
        bestSellerRecycler = rootView.findViewById(R.id.recyclerview);
        // The best-seller row scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bestSellerRecycler.setLayoutManager(layoutManager);
        bestSellerAdapter = new BestSellerAdapter3(activityContext);
        bestSellerRecycler.setAdapter(bestSellerAdapter);
        bestSellerAdapter.setOnItemClickListener(new BestSellerAdapter3.BestSellerClickListener() {
            @Override
            public void onItemClick(View view, BestSellerBean bestSellerBean) {
                // Opens the product detail screen with the tapped item's id and its course id as
                // extras.
                Intent intent = new Intent(activityContext, CommodityDetailsActivity.class);
                intent.putExtra("id", bestSellerBean.getId());
                intent.putExtra("courseId", bestSellerBean.getCourseId());
                activityContext.startActivity(intent);
            }
        });
        // The modal banner is loaded through MainActivity's static loader, using the category id
        // and App.getInstance().firstCourse id.
        if (App.needRequestModalBanner) {
            MainActivity.loadAdList("modalBanner", "" + App.getInstance().homeCourses.getCategoryId(), App.getInstance().firstCourse.getId(), "1", "19", activityContext);
        }
    }

    /**
     * 初始化Fragment
     */
    //home icon 数据处理
    private void initIconPages() {
        // Puts modelList into pages of five by index. Two pages are always built, and a third is
        // added only when the list has 11 to 20 entries. For example, 12 models give pages of 5, 5
        // and 2, and 8 models give pages of 5 and 3.
        pageFragments = new ArrayList<>();
        firstPageModels = new ArrayList<>();
        secondPageModels = new ArrayList<>();
        thirdPageModels = new ArrayList<>();
        IconPageFragment fragment = new IconPageFragment();
        for (int i = 0; i < modelList.size(); i++) {
            if (i < 5) {
                firstPageModels.add(modelList.get(i));
            } else if (i < 10) {
                secondPageModels.add(modelList.get(i));
            } else {
                thirdPageModels.add(modelList.get(i));
            }
        }
        // The second page is added even if fewer than ten models make it start empty;
        // refreshModuleViews only calls this for more than five.
        pageFragments.add(new IconPageFragment(firstPageModels, mainActivity));
        pageFragments.add(new IconPageFragment(secondPageModels, mainActivity));
        if (modelList.size() > 10 && modelList.size() <= 15) {
            pageFragments.add(new IconPageFragment(thirdPageModels, mainActivity));
        }
        if (modelList.size() > 15 && modelList.size() <= 20) {
            pageFragments.add(new IconPageFragment(thirdPageModels, mainActivity));
        }
        // getChildFragmentManager throws when the fragment is not attached, so the pager and
        // indicator are only set up while it is added.
        if (isAdded()) {
            FragmentManager manager = getChildFragmentManager();
            PagerAdapter fragmentListAdapter = new FragmentListAdapter(manager, pageFragments);
            // The span count equals the page count, so all indicator dots sit on one row.
            LinearLayoutManager linearLayoutManager = new GridLayoutManager(activityContext, pageFragments.size());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            courseRecycler.setLayoutManager(linearLayoutManager);
            iconViewPager.setAdapter(fragmentListAdapter);
            RecyclerView.Adapter adapter = new IconIndicatorAdapter(pageFragments, 0, activityContext);
            courseRecycler.setAdapter(adapter);
            iconViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A new indicator adapter with the selected index replaces the old one, which
                    // moves the highlighted dot.
                    RecyclerView.Adapter adapter = new IconIndicatorAdapter(pageFragments, position, activityContext);
                    courseRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Starts on the first page and refreshes the pager so it picks up the new page
            // fragments.
            iconViewPager.setCurrentItem(0);
            fragmentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when message 124 is handled in onMessage, after requestIndexData has refilled
     * bannerList.
     */
    private void refreshBanner() {
        try {
            if (bannerList != null && bannerList.size() > 0) {
                homeBannerContainer.setVisibility(View.VISIBLE);
                // bindAutoScroll is tied to the child fragment manager and pager and runs only
                // once; later calls just swap the data.
                if (bannerInitCount == 0) {
                    bannerIndicator.bindAutoScroll(getChildFragmentManager(), homeBannerPager);
                    bannerInitCount++;
                }
                bannerIndicator.setViewPager(bannerList);
                bannerIndicator.notifyDataChanged();
                // A single banner needs no page dots, so the indicator is hidden; two or more show
                // it.
                if (bannerList.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (bannerIndicator != null) {
                    bannerIndicator.notifyDataChanged();
                }
                homeBannerContainer.setVisibility(View.GONE);
                bannerIndicator.setVisible(false);
            }
        } catch (Exception ex) {
            if (bannerIndicator != null) {
                bannerIndicator.notifyDataChanged();
            }
            homeBannerContainer.setVisibility(View.GONE);
            bannerIndicator.setVisible(false);
            ex.printStackTrace();
        }
    }

    /**
     * Stores the unit id for the empty-list fallback; the response comes back as id 2 and is
     * written to the chapter at selectedChapterIndex.
     */
    private void requestKnowPointList(String chapterId) {
        currentUnitId = chapterId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", selectedCourse.getId());
        params.put("unitid", chapterId);
        params.put("isPageing", "0");
        showLoading(false);
        requestApi(App.apiHost + "/study/getKnowPointList", "【考试与课程】获取章下考点列表", params, 2);
    }

    /**
     * pointIds is the comma-joined list built from the id 2 response; the result, id 4, goes to
     * setChildAnalysisData.
     */
    private void requestKnowPointAnalysis(String pointIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", selectedCourse.getId());
        params.put("kpids", pointIds);
        showLoading(false);
        requestApi(App.apiHost + "/study/getUserKnowpointShuatiAnalysis", "【考试与课程】获取用户考点答题情况", params, 4);
    }

    /**
     * unitIds is the comma-joined list of chapters from the id 1 response; the result, id 3, goes
     * to setAnalysisData.
     */
    private void requestUnitAnalysis(String unitIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", selectedCourse.getId());
        params.put("unitids", unitIds);
        params.put("module", String.valueOf(17));
        showLoading(false);
        requestApi(App.apiHost + "/study/getUserUnitShuatiAnalysis", "【考试与课程】获取用户章答题情况", params, 3, true, true);
    }

    /**
     * 显示二级界面广告 经过请求api返回的广告列表
     *
     * @param bl 广告列表
     */
    public void showAdBanner(ArrayList<ADMData.ListBean> bl) {
        // A non-empty list clears App.needRequestMiddleBanner before the attachment check, so the
        // flag is cleared even if the fragment has been detached.
        if (bl != null) {
            if (bl.size() > 0) {
                App.needRequestMiddleBanner = false;
                if (!isAdded()) return;
                // Auto scroll needs the child fragment manager, which is why this follows the
                // isAdded check.
                admIndicator.bindAutoScroll(getChildFragmentManager(), admBannerPager);
                admIndicator.setModuleData(bl, R.layout.fragment_am, this);
                admIndicator.notifyDataChanged();
                admIndicator.setVisibility(View.GONE);

                // One ad gets setVisible(false) on the indicator and more than one gets
                // setVisible(true), the same rule refreshBanner uses.
                if (bl.size() == 1) {
                    admIndicator.setVisible(false);
                } else {
                    admIndicator.setVisible(true);
                }
            } else {
                // An empty or null list hides the whole ad frame.
                admFrame.setVisibility(View.GONE);
                admIndicator.setVisible(false);
            }
        } else {
            admFrame.setVisibility(View.GONE);
            admIndicator.setVisible(false);
        }
    }

    /**
     * 请求广告后 获取广告列表并进行展示
     */
    public void requestAds() {
        // One request asks for four ad positions at once; the response is sorted by position into
        // three image views and a one-time new-user screen.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "suspension,registered,rightCorner,homePageMessage");
        params.put("market", App.channelName);
        params.put("categoryid", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("courseid", MainActivity.defaultCourse.getId());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("version", "1");
        showLoading(false);
        // topBannerImage, floatingBannerImage and midTopAdImage must be found before this runs,
        // which is why onCreateView looks them up before calling requestAds.
        HttpRequestUtil.sendRequest(activityContext, tag, App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", params, response -> {
            dismissLoading();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    //获取广告列表
                    ADMData list = new Gson().fromJson(response.toString(), ADMData.class);
                    // Visibility is set for all three image views together, not per position; only
                    // the image and click handler depend on each entry.
                    if (list.getList().size() > 0) {
                        topBannerImage.setVisibility(View.VISIBLE);
                        floatingBannerImage.setVisibility(View.VISIBLE);
                        midTopAdImage.setVisibility(View.VISIBLE);
                        for (int i = 0; i < list.getList().size(); i++) {
                            /*
                             * 顶部广告rightCorner ---topBannerImage
                             * 上方轮播广告：suspension  ---floatingBannerImage
                             * 首页广告图homePageMessage---- midTopAdImage
                             * */
                            if (TextUtils.equals("rightCorner", list.getList().get(i).getPosition())) {
                                String mLink = list.getList().get(i).getImgUrl();
                                AppLogger.logInfo(tag, "getNewAdList: " + mLink);
                                // The loop index is copied into a final local so the click lambda
                                // reads this entry later.
                                final int index = i;
                                ImageLoader2.with(activityContext).load(mLink).into(topBannerImage);
                                topBannerImage.setOnClickListener(view -> {
                                    //跳转链接
                                    MainActivity.postAdRecord(list.getList().get(index).getId(), "2", "", activityContext, ModuleHomeFragment1.class.getSimpleName());
                                    if (list.getList().get(index).getPush() != null && !TextUtils.isEmpty(list.getList().get(index).getPush().toString())) {
                                        JumpUtil.getInstance().jump(activityContext, new JumpParam().setGtPush(list.getList().get(index).getPush().toString()));
                                    }
                                });
                            } else if (TextUtils.equals("suspension", list.getList().get(i).getPosition())) {
                                String mLink = list.getList().get(i).getImgUrl();
                                AppLogger.logInfo(tag, "getNewAdList: " + mLink);
                                final int index = i;
                                ImageLoader2.with(activityContext).load(mLink).into(floatingBannerImage);
                                floatingBannerImage.setOnClickListener(view -> {
                                    //跳转链接
                                    MainActivity.postAdRecord(list.getList().get(index).getId(), "2", "", activityContext, ModuleHomeFragment1.class.getSimpleName());
                                    if (list.getList().get(index).getPush() != null && !TextUtils.isEmpty(list.getList().get(index).getPush().toString())) {
                                        JumpUtil.getInstance().jump(activityContext, new JumpParam().setGtPush(list.getList().get(index).getPush().toString()));
                                    }

                                });
                            } else if (TextUtils.equals("homePageMessage", list.getList().get(i).getPosition())) {
                                String mLink = list.getList().get(i).getImgUrl();
                                AppLogger.logInfo(tag, "getNewAdList: " + mLink);
                                final int index = i;
                                ImageLoader2.with(activityContext).load(mLink).into(midTopAdImage);
                                midTopAdImage.setOnClickListener(view -> {
                                    //跳转链接
                                    MainActivity.postAdRecord(list.getList().get(index).getId(), "2", "", activityContext, ModuleHomeFragment1.class.getSimpleName());
                                    if (list.getList().get(index).getPush() != null && !TextUtils.isEmpty(list.getList().get(index).getPush().toString())) {
                                        JumpUtil.getInstance().jump(activityContext, new JumpParam().setGtPush(list.getList().get(index).getPush().toString()));
                                    }
                                });
                            } else if (TextUtils.equals("registered", list.getList().get(i).getPosition())) {
                                String mLink = list.getList().get(i).getImgUrl();
                                // Shown only when the account and the per-user prefs both mark a
                                // new registration (prefs default to "1"); both are then set to
                                // "0", so the screen opens once.
                                if ("1".equals(App.loadAccount(activityContext).getIsNewRegister()) && "1".equals(sharedPrefs.getString("isNewRegister", "1"))) {
                                    startActivity(new Intent(getActivity(), NewUserGetDataActivity.class).putExtra("push", list.getList().get(i).getPush()).putExtra("registeredAd", mLink));

                                    CipherSharedPreferences.CipherEditor editor = sharedPrefs.edit();
                                    editor.putString("isNewRegister", "0");
                                    editor.apply();
                                    App.loadAccount(activityContext).setIsNewRegister("0");
                                }
                            }
                        }
                    } else {
                        // An empty ad list hides all three image views.
                        topBannerImage.setVisibility(View.GONE);
                        floatingBannerImage.setVisibility(View.GONE);
                        midTopAdImage.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // A network failure hides the loading dialog and shows the base class's network error.
            dismissLoading();
            showNetworkError();
        });
    }

    /**
     * 切换课程
     *
     * @param courseId 课程id
     */
    public void refreshCourse(String courseId) {
        loadCourseData(true, courseId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customer_service_iv:
                new CallDialogHelper().showCallDialog(mainActivity);
                break;
            case R.id.more_course_tv:
                // lastTabIndex is stored before switching so the activity records tab 4 as
                // current.
                App.lastTabIndex = 4;
                mainActivity.showTabFragment(4);
                break;
            case R.id.id_best_seller_more:
                activityContext.startActivity(new Intent(activityContext, FeaturedCourseActivity.class));
                break;

            case R.id.no_network_refresh:
                // Retry from the network error layout reloads App.getInstance().firstCourse, if
                // set.
                if (App.getInstance().firstCourse != null) {
                    refreshCourse(App.getInstance().firstCourse.getId());
                }
                break;
            case R.id.title_tv:
                // Opens subject selection with the current course id and category id; offline only
                // shows a toast.
                if (NetworkUtils.isNetworkConnected(activityContext)) {
                    Intent intent = new Intent(activityContext, SelectSubjectActivity.class);
                    intent.putExtra("courseId", App.getInstance().firstCourse.getId());
                    intent.putExtra("examinid", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                    intent.putExtra("isClass", 0);
                    startActivity(intent);
                } else {
                    BaseActivity.showNetworkErrorToast(activityContext);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the context, prefs, arguments and views must be ready before the course
        // load, and the ad image views must be found before requestAds fills them.
        rootView = inflater.inflate(R.layout.modlue_home_fragment_layout1, null, false);
        activityContext = getActivity();
        mainActivity = (MainActivity) getActivity();
        // Prefs are kept per user, named from the account uid.
        String sharedName = "user_" + App.loadAccount(mainActivity).getUid();
        sharedPrefs = new CipherSharedPreferences(activityContext, sharedName, Context.MODE_PRIVATE);
        CipherSharedPreferences.CipherEditor editor = sharedPrefs.edit();
        editor.apply();
        // A user with no username is marked as trial login, both in App.isTryLogin and in prefs;
        // free video taps then redirect to login.
        if (!App.isTryLogin) {
            if (TextUtils.isEmpty(App.loadAccount(mainActivity).getUsername())) {
                App.isTryLogin = true;
                editor.putBoolean("isTryLogin", App.isTryLogin);
                editor.apply();
            }
        }
        requestGzhInfo();
        if (getArguments() != null) {
            // The course arrives as JSON under courseListBean, but initViews replaces it right
            // after.
            selectedCourse = new Gson().fromJson(getArguments().getString("courseListBean"), HomeSelectCourse.CourseListBean.class);
        }
        initViews();
        if (App.getInstance().firstCourse != null) {
            refreshCourse(App.getInstance().firstCourse.getId());
        }
        topBannerImage = rootView.findViewById(R.id.iv_top_banner);
        floatingBannerImage = rootView.findViewById(R.id.iv_mid_banner);
        midTopAdImage = rootView.findViewById(R.id.iv_mid_top_ad);
        // Ads are skipped entirely when App.hideHomeAds is set, leaving the three ad views as laid
        // out.
        if (!App.hideHomeAds) {
            requestAds();
        }
        return rootView;
    }

    /**
     * @param groupPosition 这个参数用来确定点了哪一个组
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group except the one just expanded, so at most one chapter is open at a
        // time.
        for (int j = 0; j < chapterList.size(); j++) {
            if (j != groupPosition) {
                chapterExpandList.collapseGroup(j);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty name is used when no official account info has loaded yet.
        String gzhName = "";
        if (!EmptyChecker.isEmpty2(gzhInfo) && !"".equals(gzhInfo.getGzhName())) {
            gzhName = gzhInfo.getGzhName();
        }
        // noticeId 1 shows the receive variant and 0 the authorize variant; both reset it to -1 so
        // the dialog shows once per request.
        if (ShareConfig.noticeId == 1) {
            showWechatDialog(activityContext, gzhName, true);
            ShareConfig.noticeId = -1;
        }
        if (ShareConfig.noticeId == 0) {
            showWechatDialog(activityContext, gzhName, false);
            ShareConfig.noticeId = -1;
        }
        // Shows the notice dialog only when app notifications are off, the sync mode equals
        // NOTICE_CLOSED and sync type 1 is enabled.
        if (null != mainActivity && !mainActivity.areNotificationsEnabled(activityContext) && StudyRecordManager.getInstance().getSyncMode(activityContext) == StudyRecordManager.NOTICE_CLOSED && StudyRecordManager.getInstance().isSyncEnabled(activityContext, 1)) {
            mainActivity.showNoticeDialog();
        }
    }

    /**
     * Waits 1000 ms, reloads the selected course without a loading dialog, then stops the spinner;
     * with no course only the spinner stops.
     */
    private void refreshData() {
        refreshLayout.postDelayed(() -> {
            if (!EmptyChecker.isEmpty2(selectedCourse)) {
                loadCourseData(false, selectedCourse.getId());
            }

            refreshLayout.setRefreshing(false);
        }, 1000);
    }


    /**
     * The result comes back as id 819 and fills the free audition grid.
     */
    public void requestFreeVideoList(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        requestApi(App.apiHost + "/video/getFreeTermList", "【免费试听】获取新版试听模块列表", params, 819, true, false);
    }


    /*
     * 判断字串是否是数字
     */
    public boolean isNumeric(String str) {
        // The whole string must match, so "45" returns true and "4.5" or "-3" return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Requests the full chapter list for the course; the response, id 1, rebuilds chapterList.
     */
    public void requestUnitList(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "1");
        params.put("isPageing", "0");
        params.put("version", "1");
        params.put("module", String.valueOf(17));
        requestApi(App.apiHost + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 1, true, false);
    }

    /**
     * Sends four independent requests; refresh only decides whether requestIndexData shows the
     * loading dialog.
     */
    private void loadCourseData(boolean refresh, String courseId) {
        requestIndexData(courseId, refresh);
        requestUnitPreview(courseId);
        requestFreeVideoList(courseId);
        requestUnitList(courseId);
    }

    /**
     * Swaps the page content and the network error layout, so exactly one of them is visible.
     */
    private void showContent(boolean show) {
        if (show) {
            refreshLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result, id 337009, is stored in gzhInfo for the dialog name in onResume.
     */
    public void requestGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        requestApi(App.apiHost + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, false);
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        currentChapter = chapterList.get(groupPosition);
        PaperLoader loader = new PaperLoader(
                mainActivity,
                17,
                "智能特训",
                selectedCourse.getId(),
                knowPointList.get(childPosition).getKnowPointId());
        loader.setAnalysisMode(examType);
        // Opens the last paper of the chapter's unit, loaded for the tapped know point.
        loader.loadLastPaper(currentChapter.getUnitid());

        StudyRecordManager.getInstance().saveStudyRecord(mainActivity, selectedCourse.getId(), currentChapter.getUnitid(),
                String.valueOf(0), chapterList.get(groupPosition).getKnowPoints().get(childPosition).getTitle(), knowPointList.get(childPosition).getKnowPointId());

    }

    public void collapseChapter(int groupPosition) {
        chapterExpandList.collapseGroup(groupPosition);
    }

    /**
     * 记录选中的章并请求该章下的考点
     *
     * @param groupPosition 章的位置
     */
    public void loadChapterKnowPoints(int groupPosition) {
        // The index is stored before the request because the id 2 response uses it to find which
        // chapter to fill and expand.
        this.selectedChapterIndex = groupPosition;
        requestKnowPointList(chapterList.get(groupPosition).getUnitid());
    }

    @Override
    protected void onRequestStart(int requestID) {
        dismissLoading();
        showContent(false);
        if (requestID == 1) {
            showToast(R.string.network_error);
        }
    }

    //  切换  标签
    public void selectCourse(HomeSelectCourse.CourseListBean courseListBean) {
        // The reload takes the id as an argument, so updating the shared fields after it does not
        // change which course is requested.
        refreshCourse(courseListBean.getId());
        App.getInstance().firstCourse = courseListBean;
        selectedCourse = courseListBean;
    }

    @SuppressLint("SetTextI18n")
    public void requestIndexData(String courseId, boolean showLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        // Reads homeCourses directly, so it must be loaded before this call.
        params.put("templateId", String.valueOf(App.getInstance().homeCourses.getTemplateId()));
        if (App.getInstance().homeCourses != null) {
            params.put("categoryId", "" + App.getInstance().homeCourses.getCategoryId());
        }
        if (showLoading) {
            showLoading(false);
        }
        params.put("version", "1");
        HttpRequestUtil.sendRequest(activityContext, tag, App.apiHost + "/index/getIndexData", "【首页】获取首页展示数据", params, response -> {
            dismissLoading();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    showContent(true);
                    String newUserCoupon = jsonObject.optString("newUserCoupon");
                    JSONArray moduleArray = jsonObject.optJSONArray("moduleList");
                    String showGzhModal = jsonObject.optString("isShowGZHModal");
                    // modelList is replaced with a new list on each successful response.
                    modelList = new ArrayList<>();
                    for (int i = 0; i < moduleArray.length(); i++) {
                        Model model = new Gson().fromJson(moduleArray.opt(i).toString(), Model.class);
                        modelList.add(model);
                    }

                    // 获取跑马灯列表
                    JSONArray scrollInfoJson = jsonObject.optJSONArray("scrollInfoList");
                    if (scrollInfoJson != null) {
                        scrollInfoList = new ArrayList<>();
                        for (int i = 0; i < scrollInfoJson.length(); i++) {
                            // Each scroll item is read with opt and parsed from its JSON text.
                            ScrollInfo scrollInfo = new Gson().fromJson(scrollInfoJson.opt(i).toString(), ScrollInfo.class);
                            scrollInfoList.add(scrollInfo);
                        }
                    }

                    // 试听列表
                    JSONArray tryVideoList = jsonObject.optJSONArray("tryVideoList");
                    // tryVideos is only replaced when the response has tryVideoList.
                    if (tryVideoList != null) {
                        tryVideos = new ArrayList<>();
                        for (int i = 0; i < tryVideoList.length(); i++) {
                            TryVideo tryVideo = new Gson().fromJson(tryVideoList.opt(i).toString(), TryVideo.class);
                            tryVideos.add(tryVideo);
                        }
                    }
                    /*----图片轮播数据--------*/
                    JSONArray banners = jsonObject.optJSONArray("adList");
                    // The local list shadows the field. Only entries with a non-empty imgUrl and
                    // position "topBanner" are kept, with imgUrl copied into imgLink; for example,
                    // a topBanner with a URL, a topBanner without one and another position with a
                    // URL give one banner.
                    ArrayList<ViewPagerBanner> bannerList = new ArrayList<>();
                    ViewPagerBanner viewPagerBanner;
                    if (banners != null && banners.length() > 0) {
                        for (int i = 0; i < banners.length(); i++) {
                            JSONObject bannerObject = banners.optJSONObject(i);
                            viewPagerBanner = new Gson().fromJson(bannerObject.toString(), ViewPagerBanner.class);
                            if (!TextUtils.isEmpty(bannerObject.optString("imgUrl"))) {
                                if ("topBanner".equals(viewPagerBanner.getPosition())) {
                                    viewPagerBanner.setImgLink(bannerObject.optString("imgUrl"));
                                    bannerList.add(viewPagerBanner);
                                }
                            }
                        }
                        // The field is refilled in place and message 124 asks onMessage to run
                        // refreshBanner; a missing or empty adList leaves the old banners and
                        // sends no message.
                        this.bannerList.clear();
                        this.bannerList.addAll(bannerList);
                        handler.sendEmptyMessage(124);
                        if (bannerList.size() > 0) {
                            homeBannerPager.setVisibility(View.VISIBLE);
                        }
                    }
                    /*
                     * 添加距离考试倒计时天数
                     * */
                    String day = jsonObject.optString("examDay");
                    // Non-numeric values show "--" in place of a day count.
                    if (isNumeric(day)) {//判断数字
                        examDayText.setText(day);
                    } else {
                        examDayText.setText("--");
                    }
                    dayUnitText.setText(" 天");
                    /**
                     * 热卖商品列表
                     */
                    if (jsonObject.has("recommendList")) {
                        JSONArray bestSellerJsonArray = jsonObject.optJSONArray("recommendList");
                        if (bestSellerJsonArray != null && bestSellerJsonArray.length() > 0) {
                            bestSellerLayout.setVisibility(View.VISIBLE);
                            bestSellerList.clear();
                            for (int q = 0; q < bestSellerJsonArray.length(); q++) {
                                // Stops after four items, so at most four best sellers are shown.
                                if (q == 4) {
                                    break;
                                }
                                JSONObject bestSellerJson = bestSellerJsonArray.optJSONObject(q);
                                bestSellerList.add(new Gson().fromJson(bestSellerJson.toString(), BestSellerBean.class));
                            }
                            bestSellerAdapter.setItems(bestSellerList);
                        } else {
                            bestSellerLayout.setVisibility(View.GONE);
                        }
                    }
                    // Runs last so the module icons and marquee use the lists parsed above.
                    refreshModuleViews();

                } else if (40051 == errcode) {
                    // For errcode 40051 the current session id is passed to shouldIntercept.
                    shouldIntercept(App.loadAccount(activityContext).getSessionid());
                }
            } catch (JSONException e) {
                dismissLoading();
                e.printStackTrace();
            }
        }, error -> onRequestStart(1));
    }

    /**
     * Requests page 1 with three items of type 7; the result, id 21, becomes hotPapers.
     */
    public void requestUnitPreview(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "7");
        params.put("isPageing", "1");
        params.put("pageindex", "1");
        params.put("pagesize", "3");
        params.put("version", "1");
        requestApi(App.apiHost + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 21, true, false);
    }


    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 124:
                refreshBanner();
                break;
            default:
                super.onMessage(msg);
        }
    }

    @Override
    protected void onRequestFailed(int requestID) {
        dismissLoading();
    }


    @Override
    protected void handleJsonResponse(JSONObject jsonResponse, int requestID) throws Exception {
        JSONArray array;
        switch (requestID) {
            case 337009:
                gzhInfo = new Gson().fromJson(jsonResponse.toString(), AppGZHInfo.class);
                break;
            case 819://免费试听数据获取
                freeVideoData = new Gson().fromJson(jsonResponse.toString(), FreeVideoList.class);
                // The grid is shown only for a non-empty video list; otherwise its container is
                // hidden.
                if (freeVideoData != null && freeVideoData.getList() != null && freeVideoData.getList().size() > 0) {
                    freeAuditionContainer.setVisibility(View.VISIBLE);
                    FreeVideoAdapter2 adapter2 = new FreeVideoAdapter2(freeVideoData);
                    freeAuditionList.setAdapter(adapter2);
                    adapter2.setListener(new FreeVideoAdapter2.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int nIndex) {
                            // Logged-in users get the player with the entry's termid and grad
                            // after the course is stored in App; trial users are sent to login.
                            if (!App.isTryLogin) {
                                App.getInstance().selectedCourse = selectedCourse;
                                Intent intent = PlayFreeVideoActivityNew.createIntent(activityContext);
                                intent.putExtra("termid", freeVideoData.getList().get(nIndex).getTermid());
                                intent.putExtra("grad", freeVideoData.getList().get(nIndex).getGrad());
                                startActivity(intent);
                            } else {
                                if (mainActivity != null) {
                                    LoginGuard.toLogin(mainActivity);
                                } else {
                                    LoginGuard.toLogin(getContext());
                                }
                            }
                        }
                    });
                } else {
                    freeAuditionContainer.setVisibility(View.GONE);
                }
                break;
            case 21://获取热门试卷列表
                // Null entries are skipped, and message 21 is posted only when at least one paper
                // was parsed.
                array = jsonResponse.optJSONArray("unitlist");
                if (array != null && array.length() > 0) {
                    HotPaper hotPaper;
                    hotPapers = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        hotPaper = new Gson().fromJson(jsonObject.toString(), HotPaper.class);
                        if (hotPaper != null) {
                            hotPapers.add(hotPaper);
                        }
                    }
                    if (hotPapers != null && hotPapers.size() > 0) {
                        handler.obtainMessage(21).sendToTarget();
                    }
                } else {
                    AppLogger.logInfo(tag, "服务返回 unitlist 为空~（返回热门试卷为空）");
                    if (hotPaperLayout != null) {
                        hotPaperLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 1://获取课程下章考点列表
                try {
                    // Clears the shared chapterList and refills it, skipping unit 17936, while
                    // joining the kept ids. For units "10", "17936" and "12", chapterList gets two
                    // entries and unitIds becomes "10,12".
                    array = jsonResponse.optJSONArray("unitlist");
                    ChapterUnti tempChapter = new ChapterUnti();
                    if (chapterList != null) {
                        chapterList.clear();
                    }
                    String unitIds = "";
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            final ChapterUnti chapterUnti = new Gson().fromJson(array.get(i).toString(), ChapterUnti.class);
                            if (!"17936".equals(chapterUnti.getUnitid())) {
                                chapterList.add(chapterUnti);
                                if (unitIds.isEmpty()) {
                                    unitIds = chapterUnti.getUnitid();
                                } else {
                                    unitIds += "," + chapterUnti.getUnitid();
                                }
                            }
                        }
                    }
                    // Old analysis is cleared before the new request so the new chapter list does
                    // not show stale figures.
                    chapterAdapter.setAnalysisData((ShuatiAnalysisData) null);
                    // With no chapters the whole practice section is hidden and no analysis is
                    // requested.
                    if (!TextUtils.isEmpty(unitIds)) {
                        requestUnitAnalysis(unitIds);
                        shuatiListLayout.setVisibility(View.VISIBLE);
                    } else {
                        shuatiListLayout.setVisibility(View.GONE);
                    }
                    // The rebuilt list is handed back to the adapter, which already holds the same
                    // list object.
                    chapterAdapter.setChaptersSilently(chapterList);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2://获取章下考点列表
                try {
                    array = jsonResponse.optJSONArray("knowPointList");
                    String knowPoints = "";
                    KnowPoint knowPoint = new KnowPoint();
                    if (knowPointList != null) {
                        knowPointList.clear();
                    }
                    // setHas(false) is called when the chapter has points and setHas(true) when it
                    // has none.
                    if (array.length() > 0) {
                        chapterList.get(selectedChapterIndex).setHas(false);
                    } else {
                        chapterList.get(selectedChapterIndex).setHas(true);
                    }
                    // Parses each point into knowPointList and joins their ids with commas for the
                    // analysis request.
                    for (int i = 0; i < array.length(); i++) {
                        knowPoint = new Gson().fromJson(array.get(i).toString(), KnowPoint.class);
                        knowPointList.add(knowPoint);
                        if (knowPoints.isEmpty()) {
                            knowPoints = knowPoint.getKnowPointId();
                        } else {
                            knowPoints += "," + knowPoint.getKnowPointId();
                        }
                    }
                    // With points, their analysis is requested, the chapter gets the list and the
                    // group expands with animation; with none, PaperLoader opens the last paper of
                    // currentUnitId with an empty point id.
                    if (!TextUtils.isEmpty(knowPoints)) {
                        requestKnowPointAnalysis(knowPoints);
                        chapterList.get(selectedChapterIndex).setKnowPoints(knowPointList);
                        chapterExpandList.expandGroup(selectedChapterIndex, true);
                        chapterAdapter.notifyDataSetChanged();
                    } else {
                        PaperLoader loader = new PaperLoader(
                                mainActivity,
                                17,
                                "智能特训",
                                selectedCourse.getId(),
                                "");
                        loader.setAnalysisMode(examType);
                        loader.loadLastPaper(currentUnitId);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            case 3://获取用户章答题情况
                // Chapter-level figures for the ids sent in requestUnitAnalysis; notifying redraws
                // the groups.
                ShuatiAnalysisData data2 = new Gson().fromJson(jsonResponse.toString(), ShuatiAnalysisData.class);
                chapterAdapter.setAnalysisData(data2);
                chapterAdapter.notifyDataSetChanged();
                break;
            case 4://获取用户考点答题情况
                // Point-level figures for the points sent in requestKnowPointAnalysis.
                final ShuatiAnalysisData data3 = new Gson().fromJson(jsonResponse.toString(), ShuatiAnalysisData.class);
                chapterAdapter.setChildAnalysisData(data3);
                break;
            default:
                super.handleJsonResponse(jsonResponse, requestID);
                break;
        }
    }


    /**
     * Fetches only the middle banner position and caches the result in App.getInstance().adData,
     * which initViews reuses once App.needRequestMiddleBanner is cleared.
     */
    private void requestMiddleBanner(String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "middleBanner");
        params.put("market", App.channelName);
        params.put("categoryid", categoryId);
        params.put("courseid", MainActivity.defaultCourse.getId());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("version", "1");
        showLoading(false);
        // A non-zero errcode leaves the ad frame as it was; only a null parse result hides it.
        HttpRequestUtil.sendRequest(activityContext, tag, App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", params, response -> {
            dismissLoading();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    ADMData list = new Gson().fromJson(response.toString(), ADMData.class);
                    App.getInstance().adData = list;
                    if (App.getInstance().adData != null) {
                        showAdBanner(new ArrayList<>(App.getInstance().adData.getList()));
                    } else {
                        admFrame.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            showNetworkError();
        });
    }

    /**
     * Static, so it needs only a context; isReceive picks the title, message and button text, and
     * also which action the button takes.
     */
    public static void showWechatDialog(Context mContext, String gzhName, boolean isReceive) {
        View view = View.inflate(mContext, R.layout.dialog_wx_authorized_info_new, null);
        CustomDialog customDialog = new CustomDialog(mContext, 0, 0, view, R.style.MyDialogStyle);
        customDialog.show();
        TextView idTitle = customDialog.findViewById(R.id.id_title);
        TextView idMessage = customDialog.findViewById(R.id.id_message);
        TextView btnTv = customDialog.findViewById(R.id.btn_tv);
        // 判断是否是查收消息弹窗
        if (isReceive) {
            idTitle.setText("查收消息");
            idMessage.setText("你将收到一条微信服务消息\n请注意查收");
            btnTv.setText("去微信查收");
        } else {
            idTitle.setText("确认授权");
            idMessage.setText("在微信消息授权，\n点击【确认授权】后才能收到消息");
            btnTv.setText("去微信授权");
        }
        // The dialog is dismissed before launching. The receive case starts the launcher activity
        // of a fixed package through an explicit component, and FLAG_ACTIVITY_NEW_TASK lets that
        // work from a context that is not an activity.
        customDialog.findViewById(R.id.btn_go).setOnClickListener(v -> {
            customDialog.dismiss();
            if (isReceive) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                mContext.startActivity(intent);
            } else {
                // The authorize case passes the context to HomeFragment.openWechat.
                HomeFragment.openWechat(mContext);
            }
        });
        // 关闭
        customDialog.findViewById(R.id.dialog_close).setOnClickListener(view1 -> customDialog.dismiss());
    }
}
