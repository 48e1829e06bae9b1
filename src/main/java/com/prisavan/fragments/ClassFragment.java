/*
 * Shows the chapter lessons of the current course. loadChapterList fetches the course's module
 * list and picks one module by term or by a pending module id. loadVideoList then fetches that
 * module's videos and hands them through chapterHandler to bindChapters, which fills either a
 * three-level expandable list or a tree list. Both responses are cached in encrypted preferences
 * with the uid, course id and term, and restoreCachedCourse reuses them when the same user and
 * course were already loaded today. Lesson taps go through purchase and free checks to
 * requestVideoCode or startVideoPlayer, and both send the shared moduleType, so currentBean and
 * moduleType must be set first.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.TreePoint;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.CirCleBarView;
import com.prisavan.view.DropMoreCoursePopup;
import com.prisavan.view.MyExpandableList;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.ChapterExpandableAdapter;
import app.adapter.CourseTreeAdapter2;
import app.common.ThemeBarHelper;
import tree.TreePointUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for group expansion (one open group at a time), view clicks,
 * pull-to-refresh and lesson taps coming from ChapterExpandableAdapter.
 */
public class ClassFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ChapterExpandableAdapter.ChildClickListener {


    /**
     * Inflated once in onCreateView and returned as the fragment's view; every view field below is
     * looked up from it in initViews.
     */
    private View rootView;
    // ================== Business Data ==================
    public static ClassTrem classTrem = new ClassTrem();
    /**
     * Last parsed video-list response, from the network in loadVideoList or from the
     * "chaptersAndLessons" cache in restoreCachedCourse. It stays null until one of those runs,
     * and the download, player and expand code all read it.
     */
    private ChaptersAndLessons chaptersAndLessons;
    /**
     * Flattened tree nodes built by buildTreePoints. The same list instance is handed to
     * CourseTreeAdapter2, so it is cleared and refilled in place rather than replaced.
     */
    private List<TreePoint> treePoints = new ArrayList<>();
    /**
     * Id-to-node lookup that the tree comparator uses to find a node's level and parent. Entries
     * are put by id and overwritten on rebuilds; the shown code never clears it.
     */
    private HashMap<String, TreePoint> treePointMap = new HashMap<>();

    // ================== Activity / Context ==================
    private MainActivity activity;
    /**
     * Same object as activity, kept as a plain Context for preferences, requests, dialogs and
     * intents.
     */
    private Context activityContext;

    // ================== UI Views ==================
    private RelativeLayout titleBarLayout;
    /**
     * Shows the current course title, carries the up/down arrow drawable, and opens the course
     * dropdown when tapped.
     */
    public TextView titleText;
    /**
     * Term toggle buttons: the left one selects term "1" and the right one selects term "2" in
     * onClick.
     */
    private TextView rightTermText, leftTermText;
    /**
     * Holds the two term buttons. It is hidden when there are fewer than two modules or no network
     * connection.
     */
    private LinearLayout termLayout;

    /**
     * Pull-to-refresh container. Its spinner is stopped by chapterHandler on success, or directly
     * on empty, failed or error responses.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Tree list used for chapter data whose grade is not "2".
     */
    private ListView listView;
    /**
     * Three-level expandable list used when the chapter data has grade "2".
     */
    private MyExpandableList expandableList;

    /**
     * Watched time and total time, formatted by formatDuration in bindChapters.
     */
    private TextView learnedText, allLearningText;
    /**
     * Circular progress set to the watched/total percentage in bindChapters.
     */
    private CirCleBarView progressBar;

    /**
     * Title of the last studied chapter, shown inside floatView.
     */
    private TextView currentChapterTitleText;
    /**
     * Opens the download screen, switches image when download tasks exist, and anchors the
     * multi-window popup.
     */
    private ImageView downloadIcon;

    /**
     * "Continue study" bar. refreshFloatButton shows it only when a saved chapter title and video
     * id exist for this user, course and term.
     */
    private LinearLayout floatView;
    /**
     * Offline placeholder. updateNetworkState swaps it with refreshLayout.
     */
    private RelativeLayout networkLayout;

    // ================== Adapters ==================
    private CourseTreeAdapter2 listAdapter;
    /**
     * Created fresh in bindChapters for grade "2" data, with this fragment as its lesson-click
     * listener.
     */
    private ChapterExpandableAdapter expandAdapter;

    // ================== State Flags ==================
    public static boolean isFirstIn;
    /**
     * True until the first chapter request is sent or a refresh happens. While true,
     * loadChapterList shows the blocking loading dialog and updateNetworkState calls
     * showNetworkError.
     */
    private boolean firstLoad = true;
    /**
     * Passed to DropMoreCoursePopup; nothing in this class changes it from 1.
     */
    private int dropIndex = 1;
    /**
     * Counts download-icon taps made off Wi-Fi. Only the tap that makes it exactly 1 shows the
     * mobile-data confirmation and is written to prefs; every later tap opens the download screen
     * directly.
     */
    private int downloadTapCount = 0;


    /**
     * Selected term, "1" or "2". It is compared against each module's getTerm() and saved as
     * "isBanqi" after a successful video-list load.
     */
    private String term = "1";
    /**
     * Module id of currentBean. It is sent as "type" to the video-list and video-code requests and
     * as "module" to the video-source lookup and download screen.
     */
    private String moduleType;
    /**
     * Module entry currently shown; the download button refuses to open while it is null.
     */
    private ClassTrem.ListBean currentBean;

    /**
     * Module id taken once from App.loginCount. When nonzero, it decides which module
     * restoreCachedCourse and loadChapterList select.
     */
    private int pendingModuleId = 0;

    /**
     * Read by refreshFloatButton from prefs; an empty value keeps floatView hidden.
     */
    private String chapterTitle;
    /**
     * Video id that the continue-study button passes to startVideoPlayer.
     */
    private String chapterVid;

    // ================== SharedPreferences ==================
    private CipherSharedPreferences prefs;
    /**
     * Preference file "number", holding the download tap count between fragment instances.
     */
    private CipherSharedPreferences downloadPrefs;
    /**
     * Preference file "parentPoint", created in buildTreePoints. sortTreePoints reads the saved
     * course id and expanded node ids from it.
     */
    private CipherSharedPreferences treePrefs;
    /**
     * Shared editor field, reassigned to either downloadPrefs or prefs depending on which method
     * used it last.
     */
    private CipherSharedPreferences.CipherEditor prefsEditor;

