/*
 * Runs the app's main screen: a bottom tab bar held in a RecyclerView, plus one container whose
 * fragment is replaced whenever a tab is chosen. Course data comes from the launching intent, from
 * a cached JSON copy, or from a network fetch whose result arrives as handler message 1824.
 * buildTabBar fills mainBarList according to the template id, picks a valid starting tab and calls
 * showTabFragment, which in turn rebuilds the bar through setupMainBar. Many static fields
 * (homeSelectCourse, defaultCourse, tabFlags, the bar adapter and some fragments) are shared with
 * other classes. App.lastTabIndex, App.lastCourseIndex and App.currentTab decide which tab appears
 * on resume or on a new intent, and static helpers request ads once per tab title and record ad
 * events.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.fragments.BkktMyFragment;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.HomeLiveModuleFragment;
import com.prisavan.fragments.HomeMicroClassFragment;
import com.prisavan.fragments.HomeVideoModuleFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.QuestionBankCourseFragment;
import com.prisavan.fragments.bktk_module.AttendClassFragment;
import com.prisavan.fragments.bktk_module.DiscoverFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.TabTitleResolver;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.ToastUtils;
import com.google.gson.Gson;
import com.tencent.bugly.beta.Beta;

import dialog.AdDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.MainBarAdapter;

import com.prisavan.activities.ExamUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static int spareInt;
    public static boolean spareFlag;
    /**
     * Filled from the default display's metrics in onCreate, so these stay 0 until an instance of
     * this activity has been created.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenDensity = 0;
    /**
     * Assigned only when showTabFragment builds tab 1 for a template other than 1, 3 or 4;
     * showNoticeDialog calls into it, so that tab must have been built before then.
     */
    public static HomeFragment homeFragment;
    /**
     * Replaced with a new adapter on every setupMainBar call; loadClassRedDot's callback updates
     * whichever adapter is current when the response arrives.
     */
    public static MainBarAdapter mainBarAdapter;
    public static ClassFragment classFragment;
    public static MyClassFragment myClassFragment;
    /**
     * Bound in initViews and made visible only on the offline path of onCreate.
     */
    public static LinearLayout offlineLayout;
    /**
     * Bound in initViews; onNewIntent makes it visible again, so initViews must already have run.
     */
    public static LinearLayout mainMenuLayout;
    private MyFragment myFragment;
    private BkktMyFragment bkktMyFragment;
    public ModuleHomeFragment1 moduleHomeFragment;
    private FeaturedCourseFragment featuredCourseFragment;
    private FeaturedCourseOneFragment featuredCourseOneFragment;
    private MineFragment mineFragment;
    /**
     * Together with selectedTabText and selectedTabLayout, holds the offline bar views that are
     * currently highlighted, so that selectTabViews can clear them before it highlights new ones.
     */
    private ImageView selectedTabIcon;
    private TextView selectedTabText;
    private LinearLayout homeBarLayout;
    private LinearLayout myBarLayout;

    public LiveFragmentNew liveFragment;

    /**
     * The course list as it stood at the last buildTabBar call; used there to find the course
     * whose id was passed in.
     */
    private List<HomeSelectCourse.CourseListBean> courseList;

    // 当前考试数据（打开底Tab需要数据）
    public static HomeSelectCourse homeSelectCourse;
    /**
     * Starts from the per-user "default_course" preference in onCreate and may be null when
     * nothing is stored. buildTabBar and the intent courseId can replace it, and tab 1 serializes
     * it into its fragment arguments.
     */
    public static HomeSelectCourse.CourseListBean defaultCourse;

    /**
     * Starting at 0 means the first back press is always more than 2000 ms after it, so the first
     * press always shows the hint toast.
     */
    private long lastBackPressTime = 0L;

    /**
     * The default template replaces this reference with the server's list instead of clearing it,
     * so it can become null; buildTabBar checks for that case.
     */
    public List<MainBarList> mainBarList = new ArrayList<>();
    private CipherSharedPreferences prefs;
    private RecyclerView mainBarRecycler;
    private LinearLayout selectedTabLayout;

    /**
     * Keys are tab titles as returned by TabTitleResolver. A true value means an ad request is
     * still allowed for that title, and consumeTabFlag sets it to false once used.
     */
    public static Map<String, Boolean> tabFlags = new HashMap<String, Boolean>() {
        {
            put("首页", true);
            put("考点练习", true);
            put("历年真题", true);
            put("模拟测试", true);
            put("每日一练", true);
            put("考前押题", true);
            put("高频题库", true);
            put("章节课", true);
            put("精选", true);
            put("我的", true);
            put("推广中心", true);
            put("题库", true);
            put("热卖", true);
            put("学习", true);
            put("发现", true);
            put("微课堂", true);
            put("干货", true);
            put("上课", true);
            put("练习", true);
            put("0元课", true);
        }
    };
    public static boolean isCreated = false;
    /**
     * When not -1, onHandlerMessage builds the bar with this tab and intentCourseId instead of the
     * default tab, then resets it to -1.
     */
    private int pendingTab = -1;
    private String intentCourseId;
    /**
     * Counts the reloads buildTabBar makes when mainBarList is null. Two reloads are tried (0 to
     * 1, then 1 to 2); on the third null list it shows an error toast instead.
     */
    private int retryCount = 0;
    /**
     * Last red-dot state from loadClassRedDot; it is pushed to the adapter as the badge for type-8
     * entries.
     */
    private boolean hasRedDot = false;
    private String intentCategoryId;

    /**
     * Returns the title's flag and clears it, so each known title yields true once. When
     * App.isSoundOn is set, every flag is re-armed first and the flag is cleared. Example: with
     * isSoundOn true, "首页" re-arms all flags, returns true and leaves "首页" false, so the next call
     * returns false. A title that is not a key returns false and leaves isSoundOn unchanged.
     */
    public static boolean consumeTabFlag(String tabName) {
        if (tabFlags.containsKey(tabName)) {
            if (App.isSoundOn) {
                // Putting an existing key does not change the HashMap's structure, so updating
                // values while iterating keySet does not throw ConcurrentModificationException.
                for (String key : tabFlags.keySet()) {
                    tabFlags.put(key, true);
                }
                App.isSoundOn = false;
            }
            for (String key : tabFlags.keySet()) {
                if (key.equals(tabName)) {
                    // Unboxing is safe here because every key was initialised with a Boolean and
                    // only true or false are written back.
                    boolean value = tabFlags.get(key);
                    tabFlags.put(key, false);
                    return value;
                }
            }
        }
        return false;
    }

    /**
     * The course id "0" tells buildTabBar to use the first course in the list unless a saved
     * default course overrides it.
     */
    private void loadDefaultCategory(int defaultType) {
        buildTabBar(defaultType, "0");
    }

    /**
     * Uses the cached "App_category" JSON when it is present and builds the bar at once. Otherwise
     * it starts an asynchronous fetch with a fixed exam id through uiHandler and returns; the bar
     * is then built later in onHandlerMessage.
     */
    public void loadCachedCategory(int defaultType) {
        String category = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE).getString("App_category", null);
        if (TextUtils.isEmpty(category)) {
            String examId = "1414";
            SelectSubjectActivity.fetchCoursesByExamId(activityContext, uiHandler, examId);
            return;
        }

        // Gson throws JsonSyntaxException if the cached text is not valid JSON for
        // HomeSelectCourse.
        MainActivity.homeSelectCourse = new Gson().fromJson(category, HomeSelectCourse.class);
        loadDefaultCategory(defaultType);
    }

    /**
     * Posts device id, account uid, package name, channel, visitor flag and platform "2" to the
     * addGIOMsg endpoint. The response body is not examined, and only a failure produces the
     * network-error notice. onCreate calls it only on App's first start.
     */
    private void bindGioAccount() {
        Map<String, String> params = new HashMap<>(8);
        params.put("phone_uuid", App.getDeviceId(activityContext));
        params.put("userid", App.loadAccount(activityContext).getUid());
        params.put("package_name", "com.prisavan_health");
        params.put("market", App.channelName);
        // Sends "1" while App.isPaused is set and "0" otherwise.
        params.put("is_visitor", App.isPaused ? "1" : "0");
        params.put("platform", "2");
        HttpRequestUtil.sendRequest(
                activityContext,
                logTag,
                App.apiHost + "/index/addGIOMsg",
                "添加gio绑定信息",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                error -> showNetworkError());
    }

    // 获取当前模板ID，无数据时默认为0
    public static int getCourseTemplateId() {
        // Lazily creates an empty HomeSelectCourse with template 0, so the result always falls
        // into the default branches. Afterwards, checks for a null homeSelectCourse no longer see
        // null.
        if (null == homeSelectCourse) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        }
        return homeSelectCourse.getTemplateId();
    }

    /**
     * Must run before offlineLayout, mainMenuLayout or mainBarRecycler is used, because it sets
     * those fields. The two click listeners feed onClick, which is the only way the offline bar
     * switches tabs.
     */
    private void initViews() {
        mainMenuLayout = findViewById(com.prisavan_health.R.id.main_menu);
        mainBarRecycler = findViewById(com.prisavan_health.R.id.mainbar_rv);
        FrameLayout fragmentContainer = findViewById(com.prisavan_health.R.id.main_content_fl);
        offlineLayout = findViewById(com.prisavan_health.R.id.offline_ll);
        homeBarLayout = findViewById(com.prisavan_health.R.id.main_homebar_ll);
        myBarLayout = findViewById(com.prisavan_health.R.id.main_mybar_ll);
        homeBarLayout.setOnClickListener(this);
        myBarLayout.setOnClickListener(this);
    }

    // 按包名判断是否开启
    public static boolean isSupportedPackage() {
        // The switch compares the hash code of a fixed string with a single constant. The result
        // is therefore the same on every call: true only when the hash equals that case value.
        switch ("com.prisavan_health".hashCode()) {
            case -1698152859:
                return true;
            default:
                return false;
        }
    }

    /**
     * Constant false, like the two methods after it.
     */
    public static boolean isHealthPackageT() {
        return false;
    }

    public static boolean isHealthPackageS() {
        return false;
    }

    public static boolean isHealthPackageU() {
        return false;
    }

    /**
     * Constant false, so on tab 6 showTabFragment's default-template branch always creates
     * MyFragment rather than BkktMyFragment.
     */
    public static boolean isBkktEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.prisavan_health.R.layout.com_main_layout);
        // Stores pixel width, height and density in statics so that other classes can size views
        // without a Context.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int screenDensity = dm.densityDpi;

        MainActivity.screenDensity = dm.density;

        // Opens the per-user preference file "user_" plus uid. onHandlerMessage writes the fetched
        // course data into it, and the "default_course" entry is read from it.
        String sharedPreferencesFile = "user_" + App.loadAccount(activityContext).getUid();
        prefs = new CipherSharedPreferences(activityContext, sharedPreferencesFile, MODE_PRIVATE);

        defaultCourse = new Gson().fromJson(prefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        Intent intent = getIntent();
        int indexTab = intent.getIntExtra("tag", 2);
        MainActivity.isCreated = true;
        // 加载离线模式
        App.isOfflineMode = intent.getBooleanExtra("offlineTag", false);
        // Defaults to 1, which buildTabBar reads as "open the first tab of the bar".
        int defaultType = intent.getIntExtra("showtag", 1);

        // The offline path does no network work: it reuses App's already loaded courses and shows
        // tab 6 directly, without building the RecyclerView bar.
        if (App.isOfflineMode) {
            initViews();
            offlineLayout.setVisibility(View.VISIBLE);
            MainActivity.homeSelectCourse = App.getInstance().homeCourses;
            // With offline mode on, tab 6 also highlights the "my" entry of the static offline bar
            // through selectTabViews.
            showTabFragment(6);
        } else {
            new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
            // Gson returns null for a missing extra, which sends the check below to the cache or
            // fetch path.
            MainActivity.homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
            initViews();
            // 启动session自动刷新
            App.getInstance().startSessionRefresh();
            if (App.isUpdating) {
                App.getInstance().startLogUpload();
            }
            // 将自己添加到活动列表
            App.getInstance().addActivity(this);
            // Falls back to the cache, or to a fetch, whenever the intent carried no usable course
            // list or no tab bar list.
            if (MainActivity.homeSelectCourse == null
                    || EmptyChecker.isEmpty2(MainActivity.homeSelectCourse.getCourseList())
                    || MainActivity.homeSelectCourse.isEmptyBarList()) {
                this.loadCachedCategory(defaultType);
            } else {
                loadDefaultCategory(defaultType);
            }
            // 更新gio 账号
            if (App.getInstance().isFirstStart) {
                bindGioAccount();
            }
        }

        // If both ids are present and a course list exists, the course matching intentCourseId
        // becomes defaultCourse, unless it already is. The loop does not break, so with duplicate
        // ids the last match wins.
        intentCategoryId = intent.getStringExtra("categoryId");
        intentCourseId = intent.getStringExtra("courseId");

        boolean empty = TextUtils.isEmpty(intentCategoryId);
        // Runs after the tab setup above, so the arguments of a fragment already built there keep
        // the earlier defaultCourse. If the data is fetched instead, buildTabBar assigns
        // defaultCourse again when it arrives.
        if (!TextUtils.isEmpty(intentCategoryId) && intentCourseId != null && homeSelectCourse.getCourseList() != null) {
            if (defaultCourse == null || !intentCourseId.equals(defaultCourse.getId())) {
                for (HomeSelectCourse.CourseListBean bean : homeSelectCourse.getCourseList()) {
                    if (intentCourseId.equals(bean.getId())) {
                        defaultCourse = bean;
                    }
                }
            }
        }
    }

    /**
     * Stops the session refresh and periodic task on App, and unregisters the update download
     * listener, so none of them outlive the main screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止session自动刷新
        App.getInstance().stopSessionRefresh();
        // 停止定期任务
        App.getInstance().stopPeriodicTask();

        Beta.unregisterDownloadListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the same extras as onCreate, but the course data is then reloaded through
        // loadCachedCategory.
        int defaultType = intent.getIntExtra("showtag", 1);
        // 显示底部menu
        mainMenuLayout.setVisibility(View.VISIBLE);
        // loadCachedCategory below replaces this value with the cached copy when one exists, or
        // starts a fetch.
        MainActivity.homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
        intentCategoryId = intent.getStringExtra("categoryId");
        intentCourseId = intent.getStringExtra("courseId");
        boolean empty = TextUtils.isEmpty(intentCategoryId);
        // buildTabBar keeps 9528 only if a bar entry has that type; otherwise it falls back to the
        // first entry. The routing to tab 5 happens in showTabFragment, which checks
        // App.lastTabIndex == 9528 itself.
        if (App.lastTabIndex == 9528) {
            defaultType = 9528;
        }

        if (MainActivity.homeSelectCourse != null) {
            EmptyChecker.isEmpty2(MainActivity.homeSelectCourse.getCourseList());
        }
        loadCachedCategory(defaultType);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // 切换底部Tab对应的页面
    public void showTabFragment(int index) {
        // A pending App.lastTabIndex overrides the requested index, and 9528 maps to tab 5.
        // Example: lastTabIndex 4 and index 1 give tab 4; after the commit the bar is rebuilt with
        // 4 selected and lastTabIndex is reset to -1.
        int linkTabIndex = App.lastTabIndex == -1 ? index : App.lastTabIndex;
        linkTabIndex = App.lastTabIndex == 9528 ? 5 : linkTabIndex;
        // 声明事务
        FragmentTransaction transaction;

        // Each call builds a new fragment and replaces the container's content, so a fragment's
        // state does not survive switching away and back.
        transaction = getSupportFragmentManager().beginTransaction();
        // Each case except 3 records its index in App.currentTab, which the bar's click handler
        // compares to skip a tap on the tab already shown. An index with no case commits an empty
        // transaction and leaves App.currentTab unchanged.
        switch (linkTabIndex) {
            // Tab 6 chooses its fragment by template id: 1, 3, 4, and otherwise the BkktMyFragment
            // or MyFragment choice.
            case 6:
                App.currentTab = 6;
                if (getCourseTemplateId() == 1) {
                    mineFragment = new MineFragment();
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, mineFragment);
                } else if (getCourseTemplateId() == 3) {
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, new MTowMineFragment());
                } else if (getCourseTemplateId() == 4) {
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, new MyBKTKFragment());
                } else {
                    if (isBkktEnabled()) {
                        bkktMyFragment = new BkktMyFragment();
                        transaction.replace(com.prisavan_health.R.id.main_content_fl, bkktMyFragment);
                    } else {
                        myFragment = new MyFragment();
                        transaction.replace(com.prisavan_health.R.id.main_content_fl, myFragment);
                    }
                }
                if (App.isOfflineMode) {
                    selectTabViews(com.prisavan_health.R.id.main_mybar_ll,
                            com.prisavan_health.R.id.main_mybar_iv,
                            com.prisavan_health.R.id.main_mybar_tv);
                }
                break;
            // defaultCourse is serialized to JSON for templates 1 and default; templates 3 and 4
            // build their fragments without arguments.
            case 1:
                App.currentTab = 1;
                Bundle bundle1 = new Bundle();
                bundle1.putString("courseListBean", new Gson().toJson(defaultCourse));
                if (getCourseTemplateId() == 1) {
                    moduleHomeFragment = new ModuleHomeFragment1();
                    moduleHomeFragment.setArguments(bundle1);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, moduleHomeFragment);
                } else if (getCourseTemplateId() == 3) {
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, new FindFragment());
                } else if (getCourseTemplateId() == 4) {
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, new HomeFragmentTwo());
                } else {
                    homeFragment = new HomeFragment();
                    homeFragment.setArguments(bundle1);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, homeFragment);
                }
                if (App.isOfflineMode) {
                    selectTabViews(com.prisavan_health.R.id.main_homebar_ll,
                            com.prisavan_health.R.id.main_homebar_iv,
                            com.prisavan_health.R.id.main_homebar_tv);
                }
                break;
            // Index 9528 also reaches this case, through the mapping at the top of this method.
            case 5:
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                transaction.replace(com.prisavan_health.R.id.main_content_fl, myClassFragment);
                break;
            case 2:
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle bundle2 = new Bundle();
                // Passes on the "isClass" extra of the intent that started this activity,
                // defaulting to 0.
                bundle2.putInt("isClass", getIntent().getIntExtra("isClass", 0));
                classFragment.setArguments(bundle2);
                transaction.replace(com.prisavan_health.R.id.main_content_fl, classFragment);
                break;
            case 3:
                // Opens a separate activity instead of replacing the fragment, so App.currentTab
                // and the container stay as they were; the empty transaction is still committed
                // below.
                startActivity(new Intent(MainActivity.this, FreeCollarActivity.class).putExtra("categoryId", homeSelectCourse.getCategoryId()));
                break;
            case 4:
                App.currentTab = 4;
                // App.lastCourseIndex is consumed once: it is copied into the arguments and then
                // reset to -1, so a later visit opens without a target course.
                Bundle bundle3 = new Bundle();
                // 是否需要跳转到指定课程
                if (App.lastCourseIndex != -1) {
                    bundle3.putInt("courseId", App.lastCourseIndex);
                    App.lastCourseIndex = -1;
                }
                // 设置title
                String title = "购买";
                // The title comes from the first bar entry whose type is "4"; "购买" is used when no
                // entry has that type or the list is empty.
                if (mainBarList != null && mainBarList.size() > 0) {
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
                            title = mainBarList.get(i).getTitle();
                            break;
                        }
                    }
                }
                bundle3.putString("title", title);
                if (getCourseTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundle3);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, featuredCourseOneFragment);
                } else if (getCourseTemplateId() == 3) {
                    Fragment fragment = new FeaturedCourseTowFragment();
                    fragment.setArguments(bundle3);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, fragment);
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundle3);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, featuredCourseFragment);
                }
                break;
            // Tabs 16, 15, 9, 7, 8, 20 and 19 each show one fixed fragment whatever the template.
            case 16:
                App.currentTab = 16;
                transaction.replace(com.prisavan_health.R.id.main_content_fl, new DiscoverFragment());
                break;
            case 15:
                App.currentTab = 15;
                transaction.replace(com.prisavan_health.R.id.main_content_fl, new StudyFragment());
                break;
            case 9:
                App.currentTab = 9;
                transaction.replace(com.prisavan_health.R.id.main_content_fl, new PublicClassFragment());
                break;
            case 7:
                App.currentTab = 7;
                transaction.replace(com.prisavan_health.R.id.main_content_fl, new LiveFragmentNew());
                break;
            case 8:
                App.currentTab = 8;
                MyQuestionsFragment questionsFragment = MyQuestionsFragment.newInstance(false);
                transaction.replace(com.prisavan_health.R.id.main_content_fl, questionsFragment);
                break;
            // Builds the same arguments and template choice as tab 4, including the type "4" title
            // lookup.
            case 10:
                App.currentTab = 10;
                Bundle bundle = new Bundle();
                // 是否需要跳转到指定课程
                if (App.lastCourseIndex != -1) {
                    bundle.putInt("courseId", App.lastCourseIndex);
                    App.lastCourseIndex = -1;
                }
                // 设置title
                String mtitle = "购买";
                if (mainBarList != null && mainBarList.size() > 0) {
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
                            mtitle = mainBarList.get(i).getTitle();
                            break;
                        }
                    }
                }
                bundle.putString("title", mtitle);
                if (getCourseTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundle);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, featuredCourseOneFragment);
                } else if (getCourseTemplateId() == 3) {
                    Fragment fragment = new FeaturedCourseTowFragment();
                    fragment.setArguments(bundle);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, fragment);
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundle);
                    transaction.replace(com.prisavan_health.R.id.main_content_fl, featuredCourseFragment);
                }
                break;
            case 20:
                App.currentTab = 20;
                Fragment topFragment = new AttendClassFragment();
                transaction.replace(com.prisavan_health.R.id.main_content_fl, topFragment);
                break;
            case 19:
                App.currentTab = 19;
                Fragment bottomFragment = new QuestionBankFragment();
                transaction.replace(com.prisavan_health.R.id.main_content_fl, bottomFragment);
                break;
            case 12:
                App.currentTab = 12;
                Bundle bundle4 = new Bundle();
                // Unlike tabs 4 and 10, App.lastCourseIndex is passed here without being reset,
                // and it may still be -1.
                bundle4.putInt("courseId", App.lastCourseIndex);
                // Requires App's homeCourses to be non-null; buildTabBar sets it before it shows
                // any tab.
                bundle4.putString("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                QuestionBankCourseFragment questionBankCourseFragment = new QuestionBankCourseFragment();
                questionBankCourseFragment.setArguments(bundle4);
                transaction.replace(com.prisavan_health.R.id.main_content_fl, questionBankCourseFragment);
                break;
            // Builds the same arguments as tab 12 but opens the video module fragment.
            case 11:
                App.currentTab = 11;
                Bundle bundle5 = new Bundle();
                bundle5.putInt("courseId", App.lastCourseIndex);
                bundle5.putString("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                HomeVideoModuleFragment videoModuleFragment = new HomeVideoModuleFragment();
                videoModuleFragment.setArguments(bundle5);
                transaction.replace(com.prisavan_health.R.id.main_content_fl, videoModuleFragment);
                break;
            // Tabs 13 and 14 pass only the category id.
            case 13:
                App.currentTab = 13;
                Bundle bundle6 = new Bundle();
                bundle6.putString("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                HomeLiveModuleFragment videoLiveFragment = new HomeLiveModuleFragment();
                videoLiveFragment.setArguments(bundle6);
                transaction.replace(com.prisavan_health.R.id.main_content_fl, videoLiveFragment);
                break;
            case 14:
                App.currentTab = 14;
                Bundle bundle7 = new Bundle();
                bundle7.putString("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                HomeMicroClassFragment microClassFragment = new HomeMicroClassFragment();
                microClassFragment.setArguments(bundle7);
                transaction.replace(com.prisavan_health.R.id.main_content_fl, microClassFragment);
                break;
        }
        // commit() only schedules the transaction, so the fragment is attached on a later pass of
        // the main thread, not before this method returns.
        transaction.commit();
        // Rebuilds the bar so that its highlight matches the tab just forced by lastTabIndex, then
        // clears that pending value.
        if (App.lastTabIndex != -1) {
            openMainBar(App.lastTabIndex);
            App.lastTabIndex = -1;
        }
    }

    // 打开主页底部栏
    public void openMainBar(int type) {
        // Passes false for both the wrong-question-book update flag and the class-study flag, so a
        // bar rebuilt this way shows neither.
        setupMainBar(type, false, false);
    }

    @Override
    // 处理底部栏点击
    public void onClick(View v) {
        // Only the two offline bar layouts register this listener in initViews: one opens tab 1
        // and the other tab 6.
        int id = v.getId();
        if (id == com.prisavan_health.R.id.main_homebar_ll) {
            // 切换到主页
            showTabFragment(1);
        } else if (id == com.prisavan_health.R.id.main_mybar_ll) {
            // 切换到我的
            showTabFragment(6);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // App.lastTabIndex is set elsewhere to ask for a tab when this screen returns to the
        // foreground.
        if (App.lastTabIndex != -1) {
            // 9527 triggers a server check of the selected category instead of a tab switch;
            // lastTabIndex stays 9527 until that check's callback clears it.
            if (App.lastTabIndex == 9527) {
                if (App.selectedCategory != null
                        && App.selectedCategory.getCategoryId() != null) {
                    checkClassAccess(App.selectedCategory.getCategoryId());
                }
            } else {
                // 9528 is left pending so that showTabFragment can map it to tab 5 on the next
                // call.
                if (App.lastTabIndex == 9528) {
                    return;
                }
                // showTabFragment rebuilds the bar for this index and resets lastTabIndex itself.
                showTabFragment(App.lastTabIndex);
                App.lastTabIndex = -1;
            }
        }
    }

    // 查看是否有班级学习标签
    public void checkClassAccess(String cateId) {
        // Asks findClassTabbar whether the category has class study. With errcode 0 and isShow
        // "1", it submits App's selected course as an interest course; with any other isShow, it
        // offers a contact-support dialog. Both branches clear lastTabIndex, except when isShow
        // "1" arrives with a selected course. Without isShow or with a nonzero errcode nothing
        // changes, so a lastTabIndex of 9527 makes the next onResume ask again.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("market", App.channelName);
        paramMap.put("categoryId", cateId);
        // The loading dialog is dismissed in both the success and the error callback.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", paramMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dismissLoadingDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    int errcode = obj.optInt("errcode");
                    if (errcode == 0) {
                        if (obj.has("isShow")) {
                            if (obj.optString("isShow").equals("1")) {
                                // 提交选择的科目
                                List<HomeSelectCourse.CourseListBean> newList = new ArrayList<>();
                                // The selected course is cleared after it is submitted, so a
                                // repeated response does not submit it twice.
                                if (App.getInstance().selectedCourse != null) {
                                    newList.add(App.getInstance().selectedCourse);
                                    SelectSubjectActivity.submitInterestCourses(activityContext, newList, cateId, 0, -2);
                                    App.getInstance().selectedCourse = null;
                                } else {
                                    App.lastTabIndex = -1;
                                }
                            } else {
                                // One button opens the menu listener and the other the retry
                                // listener; both receive this activity.
                                showTwoButtonDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服", new MainActivityMenuListener(MainActivity.this), "我知道了", new MainActivityRetryListener(MainActivity.this));
                                App.lastTabIndex = -1;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the loading dialog was already dismissed
                    // above.
                    e.printStackTrace();
                }
            }
        }, error -> {
            dismissLoadingDialog();
            toastResource(com.prisavan_health.R.string.network_error);
        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Rebuilds the bar from mainBarList. i is the type to highlight, and the two flags are passed
     * to the adapter as given. An empty or null list only shows an error toast.
     */
    public void setupMainBar(int i, boolean cuotiBook_update, boolean studyClass) {
        if (mainBarList != null && mainBarList.size() > 0) {
            // 通过接口数据来加载主底bar
            GridLayoutManager gm = new GridLayoutManager(MainActivity.this, mainBarList.size());
            mainBarRecycler.setLayoutManager(gm);
            RecyclerView.RecycledViewPool pool = mainBarRecycler.getRecycledViewPool();
            // Lets the pool keep up to 10 recycled views of view type 0.
            pool.setMaxRecycledViews(0, 10);
            mainBarRecycler.setRecycledViewPool(pool);
            // A new adapter is created and stored in the static field on every rebuild, replacing
            // the previous one.
            mainBarAdapter = new MainBarAdapter(i, activityContext, mainBarList, getCourseTemplateId(), cuotiBook_update, studyClass);

            mainBarRecycler.setAdapter(mainBarAdapter);
            // Needs homeSelectCourse to be non-null. Each rebuild also triggers a red-dot request
            // with type "8".
            loadClassRedDot(String.valueOf(homeSelectCourse.getCategoryId()), "8");
            mainBarAdapter.setOnItemClickListener(new MainBarAdapter.MainBarListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    // A tap on the tab already shown is ignored. Otherwise the selection and the
                    // content are switched; Integer.valueOf throws NumberFormatException if an
                    // entry's type is not numeric.
                    if (App.currentTab != Integer.valueOf(mainBarList.get(postion).getType())) {
                        int tabType = Integer.valueOf(mainBarList.get(postion).getType());
                        mainBarAdapter.setSelectedType(tabType);
                        showTabFragment(Integer.valueOf(mainBarList.get(postion).getType()));
                    }
                }

                @Override
                public void onGoHeadClick(View view) {
                    // Looks for home_scrollview in whichever fragment currently fills the
                    // container and scrolls it to the top; a fragment without that view is left as
                    // it is.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(com.prisavan_health.R.id.main_content_fl);
                    View fragmentView = fragment.getView();
                    MyScrollView scrollView = (MyScrollView) fragmentView.findViewById(com.prisavan_health.R.id.home_scrollview);
                    if (scrollView != null) {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }
            });
        } else {
            toastResource(com.prisavan_health.R.string.unknown_error);
        }
    }

    public MainBarAdapter getMainBarAdapter() {
        return mainBarAdapter;
    }

    /**
     * Fills mainBarList for the template, picks the starting tab, publishes the course data to
     * App, chooses defaultCourse, shows the tab and runs any pending jump. activeTabId 1 means
     * "first entry". courseId "0" or empty means the first course.
     */
    private void buildTabBar(int activeTabId, String courseId) {
        // Without course data it logs the problem, opens exam selection and stops, leaving the bar
        // and the content untouched.
        if (homeSelectCourse == null || EmptyChecker.isEmpty2(homeSelectCourse.getCourseList())) {
            AppLogger.logError("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            startActivity(new Intent(activityContext, SelectExaminActivity.class));
            return;
        }
        // Templates 1, 3 and 4 use fixed local bars; every other template uses the server's tab
        // list.
        int templateId = getCourseTemplateId();
        switch (templateId) {
            case 1: {
                mainBarList.clear();
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_homebar_selector1, "练习", 1));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_micro_class_selector, "0元课", 14));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_mybar_selector1, "我的", 6));
                break;
            }
            case 3: {
                mainBarList.clear();
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_find_selector, "首页", 1));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_study_selector, "学习", 15));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_my_selector, "我的", 6));
                break;
            }
            case 4: {
                mainBarList.clear();
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_homebar_selector3, "首页", 1));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_attend_class_selector, "上课", 20));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_tiku_selector, "题库", 19));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_icon_gan_huo_selector, "发现", 16));
                mainBarList.add(new MainBarList(com.prisavan_health.R.drawable.main_mybar_selector3, "我的", 6));
                break;
            }
            default: {
                // May set mainBarList to null, which the retry branch below handles.
                mainBarList = homeSelectCourse.getAppTabbarList();
                break;
            }
        }
        int defaultTabId = activeTabId;
        if (mainBarList == null) {
            // loadCachedCategory may call back into this method at once when a cache exists, so
            // retryCount is what bounds the recursion.
            if (this.retryCount >= 2) {
                toastResource(com.prisavan_health.R.string.unknown_error);
            } else {
                loadCachedCategory(1);
                this.retryCount++;
            }
        } else {
            if (mainBarList.size() > 0) {
                // Example: with entry types [1,15,4,6], an activeTabId of 1 picks 1 (the first
                // entry's type); 6 is kept because it is present; 20 falls back to 1.
                if (1 == activeTabId) {
                    defaultTabId = Integer.parseInt(mainBarList.get(0).getType());
                } else {
                    // needReset becomes true only when the loop reaches the last entry without a
                    // match.
                    boolean needReset = false;
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (activeTabId == Integer.parseInt(mainBarList.get(i).getType())) {
                            break;
                        } else if (i == mainBarList.size() - 1) {
                            needReset = true;
                        }
                    }
                    if (needReset) {
                        defaultTabId = Integer.parseInt(mainBarList.get(0).getType());
                    }
                }
                // Builds the bar with the chosen tab highlighted before the content is shown.
                openMainBar(defaultTabId);
            } else {
                // With an empty list, the toast appears but execution continues with the course
                // and tab steps below.
                toastResource(com.prisavan_health.R.string.unknown_error);
            }
            // From here on App's homeCourses, selectedCategory and currentCategory describe this
            // data, and later tabs read them.
            courseList = homeSelectCourse.getCourseList();
            App.getInstance().homeCourses = homeSelectCourse;
            // selectedCategory and currentCategory are set to the same new object.
            App.selectedCategory = App.currentCategory = new BuyedCategory.ListBean();
            App.currentCategory.setCategoryId(String.valueOf(homeSelectCourse.getCategoryId()));
            App.currentCategory.setCourseList(homeSelectCourse.getCourseList());
            int selectedIndex = 0;
            // A non-matching id also leaves selectedIndex at 0, so the first course is used.
            boolean useAll = ("0".equals(courseId)) || TextUtils.isEmpty(courseId);
            if (!useAll) {
                for (int i = 0; i < courseList.size(); i++) {
                    if (courseId.equals(courseList.get(i).getId())) {
                        defaultCourse = courseList.get(i);
                        selectedIndex = i;
                        break;
                    }
                }
            }
            App.getInstance().firstCourse = courseList.get(selectedIndex);
            defaultCourse = App.getInstance().firstCourse;

            // A course saved under "default_course" in the per-user file takes priority if its id
            // still appears in the current list. It is skipped when the start tab is 9528.
            String defaultCategory = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(activityContext).getUid(), MODE_PRIVATE).getString("default_course", null);
            if (!TextUtils.isEmpty(defaultCategory) && defaultTabId != 9528) {
                HomeSelectCourse.CourseListBean current = new Gson().fromJson(defaultCategory, HomeSelectCourse.CourseListBean.class);
                for (HomeSelectCourse.CourseListBean course : homeSelectCourse.getCourseList()) {
                    if (course.getId().equals(current.getId())) {
                        App.getInstance().firstCourse = current;
                        defaultCourse = App.getInstance().firstCourse;
                        break;
                    }
                }
            }

            // Every listed id opens the same tab, except 9528, which opens tab 5; any other id
            // opens tab 1.
            switch (defaultTabId) {
                case 11:
                    showTabFragment(11);
                    break;
                case 12:
                    showTabFragment(12);
                    break;
                case 13:
                    showTabFragment(13);
                    break;
                case 14:
                    showTabFragment(14);
                    break;
                case 1:
                    showTabFragment(1);
                    break;
                case 6:
                    showTabFragment(6);
                    break;
                case 9528:
                    showTabFragment(5);
                    break;
                case 2:
                    showTabFragment(2);
                    break;
                case 5:
                    showTabFragment(5);
                    break;
                case 4:
                    showTabFragment(4);
                    break;
                case 7:
                    showTabFragment(7);
                    break;
                case 8:
                    showTabFragment(8);
                    break;
                case 9:
                    showTabFragment(9);
                    break;
                case 10:
                    showTabFragment(10);
                    break;
                case 15:
                    showTabFragment(15);
                    break;
                case 16:
                    showTabFragment(16);
                    break;
                case 20:
                    showTabFragment(20);
                    break;
                case 19:
                    showTabFragment(19);
                    break;
                default:
                    showTabFragment(1);
                    break;
            }
            // Runs after the tab has been shown, so a pending jump opens on top of the main
            // screen.
            handlePendingJump();
        }
    }

    // 处理待执行的跳转
    private void handlePendingJump() {
        // Jumps only when a pending jump exists, the stored "login_state" is true and App.isPaused
        // is not set.
        if (ExamUtils.getInstance().hasPendingJump(this)) {
            boolean isLoggedIn = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE).getBoolean("login_state", false);
            if (isLoggedIn && !App.isPaused) {
                JumpParam param = ExamUtils.getInstance().getPendingJump(activityContext);
                if (param != null) {
                    // The pending flag is cleared before the jump, so the jump runs at most once
                    // even if this method is called again.
                    ExamUtils.getInstance().setPendingJump(activityContext, false);
                    JumpUtil.getInstance().jump(activityContext, param);
                }
            }
        }
    }

    public void loadClassRedDot(String cateId, String type) {

        // Uses the same endpoint as checkClassAccess, but adds type, uid and session id and reads
        // only the redDot field.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("market", App.channelName);
        paramMap.put("categoryId", cateId);
        paramMap.put("type", type);
        paramMap.put("uid", App.loadAccount(activityContext).getUid());
        paramMap.put("sessionid", App.loadAccount(activityContext).getSessionid());

        // The loading dialog is dismissed in both callbacks; a failure shows only a network-error
        // toast and leaves the badge as it was.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", paramMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dismissLoadingDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    int errcode = obj.optInt("errcode");
                    if (errcode == 0) {
                        // Only the string value "1" turns the badge on; a missing or different
                        // value turns it off.
                        if (obj.has("redDot") && "1".equals(obj.optString("redDot"))) {
                            hasRedDot = true;
                        } else {
                            hasRedDot = false;
                        }
                        // The adapter may have been replaced since the request was sent; the
                        // current one receives the badge.
                        if (mainBarAdapter != null) {
                            mainBarAdapter.setShowType8Badge(hasRedDot);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
            dismissLoadingDialog();
            toastResource(com.prisavan_health.R.string.network_error);
        });
    }

    // 科目数据加载完成后缓存并重建底部栏
    @Override
    protected void onHandlerMessage(Message msg) {
        // Message 1824 must carry a HomeSelectCourse, because the object is cast directly. It is
        // cached as JSON under "App_category" in the per-user file, and then the bar is built. A
        // null object is ignored, and all other messages go to the base class.
        switch (msg.what) {
            case 1824: {
                Object obj = msg.obj;
                if (obj != null) {
                    homeSelectCourse = (HomeSelectCourse) obj;
                    CipherSharedPreferences.Editor edit = prefs.edit();
                    edit.putString("App_category", new Gson().toJson(homeSelectCourse));
                    edit.apply();
                    // A pending tab is built with intentCourseId; otherwise the first tab and the
                    // first course are used.
                    if (pendingTab != -1) {
                        buildTabBar(pendingTab, intentCourseId);
                        pendingTab = -1;
                    } else {
                        loadDefaultCategory(1);
                    }
                }
                break;
            }
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    // 获取广告列表并弹出广告
    public static void loadAdList(String isChange, String categoryId, String courseId, String version, String pageType, Context activityContext) {
        // The tab title derived from pageType selects the tabFlags entry, and it is also passed to
        // the request as its log tag.
        String title = TabTitleResolver.getTabTitle(pageType);
        HashMap<String, String> paramMap = new HashMap<>(16);
        paramMap.put("type", isChange);
        paramMap.put("market", App.channelName);
        paramMap.put("categoryid", categoryId);
        paramMap.put("courseid", courseId);
        paramMap.put("uid", App.loadAccount(activityContext).getUid());
        paramMap.put("version", version);
        paramMap.put("pageType", pageType);
        // App.lastPayOrderId is overwritten with the pageType of every call, before the request is
        // sent or skipped.
        App.lastPayOrderId = pageType;
        // After an auto-login the request is always sent with isChange "1", and the auto-login
        // flag is cleared, so the next call goes through tabFlags.
        if (App.isAutoLogin) {
            paramMap.put("isChange", "1");
            App.isAutoLogin = false;
        } else {
            // Each title allows one request until App.isSoundOn re-arms the flags. A title that is
            // not in tabFlags never sends a request.
            boolean canDo = consumeTabFlag(title);
            if (canDo) {
                paramMap.put("isChange", "0");
            } else {
                return;
            }

        }
        HttpRequestUtil.sendRequest(activityContext, title, App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", paramMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int errcode = obj.optInt("errcode");
                    if (errcode == 0) {
                        ADMData admd = new Gson().fromJson(response, ADMData.class);
                        // The dialog is shown only for errcode 0 and a non-empty list; JSON errors
                        // are logged.
                        if (admd != null && admd.getList().size() > 0) {
                            List<ADMData.ListBean> dialogDataList = admd.getList();
                            showAdDialog(dialogDataList, activityContext);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> Toast.makeText(activityContext, com.prisavan_health.R.string.network_error, Toast.LENGTH_SHORT).show());
    }

    // 添加广告记录
    public static void postAdRecord(String id, String event, String pageType, Context activityContext, String logTag) {
        // Sends ad id, event and pageType together with channel and uid. The response is only
        // parsed, and no result reaches the caller.
        HashMap<String, String> paramMap = new HashMap<>(16);
        paramMap.put("market", App.channelName);
        paramMap.put("uid", App.loadAccount(activityContext).getUid());
        paramMap.put("id", id);
        paramMap.put("event", event);
        paramMap.put("pageType", pageType);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/addAdRecord", "添加广告记录", paramMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response).optInt("errcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> Toast.makeText(activityContext, com.prisavan_health.R.string.network_error, Toast.LENGTH_SHORT).show());
    }

    /**
     * All three ids must exist in the current layout, because the views that are found are marked
     * selected without a null check. The previous selection is cleared first, so one tab stays
     * highlighted at a time.
     */
    public void selectTabViews(int layoutId, int iconId, int textId) {
        if (selectedTabLayout != null) {
            selectedTabLayout.setSelected(false);
        }
        if (selectedTabIcon != null) {
            selectedTabIcon.setSelected(false);
        }
        if (selectedTabText != null) {
            selectedTabText.setSelected(false);
        }
        selectedTabLayout = findViewById(layoutId);
        selectedTabIcon = findViewById(iconId);
        selectedTabText = findViewById(textId);

        selectedTabLayout.setSelected(true);
        selectedTabIcon.setSelected(true);
        selectedTabText.setSelected(true);

    }

    public static void showAdDialog(List<ADMData.ListBean> dialogDataList, Context context) {
        // A null or empty list, or a null context, shows nothing.
        if (dialogDataList != null && dialogDataList.size() > 0 && context != null) {
            new AdDialog(context, dialogDataList).show();
        }
    }

    // 通知打开弹窗
    public void showNoticeDialog() {
        // Builds a full-width, non-cancelable dialog that prompts the user to enable
        // notifications, and syncs the stored permission state with the server.
        Dialog notifyDialog = new Dialog(activityContext, com.prisavan_health.R.style.dialog_style);
        Window dialogWindow = notifyDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // requestWindowFeature must come before setContentView, which is called at the end of
            // this method.
            notifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
        }
        // The dialog can be closed only through its close or go buttons.
        notifyDialog.setCancelable(false);
        notifyDialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(activityContext).inflate(com.prisavan_health.R.layout.layout_notification_msg, null);
        // Closing the dialog also records that the notice was dismissed, through ExamUtils.
        contentView.findViewById(com.prisavan_health.R.id.close_iv).setOnClickListener(v -> {
            notifyDialog.dismiss();
            ExamUtils.getInstance().markNoticeClosed(activityContext);
        });
        View btn_go = contentView.findViewById(com.prisavan_health.R.id.btn_go);
        btn_go.setSelected(true);
        // Opens the notification settings page that matches the API level; NEW_TASK is set on the
        // intent before it starts.
        btn_go.setOnClickListener(v -> {
            notifyDialog.dismiss();
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 to 25 the settings page reads the "app_package" and "app_uid" extras
                // rather than EXTRA_APP_PACKAGE.
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                // Below API 21 there is no notification settings action, so the app details page
                // is opened instead.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        // Reconciles the stored "isOpenNoticeAuthority" value with the system switch: enabled with
        // "0" uploads "1", and disabled with "1" uploads "0". An empty stored value uploads
        // nothing, and homeFragment must exist whenever an upload happens.
        String status = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE).getString("isOpenNoticeAuthority", "");
        if (areNotificationsEnabled(this) && !TextUtils.isEmpty(status)) {
            // 提交给后台 更新消息标记
            if ("0".equals(status)) {
                homeFragment.uploadNoticeAuthority("1");
            }
        } else {
            if ("1".equals(status)) {
                homeFragment.uploadNoticeAuthority("0");
            }
        }
        notifyDialog.setContentView(contentView);
        notifyDialog.show();
    }

    /**
     * Reads the app-wide notification switch, not any single channel. Any exception is logged and
     * reported as disabled.
     */
    public boolean areNotificationsEnabled(Context context) {
        boolean enabled = false;
        try {
            NotificationManagerCompat compat = NotificationManagerCompat.from(context);
            enabled = compat.areNotificationsEnabled();// 检测的是总的通知开关
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits. Example: a first press at t shows the toast and
        // stores t; a press at t+1500 exits, while one at t+2500 shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.makeText(
                    getApplicationContext(),
                    "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The exit hook runs while this activity is still alive, before this activity, every
            // tracked activity and finally the process are ended.
            ExamUtils.getInstance().onExit(activityContext);
            super.onBackPressed();
            App.finishAllActivities();
            ProcessKiller.exitApp();
        }
    }
}
