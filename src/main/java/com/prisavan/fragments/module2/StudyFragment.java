/*
 * Builds a study page with a course switcher, practice statistics with a daily check-in, a grid or
 * two-page pager of module icons, a chapter list with per-chapter accuracy, and a mid-page banner.
 * Data arrives through a chain of requests. Loading the page fetches the course list, and handling
 * that response picks the current course and then fetches the module summary and the chapter list.
 * The chapter list response in turn triggers the per-chapter statistics request. Most responses
 * are parsed in handleJsonResponse under their request code, stored in fields, and then a message
 * with the same code makes onMessage update the views; courseId, mirrored in App.currentCourseId,
 * is the shared state every request after the course list depends on.
 */
package com.prisavan.fragments.module2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.RecentLiveActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.FanliCategory;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.bean.StudyModuleMsg;
import com.prisavan.bean.TeacherInfo;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.ShareHelper;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.adapter.ChapterAdapter;
import app.adapter.CourseChooseAdapter;
import app.adapter.FragmentListAdapter;
import app.adapter.IconIndicatorAdapter;
import app.adapter.LiveAdapter;
import app.adapter.ModuleIconAdapter;

import dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 第二模板首页中《学习》页面 */
public class StudyFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Inflated in onCreateView; every view lookup in initViews goes through it.
     */
    private View rootView;
    //课程列表
    private List<FanliCategory.ExamListBean.CourseListBean> courseList = new ArrayList<>();
    /**
     * Id of the current course, set from the course list response or selectCourse and copied to
     * App.currentCourseId; it is null until the course list response has been handled, and every
     * later request sends it.
     */
    private String courseId;
    /**
     * Comma-joined unit ids of the loaded chapters, built when the chapter list arrives (units 5,
     * 7 and 9 give "5,7,9") and sent with the statistics request.
     */
    private String unitIds;
    //课程列表的adapter
    private CourseChooseAdapter courseAdapter;
    //首页模块
    private StudyModuleMsg moduleMsg;
    //图标适配器
    private ModuleIconAdapter moduleAdapter;
    //图标列表第一页模块
    private List<StudyModuleMsg.Module> firstPageModules;
    //第二页模块
    private List<StudyModuleMsg.Module> secondPageModules;
    //章节单元
    private ArrayList<ChapterUnti> chapterUnits = new ArrayList<>();
    //章节列表的adapter
    private ChapterAdapter chapterAdapter;
    //下拉刷新控件
    private VpSwipeRefreshLayout swipeRefresh;
    //基础模块
    private RecyclerView iconRecyclerView;
    //图标VP
    private ViewPager iconViewPager;
    //图标 指示器
    private RecyclerView indicatorRecyclerView;
    /**
     * Holds exactly two icon pages when built by setupIconPager; its size also sets the column
     * count of the indicator grid.
     */
    private List<Fragment> pageFragments;
    //当前总答题数
    private TextView answerCountNum;
    //正确率
    private TextView answerCountPercentage;
    //打卡天数
    private TextView answerCountDayNum;
    //每日打卡
    private TextView dailyCheckInView;
    //首次加载
    private boolean isFirstLoad = true;
    /**
     * Cast in onCreateView, which assumes this fragment is only hosted by MainActivity.
     */
    private MainActivity activity;
    /**
     * Hidden together with the indicator when the module list is empty.
     */
    private View chooseModelView;
    //章节列表列表
    private RecyclerView chapterRecyclerView;
    //最近直播列表
    private RecyclerView recentLiveRecyclerView;
    // 最近直播的适配器
    private LiveAdapter recentLiveAdapter;
    //最近直播数据
    private List<RecentLiveData.ListBeanX.ListBean> recentLiveList;
    //最近直播父控件
    private LinearLayout recentLiveLayout;
    //广告位
    private ImageView midBanner;
    //广告图片
    private ImageView adImage;
    /**
     * Drop-down panel holding the course list; toggleCourseList flips its visibility and the arrow
     * icon together.
     */
    private RelativeLayout courseListLayout;
    /**
     * Position of the current course in courseList, reset to 0 on each course list response and
     * kept in step with courseAdapter's selected index.
     */
    private int selectedCourseIndex = 0;
    private ListView courseListView;
    //分享图片
    private ImageView shareImage;
    private TextView examTitle;
    //下拉选项
    private ImageView pulldownIcon;
    //学长信息
    private TeacherInfo teacherInfo;
    /**
     * Set to 31 in initViews and passed to ChapterAdapter; requests send 17 when it is 0 and 31
     * otherwise, so with the value set here they send 31.
     */
    private int moduleType;


    //获取做题统计数据
    private void requestChapterAnalysis() {
        // Needs courseId and unitIds already set, so it runs after the chapter list response; the
        // answer is handled under code 3, which writes accuracy and answer counts into
        // chapterUnits by index.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("courseid", courseId);
        params.put("unitids", unitIds);
        params.put("module", String.valueOf(moduleType == 0 ? 17 : 31));
        requestApi(App.apiHost + "/study/getUserUnitShuatiAnalysis", "\u3010\u8003\u8bd5\u4e0e\u8bfe\u7a0b\u3011\u83b7\u53d6\u7528\u6237\u7ae0\u7b54\u9898\u60c5\u51b5", params, 3);
    }


    /**
     * Splits the sorted module list into two pages: the first eight entries go on page one and all
     * the rest on page two, so 11 modules give pages of 8 and 3, and 20 give 8 and 12. Only called
     * when there are more than eight modules.
     */
    private void setupIconPager() {
        //创建实例
        pageFragments = new ArrayList<>();
        firstPageModules = new ArrayList<>();
        secondPageModules = new ArrayList<>();
        new IconPageFragment();
        //初始化ViewPager中Fragment要显示的数据
        for (int i = 0; i < moduleMsg.getModuleList().size(); i++) {
            if (i < 8) {
                firstPageModules.add(moduleMsg.getModuleList().get(i));
            } else {
                secondPageModules.add(moduleMsg.getModuleList().get(i));
            }
        }
        //给ViewPager添加数据
        pageFragments.add(new IconPageFragment(firstPageModules, activity));
        pageFragments.add(new IconPageFragment(secondPageModules, activity));
        // getChildFragmentManager needs the fragment attached, so the pager is only built while it
        // is added; otherwise the page lists are filled but nothing is shown.
        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            PagerAdapter viewPagerAdapter = new FragmentListAdapter(fragmentManager, pageFragments);
            // One column per page puts the indicator dots side by side in a single row, two dots
            // for the two pages.
            LinearLayoutManager indicatorLayoutManager = new GridLayoutManager(context, pageFragments.size());
            indicatorLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            indicatorRecyclerView.setLayoutManager(indicatorLayoutManager);

            iconViewPager.setAdapter(viewPagerAdapter);
            // 初始化指示器适配器
            final IconIndicatorAdapter indicatorAdapter = new IconIndicatorAdapter(pageFragments, context, IconIndicatorAdapter.IconStyle.HORIZONTAL_RADIUS);
            indicatorRecyclerView.setAdapter(indicatorAdapter);
            // Keeps the highlighted indicator dot in step with the page the user swipes to.
            iconViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicatorAdapter.setSelectedIndex(position);

                }
            });
            // Each rebind returns the pager to the first page.
            iconViewPager.setCurrentItem(0);
            viewPagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * After a one-second delay, reloads the whole page only if isFirstLoad is set. The flag is
     * cleared here and set again when a chapter list response arrives, so a second pull before
     * that only stops the spinner, which is stopped in either case.
     */
    private void onSwipeRefresh() {
        swipeRefresh.postDelayed(() -> {
            if (isFirstLoad == true) {
                isFirstLoad = false;
                loadPageData();
            }
            swipeRefresh.setRefreshing(false);
        }, 1000);
    }

    /**
     * With more than eight modules the icons go into the two-page ViewPager with its indicator,
     * otherwise into a four-column grid in iconRecyclerView. Sorting comes first so both layouts
     * and the click lookup use the same order.
     */
    private void bindModules() {
        if (moduleMsg.getModuleList().size() == 0 || moduleMsg == null) {
            chooseModelView.setVisibility(View.GONE);
            indicatorRecyclerView.setVisibility(View.GONE);
            return;
        }
        // Sort values are compared by length first and then as strings, so "9" sorts before "10".
        Collections.sort(moduleMsg.getModuleList(), (imageInfo, t1) -> {
            if (imageInfo.getSort().length() != t1.getSort().length()) {
                return imageInfo.getSort().length() - t1.getSort().length();
            } else
                return imageInfo.getSort().compareTo(t1.getSort());
        });
        //图标部分 多于8个时分页显示
        if (moduleMsg.getModuleList().size() > 8) {
            iconRecyclerView.setVisibility(View.GONE);
            iconViewPager.setVisibility(View.VISIBLE);
            //设置VP和recycle
            setupIconPager();
            indicatorRecyclerView.setVisibility(View.VISIBLE);
        } else {
            iconRecyclerView.setVisibility(View.VISIBLE);
            iconViewPager.setVisibility(View.GONE);
            indicatorRecyclerView.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager = new GridLayoutManager(context, 4);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            iconRecyclerView.setLayoutManager(linearLayoutManager);
        }
        //绑定基础模块 图标列表
        moduleAdapter = new ModuleIconAdapter(moduleMsg.getModuleList());
        moduleAdapter.notifyDataSetChanged();
        // The adapter is set on iconRecyclerView in both layouts, even when that view is hidden in
        // favour of the pager.
        iconRecyclerView.setAdapter(moduleAdapter);
        //设置点击事件
        moduleAdapter.setOnModuleClickListener(new ModuleIconAdapter.OnModuleClickListener() {
            @Override
            public void onItemClick(View itemView) {
                // The clicked position indexes the sorted module list; getModule must be a numeric
                // string, since Integer.valueOf throws on anything else. ModuleNavigator then
                // opens the module with that number and title.
                int i = iconRecyclerView.getChildAdapterPosition(itemView);
                new ModuleNavigator(Integer.valueOf(moduleMsg.getModuleList().get(i).getModule()), moduleMsg.getModuleList().get(i).getTitle(), activity).navigate();
            }

            @Override
            public void onItemLongClick(View itemView) {

            }
        });
    }

    /**
     * When opening with more than eight courses, the list gets a fixed height from
     * DisplayUtils.pxToDp(context, 1400); with eight or fewer it keeps its layout height. Closing
     * only swaps the icon and hides the panel.
     */
    private void toggleCourseList() {
        if (courseListLayout.getVisibility() == View.VISIBLE) {
            //收起
            pulldownIcon.setImageResource(R.mipmap.tab_icon_pulldown1);
            courseListLayout.setVisibility(View.GONE);
        } else {
            pulldownIcon.setImageResource(R.mipmap.tab_icon_pullup1);
            //显示
            courseListLayout.setVisibility(View.VISIBLE);
            if (courseAdapter != null) {
                if (courseAdapter.getCount() > 8) {
                    //设置列表高度
                    ViewGroup.LayoutParams params = courseListView.getLayoutParams();
                    params.height = DisplayUtils.pxToDp(context, 700 * 2);
                    courseListView.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The course title and the arrow next to it both open or close the course drop-down.
        switch (view.getId()) {
            case R.id.exam_pulldown:
            case R.id.exam_title_tv:
                toggleCourseList();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayUtils.dpToPx(context, 16);
        // Views are built before the first load starts, since the response handlers write into
        // views found in initViews.
        activity = (MainActivity) getActivity();
        // Inflated with no parent, so the root element's own layout_* attributes are not applied.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_study, null);
        initViews();
        loadPageData();
        return rootView;
    }

    @Override
    public void onResume() {
        // On return from practice, a set continue flag refetches the statistics; onMessage then
        // refills the existing adapter and clears the flag. If a leaf item started practice, only
        // that leaf's accuracy is reloaded through loadAccuracy.
        super.onResume();
        if (chapterAdapter != null) {
            if (chapterAdapter.continueClicked == true) {
                requestChapterAnalysis();
            }
            if (chapterAdapter.leafAdapter != null) {
                if (chapterAdapter.leafAdapter.practiceStarted == true) {
                    chapterAdapter.loadAccuracy(chapterAdapter.leafAdapter.selectedPosition);
                }
            }
        }
    }

    private void loadPageData() {
        // Cleared before requesting because the course handler appends to courseList; without this
        // a reload would duplicate every course.
        courseList.clear();
        chapterUnits.clear();
        showLoading(true);
        //课程列表
        requestCourseList();
        //加载广告列表
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            // The modal ad list is only requested when App.isLogEnabled is true and a first course
            // is set.
            MainActivity.loadAdList("modalBanner", String.valueOf(App.getInstance().homeCourses.getCategoryId()), App.getInstance().firstCourse.getId(), "1", "14", context);
        }
    }

    /**
     * Looks up and wires every view once. It also fixes moduleType and starts the banner request,
     * which does not wait for the course list and uses MainActivity.defaultCourse instead of
     * courseId.
     */
    private void initViews() {
        recentLiveRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentLiveRecyclerView.setLayoutManager(layoutManager);
        recentLiveAdapter = new LiveAdapter();
        recentLiveRecyclerView.setAdapter(recentLiveAdapter);
        recentLiveLayout = (LinearLayout) rootView.findViewById(R.id.id_ll_recent_live);
        //章节或考试列表
        chapterRecyclerView = (RecyclerView) rootView.findViewById(R.id.course);
        //课程考试切换
        courseListLayout = (RelativeLayout) rootView.findViewById(R.id.show_course_list);
        // Tapping the open panel's background closes it again through the same toggle.
        courseListLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleCourseList();
            }
        });
        //广告精选背景图片
        adImage = (ImageView) rootView.findViewById(R.id.homepage_iv_ad);
        adImage.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // teacherInfo is only filled by the module summary response, so taps before that
                // do nothing.
                if (teacherInfo != null) {
                    showWeChatDialog(teacherInfo, 1);
                }
            }
        });
        //图标列表
        iconRecyclerView = (RecyclerView) rootView.findViewById(R.id.icon_rv);
        //图标vp
        iconViewPager = (ViewPager) rootView.findViewById(R.id.icon_vp);
        //vp指示器
        indicatorRecyclerView = (RecyclerView) rootView.findViewById(R.id.cr_rv);
        //章节列表布局
        chooseModelView = rootView.findViewById(R.id.choose_study_model);
        //每日打卡
        dailyCheckInView = (TextView) rootView.findViewById(R.id.now_day_dk);
        dailyCheckInView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dailyCheckIn();
            }
        });
        //初始化 当前总答题数相关
        answerCountNum = (TextView) rootView.findViewById(R.id.answer_count_num_tv);
        answerCountPercentage = (TextView) rootView.findViewById(R.id.answer_count_percentage_tv);
        answerCountDayNum = (TextView) rootView.findViewById(R.id.answer_count_day_num_tv);
        //课程切换适配器
        courseAdapter = new CourseChooseAdapter(context);
        examTitle = (TextView) rootView.findViewById(R.id.exam_title_tv);
        examTitle.setOnClickListener(this);
        pulldownIcon = (ImageView) rootView.findViewById(R.id.exam_pulldown);
        pulldownIcon.setOnClickListener(this);
        //最近直播更多
        rootView.findViewById(R.id.id_to_resent_live).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Intent start = new Intent(context, RecentLiveActivity.class);
                start.putExtra("courseId", courseId);
                start.putExtra("isTemplateTwo", true);
                context.startActivity(start);
            }
        });
        courseListLayout = (RelativeLayout) rootView.findViewById(R.id.show_course_list);
        courseListView = (ListView) rootView.findViewById(R.id.course_list);
        courseListView.setAdapter(courseAdapter);
        // Item taps select a course by its position in courseList.
        this.courseListView.setOnItemClickListener((adapterView, view, i, l) -> selectCourse(i));
        //分享图片
        shareImage = (ImageView) rootView.findViewById(R.id.share_img);
        // The share icon is hidden when WxFunctionUtil.isFunctionEnabled(0) returns true; its
        // click listener is still attached.
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            shareImage.setVisibility(View.GONE);
        }
        shareImage.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                //生成分享图片并保存
                Bitmap shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
                String shareImagePath = ShareHelper.saveBitmapToShareDir(shareBitmap, "/SignShare.png");
                ShareHelper.showShareDialog(context, shareImagePath, "", "", 0);
            }
        });
        swipeRefresh = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // Pull-to-refresh goes through onSwipeRefresh, which decides whether to reload.
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
        TextView title = rootView.findViewById(R.id.test);
        // Set before loadPageData runs, so every request built from moduleType sees this value.
        moduleType = 31;
        title.setText("\u667a\u80fd\u5237\u9898");
        midBanner = (ImageView) rootView.findViewById(R.id.iv_mid_banner);
        //获取广告
        requestAdList();
    }

    /**
     * Sends the check-in for the current course. Its response (code 70419) shows a toast and
     * refetches the module summary, so the sign flag and check-in text update from the server.
     */
    private void dailyCheckIn() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        params.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
        requestApi(App.apiHost + "/index/addDailySign", "\u3010\u9996\u9875\u3011\u6a21\u677f\u4e8c\u5b66\u4e60\u9875\u6253\u5361", params, 70419);
    }

    /**
     * 接收返回
     *
     * @param responseObject
     * @param requestCode
     */
    @Override
    protected void handleJsonResponse(JSONObject responseObject, int requestCode) {
        switch (requestCode) {
            //get_course_list 返回
            case 1824: {
                // Reset so the check after the loop can tell whether any course matched; otherwise
                // a previous course's id would survive.
                selectedCourseIndex = 0;
                courseId = null;
                JSONArray array = responseObject.optJSONArray("courseList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    FanliCategory.ExamListBean.CourseListBean bean = new Gson().fromJson(object.toString(), FanliCategory.ExamListBean.CourseListBean.class);
                    // If no course is current yet, the first course matches and becomes current.
                    // Later courses then match only if they have the same id. If the stored id is
                    // absent from the list, the first course becomes current after the loop.
                    if (TextUtils.isEmpty(App.currentCourseId) || App.currentCourseId.equals(bean.getId())) {
                        //选中状态
                        selectedCourseIndex = i;
                        App.currentCourseId = bean.getId();
                        courseId = bean.getId();
                    }
                    //添加到列表
                    courseList.add(bean);
                }
                // For example, with App.currentCourseId "B" and courses A, B, C, index 1 is
                // selected. With "X" nothing matches, so this block picks A and stores its id.
                if (courseId == null && courseList.size() > 0) {
                    App.currentCourseId = courseList.get(0).getId();
                    courseId = App.currentCourseId;
                }
                // onMessage under code 1824 shows the parsed list and fires the module and chapter
                // requests.
                handler.sendEmptyMessage(1824);
                break;
            }
            //get_unit_list 章节列表
            case 21: {
                // Re-enables the next pull-to-refresh reload (see onSwipeRefresh).
                isFirstLoad = true;
                JSONArray array = responseObject.optJSONArray("unitlist");
                if (chapterUnits != null) {
                    chapterUnits.clear();
                }
                StringBuilder unitIdStringBuilder = new StringBuilder();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ChapterUnti chapterUnti = new Gson().fromJson(array.opt(i).toString(), ChapterUnti.class);
                        chapterUnits.add(chapterUnti);
                        unitIdStringBuilder.append(chapterUnti.getUnitid());
                        // Separators go only between ids, so there is no trailing comma.
                        if (i != array.length() - 1) {
                            unitIdStringBuilder.append(",");
                        }
                    }
                }
                unitIds = unitIdStringBuilder.toString();
                //请求做题情况
                requestChapterAnalysis();
                break;
            }
            //获取个人章节统计
            case 3: {
                // Statistics are only applied when chapters are loaded. Entry i of the response is
                // written into chapter i, so the response must be in the same order as
                // chapterUnits and no longer than it.
                if (chapterUnits != null && chapterUnits.size() > 0) {
                    JSONArray array = responseObject.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        ShuatiAnalysisData.ListBean listBean = new Gson().fromJson(array.optString(i), ShuatiAnalysisData.ListBean.class);
                        chapterUnits.get(i).setAccuracy(listBean.getAccuracy());
                        chapterUnits.get(i).setUnitStudyNum(String.valueOf(listBean.getAnswerNum()));
                    }

                    // onMessage code 21 then builds or refills the chapter adapter.
                    handler.sendEmptyMessage(21);
                }
                break;
            }
            //模板二学习页 返回最近直播和首页基本信息
            case 4898: {
                // The whole response is mapped onto StudyModuleMsg; teacherInfo is kept for the
                // dialog opened from the ad image.
                moduleMsg = new Gson().fromJson(responseObject.toString(), StudyModuleMsg.class);
                TeacherInfo freeSourceInfo = new Gson().fromJson(responseObject.optString("freeSourceInfo"), TeacherInfo.class);
                teacherInfo = new Gson().fromJson(responseObject.optString("teacherInfo"), TeacherInfo.class);
                //保存直播信息
                JSONArray liveList = responseObject.optJSONArray("liveList");
                // The same list object is reused on later responses and cleared first, so entries
                // don't pile up.
                if (liveList != null && liveList.length() > 0) {
                    if (recentLiveList == null) {
                        recentLiveList = new ArrayList<>();
                    } else {
                        recentLiveList.clear();
                    }
                    for (int i = 0; i < liveList.length(); i++) {
                        JSONObject object = liveList.optJSONObject(i);
                        recentLiveList.add(new Gson().fromJson(object.toString(), RecentLiveData.ListBeanX.ListBean.class));
                    }
                    recentLiveAdapter.setData(recentLiveList);
                    //最近直播始终隐藏
                    recentLiveLayout.setVisibility(View.GONE);
                } else {
                    recentLiveLayout.setVisibility(View.GONE);
                }
                // onMessage code 4898 shows the counts and check-in state and binds the module
                // icons.
                handler.sendEmptyMessage(4898);
                break;
            }
            //每日打卡
            case 70419:
                ToastUtils.makeText(context, "\u4eca\u65e5\u6253\u5361\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                requestStudyModule();
                break;

        }
    }

    /**
     * Requests courses for the home category, sent as examId; the response is handled under 1824.
     */
    public void requestCourseList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", App.getInstance().homeCourses.getCategoryId() + "");
        params.put("uid", App.loadAccount(context).getUid());
        requestApi(App.apiHost + "/exam/findCourceByExamId", "\u3010\u9996\u9875\u3011\u7b2c\u4e8c\u6b65_\u8f93\u51fa\u8003\u8bd5\u4e0b\u8bfe\u7a0b\u5217\u8868", params, 1824, true, false);
    }

    /**
     * Needs courseId. The response (code 21) replaces chapterUnits and builds unitIds before the
     * statistics request.
     */
    public void requestChapterList() {
        HashMap<String, String> params = new HashMap<>(8);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        params.put("type", "1");
        params.put("isPageing", "0");
        params.put("version", "1");
        params.put("module", String.valueOf(moduleType == 0 ? 17 : 31));
        requestApi(App.apiHost + "/study/getUnitlist", "\u3010\u8003\u8bd5\u4e0e\u8bfe\u7a0b\u3011\u83b7\u53d6\u8bfe\u7a0b\u4e0b\u7ae0\u8003\u70b9\u5217\u8868", params, 21, true, false);
    }

    /**
     * Fetches the banner list outside the course chain, using MainActivity.defaultCourse's id. The
     * response is handled in the callback here rather than in handleJsonResponse.
     */
    public void requestAdList() {
        String type = "learnFreeCollection";
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("market", App.channelName);
        params.put("categoryid", App.getInstance().homeCourses.getCategoryId() + "");
        params.put("courseid", MainActivity.defaultCourse.getId());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("version", "1");
        showLoading(false);

        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/userInfo/getAdList", "\u3010\u9996\u9875\u3011\u83b7\u53d6\u5e7f\u544a\u5217\u8868",
                params, new HttpRequestUtil.OnResponseStrLisener() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // A non-zero errcode leaves the banner untouched.
                            int errCode = responseObj.optInt("errcode");
                            if (errCode == 0) {
                                final ADMData admData = new Gson().fromJson(response, ADMData.class);
                                // The banner is made visible whenever the list is non-empty, even
                                // if no entry's position matches type.
                                if (admData.getList().size() > 0) {
                                    midBanner.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < admData.getList().size(); i++) {
                                        // Only entries whose position equals the requested type
                                        // are used. If several match, the last one's image and
                                        // click target stay, because each overwrites the previous.
                                        if (TextUtils.equals(type, admData.getList().get(i).getPosition())) {
                                            final String imgUrl = admData.getList().get(i).getImgUrl();

                                            Log.i(tag, "getNewAdList: " + imgUrl);
                                            ImageLoader2.with(context).load(imgUrl).into(midBanner);

                                            // Copied into an effectively final local so the click
                                            // listener can capture the index.
                                            final int finalI = i;
                                            // Tapping jumps using the matched entry's push
                                            // payload; entries without one make the tap do
                                            // nothing.
                                            midBanner.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //跳转
                                                    if (admData.getList().get(finalI).getPush() != null) {
                                                        JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(admData.getList().get(finalI).getPush().toString()));
                                                    }
                                                }
                                            });

                                        }
                                    }
                                } else {
                                    midBanner.setVisibility(View.GONE);
                                    Log.i(tag, "getNewAdList: 1->");
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                }, new HttpRequestUtil.OnErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Both callbacks dismiss the loader opened by showLoading above.
                        dismissLoading();
                        showNetworkError();
                    }
                });
    }

    /**
     * Fetches the module summary for courseId: statistics, sign state, module list, teacher and
     * live data. templateId is only sent when homeCourses is set, and the response is handled
     * under 4898.
     */
    public void requestStudyModule() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(context).getUid());
        if (App.getInstance().homeCourses != null) {
            params.put("templateId", String.valueOf(App.getInstance().homeCourses.getTemplateId()));
        }
        params.put("courseId", courseId);
        params.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
        requestApi(App.apiHost + "/index/getStudyModule", "\u3010\u9996\u9875\u3011\u83b7\u53d6\u5b66\u4e60\u6a21\u5757", params, 4898, true, false);

    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            // This case has no break after filling the course adapter and title and starting
            // refreshStudyData. Control therefore continues into case 4898 and re-applies any
            // moduleMsg already held before the new summary arrives.
            case 1824: {
                //课程选择
                courseAdapter.setCourses(courseList);
                courseAdapter.setSelectedIndex(selectedCourseIndex);
                courseAdapter.notifyDataSetChanged();
                // With an empty course list, the title and the follow-up requests are skipped.
                if (courseList.size() > 0) {
                    //标题更新
                    examTitle.setText(courseList.get(selectedCourseIndex).getTitle());
                    //请求数据
                    refreshStudyData();
                }
            }
            // 继续更新模块信息
            case 4898: {
                if (moduleMsg != null) {
                    answerCountNum.setText(moduleMsg.getTotal());
                    answerCountDayNum.setText(moduleMsg.getCount());
                    answerCountPercentage.setText(moduleMsg.getAccuracy());
                    // With isSign equal to "0" the check-in stays clickable; any other value, null
                    // included, shows the other text and removes the click.
                    if ("0".equals(moduleMsg.getIsSign())) {
                        updateCheckInText(true);
                    } else
                        updateCheckInText(false);
                    //绑定模块
                    bindModules();
                }
                break;
            }
            case 21: {
                //更新章节列表
                if (chapterUnits != null && chapterUnits.size() > 0) {
                    // After onResume has refetched statistics for a continued chapter, the
                    // existing adapter is refilled and the flag cleared. Otherwise a new adapter
                    // and layout manager replace any previous ones.
                    if (chapterAdapter != null && chapterAdapter.continueClicked == true) {
                        chapterAdapter.setData(chapterUnits, courseId, activity);
                        chapterAdapter.continueClicked = false;
                    } else {
                        chapterAdapter = new ChapterAdapter(moduleType);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        chapterRecyclerView.setLayoutManager(linearLayoutManager);
                        chapterRecyclerView.setAdapter(chapterAdapter);
                        chapterAdapter.setData(chapterUnits, courseId, activity);
                    }
                }

                break;
            }
        }
    }

    /**
     * Both requests depend on courseId, so it must be set before this runs.
     */
    private void refreshStudyData() {
        //模块
        requestStudyModule();
        //列表
        requestChapterList();
    }

    //选中课程
    private void selectCourse(int position) {
        //判断是否是选中的课程
        if (courseAdapter.getSelectedIndex() != position) {
            //更新标题上的名称
            examTitle.setText(courseList.get(position).getTitle());
            // Reached only when a different course is tapped, since re-selecting the current one
            // skips the reload. Either way the drop-down is toggled afterwards, which closes it
            // because it is open while an item is tapped.
            courseId = courseList.get(position).getId();
            App.currentCourseId = courseList.get(position).getId();
            selectedCourseIndex = position;
            //更新列表
            courseAdapter.setSelectedIndex(position);
            //重载courseadpater
            courseAdapter.notifyDataSetChanged();
            //重新请求数据
            refreshStudyData();
        }
        //收起列表
        toggleCourseList();
    }

    /**
     * Shows a dialog with the teacher's QR code. A tag of 1 or 2 picks the side image, and any
     * other value keeps the layout's default; this parameter is unrelated to the log tag used in
     * requestAdList.
     */
    private void showWeChatDialog(TeacherInfo teacherInfo, int tag) {
        View dialogView = View.inflate(context, R.layout.dialog_wx_attention_two, null);
        CustomDialog customDialog = new CustomDialog(context, 0, 0, dialogView, R.style.MyDialogStyle);
        NetworkImageView networkImageView = (NetworkImageView) customDialog.findViewById(R.id.wx_code);
        ImageView ivTeacher = (ImageView) customDialog.findViewById(R.id.iv_teacher);
        networkImageView.setImageUrl(teacherInfo.getQrcode(), App.imageLoader);
        if (tag == 1) {
            ivTeacher.setImageResource(R.mipmap.teacher_message);
        } else if (tag == 2) {
            ivTeacher.setImageResource(R.mipmap.teacher_message_prepare);
        }
        if (customDialog.getWindow() != null) {
            customDialog.getWindow().setWindowAnimations(R.style.copy_wx_dialog_animation);
        }
        // The dialog is only shown if it is not already on screen.
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
        // The go button closes the dialog before passing getWeixinhao() to
        // HeadmasterActivity.copyWechatAndOpen.
        customDialog.findViewById(R.id.btn_go).setOnClickListener(view -> {
            customDialog.dismiss();
            HeadmasterActivity.copyWechatAndOpen(context, teacherInfo.getWeixinhao());
        });
        customDialog.findViewById(R.id.dialog_close).setOnClickListener(view -> customDialog.dismiss());
    }

    //更新打卡文本
    private void updateCheckInText(boolean showCheckIn) {
        // With showCheckIn the first label is set and a fresh throttled listener attached.
        // Otherwise the other label is set and the listener removed, so no second check-in can be
        // sent from this view until a summary says otherwise.
        if (showCheckIn) {
            dailyCheckInView.setText("\u4eca\u65e5\u672a\u6253\u5361");
            dailyCheckInView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    dailyCheckIn();
                }
            });
        } else {
            dailyCheckInView.setText("\u4eca\u65e5\u5df2\u6253\u5361");
            dailyCheckInView.setOnClickListener(null);
        }

    }
}