    /**
     * Popup shown over the download icon when multi-window mode starts during a first run.
     */
    private ChapterPopupWindow chapterPopup;

    // ==================================================================================
    // LIFECYCLE
    // ==================================================================================
    @SuppressLint("HandlerLeak")
    private Handler chapterHandler = new Handler() {
        // Runs on the thread that created the fragment, where loadVideoList posts its result so
        // binding and spinner stop happen together.
        @Override
        public void handleMessage(Message msg) {
            // Only message 1, sent after a successful video-list response has been parsed and
            // cached, is handled.
            if (msg.what == 1) {
                bindChapters(chaptersAndLessons);
                refreshLayout.setRefreshing(false);
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.class_fragment_layout, null, false);
        // The cast requires the host to be MainActivity, otherwise a ClassCastException is thrown
        // here.
        activity = (MainActivity) getActivity();
        prefs = new CipherSharedPreferences(activity, null, Context.MODE_PRIVATE);
        // Stays true until onDestroy writes false under the same key, so the multi-window popup
        // appears only for fragments created before the first destroy.
        isFirstIn = prefs.getBoolean("isFristIn", true);
        activityContext = getActivity();
        //主题色
        if(MainActivity.homeSelectCourse.getTemplateId()==0){
            // Template id 0 gets the white title bar; any other template gets the dark one.
            ThemeBarHelper.applyWhiteTitleBar(activity,rootView);
        }else {
            ThemeBarHelper.applyDarkTitleBar(activity, rootView);
        }

        // initViews ends by calling restoreCachedCourse, so data loading starts during view
        // creation.
        initViews(rootView);

        // The modal banner request runs only when logging is enabled and a current course exists.
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            // Passes the home category id and course id plus fixed "1" and "8" arguments to the
            // shared ad loader.
            MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId()+"", App.getInstance().firstCourse.getId(), "1", "8", activityContext);

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the first run as over; commit writes synchronously before onDestroy returns.
        CipherSharedPreferences.CipherEditor editor = prefs.edit();                       // 获取编辑器
        editor.putBoolean("isFristIn", false);
        editor.commit();                 // 提交修改
    }


