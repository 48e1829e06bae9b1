/*
 * Shows a course's chapter lessons, either as an expandable chapter list or as a chapter, section
 * and lesson tree, and lets the user switch term tabs, download content or play a video. On start,
 * loadLocalData reuses the cached term list and chapter data when the saved uid and courseId
 * match; otherwise it calls loadChapterList. loadChapterList fetches the term modules, picks one
 * by moduleId or term, and calls requestVideoList. requestVideoList caches its response in prefs
 * and redraws the page through messageHandler and showChapters. Playing a video first asks the
 * server for the video source, and unpaid items go through loadVideoUrl or a dialog first. The
 * methods share state through fields such as term, module, selectedTerm and the static classTrem.
 */
package com.prisavan.activities;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TreePoint;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.CirCleBarView;
import com.prisavan.view.DropMoreCoursePopup;
import com.prisavan.view.MyExpandableList;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.ChapterExpandableAdapter;
import app.adapter.CourseTreeAdapter2;
import tree.TreePointUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ChapterLessonActivity
 * @Package com.prisavan.activities
 * @Description: 点击功能列表中的章节课程按钮跳转记录
 */
public class ChapterLessonActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener, ChapterExpandableAdapter.ChildClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to this in onCreate before prefs and the views are created, and used as the Context for
     * every request, dialog and intent here.
     */
    private Context context;
    /**
     * Static, so the parsed term list is shared by every instance of this activity; loadLocalData
     * and loadChapterList replace it, and requestVideoList reads its size to decide whether the
     * term switch is shown.
     */
    public static ClassTrem classTrem = new ClassTrem();
    // 章节课和同步课顶部标题
    public TextView titleTv;
    // 章节课或同步课模块
    private String module;
    /**
     * Term of the active tab, "1" for the left tab and "2" for the right. It is saved as "isBanqi"
     * after each successful video-list load, and that saved value is read back by loadLocalData
     * and built into showFloatView's preference keys.
     */
    private String term = "1";//默认显示term为1的tab
    /**
     * Term entry whose module is sent as the type of each video request and passed as JSON to the
     * download page; it stays null until an entry is matched.
     */
    private ClassTrem.ListBean selectedTerm; //当前显示的Term

    // 两个按钮，圆形进度条和绿色按钮上学习时长
    private TextView learnedTv, allLearningTv;
    private ImageView downloadIv;
    private CirCleBarView progressBar;
    // ChaptersAndLessons模型
    private ChaptersAndLessons chaptersAndLessons;
    /**
     * Preference file opened with a null name; it holds the cached term list, chapter data,
     * isBanqi, courseId and uid, plus the floating-video and first-visit flags.
     */
    private CipherSharedPreferences prefs;
    // 点击模式的章节课列表
    private MyExpandableList classListView;
    // 展开模式的同步课列表，新增章节课展开模式列表
    private ListView classListV;
    /**
     * expandableAdapter backs classListView in grade "2" mode; listAdapter backs classListV in
     * tree mode, and showChapters creates a new one on each call.
     */
    private ChapterExpandableAdapter expandableAdapter;
    private CourseTreeAdapter2 listAdapter;
    // 课程树同步课按章节的组织
    private List<TreePoint> treePoints = new ArrayList<>();//树列表
    /**
     * Lets the comparator in sortTreePoints look up any node's parent by ID while it walks up the
     * tree.
     */
    private HashMap<String, TreePoint> treePointMap = new HashMap<>();//key:ID value:TreePoint

    private RelativeLayout titleBarLayout;
    private RelativeLayout networkLayout;    // 网络异常提示内容
    private ImageView goBackIv;//返回
    /**
     * Static copy of the "isFristIn" preference, read in onCreate; onDestroy stores false, so
     * instances created after one has been destroyed skip the multi-window hint.
     */
    public static boolean isFirstIn;
    private LinearLayout banqiLayout;
    private TextView rightTv, leftTv;
    private CipherSharedPreferences.CipherEditor editor;

    // 标题下拉课程菜单的显示数量
    private int dropdownSize = 10;

    //下载按钮点击次数
    private int downloadClickCount = 0;


    /**
     * courseId comes from the intent and is checked for emptiness before most requests; categoryId
     * is used only in the ad request in onCreate.
     */
    private String courseId, categoryId;

    /**
     * Module requested from outside, copied from App.loginCount in loadLocalData; 0 means none,
     * and a non-zero value picks the term entry with that module instead of the saved term.
     */
    private int moduleId = 0;


    /**
     * Created in a field initializer with the no-argument constructor, so it uses the looper of
     * the thread that builds the activity. requestVideoList sends what 1 here to redraw the
     * chapters and stop the pull-to-refresh spinner; any other what only reaches the superclass.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showChapters(chaptersAndLessons);
                    refreshLayout.setRefreshing(false);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout refreshLayout;
    // 悬浮视频
    private LinearLayout floatView;
    /**
     * Title and kpid of the last watched video, read in showFloatView; the continue button passes
     * floatChapterValue to openVideoPlayer.
     */
    private String floatTitle;
    private String floatChapterValue;
    private TextView currentChapterTitle;

    /**
     * The bar is made visible only while the close flag is still true, courseId is set and both
     * the saved title and the kpid are non-empty. Each key joins the uid, courseId and saved term:
     * uid 42, course 7 and term 2 give "float_btn_chapter_42_72" for the kpid, and the same key
     * plus "_title" for the title. An empty courseId or a cleared flag leaves the bar's visibility
     * as it was.
     */
    private void showFloatView() {

        //是否显示浮动视频窗口
        if (prefs.getBoolean("float_btn_chapter_close", true)) {
            if (!TextUtils.isEmpty(courseId)) {
                // 获取上一次观看视频的标题
                floatTitle = prefs.getString("float_btn_chapter_" +
                        App.loadAccount(context).getUid()
                        + "_" + courseId + prefs.getString("isBanqi", "1") + "_title", "");

                // 获取上一次观看视频的kpid
                floatChapterValue = prefs.getString("float_btn_chapter_" +
                        App.loadAccount(context).getUid()
                        + "_" + courseId + prefs.getString("isBanqi", "1"), "");
                if (!TextUtils.isEmpty(floatTitle) && !TextUtils.isEmpty(floatChapterValue)) {
                    currentChapterTitle.setText(floatTitle);
                    floatView.setVisibility(View.VISIBLE);
                } else {
                    floatView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 将返回的章节课数据转换成章节课内课程树的ListView的数据
     * 创建模拟课程树的节点数据
     */
    private void buildTreePoints() {
        // Cleared first because showChapters calls this on every redraw and the list is rebuilt
        // from scratch.
        treePoints.clear();
        // Opened here so that sortTreePoints, which runs at the end of this method, can read the
        // saved expanded nodes.
        parentPointPrefs = new CipherSharedPreferences(context, "parentPoint", MODE_PRIVATE);

        int parentID = 0;
        int grandParentID = 0;
        // IDs are handed out depth-first from 1001. Example: one chapter with two sections of one
        // lesson each gives chapter 1001 (parent "0"), section 1002 and lesson 1003 (parent 1002),
        // then section 1004 (parent 1001) and lesson 1005 (parent 1004).
        int id = 1000;
        editor = prefs.edit();
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            id++;
            //章
            treePoints.add(new TreePoint(id + "", chaptersAndLessons.getList().get(i).getOne(), 0 + "", "0", i, chaptersAndLessons.getList().get(i), null, true));

            for (int j = 0; j < chaptersAndLessons.getList().get(i).getOnelist().size(); j++) {

                // At j == 0, id still holds the chapter just added, so every section of this
                // chapter takes it as its parent.
                if (j == 0) {
                    parentID = id;
                }
                id++;
                //节
                treePoints.add(new TreePoint(id + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwo(), parentID + "", "1", j, null, null, true));

                for (int k = 0; k < chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {

                    // Same idea one level down: at k == 0, id still holds the section just added,
                    // so its lessons point to it.
                    if (k == 0) {
                        grandParentID = id;
                    }
                    id++;
                    //课
                    treePoints.add(new TreePoint(id + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), grandParentID + "", "2", k, null, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k), true));
                }
            }
        }
        // sortTreePoints then puts the list in order by level, parent and display order.
        Collections.shuffle(treePoints);
        sortTreePoints();

    }

    /**
     * 初始化视图并加载本地缓存数据
     */
    private void initViews() {
        // The saved download-tap count is read once, and the "number" file is cleared right away;
        // onClick writes the count back only when it reaches 1.
        numberPrefs = new CipherSharedPreferences(context, "number", MODE_PRIVATE);
        //获取缓存中记录的点击次数
        downloadClickCount = numberPrefs.getInt("number", 0);
        //将点击次数清零记录
        editor = numberPrefs.edit();
        editor.clear();
        editor.apply();

        findViewById(R.id.continue_study_btn).setOnClickListener(this);
        findViewById(R.id.float_btn_close).setOnClickListener(this);
        floatView = (LinearLayout) findViewById(R.id.float_view);
        currentChapterTitle = (TextView) findViewById(R.id.current_study_chapter_title);

        // Pull-to-refresh calls onRefresh, which reloads the term list without the loading dialog.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.onrefresh_srl);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_bar_title));
        refreshLayout.setOnRefreshListener(this);

        classListV = (ListView) findViewById(R.id.classlist_v);
        classListV.setFocusable(false);
        currentChapterTitle = (TextView) findViewById(R.id.current_study_chapter_title);
        downloadIv = (ImageView) findViewById(R.id.download_iv);
        downloadIv.setOnClickListener(this);
        learnedTv = (TextView) findViewById(R.id.learinged_tv);
        allLearningTv = (TextView) findViewById(R.id.all_learing_tv);
        progressBar = (CirCleBarView) findViewById(R.id.upload_pic_count);

        /**
         * 点击模式的章节课列表
         */
        classListView = (MyExpandableList) findViewById(R.id.class_list_elv);

        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_rl);

        rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setOnClickListener(this);
        leftTv = (TextView) findViewById(R.id.left_tv);
        leftTv.setOnClickListener(this);


        titleTv = (TextView) findViewById(R.id.title_tv);
        // 章节课页面标题不提供下拉选项
        if (ChapterLessonActivity.class.getSimpleName().equals("ChapterLessonActivity")) {

            // Nulls clear any compound drawable, and the next line drops the click listener, so
            // this page's title shows no arrow and does not react to taps.
            titleTv.setCompoundDrawables(null, null, null, null);//节课表标题不带下拉小箭头

            titleTv.setOnClickListener(null);
        }

        banqiLayout = (LinearLayout) findViewById(R.id.banqi_ll);
        networkLayout = (RelativeLayout) findViewById(R.id.rl_network);
        /**
         * 点击重新加载数据
         */
        findViewById(R.id.no_network_refresh).setOnClickListener(this);
        // Runs last so that every view the cache path touches, such as the term tabs, lists and
        // switch layout, is already bound.
        loadLocalData();
    }

    /**
     * 更新下载箭头背景
     */
    private void updateDownloadIcon() {
        //根据下载任务数目更换下载图标
        if (DownloadTaskManager.getInstance().getAll().size() > 0 || DownloadVideoManager.getInstance().getAll().size() > 0) {
            // The icon switches to the badge image when either download manager holds at least one
            // task.
            downloadIv.setImageResource(R.mipmap.have_paopao);
        } else {
            downloadIv.setImageResource(R.mipmap.class_download);
        }
    }


    /**
     * 读取本地缓存数据，缓存不匹配时加载在线数据
     */
    private void loadLocalData() {
        //先取出指定的模块
        if (App.loginCount != 0) {
            // The value is used once: App.loginCount is reset to 0, so later calls such as the
            // retry button keep moduleId but don't read it again.
            moduleId = App.loginCount;
            App.loginCount = 0;
        }
        // The cache is used only when the saved uid and courseId both match, with "1" as the
        // default when a key is missing. requestVideoList writes these keys together after a
        // successful load, and any mismatch goes straight to loadChapterList.
        if ((App.loadAccount(context).getUid()).equals(prefs.getString("uid", "1"))) {
            if (prefs.getString("courseId", "1").equals(courseId)) {
                classTrem = new Gson().fromJson(prefs.getString("classTrem", "1"), ClassTrem.class);
                // The saved tab decides the tab style here; "1" gets the style used for the left
                // tab.
                term = prefs.getString("isBanqi", "1");
                if (term.equals("1")) {
                    setTermTabs(true);
                } else {
                    setTermTabs(false);
                }
                // An empty or missing term list also falls back to loadChapterList.
                if (classTrem.getList() != null && classTrem.getList().size() > 0) {
                    //只有一个模块或无网络时,隐藏上下册切换按钮
                    if (classTrem.getList().size() < 2) {
                        // The term switch is shown only when there are two or more entries and a
                        // network is available.
                        banqiLayout.setVisibility(View.GONE);
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            banqiLayout.setVisibility(View.GONE);
                        } else {
                            banqiLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // 为了显示上下册切换，需要将term二次修正为1/2
                    if (classTrem.getList().size() == 2) {
                        // Example: when both entries have term "1", the first becomes "2"; when
                        // both have "2", the second becomes "1". Any other shared value is left
                        // unchanged.
                        if (classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                            if (classTrem.getList().get(0).getTerm().equals("1")) {
                                classTrem.getList().get(0).setTerm("2");
                            } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                                classTrem.getList().get(1).setTerm("1");
                            }
                        }
                    }

                    // 删除多余的数据
                    if (classTrem.getList().size() > 2) {
                        // Keeps only the first entry with term "1" and the first with term "2", in
                        // that order. For example, terms 1, 1, 2, 3 become 1, 2, and a list with
                        // no "2" shrinks to one entry.
                        List<ClassTrem.ListBean> listTmp = new ArrayList<>();
                        for (ClassTrem.ListBean listBean : classTrem.getList()) {
                            if (listBean.getTerm().equals("1")) {
                                listTmp.add(listBean);
                                break;
                            }
                        }
                        for (ClassTrem.ListBean listBean : classTrem.getList()) {
                            if (listBean.getTerm().equals("2")) {
                                listTmp.add(listBean);
                                break;
                            }
                        }
                        classTrem.getList().clear();
                        classTrem.getList().addAll(listTmp);
                    }

                    // moduleId, when set, wins over the saved term tab. Every matching entry
                    // triggers requestVideoList, so duplicate matches send duplicate requests.
                    for (int i = 0; i < classTrem.getList().size(); i++) {
                        if (moduleId != 0) {
                            if (classTrem.getList().get(i).getModule().equals(String.valueOf(moduleId))) {
                                selectedTerm = classTrem.getList().get(i);
                                if (selectedTerm != null) {
                                    module = selectedTerm.getModule();

                                    if (classTrem.getList().size() > 1) {
                                        // Passes true when the selected entry has the same module
                                        // as the second entry, after the renumbering and trimming
                                        // above.
                                        setTermTabs(selectedTerm.getModule().equals(classTrem.getList().get(1).getModule()));

                                    }
                                }
                                //显示选择tab的数据
                                requestVideoList();
                            }
                        } else {
                            if (term.equals(classTrem.getList().get(i).getTerm())) {
                                selectedTerm = classTrem.getList().get(i);
                                if (selectedTerm != null) {
                                    module = selectedTerm.getModule();
                                    if (classTrem.getList().size() > 1) {
                                        setTermTabs(selectedTerm.getModule().equals(classTrem.getList().get(1).getModule()));

                                    }
                                }
                                //显示选择tab的数据
                                requestVideoList();
                            }
                        }
                    }
                    // Applies the module and tab style of selectedTerm once more; if no entry
                    // matched, selectedTerm still holds the entry from an earlier load, or null.
                    if (selectedTerm != null) {
                        module = selectedTerm.getModule();
                        if (classTrem.getList().size() > 1) {
                            setTermTabs(selectedTerm.getModule().equals(classTrem.getList().get(1).getModule()));

                        }
                    }


                    // The cached chapter data is shown at once, while requestVideoList's response
                    // replaces it later through messageHandler.
                    chaptersAndLessons = new Gson().fromJson(prefs.getString("chaptersAndLessons", "1"), ChaptersAndLessons.class);
                    showChapters(chaptersAndLessons);
                } else {
                    loadChapterList(courseId);
                }
            } else {
                loadChapterList(courseId);
            }

        } else {
            loadChapterList(courseId);
        }
    }


    /**
     * 设置标题栏弹出选课程的菜单
     */
    private void showTitleMenu() {
        // The popup gets the home course data, the current title and dropdownSize; the arrow
        // points up while the popup is open and turns back down when it closes.
        DropMoreCoursePopup dropMorePopup = new DropMoreCoursePopup(this, MainActivity.homeSelectCourse, titleTv.getText().toString(), dropdownSize);
        dropMorePopup.showAsDropDown(titleBarLayout);
        setTitleArrow(true);
        dropMorePopup.setOnDismissListener(() -> {
            setTitleArrow(false);
        });
    }

    /*********************************************************/
    /************ 点击模式：章节课图标和方法 ***********/
    /*********************************************************/

    public void showLoginDialog() {
        // Builds a full-screen, non-cancelable dialog from com_brush_login_popw that only its two
        // buttons close; the login button first opens ChooseLoginModeActivity.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        // requestWindowFeature has to run before setContentView, which comes at the end; the
        // platform rejects feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
        // The dialog is sized to the whole display, and the decor view is transparent with no
        // padding, so the inflated layout fills the screen edge to edge.
        lp2.height = display.getHeight();

        lp2.width = display.getWidth();
        dialogWindow.setAttributes(lp2);


        contentView.findViewById(R.id.popw_btn).setOnClickListener(view -> {
            startActivity(new Intent(context, ChooseLoginModeActivity.class));
            dialog.dismiss();
        });

        contentView.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    public void showProblemDialog() {
        // Uses the same full-screen, non-cancelable setup as showLoginDialog with
        // com_brush_problem_popw, and both buttons just dismiss it. onSubChildClick and
        // onChildSelected open it for unpaid items whose isfree is "2".
        final Dialog dialog = new Dialog(context, R.style.dialog_style);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        Window dialogWindow = dialog.getWindow();

        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
        lp2.height = display.getHeight();
        lp2.width = display.getWidth();
        dialogWindow.setAttributes(lp2);


        contentView.findViewById(R.id.popw_btn).setOnClickListener(view -> dialog.dismiss());

        contentView.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * 处理页面上的点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_study_btn:
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // floatChapterValue is the kpid read by showFloatView; openVideoPlayer asks
                    // for the video source before opening a player.
                    openVideoPlayer(floatChapterValue);
                } else {
                    showToastResource(R.string.network_error);
                }
                break;
            case R.id.float_btn_close: {
                // Saving false keeps showFloatView from showing the bar again on later visits;
                // nothing in this class sets the flag back to true.
                CipherSharedPreferences.CipherEditor edit = prefs.edit();
                edit.putBoolean("float_btn_chapter_close", false);
                edit.apply();
                floatView.setVisibility(View.GONE);

                break;
            }
            case R.id.title_tv://点击标题
                showTitleMenu();
                break;
            case R.id.no_network_refresh:
                // Retry runs the cache check again, which falls back to the network when the cache
                // does not match.
                loadLocalData();
                break;
            case R.id.download_iv://下载课程点击事件
                // With no active network a toast is shown; Wi-Fi opens the download page at once,
                // and other network types count the taps.
                NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
                if (networkInfo != null) {
                    if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        // 使用2g/3g/4g网络下载
                        downloadClickCount++;
                        // Only a count of exactly 1 saves the count and shows the mobile-data
                        // warning. Example: saved 0, the first tap makes 1, so the warning shows
                        // and 1 is stored; the next run reads 1 and clears the file, and its first
                        // tap makes 2 with no warning.
                        if (downloadClickCount == 1) {
                            editor = numberPrefs.edit();
                            editor.putInt("number", downloadClickCount);
                            editor.apply();

                            showTwoButtonDialog("", "使用2G/3G/4G网络下载内容\n会消耗较多流量，确定要下载么？", "确定", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int id, View view) {
                                    Intent intent = new Intent(context, ChapterClassDowloadActivity.class);
                                    // The download page receives the chapter data, the default
                                    // course from MainActivity and the selected term, each as
                                    // JSON.
                                    intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                                    intent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                                    intent.putExtra("classTrembean", new Gson().toJson(selectedTerm));
                                    context.startActivity(intent);
                                }
                            }, "取消", (id, view1) -> dismissLoadingDialog());
                        } else {
                            Intent intent = new Intent(context, ChapterClassDowloadActivity.class);
                            intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                            intent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                            intent.putExtra("classTrembean", new Gson().toJson(selectedTerm));
                            context.startActivity(intent);
                        }
                    } else {
                        // 使用wifi网络下载
                        Intent intent = new Intent(context, ChapterClassDowloadActivity.class);
                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                        intent.putExtra("classTrembean", new Gson().toJson(selectedTerm));
                        context.startActivity(intent);
                    }
                } else {
                    showToastResource(R.string.network_error);
                }
                break;
            case R.id.right_tv: // 点击显示term为2的tab
                // Each entry with term "2" is selected in turn and sends its own requestVideoList,
                // so selectedTerm ends up as the last match; the tab style changes before any
                // response arrives.
                term = "2";
                setTermTabs(false);

                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (term.equals(classTrem.getList().get(i).getTerm())) {
                        selectedTerm = classTrem.getList().get(i);
                        if (selectedTerm != null) {
                            module = selectedTerm.getModule();
                        }
                        //显示选择tab的数据
                        requestVideoList();
                    }
                }
                break;
            case R.id.left_tv:  // 点击显示term为1的tab
                // Left-tab version of the case above for term "1", with the same loop and a
                // request for each match.
                term = "1";
                setTermTabs(true);

                for (int j = 0; j < classTrem.getList().size(); j++) {
                    if (term.equals(classTrem.getList().get(j).getTerm())) {
                        selectedTerm = classTrem.getList().get(j);
                        if (selectedTerm != null) {
                            module = selectedTerm.getModule();
                        }
                        //显示选择tab的数据
                        requestVideoList();
                    }
                }
                break;
        }
    }

    /**
     * numberPrefs is the "number" file with the download-tap count; parentPointPrefs is the
     * "parentPoint" file, created in buildTreePoints, read by sortTreePoints for the expanded
     * nodes and passed to CourseTreeAdapter2.
     */
    private CipherSharedPreferences numberPrefs;
    private CipherSharedPreferences parentPointPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_fragment_layout);
        goBackIv = (ImageView) findViewById(R.id.gobcak_iv);

        if (ChapterLessonActivity.class.getSimpleName().equals("ChapterLessonActivity")) {
            goBackIv.setVisibility(View.VISIBLE);
        } else {
            goBackIv.setVisibility(View.GONE);
        }
        context = this;
        // prefs must exist before initViews, because loadLocalData reads it right away; context is
        // set on the line before because this constructor takes it.
        prefs = new CipherSharedPreferences(context, null, MODE_PRIVATE);
        isFirstIn = prefs.getBoolean("isFristIn", true);

        // 根据选择的课程，显示不同的顶部主题
        if (MainActivity.homeSelectCourse.getTemplateId() == 0) {
            // Template 0 uses the white title-bar shape and shows the split line; any other
            // template uses the theme shape and hides it.
            findViewById(R.id.main_view_background).setBackground(getResources().getDrawable(R.drawable.shape_white_theme_bar_title));
            findViewById(R.id.title_bar_rl).setBackground(getResources().getDrawable(R.drawable.shape_white_theme_bar_title));
            findViewById(R.id.state_bar_split_line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_view_background).setBackground(getResources().getDrawable(R.drawable.shape_theme_bar_title));
            findViewById(R.id.title_bar_rl).setBackground(getResources().getDrawable(R.drawable.shape_theme_bar_title));
            findViewById(R.id.state_bar_split_line).setVisibility(View.GONE);
        }

        if (getIntent() != null) {
            // Intent extras are read before initViews because loadLocalData compares courseId with
            // the cache and loadChapterList takes its title from courseBean.
            categoryId = getIntent().getStringExtra("categoryId");
            courseId = getIntent().getStringExtra("courseId");
            String json = getIntent().getStringExtra("courseListBean");
            courseBean = new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class);
        }

        // 初始化视图
        initViews();
        // 启动模态框
        if (App.isLogEnabled) {
            // The modal-banner ad is requested only when App.isLogEnabled is set.
            MainActivity.loadAdList("modalBanner", "" + categoryId, courseId, "1", "8", context);
        }
    }


    /**
     * Course parsed from the intent's "courseListBean" JSON; when courseId is empty,
     * loadChapterList replaces it with the user's saved default course.
     */
    private HomeSelectCourse.CourseListBean courseBean;

    /**
     * 页面销毁时记录已不是首次进入
     */
    @Override
    public void onDestroy() {
        // Stores false so that instances created later read isFirstIn as false and skip the
        // multi-window hint.
        super.onDestroy();
        CipherSharedPreferences.CipherEditor edit = prefs.edit();
        edit.putBoolean("isFristIn", false);
        edit.apply();
    }

    /**
     * 章节课任一章打开时，其他章取消打开状态
     *
     * @param i
     */
    @Override
    public void onGroupExpand(int i) {
        // Collapses every other chapter so at most one stays open; the bound is the chapter count
        // in chaptersAndLessons, the data the expandable adapter is built from.
        for (int j = 0; j < chaptersAndLessons.getList().size(); j++) {
            if (j != i) {
                classListView.collapseGroup(j);
            }
        }
    }

    /**
     * 切换分屏和全屏模式时调用<br>
     * FALSE:表示分屏变成全屏模式<br>
     * TRUE:表示全屏变成分屏模式<br>
     * 首次进入且切换为分屏时显示提示弹窗
     */
    private ClassFragment.ChapterPopupWindow popupWindow;

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Entering multi-window shows the hint only while isFirstIn is true, anchored to the
        // download icon; leaving multi-window does nothing here.
        if (isInMultiWindowMode) {
            if (isFirstIn) {
                popupWindow = new ClassFragment.ChapterPopupWindow(context);
                popupWindow.showAsDropDown(downloadIv, 0, 0, 5);
            }
        }
    }

    /*********************************************************/
    /************ 章节课和同步课 ***********/
    /*********************************************************/

    // 启动初次加载标志，true表示是初次加载；false表示非初次加载，因为下拉刷新导致的加载
    private boolean flagOnsTimeLoad = true;

    @Override
    public void onRefresh() {
        // Clearing the flag first means this reload shows no loading dialog, and an offline
        // updateNetworkState skips showNetworkError.
        flagOnsTimeLoad = false;
        loadChapterList(courseId);
    }

    /**
     * 页面回到前台时刷新网络状态、数据和下载图标
     */
    @Override
    public void onResume() {
        // Network state is checked before onRefresh clears the first-load flag, so an offline
        // first resume after a cached start still calls showNetworkError. Because of onRefresh,
        // every return to the page reloads the term list from the server, even after onCreate
        // showed the cache.
        super.onResume();
        updateNetworkState(NetworkUtils.isNetworkAvailable(context));
        onRefresh();
        updateDownloadIcon();
    }

    /**
     * 按树的层级排序，并恢复上次展开的节点
     */
    public void sortTreePoints() {
        //转成Map供排序使用
        for (TreePoint treePoint : treePoints) {
            // treePointMap must be filled before sorting, because the comparator finds parents
            // through it.
            treePointMap.put(treePoint.getID(), treePoint);
        }

        // Orders nodes depth-first by the levels TreePointUtil.getLevel reports: siblings by
        // display order, nodes with different parents by comparing their parents, and a deeper
        // node against a shallower one by climbing the deeper node's parents; a node always comes
        // after its own parent. Example: lesson 1003 (parent 1002) against section 1004 compares
        // sections 1002 and 1004, which share a parent and have display orders 0 and 1, so the
        // lesson comes first.
        Collections.sort(treePoints, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint treePoint, TreePoint t1) {
                int l1 = TreePointUtil.getLevel(treePoint, treePointMap);
                int l2 = TreePointUtil.getLevel(t1, treePointMap);
                if (l1 == l2) {
                    if (treePoint.getPARENTID().equals(t1.getPARENTID())) {
                        return treePoint.getDISPLAY_ORDER() <= t1.getDISPLAY_ORDER() ? -1 : 1;
                    } else {
                        return compare(TreePointUtil.findById(treePoint.getPARENTID(), treePointMap),
                                TreePointUtil.findById(t1.getPARENTID(), treePointMap));
                    }
                } else if (l1 > l2) {
                    if (treePoint.getPARENTID().equals(t1.getID())) {
                        return 1;
                    } else {
                        return compare(TreePointUtil.findById(treePoint.getPARENTID(), treePointMap), t1);
                    }
                } else {
                    if (t1.getPARENTID().equals(treePoint.getID())) {
                        return -1;
                    } else {
                        return compare(treePoint, TreePointUtil.findById(t1.getPARENTID(), treePointMap));
                    }
                }
            }
        });
        // Reopens the nodes whose IDs were saved as "parentPoint" and "parentPoint1", but only
        // when the saved "courseid" matches this course; IDs are rebuilt from 1001 on every load,
        // so a saved ID finds the same node while the chapter structure stays the same.
        for (int i = 0; i < treePoints.size(); i++) {
            if (!TextUtils.isEmpty(courseId)) {
                if (courseId.equals(parentPointPrefs.getString("courseid", "1"))) {

                    if (treePoints.get(i).getID().equals(parentPointPrefs.getString("parentPoint", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                    if (treePoints.get(i).getID().equals(parentPointPrefs.getString("parentPoint1", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                }
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private String formatDuration(int sec) {
        // Leftover seconds are dropped: 3725 s gives hour 1 and minut (3725 - 3600) / 60 = 2, so
        // "1时2分".
        int hour = (sec / 3600);
        int minut = ((sec - hour * 3600) / 60);
        return hour + "时" + minut + "分";
    }

    /**
     * 更新网络状态
     *
     * @param hasNetwork
     */
    private void updateNetworkState(boolean hasNetwork) {
        // When online, the error layout is hidden, the list area is shown and the floating bar is
        // checked again. When offline, both are hidden and the error layout and a toast appear,
        // with showNetworkError called only while flagOnsTimeLoad is still true.
        if (hasNetwork) {
            networkLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            showFloatView();
        } else {
            if (flagOnsTimeLoad) {
                showNetworkError();
            }
            floatView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            showToastResource(R.string.network_error);
        }
    }

    /**
     * 设置左右两个学期tab的选中样式
     *
     * @param bool
     */
    private void setTermTabs(boolean bool) {
        // true is used for term "1" and the left tab, false for term "2" and the right tab; only
        // the two tab backgrounds change, not any data.
        if (bool) {
            rightTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_open_one));
            leftTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_close_one));
        } else {
            rightTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_open));
            leftTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_close));
        }
    }


    /**
     * 加载视频地址，使用对话框提示加载，缓冲后进入视频播放页面
     */
    public void loadVideoUrl(String vid) {
        // An empty vid returns at once, with no request and no loading dialog.
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("vid", vid);
        // type carries the selected term's module, as in requestVideoList and openVideoPlayer.
        map.put("type", module);
        if (!TextUtils.isEmpty(courseId)) {
            map.put("courseid", courseId);
        }
        map.put("market", App.channelName);
        map.put("definition", "ld");
        map.put("ip", NetworkUtils.getIpAddress());
        showLoading(false);

        // The response only decides what comes next: errcode 0 opens the player for the same vid
        // through openVideoPlayer, 20003 shows the login dialog, and any other code or a parse
        // error just closes the loading dialog.
        HttpRequestUtil.sendRequest(context, logTag, App.apiHost + "/video/getvideocode", "【动态视频】获取视频地址", map,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        String errmsg = json.optString("errmsg");
                        if (errcode == 0) {
                            openVideoPlayer(vid);
                        } else if (errcode == 20003) {//用户未登录
                            showLoginDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoadingDialog();
                });
    }

    public void loadChapterList(String courseid) {
        // 先显示课程标题
        if (!TextUtils.isEmpty(courseId)) {
            // With a courseId, the title comes from the intent's course and is limited to 11 ems
            // when longer than 10 characters; without one, the saved default course from the
            // "user_<uid>" file is used.
            if (courseBean.getTitle().length() > 10) {
                titleTv.setMaxEms(11);
            }
        } else {
            CipherSharedPreferences prefs_ = new CipherSharedPreferences(context, "user_" + App.loadAccount(context).getUid(), MODE_PRIVATE);
            courseBean = new Gson().fromJson(prefs_.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        }
        titleTv.setText(courseBean.getTitle());

        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseid);
        map.put("market", App.channelName);
        // Only the first call here shows the loading dialog; the flag is then cleared, so swipe
        // and resume reloads rely on the refresh spinner.
        if (flagOnsTimeLoad) {
            showLoading(false);
            flagOnsTimeLoad = false;
        }
        HttpRequestUtil.sendRequest(context, logTag, App.apiHost + "/video/getKnowPointVideoModuleList", "【章节课】读取章节课模块列表", map,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        if (errcode == 0) {
                            CipherSharedPreferences.CipherEditor edit = prefs.edit();
                            // The raw response is cached before the renumbering and trimming
                            // below, so loadLocalData repeats both steps when it reads it back.
                            edit.putString("classTrem", json.toString());
                            edit.apply();
                            classTrem = new Gson().fromJson(json.toString(), ClassTrem.class);
                            // A single module is used as it is, with no term matching and no tab
                            // styling.
                            if (classTrem != null && classTrem.getList().size() == 1) {
                                selectedTerm = classTrem.getList().get(0);
                                if (selectedTerm != null) {
                                    module = selectedTerm.getModule();
                                }
                                //显示选择tab的数据
                                requestVideoList();
                            } else {
                                if (classTrem != null) {
                                    // 为了显示上下册切换，需要将term二次修正为1/2
                                    if (classTrem.getList().size() == 2) {
                                        if (classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                                            if (classTrem.getList().get(0).getTerm().equals("1")) {
                                                classTrem.getList().get(0).setTerm("2");
                                            } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                                                classTrem.getList().get(1).setTerm("1");
                                            }
                                        }
                                    }
                                    // 删除多余的数据
                                    if (classTrem.getList().size() > 2) {
                                        List<ClassTrem.ListBean> listTmp = new ArrayList<>();
                                        for (ClassTrem.ListBean listBean : classTrem.getList()) {
                                            if (listBean.getTerm().equals("1")) {
                                                listTmp.add(listBean);
                                                break;
                                            }
                                        }
                                        for (ClassTrem.ListBean listBean : classTrem.getList()) {
                                            if (listBean.getTerm().equals("2")) {
                                                listTmp.add(listBean);
                                                break;
                                            }
                                        }
                                        classTrem.getList().clear();
                                        classTrem.getList().addAll(listTmp);

                                    }

                                    // Maps the requested module to a tab. The tab follows the term
                                    // of the module that was requested.
                                    if (moduleId != 0) {
                                        for (int j = 0; j < classTrem.getList().size(); j++) {
                                            if (classTrem.getList().get(j).getModule().equals(String.valueOf(moduleId))) {
                                                // The last entry with that module sets term; the
                                                // loop below then picks the first entry with that
                                                // term and, unlike the tab clicks, stops after one
                                                // request.
                                                term = classTrem.getList().get(j).getTerm();
                                            }
                                        }
                                    }
                                    for (int i = 0; i < classTrem.getList().size(); i++) {
                                        if (term.equals(classTrem.getList().get(i).getTerm())) {
                                            selectedTerm = classTrem.getList().get(i);
                                            if ("1".equals(term)) {
                                                setTermTabs(true);
                                            } else {
                                                setTermTabs(false);
                                            }
                                            if (selectedTerm != null) {
                                                module = selectedTerm.getModule();
                                            }
                                            //显示选择tab的数据
                                            requestVideoList();
                                            break;
                                        }
                                    }
                                }
                            }

                            // If the list is empty, a "no chapter lessons" message is shown and
                            // both lists are hidden.
                            if (EmptyChecker.isEmpty(classTrem.getList())) {
                                dismissLoadingDialog();
                                showMessageDialog("暂无章节课");
                                refreshLayout.setRefreshing(false);
                                classListView.setVisibility(View.GONE);
                                classListV.setVisibility(View.GONE);
                            }
                        } else {
                            // A server error code shows errmsg in a dialog and stops the spinner.
                            dismissLoadingDialog();
                            refreshLayout.setRefreshing(false);
                            showMessageDialog(json.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failed request switches the page to the offline layout.
                    dismissLoadingDialog();
                    updateNetworkState(false);
                    refreshLayout.setRefreshing(false);
                });
    }

    public void setTitleArrow(boolean isClickd) {
        // Up arrow while the course popup is open, down arrow once it closes.
        if (isClickd) {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            // 需要设置这个才会显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 设置边界
            titleTv.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            // 需要设置这个才会显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 设置边界
            titleTv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 视频选择监听器，接收点击item事件，并根据课程类型播放视频和显示提示对话框
     *
     * @param i1
     * @param i2
     * @param i3
     */
    @Override
    public void onSubChildClick(int i1, int i2, int i3) {
        // The indexes are chapter, section and lesson positions in chaptersAndLessons. A bought
        // lesson plays at once; an unbought one with isfree "1" goes through loadVideoUrl's server
        // check first, isfree "2" shows the problem dialog, and any other value does nothing.
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = chaptersAndLessons.getList().get(i1).getOnelist().get(i2).getTwolist().get(i3);
        if (!"1".equals(twolistBean.getIsbuy())) {//当该视频没有购买时
            if ("1".equals(twolistBean.getIsfree())) {//表示可以试听
                loadVideoUrl(twolistBean.getVid());
            } else {
                if ("2".equals(twolistBean.getIsfree())) {
                    showProblemDialog();
                }
            }
        } else {
            openVideoPlayer(twolistBean.getVid());
        }
    }

    /**
     * 章节课Listview绑定
     *
     * @param one
     */
    private void showChapters(ChaptersAndLessons one) {
        // Null data, such as a failed parse of the cached chapter JSON, leaves the current view
        // unchanged.
        if (one == null) {
            return;
        }
        updateNetworkState(NetworkUtils.isNetworkAvailable(context));
        classListView.setVisibility(View.VISIBLE);
        classListV.setVisibility(View.VISIBLE);

        // Durations arrive as strings of seconds, and null counts as "0".
        learnedTv.setText(formatDuration(Integer.valueOf(one.getTotalWatchTimeLength() == null ? "0" : one.getTotalWatchTimeLength())));
        allLearningTv.setText(formatDuration(Integer.valueOf(one.getTotalTimeLength() == null ? "0" : one.getTotalTimeLength())));
        // Example: 1800 watched out of 3600 gives 0.5, so the ring shows 50; when both are 0, the
        // float division gives NaN and the int cast turns it into 0.
        float finalProgress = Float.valueOf(one.getTotalWatchTimeLength() == null ? "0" : one.getTotalWatchTimeLength()) / Float.valueOf(one.getTotalTimeLength() == null ? "0" : one.getTotalTimeLength());
        progressBar.setProgress((int) (finalProgress * 100));

        // Grade "2" uses the expandable chapter list, with this activity as group-expand and child
        // listener; any other grade uses the three-level tree, which is built only when courseId
        // is set.
        if (one.getGrade() != null && "2".equals(one.getGrade())) {
            classListView.setOnGroupExpandListener(this);//listview展开
            expandableAdapter = new ChapterExpandableAdapter(context, one, this, module);
            expandableAdapter.setListener(this);
            classListView.setAdapter(expandableAdapter);
        } else {
            // 课程树模式，逐级展开章、节、课
            if (!TextUtils.isEmpty(courseId)) {
                // The adapter is created before buildTreePoints refills treePoints and
                // treePointMap, and sortTreePoints then tells it to redraw.
                listAdapter = new CourseTreeAdapter2(module, this,
                        treePoints, treePointMap, courseId, one, parentPointPrefs);
                buildTreePoints();
                // Tapping a row toggles that row's expanded state through the adapter.
                classListV.setOnItemClickListener((adapterView, view, position, l) -> {
                    listAdapter.toggleExpand(position);
                });
                classListV.setAdapter(listAdapter);
            }
        }
    }

    /**
     * 按模块加载视频列表并缓存
     */
    public void requestVideoList() {
        // Loads the chapter list for the current module. On success it updates the term switch and
        // caches the response with term, courseId and uid, the keys loadLocalData checks, before
        // messageHandler redraws the chapters.
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseid", courseId);
        }
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", module);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");

        HttpRequestUtil.sendRequest(context, logTag, App.apiHost + "/video/getvideolist",
                "【动态视频】获取视频列表", params,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        if (errcode == 0) {
                            // 只有一个模块或无网络时,隐藏上下册切换按钮
                            if (classTrem.getList().size() < 2) {
                                banqiLayout.setVisibility(View.GONE);
                            } else {
                                // Same rule as in loadLocalData: the switch is shown only with two
                                // or more entries and an available network.
                                if (!NetworkUtils.isNetworkAvailable(this)) {
                                    banqiLayout.setVisibility(View.GONE);
                                } else {
                                    banqiLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            chaptersAndLessons = new Gson().fromJson(json.toString(), ChaptersAndLessons.class);

                            CipherSharedPreferences.CipherEditor edit = prefs.edit();
                            edit.putString("chaptersAndLessons", json.toString());
                            edit.putString("isBanqi", term);

                            if (!TextUtils.isEmpty(courseId)) {
                                edit.putString("courseId", courseId);
                            }
                            edit.putString("uid", App.loadAccount(context).getUid());

                            edit.apply();
                            // The redraw goes through messageHandler instead of a direct
                            // showChapters call; an errcode other than 0 only closes the loading
                            // dialog.
                            messageHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoadingDialog();
                    // A failed request shows the offline layout and leaves chaptersAndLessons and
                    // the cache unchanged.
                    updateNetworkState(false);
                });

    }

    /**
     * 视频选择监听器，接收点击item事件，并根据课程类型播放视频和显示提示对话框
     *
     * @param i1
     * @param i2
     */
    @Override
    public void onChildSelected(int i1, int i2) {
        // Section-level version of onSubChildClick: bought sections play, isfree "1" is checked
        // through loadVideoUrl, "2" shows the problem dialog, and any other value opens the
        // product page for memberSysId with request code 0.
        ChaptersAndLessons.ListBean.OnelistBean onelistBean = chaptersAndLessons.getList().get(i1).getOnelist().get(i2);
        if (!"1".equals(onelistBean.getIsbuy())) {//当该视频没有购买时
            if ("1".equals(onelistBean.getIsfree())) {//表示可以试听
                loadVideoUrl(onelistBean.getVid());
            } else if ("2".equals(onelistBean.getIsfree())) {
                showProblemDialog();
            } else {
                Intent intent = null;
                intent = new Intent(ChapterLessonActivity.this, CommodityDetailsActivity.class);
                intent.putExtra("id", chaptersAndLessons.getMemberSysId());
                /*
                 * 以请求码标志去启动，这样就可以在onActivityResult方法中得到结果
                 * PS:RESULT_OK = -1
                 */
                startActivityForResult(intent, 0);
            }
        } else {
            openVideoPlayer(onelistBean.getVid());
        }
    }

    /**
     * 开启观看视频
     *
     * @param vid 视频对应的kpid
     */
    private void openVideoPlayer(String vid) {
        // An empty courseId returns before any request, so neither the continue button nor a list
        // tap opens a player.
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        /**
         * 在打开视频之前，获取视频源类型字段，1和3分别对应不同的播放页面
         * */
        HashMap<String, String> params = new HashMap<>();
        // The source request sends the selected module and course; the player then gets the
        // chapter data as JSON, the kpid, the module, a fixed title and isUnit set to true.
        params.put("module", module);
        params.put("courseid", courseId);
        HttpRequestUtil.sendRequest(context, logTag, App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源",
                params, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Class clz = null;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Videosource 1 opens ViewVideoAct and 3 opens BJYViewVideoAct. Any
                            // other value, or a parse error, leaves clz null and opens nothing.
                            int i = jsonObject.optInt("videosource");
                            if (i == 1) {
                                clz = ViewVideoAct.class;
                            } else if (i == 3) {
                                clz = BJYViewVideoAct.class;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (clz == null) {
                            showMessageDialog(getString(R.string.unknown_error));
                            return;
                        }
                        Intent intent = new Intent(context, clz);
                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("kpid", vid);
                        intent.putExtra("module", module);
                        intent.putExtra("title", "章节课");
                        intent.putExtra("isUnit", true);
                        if (!TextUtils.isEmpty(courseId)) {
                            intent.putExtra("courseid", courseId);
                        }
                        context.startActivity(intent);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed source request shows the same unknown-error dialog as a video
                        // source that isn't recognised.
                        showMessageDialog(getString(R.string.unknown_error));
                    }
                });
    }
}