    @Override
    public void onGroupExpand(int groupPosition) {
        // Accordion behaviour: every group except the expanded one is collapsed.
        // chaptersAndLessons is non-null here because this listener is only installed by
        // bindChapters after its null check.
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                expandableList.collapseGroup(i);
            }
        }
    }

    // ==================================================================================
    // MULTI-WINDOW MODE HANDLING
    // ==================================================================================

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The popup is shown only when entering multi-window mode and only while isFirstIn is
        // still true.
        if (isInMultiWindowMode) {
            if (isFirstIn) {
                chapterPopup = new ChapterPopupWindow(activityContext);
                chapterPopup.showAsDropDown(downloadIcon, 0, 0, 5);
            }
        }
    }

    // ==================================================================================
    // DATA REFRESH
    // ==================================================================================

    /**
     * Reload the chapter module list of the current course.
     */
    @Override
    public void onRefresh() {
        // Clearing firstLoad keeps loadChapterList from also showing the blocking loading dialog,
        // since the swipe spinner is already visible.
        firstLoad = false;
        // Without a current course there is nothing to request, so the spinner is stopped right
        // away.
        if (App.getInstance().firstCourse == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Reloads the module list, which in turn reloads the video list for the selected term.
        loadChapterList(App.getInstance().firstCourse.getId());
    }

    // ==================================================================================
    // LIFECYCLE
    // ==================================================================================

    @Override
    public void onResume() {
        // Each resume re-checks connectivity, which also refreshes the continue-study bar when
        // online.
        super.onResume();
        boolean isConnected = NetworkUtils.isConnected(activityContext);
        updateNetworkState(isConnected);
        // The static flag is set elsewhere after a payment. It is cleared after one refresh so
        // later resumes do not reload again.
        if (SelectServicesActivity.paymentCompleted) {
            onRefresh();
            SelectServicesActivity.paymentCompleted = false;
        }
        // Reflects any downloads started or finished while the fragment was hidden.
        updateDownloadIcon();
    }

    /**
     * Online shows the list and re-evaluates floatView. Offline hides the list and floatView,
     * shows the placeholder, and toasts every time it is called.
     */
    private void updateNetworkState(boolean isConnected) {
        if (isConnected) {
            networkLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshFloatButton();
        } else {
            // showNetworkError runs only before the first chapter request. loadChapterList clears
            // firstLoad before sending, so request failures skip it.
            if (firstLoad) {
                showNetworkError();
            }
            floatView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            showToast(R.string.network_error);
        }
    }


    // ==================================================================================
    // VIEW INITIALIZATION
    // ==================================================================================

    private void initViews(View view) {
        // The stored tap count is read and the file is then cleared. For example, a stored 1 makes
        // this instance skip the confirmation, and the next instance starts from 0 again unless a
        // first tap writes 1.
        downloadPrefs = new CipherSharedPreferences(activityContext, "number", Context.MODE_PRIVATE);
        downloadTapCount = downloadPrefs.getInt("number", 0);
        prefsEditor = downloadPrefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
        // Continue-study button; it plays chapterVid in onClick.
        view.findViewById(R.id.continue_study_btn).setOnClickListener(this);
        view.findViewById(R.id.float_btn_close).setOnClickListener(this);//悬浮button关闭
        floatView = view.findViewById(R.id.float_view);//悬浮button
        currentChapterTitleText = view.findViewById(R.id.current_study_chapter_title);

        refreshLayout = view.findViewById(R.id.onrefresh_srl);
        // Tints the pull-to-refresh spinner with the theme title color.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_bar_title));
        refreshLayout.setOnRefreshListener(this);
        listView = view.findViewById(R.id.classlist_v);
        // Keeps the list from taking focus away from other views in the layout.
        listView.setFocusable(false);//取消焦点
        currentChapterTitleText = view.findViewById(R.id.current_study_chapter_title);
        // Download entry point and anchor for ChapterPopupWindow.
        downloadIcon = view.findViewById(R.id.download_iv);//缓存图标
        downloadIcon.setOnClickListener(ClassFragment.this);

        learnedText = view.findViewById(R.id.learinged_tv);
        allLearningText = view.findViewById(R.id.all_learing_tv);
        progressBar = view.findViewById(R.id.upload_pic_count);

        expandableList = view.findViewById(R.id.class_list_elv);

        titleBarLayout = view.findViewById(R.id.title_bar_rl);
        rightTermText = view.findViewById(R.id.right_tv);
        rightTermText.setOnClickListener(ClassFragment.this);
        leftTermText = view.findViewById(R.id.left_tv);
        leftTermText.setOnClickListener(ClassFragment.this);
        titleText = view.findViewById(R.id.title_tv);
        // The title is set only when a current course exists; otherwise the layout's default text
        // stays.
        if (App.getInstance().firstCourse != null) {
            //标题字数多时，限制宽度
            if (App.getInstance().firstCourse.getTitle().length() > 10) {
                // Titles longer than 10 characters are limited to 11 ems. For example, a
                // 14-character title gets its width capped instead of stretching the bar.
                titleText.setMaxEms(11);
            }

            titleText.setText(App.getInstance().firstCourse.getTitle());
        }
        titleText.setOnClickListener(ClassFragment.this);
        // Container for the term buttons; its visibility is decided once the module list is known.
        termLayout = view.findViewById(R.id.banqi_ll);

        networkLayout = view.findViewById(R.id.rl_network);
        // The offline retry button runs the same cache-or-network path as first creation.
        view.findViewById(R.id.no_network_refresh).setOnClickListener(this);


        // Runs last because it may touch termLayout, the term buttons and the lists, which must
        // already be found.
        restoreCachedCourse();
    }

    /**
     * Uses cached module and video data only when the cached uid and course id match, the same
     * course was already loaded today, and the cached module list is non-empty. Every other case
     * calls loadChapterList.
     */
    private void restoreCachedCourse() {
        // The login count is consumed once: copied into pendingModuleId and reset to 0 so later
        // calls do not reuse it.
        if (App.loginCount != 0) {
            pendingModuleId = App.loginCount;
            App.loginCount = 0;
        }
        // With no current course, nothing is loaded and the views stay empty.
        if (App.getInstance().firstCourse == null) {
            return;
        }
        // A different logged-in user than the one who saved the cache forces a fresh load; the
        // default "1" covers a missing uid.
        if (!App.getUser(activityContext).getUid().equals(prefs.getString("uid", "1"))) {
            loadChapterList(App.getInstance().firstCourse.getId());
            return;
        }
        // A cache saved for a different course is also ignored.
        if (!(App.getInstance().firstCourse.getId()).equals(prefs.getString("courseId", "1"))) {
            loadChapterList(App.getInstance().firstCourse.getId());
            return;
        }

        // Reached only when the uid and course id saved by loadVideoList match. loadChapterList
        // wrote "classTrem" before that save.
        classTrem = new Gson().fromJson(prefs.getString("classTrem", "1"), ClassTrem.class);
        // The term saved with the last successful video list, defaulting to "1".
        term = prefs.getString("isBanqi", "1");

        if (term.equals("1")) {
            setTermButtons(true);
        } else
            setTermButtons(false);
        //当天已加载过时使用缓存数据
        if (isFirstLoadToday()) {
            // isFirstLoadToday returns true only on the second and later calls of the day for this
            // course, so the cache is used only after one network load that day.
            if (classTrem.getList() != null && classTrem.getList().size() > 0) {
                // A single module leaves nothing to switch, so the term bar is hidden.
                if (classTrem.getList().size() < 2) {
                    /*上下半期切换*/
                    termLayout.setVisibility(View.GONE);
                } else {
                    // With two or more modules the bar is shown only when online.
                    if (!NetworkUtils.isConnected(activity)) {    //没连接网络

                        termLayout.setVisibility(View.GONE);
                    } else {
                        termLayout.setVisibility(View.VISIBLE);
                    }
                }//classTrem只返回2个学期，但是内容一个学期，判断设置上下半期
                // Two modules with the same term are relabelled so both terms exist. Both "1"
                // makes the first "2"; both "2" makes the second "1"; any other shared value is
                // left as it is.
                if (classTrem.getList().size() == 2 && classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                    if (classTrem.getList().get(0).getTerm().equals("1")) {
                        classTrem.getList().get(0).setTerm("2");
                    } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                        classTrem.getList().get(1).setTerm("1");
                    }
                }
                // With more than two modules, only the first term "1" entry and the first term "2"
                // entry are kept, in that order. For example, terms [1,2,1,2] become [1,2], and a
                // list with no "2" shrinks to one entry.
                if (classTrem.getList().size() > 2) {
                    List<ClassTrem.ListBean> list = new ArrayList<>();
                    for (ClassTrem.ListBean bean : classTrem.getList()) {
                        if (bean.getTerm().equals("1")) {
                            list.add(bean);
                            break;
                        }
                    }
                    for (ClassTrem.ListBean bean : classTrem.getList()) {
                        if (bean.getTerm().equals("2")) {
                            list.add(bean);
                            break;
                        }
                    }
                    // Rewrites the parsed list in place, which needs the list from Gson to be
                    // mutable; Gson builds an ArrayList for List fields.
                    classTrem.getList().clear();
                    classTrem.getList().addAll(list);
                }

                // Every matching entry triggers its own loadVideoList request, and currentBean
                // ends up as the last match.
                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (pendingModuleId != 0) {
                        // A pending module id from login selects by module id instead of by the
                        // saved term.
                        if (classTrem.getList().get(i).getModule().equals(String.valueOf(pendingModuleId))) {
                            currentBean = classTrem.getList().get(i);
                            if (currentBean != null) {
                                moduleType = currentBean.getModule();
                                if (classTrem.getList().size() > 1) {
                                    // The term buttons show the first-term state when the selected
                                    // module is the second entry of the list.
                                    setTermButtons(currentBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                }
                            }
                            loadVideoList();
                        }

                    } else {
                        // Without a pending id, the entry whose term equals the restored term is
                        // selected.
                        if (term.equals(classTrem.getList().get(i).getTerm())) {
                            currentBean = classTrem.getList().get(i);
                            if (currentBean != null) {
                                moduleType = currentBean.getModule();
                                if (classTrem.getList().size() > 1) {
                                    setTermButtons(currentBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                }
                            }
                            loadVideoList();
                        }
                    }
                }

                // Re-applies moduleType and the button state for whichever entry the loop selected
                // last.
                if (currentBean != null) {
                    moduleType = currentBean.getModule();
                    if (classTrem.getList().size() > 1) {
                        setTermButtons(currentBean.getModule().equals(classTrem.getList().get(1).getModule()));
                    }
                } else {
                    // When nothing matched and there is exactly one module, that module and its
                    // term are adopted so the screen still loads.
                    if (classTrem.getList().size()==1){
                        term=classTrem.getList().get(0).getTerm();
                        currentBean = classTrem.getList().get(0);
                        moduleType=currentBean.getModule();
                        loadVideoList();
                    }
                }

                // The cached video list is bound at once, while any loadVideoList requests started
                // above may still be running; their responses bind again through chapterHandler.
                chaptersAndLessons = new Gson().fromJson(prefs.getString("chaptersAndLessons", "1"), ChaptersAndLessons.class);
                bindChapters(chaptersAndLessons);

            }
            //没有可显示数据
            else {
                // An empty cached module list falls back to the network.
                loadChapterList(App.getInstance().firstCourse.getId());
            }
        } else {
            // The first call of the day, or a different course, falls back to the network.
            loadChapterList(App.getInstance().firstCourse.getId());
        }

    }

    /**
     * 标题点击弹出切换机构框
     */
    private void showTitleDropdown() {
        // The popup receives the home course selection, the shown title and dropIndex.
        DropMoreCoursePopup popup = new DropMoreCoursePopup(activity, MainActivity.homeSelectCourse, titleText.getText().toString(),dropIndex);
        popup.showAsDropDown(titleBarLayout);
        // The arrow points up while the dropdown is open and is turned back down by the dismiss
        // listener.
        setTitleArrow(true);
        popup.setOnDismissListener(() -> setTitleArrow(false));
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view id; every registered view is handled in this chain.
        int i = v.getId();
        if (i == R.id.title_tv) {//切换机构
            showTitleDropdown();
        } else if (i == R.id.right_tv) {//下半期
            // Selects term "2", highlights it, and loads videos for each module carrying that
            // term, without stopping at the first match.
            term = "2";
            setTermButtons(false);
            for (int j = 0; j < classTrem.getList().size(); j++) {
                if (term.equals(classTrem.getList().get(j).getTerm())) {
                    currentBean = classTrem.getList().get(j);
                    if (currentBean != null) {
                        moduleType = currentBean.getModule();
                    }
                    loadVideoList();
                }
            }
        } else if (i == R.id.left_tv) {//上半期
            // Same as the right button, for term "1".
            term = "1";
            setTermButtons(true);
            for (int j = 0; j < classTrem.getList().size(); j++) {
                if (term.equals(classTrem.getList().get(j).getTerm())) {
                    currentBean = classTrem.getList().get(j);
                    if (currentBean != null) {
                        moduleType = currentBean.getModule();
                    }
                    loadVideoList();
                }
            }
        } else if (i == R.id.download_iv) {//缓存图标
            // A null network info means no connection, and only a toast is shown.
            NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(activityContext);
            if (networkInfo != null) {
                // Requires a module list, loaded video data and a selected module before opening
                // the download screen.
                if (EmptyChecker.isEmpty(classTrem.getList())) {
                    showErrorDialog("暂无章节课");
                    return;
                }
                if (chaptersAndLessons == null) {
                    showErrorDialog("暂无可用的下载地址");
                    return;
                }
                if (currentBean == null) {
                    showErrorDialog("暂无章节课");
                    return;
                }
                // On Wi-Fi the download screen opens directly. It gets the serialized chapter
                // data, the default course id and title, and the selected module's id, title and
                // grade.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Intent intent = new Intent(activityContext, ChapterClassDowloadActivity.class);
                    intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                    // Uses MainActivity.defaultCourse here, not App.getInstance().firstCourse,
                    // which the requests use.
                    intent.putExtra("courseId", MainActivity.defaultCourse.getId());//课程ID
                    intent.putExtra("courseTitle", MainActivity.defaultCourse.getTitle());
                    intent.putExtra("module", currentBean.getModule());//模块
                    intent.putExtra("moduleTile", currentBean.getTitle());
                    intent.putExtra("grade", currentBean.getGrade());
                    activityContext.startActivity(intent);
                } else {
                    // Off Wi-Fi only the first counted tap asks for confirmation and stores the
                    // count. For example, a count read as 0 becomes 1 and shows the dialog; the
                    // next tap makes 2 and skips it.
                    downloadTapCount = downloadTapCount + 1;
                    if (downloadTapCount == 1) {
                        prefsEditor = downloadPrefs.edit();
                        prefsEditor.putInt("number", downloadTapCount);
                        prefsEditor.commit();

                        // Confirming opens the same download screen as the Wi-Fi path; cancelling
                        // only dismisses the loading indicator.
                        activity.showTwoButtonDialog("", "使用数据网络下载内容\n会消耗较多流量，确定要下载么？", "确定",
                                new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int which, View v2) {
                                        Intent intent = new Intent(activityContext, ChapterClassDowloadActivity.class);
                                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                                        intent.putExtra("courseId", MainActivity.defaultCourse.getId());//课程ID
                                        intent.putExtra("courseTitle", MainActivity.defaultCourse.getTitle());
                                        intent.putExtra("module", currentBean.getModule());//模块
                                        intent.putExtra("moduleTile", currentBean.getTitle());
                                        intent.putExtra("grade", currentBean.getGrade());
                                        activityContext.startActivity(intent);
                                    }
                                }, "取消", (which, v2) -> dismissLoading());
                    } else {
                        // Later off-Wi-Fi taps open the download screen without asking.
                        Intent intent = new Intent(activityContext, ChapterClassDowloadActivity.class);
                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("courseId", MainActivity.defaultCourse.getId());//课程ID
                        intent.putExtra("courseTitle", MainActivity.defaultCourse.getTitle());
                        intent.putExtra("module", currentBean.getModule());//模块
                        intent.putExtra("moduleTile", currentBean.getTitle());
                        intent.putExtra("grade", currentBean.getGrade());
                        activityContext.startActivity(intent);
                    }
                }
            } else {
                showToast(R.string.network_error);
            }
        }
        //继续学习
        else if (i == R.id.continue_study_btn) {

            // Plays the saved last-studied video. startVideoPlayer uses the current moduleType, so
            // the module restored for the term must already be selected.
            if (NetworkUtils.isConnected(activityContext)) {

                startVideoPlayer(chapterVid);
            } else {
                showToast(R.string.network_error);
            }
        }
        //关闭
        else if (i == R.id.float_btn_close) {
            // Stores false under "float_btn_chapter_close" so refreshFloatButton stops showing the
            // bar. apply writes asynchronously.
            CipherSharedPreferences.CipherEditor editor = prefs.edit();
            // 获取编辑器
            editor.putBoolean("float_btn_chapter_close", false);
            editor.apply();
            floatView.setVisibility(View.GONE);
        } else if (i == R.id.no_network_refresh) {
            // Retrying after an error re-runs the same path as first creation.
            restoreCachedCourse();
        }
    }

    /**
     * Static so it holds no reference to the fragment. The transparent background together with
     * focusable and outside-touchable settings lets a tap outside close it.
     */
    public static class ChapterPopupWindow extends PopupWindow {
        public ChapterPopupWindow(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.zhangjieke_pop_layout, null);

            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            this.setContentView(view);

        }
    }

    // ==================================================================================
    // UPDATE TOP AREA
    // ==================================================================================


    private void updateDownloadIcon() {
        // The busy image is shown if either download manager has any task.
        if (DownloadTaskManager.getInstance().getAll().size() > 0 || DownloadVideoManager.getInstance().getAll().size() > 0) {

            downloadIcon.setImageResource(R.mipmap.have_paopao);
        } else {
            downloadIcon.setImageResource(R.mipmap.class_download);
        }
    }

    /**
     * Whole hours plus whole minutes of the rest; seconds are dropped. For example, 3725 gives
     * hour 1, remainder 125, and 125/60 = 2, so "1时2分".
     */
    private String formatDuration(int seconds) {
        int hour = seconds / 3600;
        int remainder = seconds - hour * 3600;
        return hour + "时" + remainder / 60 + "分";
    }


    // ==================================================================================
    // FLOAT BUTTON
    // ==================================================================================

    private void refreshFloatButton() {
        // The bar is considered only while not closed by the user and a course exists; otherwise
        // its visibility is left unchanged here.
        if (prefs.getBoolean("float_btn_chapter_close", true) && App.getInstance().firstCourse != null) {
            // The key joins uid, course id and term with no separator between the last two. For
            // example, uid 42, course 7 and term 1 give "float_btn_chapter_42_71_title".
            chapterTitle = prefs.getString("float_btn_chapter_" + App.getUser(activityContext).getUid() + "_" + App.getInstance().firstCourse.getId() + prefs.getString("isBanqi", "1") + "_title", "");
            chapterVid = prefs.getString("float_btn_chapter_" + App.getUser(activityContext).getUid() + "_" + App.getInstance().firstCourse.getId() + prefs.getString("isBanqi", "1"), "");
            // Either value missing hides the bar, so a title without a video id is never offered.
            if (TextUtils.isEmpty(chapterTitle) || TextUtils.isEmpty(chapterVid)) {
                floatView.setVisibility(View.GONE);
                return;
            }

            currentChapterTitleText.setText(chapterTitle);
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 构造树数据
     */
    private void buildTreePoints() {
        // Rebuilds the list in place because the tree adapter holds this exact list.
        treePoints.clear();
        // Node ids are pre-incremented, so the first chapter gets 1001.
        int startNum = 1000;
        int onePointID = 0;
        int twoPointID = 0;
        treePrefs = new CipherSharedPreferences(activityContext, "parentPoint", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            // Level-0 chapter node: parent "0", level "0", display order i, and the chapter bean
            // attached.
            treePoints.add(new TreePoint((++startNum) + "", chaptersAndLessons.getList().get(i).getOne(), (0) + "", "0", i, chaptersAndLessons.getList().get(i), null, true));
            for (int j = 0; j < chaptersAndLessons.getList().get(i).getOnelist().size(); j++) {
                if (j == 0) {
                    // At the first section, startNum is still the id of the chapter just added, so
                    // every section of this chapter points to it. For example, chapter 1001,
                    // section 1002 (parent 1001), lessons 1003 and 1004 (parent 1002), next
                    // section 1005 (parent 1001).
                    onePointID = startNum;
                }
                // Level-1 section node with display order j and no bean attached.
                treePoints.add(new TreePoint((++startNum) + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwo(), onePointID + "", "1", j, null, null, true));
                for (int k = 0; k < chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    if (k == 0) {
                        // At the first lesson, startNum is the id of the section just added, which
                        // becomes the parent of all its lessons.
                        twoPointID = startNum;
                    }
                    // Level-2 lesson node carrying the lesson bean, with display order k.
                    treePoints.add(new TreePoint((++startNum) + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), twoPointID + "", "2", k, null, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k), true));
                }
            }
        }
        Collections.shuffle(treePoints);
        // The sort alone fixes the final order, so the list's order before it does not matter.
        sortTreePoints();
    }


    /**
     * 按层级和显示顺序排序树节点，并恢复展开状态
     */
    public void sortTreePoints() {
        // The map must hold every node before sorting, because the comparator walks parents
        // through it.
        for (TreePoint item : treePoints) {
            treePointMap.put(item.getID(), item);
        }
        // Orders nodes depth-first: a parent comes before its children, and siblings follow
        // display order. Nodes under different parents are ordered by comparing ancestors at the
        // same level. For example, lesson 1003 against section 1005 compares its parent 1002 with
        // 1005; both have parent 1001 with orders 0 and 1, so 1003 comes first.
        Collections.sort(treePoints, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint left, TreePoint right) {

                int leftLvl = TreePointUtil.getLevel(left, treePointMap);
                int rightLvl = TreePointUtil.getLevel(right, treePointMap);
                //同级，包括且仅使用display order进行排序
                if (leftLvl == rightLvl) {
                    if (left.getPARENTID().equals(right.getPARENTID())) {
                        // Equal display orders still return -1, so two siblings never compare as
                        // equal.
                        return left.getDISPLAY_ORDER() <= right.getDISPLAY_ORDER() ? -1 : 1;
                    } else {
                        return compare(
                                TreePointUtil.getNode(left.getPARENTID(), treePointMap),
                                TreePointUtil.getNode(right.getPARENTID(), treePointMap)
                        );
                    }
                }
                //不同级，高层级与低层级的上层节点比较，相同者返回较小值，不同者返回与其父节点、兄弟节点的比较结果
                else if (leftLvl > rightLvl) {
                    // A node directly under the other one always sorts after it.
                    if (left.getPARENTID().equals(right.getID()))
                        return 1;
                    else
                        return compare(TreePointUtil.getNode(left.getPARENTID(), treePointMap),
                                right);
                } else {
                    if (right.getPARENTID().equals(left.getID()))
                        return -1;
                    else
                        return compare(left, TreePointUtil.getNode(right.getPARENTID(), treePointMap));
                }
            }
        });
            // Expansion is restored only when treePrefs holds this course's id; the nodes with the
            // ids saved as "parentPoint" and "parentPoint1" are marked expanded.
            for (int i = 0; i < treePoints.size(); i++) {
                if (App.getInstance().firstCourse != null && App.getInstance().firstCourse.getId().equals(treePrefs.getString("courseId", "1"))) {
                    if (treePoints.get(i).getID().equals(treePrefs.getString("parentPoint", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                    if (treePoints.get(i).getID().equals(treePrefs.getString("parentPoint1", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                }
        }
        // On the first bind the adapter already exists (it is created before buildTreePoints), so
        // it is told the rebuilt list changed.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 判断当天是否已加载过当前课程的数据，未加载过时记录当天日期
     * @return 当天已加载过返回true
     */
    private boolean isFirstLoadToday() {
        // Builds a stamp of year, month and day, joined with the course id. Calendar.MONTH is
        // zero-based, so the third month of the year gives 2.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String toDayTime = year + ":" + month + ":" + day ;

        // The saved stamp is compared with today's stamp for this course.
        String df = prefs.getString("toDayTime", "1");
        if (df != null) {
            // A mismatch (a new day or another course) stores the new stamp and returns false. The
            // next call that day returns true.
            if (!df.equals(toDayTime + ":" + App.getInstance().firstCourse.getId())) {
                CipherSharedPreferences.CipherEditor editor = prefs.edit();                       // 获取编辑器
                editor.putString("toDayTime", toDayTime + ":" + App.getInstance().firstCourse.getId());
                editor.apply();
                // 提交修改
                return false;
            }
        } else {
            // Same store-and-return-false path for a null saved value.
            CipherSharedPreferences.CipherEditor editor = prefs.edit();                       // 获取编辑器
            editor.putString("toDayTime", toDayTime + ":" + App.getInstance().firstCourse.getId());
            editor.apply();// 提交修
            return false;
        }
        return true;
    }


    /**
     * 同步获取视频的播放码
     */
    public void requestVideoCode(final String vid) {
        // An empty video id sends no request.
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(activityContext).getUid());
        map.put("sessionid", App.getUser(activityContext).getSessionid());
        map.put("vid", vid);

        // Sends the selected module as "type", so currentBean must have been chosen before a
        // lesson is tapped.
        map.put("type", moduleType);

        if (App.getInstance().firstCourse != null) {

            map.put("courseid", App.getInstance().firstCourse.getId());
        }
        // Also sends the app market, a fixed "ld" definition and the device IP.
        map.put("market", App.market);//渠道参数
        map.put("definition", "ld");
        map.put("ip", NetworkUtils.getIpAddress());
        // The loading indicator is dismissed in both the success and error callbacks.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, tag, App.baseUrl + "/video/getvideocode",
                "【动态视频】获取视频地址", map, response -> {
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // errcode 0 opens the player for this video id, 20003 opens the login
                        // dialog, and any other code only dismisses the loading indicator. The
                        // response body serves only as this gate.
                        int errcode = jsonObject.optInt("errcode");
                        jsonObject.optString("errmsg");
                        if (errcode == 0) {
                            startVideoPlayer(vid);
                        } else if (errcode == 20003) {
                            showLoginDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoading();
                });

    }
    // ==================================================================================
    // DATA LOADING
    // ==================================================================================

    /**
     * Load chapter list for given course.
     */
    public void loadChapterList(final String courseId) {
        // Requests the course's module list. On success it caches the response, selects a module,
        // and chains into loadVideoList.
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseId);
        map.put("market", App.market);
        // Only the very first load shows the blocking loading dialog; later loads rely on the
        // swipe spinner.
        if (firstLoad) {
            showLoading(false);
            firstLoad = false;
        }
        HttpRequestUtil.sendRequest(activityContext, tag, App.baseUrl + "/video/getKnowPointVideoModuleList",
                "【章节课】读取章节课模块列表", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            int errcode = jsonObject.optInt("errcode");
                            // The raw response is cached under "classTrem" before parsing, for
                            // restoreCachedCourse to reuse.
                            if (errcode == 0) {
                                CipherSharedPreferences.CipherEditor editor = prefs.edit();
                                editor.putString("classTrem", jsonObject.toString());
                                editor.apply();                     // 提交修改
                                classTrem = new Gson().fromJson(jsonObject.toString(), ClassTrem.class);

                                // A single module is taken without any term check.
                                if (classTrem != null && classTrem.getList().size() == 1) {
                                    currentBean = classTrem.getList().get(0);
                                    if (currentBean != null) {
                                        moduleType = currentBean.getModule();
                                    }
                                    loadVideoList();
                                } else if (classTrem != null) {
                                    // Same relabelling as the cache path: two modules with one
                                    // shared term get distinct terms "1" and "2".
                                    if (classTrem.getList().size() == 2 && classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                                        if (classTrem.getList().get(0).getTerm().equals("1")) {
                                            classTrem.getList().get(0).setTerm("2");
                                        } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                                            classTrem.getList().get(1).setTerm("1");
                                        }
                                    }
                                    // Same trimming as the cache path: only the first term "1" and
                                    // first term "2" entries are kept.
                                    if (classTrem.getList().size() > 2) {
                                        List<ClassTrem.ListBean> list = new ArrayList<>();
                                        for (ClassTrem.ListBean bean : classTrem.getList()) {
                                            if (bean.getTerm().equals("1")) {
                                                list.add(bean);
                                                break;
                                            }
                                        }
                                        for (ClassTrem.ListBean bean : classTrem.getList()) {
                                            if (bean.getTerm().equals("2")) {
                                                list.add(bean);
                                                break;
                                            }
                                        }
                                        classTrem.getList().clear();
                                        classTrem.getList().addAll(list);
                                    }
                                    /**
                                     * 设置其他登录后默认学期
                                     */
                                    if (pendingModuleId != 0) {
                                        // A pending module at index 0 sets term "2" and any other
                                        // index sets "1". With two relabelled entries [2,1], the
                                        // module at index 0 is found again under term "2".
                                        for (int i = 0; i < classTrem.getList().size(); i++) {
                                            if (classTrem.getList().get(i).getModule().equals(String.valueOf(pendingModuleId))) {
                                                if (i == 0) {
                                                    term = "2";
                                                } else {
                                                    term = "1";
                                                }

                                            }
                                        }
                                    }

                                    // Unlike the cache path, only the first module with the
                                    // selected term is loaded, then the loop stops.
                                    for (int i = 0; i < classTrem.getList().size(); i++) {
                                        if (term.equals(classTrem.getList().get(i).getTerm())) {
                                            currentBean = classTrem.getList().get(i);
                                            // The button highlight follows the term string, not
                                            // the entry's position.
                                            if ("1".equals(term)) {
                                                setTermButtons(true);
                                            } else
                                                setTermButtons(false);
                                            if (currentBean != null) {
                                                moduleType = currentBean.getModule();
                                            }
                                            loadVideoList();
                                            break;
                                        }
                                    }
                                }
                                // An empty module list hides both chapter views and stops the
                                // refresh spinner. Otherwise the spinner is stopped through
                                // chapterHandler after the video list arrives.
                                if (EmptyChecker.isEmpty(classTrem.getList())) {
                                    // The loading dialog was shown by the first load, so it is
                                    // dismissed here as well as stopping the spinner.
                                    dismissLoading();
                                    showErrorDialog("暂无章节课");
                                    refreshLayout.setRefreshing(false);
                                    expandableList.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                }
                            } else {
                                // A nonzero errcode just stops both progress indicators and leaves
                                // the current views unchanged.
                                dismissLoading();
                                refreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, error -> {
                    // A failed request switches to the offline layout; the offline error dialog is
                    // skipped because firstLoad is already false.
                    dismissLoading();
                    updateNetworkState(false);
                    refreshLayout.setRefreshing(false);
                });

    }

    /**
     * 播放未购买视频，提示登录弹框
     */
    public void showLoginDialog() {
        // Full-screen, non-cancelable dialog, so only its two buttons close it.
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);//设置点击
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // inflate和定义灰色透明背景
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//除去title栏目
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 设置属性
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        // The window is sized to the whole display so the transparent area covers the screen.
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        //马上登录
        inflate.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            // Opens the login-mode chooser and then closes this dialog.
            startActivity(new Intent(activityContext, ChooseLoginModeActivity.class));
            dialog.dismiss();
        });
        //关闭按钮触发
        inflate.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(inflate);
        dialog.show();

    }

    @Override
    public void onSubChildClick(int groupPos, int childPos, int subpos) {
        // Lesson tap in the three-level list. Purchased lessons ("1") play directly; free ones
        // ("1") go through requestVideoCode first; isfree "2" shows the purchase dialog; any other
        // value does nothing.
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean childBean = chaptersAndLessons.getList().get(groupPos).getOnelist().get(childPos).getTwolist().get(subpos);
        if (!"1".equals(childBean.getIsbuy())) {
            if ("1".equals(childBean.getIsfree())) {//免费可观看
                requestVideoCode(childBean.getVid());
            } else if ("2".equals(childBean.getIsfree())) {
                showProblemDialog();
            }
        } else
            startVideoPlayer(childBean.getVid());
    }

    /**
     * 播放视频，提示购买视频弹框
     */
    public void showProblemDialog() {

        // Built the same way as the login dialog, but both of its buttons only dismiss it.
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);//设置点击
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_problem_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // inflate和定义灰色透明背景
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//除去title栏目
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置属性
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        //去试看
        inflate.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            dialog.dismiss();

        });

        //暂不试用,关闭按钮触发
        inflate.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(inflate);
        dialog.show();

    }


    /**
     * 设置标题右侧箭头方向
     *
     * @param direction true 向上 false 向下
     */
    public void setTitleArrow(boolean direction) {
        // setCompoundDrawables uses the drawable's bounds, so each arrow gets explicit bounds from
        // its minimum size before being attached on the right.
        if (direction) {
            Drawable drawableright = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, drawableright, null);
        } else {
            Drawable drawableright = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, drawableright, null);

        }
    }

    /**
     * 加载课程视频列表，依赖于章节课列表接口回调
     */
    public void loadVideoList() {
        // Requests the video list for moduleType and, on success, caches the response together
        // with the term, course id and uid that restoreCachedCourse later matches.
        HashMap<String, String> map = new HashMap<>();
        if (App.getInstance().firstCourse != null) {
            map.put("courseid", App.getInstance().firstCourse.getId());
        }
        map.put("sessionid", App.getUser(activityContext).getSessionid());

        map.put("uid", App.getUser(activityContext).getUid());

        // Sends the module id as "type"; a null moduleType is put into the map as null.
        map.put("type", moduleType);//type填充的是module
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("from", "androidapp");

        HttpRequestUtil.sendRequest(activityContext, tag, App.baseUrl + "/video/getvideolist",
                "【动态视频】获取视频列表", map, response -> {
                    // Closes the loading dialog opened by the first chapter load.
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        if (errcode == 0) {
                            // Term bar visibility is decided again here with the same rule as the
                            // cache path.
                            if (classTrem.getList().size() < 2) {
                                /*上下半期切换*/
                                termLayout.setVisibility(View.GONE);
                            } else {
                                if (!NetworkUtils.isConnected(activity)) {    //没连接网络
                                    termLayout.setVisibility(View.GONE);
                                } else {
                                    termLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // The free-watch dialog shows the server's watch length as minutes. It
                            // appears only while the fragment is still attached, since the
                            // response can arrive after detach.
                            int isShowFreeCard = jsonObject.optInt("isShowFreeCard");
                            int freeWatchLength = jsonObject.optInt("freeWatchLength");
                            if (isShowFreeCard == 1 && getActivity() != null) {
                                new TimeLimitDialog(getActivity(), DateStringUtils.toMinutesString(freeWatchLength)).show();
                            }
                            // Parsed for binding and cached as raw JSON alongside the keys checked
                            // by restoreCachedCourse.
                            chaptersAndLessons = new Gson().fromJson(jsonObject.toString(), ChaptersAndLessons.class);
                            CipherSharedPreferences.CipherEditor editor = prefs.edit();                       // 获取编辑器
                            editor.putString("chaptersAndLessons", jsonObject.toString());
                            editor.putString("isBanqi", term);
                            if (App.getInstance().firstCourse != null) {
                                editor.putString("courseId", App.getInstance().firstCourse.getId());
                            }
                            editor.putString("uid", App.getUser(activityContext).getUid());
                            editor.apply();                     // 提交修改
                            // Binding and spinner stop are handed to chapterHandler.
                            chapterHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
                    // A failed request dismisses loading and shows the offline layout; the swipe
                    // spinner is not stopped on this path.
                    dismissLoading();
                    updateNetworkState(false);
                });
    }

    // ==================================================================================
    // SET TERM BUTTON (上半期 / 下半期)
    // ==================================================================================

    private void setTermButtons(boolean isUpper) {
        // Picks one of two drawable pairs for both buttons; when the fragment is detached nothing
        // changes.
        if (isUpper) {
            if(getActivity()!=null) {
                rightTermText.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_open_one));
                leftTermText.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_close_one));
            }
        } else {
            if(getActivity()!=null) {
                rightTermText.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_open));
                leftTermText.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_close));
            }
        }
    }

    // ==================================================================================
    // 章节课的点击事件
    // ==================================================================================

    /**
     * 通过视频ID开始播放
     */
    private void startVideoPlayer(String kpid) {
        // Without a current course no player is opened.
        if (App.getInstance().firstCourse == null) {
            return;
        }
        HashMap<String, String> map1 = new HashMap<>();
        // Asks the server which player serves this module before launching anything.
        map1.put("module", moduleType);
        map1.put("courseid", App.getInstance().firstCourse.getId());
        HttpRequestUtil.sendRequest(activityContext, tag, App.baseUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源", map1, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Class cls = null;
                        try {
                            JSONObject jsonObject2 = new JSONObject(response);
                            // videosource 1 opens ViewVideoAct and 3 opens BJYViewVideoAct. Any
                            // other value, or unparsable JSON, leaves cls null and shows the
                            // unknown-error dialog.
                            int videosource = jsonObject2.optInt("videosource");
                            if (videosource == 1) {//跳转班级（原动态视频）
                                cls = ViewVideoAct.class;
                            } else if (videosource == 3) {//跳转baijiayun
                                cls = BJYViewVideoAct.class;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (cls == null) {
                            showErrorDialog(getString(R.string.unknown_error));
                            return;
                        }
                        Intent intent = new Intent(activityContext, cls);
                        // The player gets the full chapter data, the video id to start from, the
                        // module, a fixed title and the unit flag.
                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("kpid", kpid);//播放视频ID
                        intent.putExtra("module", moduleType);//模块
                        intent.putExtra("title", "章节课");
                        intent.putExtra("isUnit", true);
                        if (App.getInstance().firstCourse != null) {
                            intent.putExtra("courseId", App.getInstance().firstCourse.getId());
                        }
                        activityContext.startActivity(intent);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure shows the same unknown-error dialog as an unknown
                        // video source.
                        showErrorDialog(getString(R.string.unknown_error));
                    }
                });
    }

    // ==================================================================================
    // BIND / REFRESH DATA
    // ==================================================================================

    private void bindChapters(ChaptersAndLessons bean) {
        // Nothing is bound until video data has been loaded or restored.
        if (bean == null) {
            return;
        }
        // Re-checks connectivity, which also re-evaluates the continue-study bar once data is
        // present.
        updateNetworkState(NetworkUtils.isConnected(activityContext));

        expandableList.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        //章节课上边顶部数据
        learnedText.setText(formatDuration(Integer.valueOf(bean.getTotalWatchTimeLength() == null ? "0" : bean.getTotalWatchTimeLength())));//同步过来的已学习时长
        // Missing durations count as "0". Non-numeric strings would throw NumberFormatException
        // from Integer.valueOf.
        allLearningText.setText(formatDuration(Integer.valueOf(bean.getTotalTimeLength() == null ? "0" : bean.getTotalTimeLength())));//课程总时长
        // Progress is watched divided by total time. For example, 600 of 2400 seconds gives 0.25,
        // so 25. A total of "0" makes a float division by zero, which casts to 0 when the watched
        // time is also 0 and to Integer.MAX_VALUE otherwise.
        float schedule = Float.valueOf(bean.getTotalWatchTimeLength() == null ? "0" : bean.getTotalWatchTimeLength()) / Float.valueOf(bean.getTotalTimeLength() == null ? "0" : bean.getTotalTimeLength());//同步过来的学习进度
        progressBar.setProgress((int) (schedule * 100.0F));

        //新章节(三层)
        if (bean.getGrade() != null && "2".equals(bean.getGrade())) {
            // Grade "2" data uses the expandable list with accordion expansion, and lesson taps
            // come back through onChildSelected and onSubChildClick.
            expandableList.setOnGroupExpandListener(this);
            expandAdapter = new ChapterExpandableAdapter(activityContext, bean, activity, moduleType);
            expandAdapter.setListener(this);
            expandableList.setAdapter(expandAdapter);
        }
        //旧章节(树形列表)
        else {
            if(App.getInstance().firstCourse!=null) {
                // The adapter receives the same treePoints list and treePointMap instances, so
                // buildTreePoints fills what it displays; sortTreePoints then notifies it.
                listAdapter = new CourseTreeAdapter2(moduleType, activity, treePoints, treePointMap, App.getInstance().firstCourse.getId(), bean, treePrefs);
                buildTreePoints();
                // Tapping a tree row toggles that node's expansion in the adapter.
                listView.setOnItemClickListener((parent, view, position, id1) -> listAdapter.toggleExpand(position));
                listView.setAdapter(listAdapter);
            }
        }
    }

    @Override
    public void onChildSelected(int groupPos, int childPos) {
        // Tap on a second-level item of the expandable list. Purchased items play directly, free
        // ones ("1") go through requestVideoCode, and "2" shows the purchase dialog.
        ChaptersAndLessons.ListBean.OnelistBean one = chaptersAndLessons.getList().get(groupPos).getOnelist().get(childPos);
        if (!"1".equals(one.getIsbuy())) {
            if ("1".equals(one.getIsfree())) {//单节课0不免费,1免费
                requestVideoCode(one.getVid());
            } else if ("2".equals(one.getIsfree())) {
                showProblemDialog();

            } else {
                // Any other isfree value opens the product details screen for the course's member
                // system id, with request code 0.
                Intent intent6 = new Intent(activityContext, CommodityDetailsActivity.class);
                intent6.putExtra("id", chaptersAndLessons.getMemberSysId());
                startActivityForResult(intent6, 0);
            }
        } else {
            startVideoPlayer(one.getVid());
        }
    }

}
