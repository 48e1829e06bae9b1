/*
 * Plays the videos of one lesson package in an ExoVideoView, with a two-page pager below it: a
 * catalog list and a handout view. onCreate reads the intent, builds views and fragments, starts
 * two periodic reporters and requests the lesson detail; that response posts message 2, which
 * restores the saved position and then either picks a first-level item directly (grade "1") or
 * builds the node tree and fetches the current group's children. Every selection path sets videoId
 * and related fields and then calls requestVideoUrl, whose response (request code 775) starts
 * playback at the server's last position. The group, child and last indices are shared by manual
 * selection, auto-advance after a video ends, and saving in onDestroy. For users who have not
 * bought the package, a handler runnable counts down the remaining trial time while the video
 * plays.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.RecommendAGoodLessonFirstLevelBean;
import com.prisavan.bean.RecommendAGoodLessonLowerBean;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationHelper;
import com.prisavan.exoplayer.VideoPlayerActivity;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.RecommendAGoodLessonFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.Logger;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.CourseCacheHelper;
import dialog.DownloadChoiceDialog;
import com.prisavan.activities.ExamUtils;
import tree.ExpandableNode;

/**
 * Receives the player's callbacks (play click, state changes, definition choice, orientation,
 * download) and its own click events, and handles the timer and trial work as numbered messages on
 * the inherited uiHandler.
 */
public class RecommendAGoodLessonActivity extends VideoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoViewListener {
    /**
     * Updated on each playback-state callback that passes the access check; both timer tasks
     * report only while it is true.
     */
    private boolean isPlaying = false;
    private long currentPlayPosition = 0;
    /**
     * Set to false when the current item's isEvaluation is "0"; onBackPressed shows the evaluation
     * dialog only when this is false and hasPlayed is true.
     */
    private boolean needEvaluation = true;
    /**
     * Turned on by the first PLAYING state and never cleared in this class.
     */
    private boolean hasPlayed = false;

    // 当前播放节点的位置信息，用于记录上次播放位置（节点标识格式：group_child_last）
    private int groupPosition = 0;
    /**
     * Together with groupPosition and lastPosition this forms node ids such as "2_0_1" that are
     * matched against treeNodes; grade "2" uses only the first two parts, and grade "1" uses only
     * groupPosition.
     */
    private int childPosition = 0;
    /**
     * Third index, used only for grade "3" trees.
     */
    private int lastPosition = 0;

    // 切换清晰度状态标志：0 - 首次播放，1 - 正在切换清晰度
    int switchingDefinition = 0;

    // 是否取消自动播放下一个视频
    private boolean autoNextCancelled = false;

    // 定时记录播放进度的任务
    private TimerTask reportTask = new TimerTask() {
        // Runs on the timer's thread, so it only posts message 1 and lets onHandlerMessage read
        // the player position on the UI thread.
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1);
        }
    };

    // 定时上传播放记录的任务
    private TimerTask playRecordTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Skips the upload until a video is selected, the detail has supplied a module, and
            // playback is running.
            if (isPlaying && !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(module)) {
                playRecordTask.reportWatchVod(videoId, module);
            }
        }
    };

    /**
     * Null until the detail response arrives, and replaced on every reload; most callbacks
     * dereference it, so they assume the detail has already loaded.
     */
    public RecommendAGoodLessonFirstLevelBean lessonBean;
    private TextView consultTextView;
    private ExoVideoView videoPlayer; // 视频播放器实例
    /**
     * Always holds the lesson list at index 0 and the handout at index 1; these indices match the
     * pager pages that onClick and updateTabColors use.
     */
    private List<Fragment> fragments;
    private LessonPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CheckBox collectionCheckBox;
    private TextView buyTextView;
    private LinearLayout buyLayout;
    /**
     * Last parsed response for request code 775, used to start or resume playback.
     */
    MotionVideoData motionVideoData;
    /**
     * Handout URL of the current item; it is passed to the handout fragment and checked before a
     * handout download.
     */
    private String coursewareUrl;
    private RelativeLayout handoutLayout;
    private RelativeLayout catalogLayout;
    private TextView handoutTextView;
    private TextView catalogTextView;
    private View handoutLine;
    private View catalogLine;
    /**
     * "1", "2" or "3" decides how many catalog levels exist and which auto-next method runs; it
     * starts from the intent and is overwritten by a non-empty grade in the detail.
     */
    private String grade;
    private String videoProductId;
    private String courseId;
    private String module;
    // 当前选中的视频信息（不断变动）
    private String videoId;
    private String videoTitle;
    /**
     * Flat list of nodes whose ids are strings like "g", "g_c" or "g_c_l"; rebuilt from the detail
     * for grades 2 and 3, with children appended later by appendChildNodes.
     */
    public List<ExpandableNode> treeNodes;

    private StudyRecordTimer playRecordTask;
    private VideoPositionReporter watchHistoryTask;
    private RecommendAGoodLessonFragment lessonFragment;
    private HandOutFragment handOutFragment;
    // 试看相关
    boolean trialActive;
    /**
     * True whenever trialCountdownTask is not scheduled; checking it before posting keeps a second
     * copy of the countdown from being scheduled.
     */
    boolean trialTickPaused;
    RelativeLayout trialTimeLayout;
    TextView trialTimeTextView;
    TextView trialTitleTextView;
    private View statusBarView;

    /**
     * Created in restoreProgress once courseId and module are known; while it is null, positions
     * have not been restored and onDestroy skips saving.
     */
    private CipherSharedPreferences progressPreferences; // 用于保存播放进度的偏好设置

    /**
     * 请求视频播放地址
     */
    private void requestVideoUrl() {
        // User info is read before the empty-videoId check, so the early return below still
        // requires a logged-in user object.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(this.activityContext).getUid());
        params.put("sessionid", App.getUserInfo(this.activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        // Without a selected video no request is sent, so playback does not start until some path
        // sets videoId.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        params.put("vid", videoId);
        params.put("ip", NetworkUtils.getIpAddress());
        // Reads the player's current definition, so callers reset or change the definition index
        // before calling this method.
        params.put("definition", videoPlayer.getDefinition());
        params.put("market", App.channelName);
        // Request code 775 is what onJsonSuccess matches to parse the play address.
        requestJson(App.apiHost + "/video/getvideocode", "【动态视频】获取视频地址", params, 775, true, true);
    }

    /**
     * 初始化 Fragment 列表
     * 包含播放列表和讲义 Fragment
     */
    private void initFragments() {
        // The two instances are created once and reused for the whole activity; refreshFragments
        // puts these same objects back into the list.
        fragments = new ArrayList<>();
        lessonFragment = new RecommendAGoodLessonFragment();
        handOutFragment = new HandOutFragment();

        fragments.add(lessonFragment);
        fragments.add(handOutFragment);
    }

    /**
     * 初始化界面视图组件
     * 绑定视频播放器、购买布局、收藏按钮等控件
     */
    private void initViews() {
        videoPlayer = (ExoVideoView) findViewById(R.id.exo_video_player);
        // setPlayerListener returns the view, which allows the download-visibility call to be
        // chained.
        videoPlayer.setPlayerListener(this).setDownloadVisible(true);
        videoPlayer.setCompletedMessage("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        buyLayout = (LinearLayout) findViewById(R.id.id_ll_one);
        consultTextView = (TextView) findViewById(R.id.zixun_tv);
        consultTextView.setOnClickListener(this);
        collectionCheckBox = (CheckBox) findViewById(R.id.collection_cb);
        collectionCheckBox.setOnClickListener(this);
        buyTextView = (TextView) findViewById(R.id.id_to_buy);
        buyTextView.setOnClickListener(this);
        statusBarView = findViewById(R.id.exo_status_bar);
        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        handoutTextView = (TextView) findViewById(R.id.handout_tv);
        handoutLine = findViewById(R.id.handout_line);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        catalogTextView = (TextView) findViewById(R.id.catalog_tv);
        catalogLine = findViewById(R.id.catalog_line);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // Keeps the tab highlight in sync when the user swipes pages, as well as when a tab is
        // tapped.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });
        trialTimeLayout = (RelativeLayout) findViewById(R.id.id_rl_one);
        trialTimeTextView = (TextView) findViewById(R.id.id_tv_time);
        trialTitleTextView = (TextView) findViewById(R.id.id_tv_left_title);
        // The "next" button in the trial bar opens the same purchase screen as the buy button.
        findViewById(R.id.id_tv_to_next).setOnClickListener(this);


    }


    /**
     * 更新父节点选中状态
     * 仅针对一级节点，标记当前选中的课程
     */
    private void updateFirstLevelCheckState() {
        // Clears every first-level flag and then marks groupPosition, so exactly one entry is
        // checked; groupPosition must be a valid index into getFst().
        for (int i = 0; i < lessonBean.getFst().size(); i++) {
            RecommendAGoodLessonFirstLevelBean.Fst fst = lessonBean.getFst().get(i);
            fst.setIscheck(false);
        }
        RecommendAGoodLessonFirstLevelBean.Fst pn = lessonBean.getFst().get(groupPosition);
        pn.setIscheck(true);
    }

    /**
     * 显示视频评价对话框
     * 用户可选择评价或离开
     */
    private void showEvaluateDialog() {
        // Shown from onBackPressed; its two buttons either leave the screen or go to the
        // evaluation screen.
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        TextView title_tv = view.findViewById(R.id.title_tv);
        title_tv.setText("视频评价");
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            // Setting this to true before calling onBackPressed sends that call to the default
            // back handling instead of reopening this dialog.
            needEvaluation = true;
            onBackPressed();
            dialog.dismiss();
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            // Passes the current module and videoId with type "3", then closes this screen.
            startActivity(new Intent(activityContext, VideoEvaluationActivity.class).putExtra("module", module).putExtra("type", "3").putExtra("videoid", videoId));
            finish();
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 检查用户是否有权限观看当前视频
     * 如果未购买且无剩余试看时长，弹出购买提示
     */
    private boolean checkWatchPermission() {
        // Returns false and shows the purchase dialog only when the package is not bought (isBuy
        // != 1) and no trial time is left; in every other case it returns true.
        if (lessonBean.getIsBuy() != 1 && lessonBean.getRestWatchTimeLength() == 0) {
            // The third argument tells the dialog whether the free watch length is zero.
            TimeLimitDialog timeLimitDialog = new TimeLimitDialog(this, "9000109", lessonBean.getFreeWatchLength() == 0, new TimeLimitDialog.OnBuyClickListener() {
                @Override
                public void onBuyClick() {
                    Intent intent = new Intent(activityContext, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid", lessonBean.getVideoMemberId());
                    intent.putExtra("upcoursetag", 1);
                    intent.putExtra("IsIL_Transfer", true);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("module", module);
                    startActivity(intent);
                }
            });
            timeLimitDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back does nothing at all.
        if (videoPlayer.getIsLock()) {
            return;
        }
        // In landscape, back only brings the controls back; it does not leave the screen.
        if (null != videoPlayer && videoPlayer.isInLandscape()) {
            videoPlayer.setControlsHidden(false);
        } else if (!needEvaluation && hasPlayed) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs map to pager pages: catalog is page 0 and handout is page 1.
        switch (v.getId()) {
            case R.id.catalog_rl:
                viewPager.setCurrentItem(0);
                break;
            case R.id.collection_cb:
                if (NetworkUtils.isConnected(this)) {
                    // App.isPaused is handled as "not logged in": the click is undone and the
                    // login screen is shown.
                    if (App.isPaused) {
                        collectionCheckBox.setChecked(false);
                        LoginGuard.showLogin(activityContext);
                    } else {
                        if (null != lessonBean) {
                            // The click has already toggled the box, so isChecked is the new
                            // state: checked adds the favorite and unchecked removes it; if the
                            // detail has not loaded, nothing is sent and the box keeps its toggled
                            // state.
                            if (collectionCheckBox.isChecked()) {
                                addCollection();
                            } else {
                                cancelCollection();
                            }
                        }
                    }
                } else {
                    toastResource(R.string.network_error);
                }
                break;
            case R.id.handout_rl:
                viewPager.setCurrentItem(1);
                break;
            case R.id.id_to_buy:
            // The buy button and the trial bar's next button share this branch.
            case R.id.id_tv_to_next:
                Intent intent = new Intent(activityContext, SelectServicesActivity.class);
                intent.putExtra("memberSystemid", lessonBean.getVideoMemberId());
                intent.putExtra("upcoursetag", 1);
                intent.putExtra("IsIL_Transfer", true);
                intent.putExtra("courseId", courseId);
                intent.putExtra("module", module);
                startActivity(intent);
                break;
            case R.id.zixun_tv:
                new CallDialogHelper().showCallDialog(this);
                break;
        }
    }

    /**
     * Activity 创建时调用
     * 初始化界面、加载课程详情、设置定时任务等
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the intent extras supply courseId before the record timer receives it,
        // and views must exist before the detail response touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_intensive_lecture_class);
        readIntentExtras(getIntent());
        initViews();
        initFragments();
        // Both reporters start before any video is chosen; their tasks stay idle until videoId is
        // set and playback is running.
        playRecordTask = new StudyRecordTimer(activityContext);
        playRecordTask.setEnabled(true);
        playRecordTask.startTimer(playRecordTimerTask); // 启动播放记录上传任务
        playRecordTask.setCourseId(courseId); // 设置当前课程ID

        watchHistoryTask = new VideoPositionReporter(activityContext);
        watchHistoryTask.setReportEnabled(true);
        watchHistoryTask.startReporting(reportTask); // 启动播放进度记录任务
        // The response posts message 2, which continues the setup in onHandlerMessage.
        loadLessonDetail();
    }

    @Override
    public void onDestroy() {
        // Stops both reporters and clears pending uiHandler messages, which include the trial
        // countdown and the delayed auto-next runnable.
        super.onDestroy();
        if (null != playRecordTask) {
            playRecordTask.stopTimer(); // 停止播放记录任务
        }
        if (null != watchHistoryTask) {
            watchHistoryTask.stopReporting();
        }
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null); // 清空 Handler 中的所有消息和回调
        }
        // 在销毁前保存进度
        if (progressPreferences != null) {
            // Writes the indices under the per-user, per-course, per-module key chosen in
            // restoreProgress; apply() saves asynchronously.
            CipherSharedPreferences.CipherEditor editor = progressPreferences.edit();
            editor.putInt("groupPosition", groupPosition);
            editor.putInt("childPosition", childPosition);
            editor.putInt("lastPosition", lastPosition);
            editor.apply();
        }

    }

    /**
     * Activity 暂停时调用
     * 暂停试看倒计时
     */
    @Override
    public void onPause() {
        super.onPause();
        // Marking the countdown as paused lets the next PLAYING state schedule it again.
        if (trialActive) {
            trialTickPaused = true;
            uiHandler.removeCallbacks(trialCountdownTask); // 移除倒计时任务
        }
    }

    /**
     * Activity 恢复时调用
     * 恢复播放记录任务、刷新课程数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the reporters if something disabled them while the screen was away.
        if (null != playRecordTask && !playRecordTask.isEnabled()) {
            playRecordTask.setEnabled(true); // 恢复播放记录任务
        }
        if (null != watchHistoryTask && !watchHistoryTask.isReportEnabled()) {
            watchHistoryTask.setReportEnabled(true); // 恢复播放进度记录任务
        }
        // A reload reposts message 2, which selects the current item again and requests its URL.
        if (ExamUtils.getInstance().shouldRefreshCourse(activityContext)) {
            loadLessonDetail();
        }
    }

    /**
     * 更新 Tab 颜色状态
     * 根据当前选中的 Tab 设置不同的颜色和下边框线显示
     */
    private void updateTabColors(int position) {
        // Position 1 highlights the handout tab and position 0 the catalog tab; any other value
        // changes nothing.
        if (position == 1) {
            // 设置目录 TextView 和讲义 TextView 的颜色
            handoutTextView.setTextColor(androidx.core.content.ContextCompat.getColor(activityContext, R.color.theme_bar_title));
            catalogTextView.setTextColor(androidx.core.content.ContextCompat.getColor(activityContext, R.color.g333333));
            // 切换讲义和目录的下边框线
            handoutLine.setVisibility(View.VISIBLE);
            catalogLine.setVisibility(View.GONE);
        } else if (position == 0) {
            // 设置目录 TextView 和讲义 TextView 的颜色
            handoutTextView.setTextColor(androidx.core.content.ContextCompat.getColor(activityContext, R.color.g333333));
            catalogTextView.setTextColor(androidx.core.content.ContextCompat.getColor(activityContext, R.color.theme_bar_title));
            // 切换讲义和目录的下边框线
            handoutLine.setVisibility(View.GONE);
            catalogLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 尝试播放下一节三级节点课程
     * 在当前课程播放完毕后调用
     */
    private void playNextLevelThree() {
        // Advances to the next three-level item, for example 1_2_3: it tries 1_2_4, then 1_3_0,
        // then 2_0_0, and finally wraps to 0_0_0. If the target group has no loaded children, it
        // fetches them and appendChildNodes selects g_0_0 when they arrive.
        ExpandableNode nextNode = null;
        boolean isStand = false;
        // The next leaf in the same second-level node is tried first.
        lastPosition++;
        for (ExpandableNode next : treeNodes) {
            if (TextUtils.equals(String.valueOf(next.getId()), groupPosition + "_" + childPosition + "_" + lastPosition)) {
                nextNode = next;
            }
        }
        if (null == nextNode) {
            // No such leaf exists, so the search moves to the first leaf of the next second-level
            // node.
            childPosition++;
            lastPosition = 0;
            for (ExpandableNode ppn : treeNodes) {
                if (TextUtils.equals(String.valueOf(ppn.getId()), groupPosition + "_" + childPosition + "_" + lastPosition)) {
                    nextNode = ppn;
                }
            }
        }
        if (null == nextNode) {
            // No next child exists, so the search moves to the first leaf of the next group, if
            // that group exists.
            groupPosition++;
            childPosition = 0;
            lastPosition = 0;
            // 判断是否超出节点范围
            if (groupPosition < lessonBean.getFst().size()) {
                // Assumes the node at index groupPosition is that group's first-level node; this
                // holds while first-level nodes lead the list and children are only appended after
                // them.
                ExpandableNode pn = treeNodes.get(groupPosition);
                if (null != pn.getChildren() && pn.getChildren().size() != 0) {
                    for (ExpandableNode ppn : treeNodes) {
                        if (TextUtils.equals(String.valueOf(ppn.getId()), groupPosition + "_" + childPosition + "_" + lastPosition)) {
                            nextNode = ppn;
                        }
                    }
                    isStand = false;
                } else {
                    // The group's children are not in the tree yet; the fetch selects g_0_0 when
                    // it returns, and isStand stops the wrap-around below from overriding that
                    // choice.
                    loadChildVideos(true, lessonBean.getFst().get(groupPosition).getId());
                    isStand = true;
                }
            }
        }
        if (null == nextNode && !isStand) {
            // Past the last group, playback wraps to the first leaf of group 0.
            groupPosition = 0;
            childPosition = 0;
            lastPosition = 0;
            ExpandableNode pn = treeNodes.get(groupPosition);
            if (null != pn.getChildren() && pn.getChildren().size() != 0) {
                for (ExpandableNode ppn : treeNodes) {
                    if (TextUtils.equals(String.valueOf(ppn.getId()), groupPosition + "_" + childPosition + "_" + lastPosition)) {
                        nextNode = ppn;
                    }
                }
            } else {
                loadChildVideos(true, lessonBean.getFst().get(groupPosition).getId());
            }
        }
        // Copies the chosen leaf's URLs, id, title and evaluation flag into the current fields and
        // refreshes both fragments.
        if (null != nextNode) {
            RecommendAGoodLessonLowerBean.Snd.List girdNode = (RecommendAGoodLessonLowerBean.Snd.List) nextNode.data;
            videoPlayer.setDefinitionIndex(4);
            coursewareUrl = girdNode.getKejianUrl();
            videoId = girdNode.getId();
            videoTitle = girdNode.getName();
            needEvaluation = !"0".equals(girdNode.getIsEvaluation());
            setNodeChecked(nextNode);
            if (null != handOutFragment) {
                handOutFragment.updateSource(coursewareUrl, videoTitle, videoId);
            }
            if (null != lessonFragment) {
                lessonFragment.refreshNodeList();
            }
        }
        // On every path the method ends by requesting the URL for whatever videoId holds at this
        // point.
        switchingDefinition = 0;
        requestVideoUrl();
    }

    /**
     * 添加收藏商品
     * 将当前课程添加到用户收藏列表中
     */
    private void addCollection() {
        // The product id comes from the intent; type and categoryId are sent as fixed values.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(this.activityContext).getUid());
        params.put("sessionid", App.getUserInfo(this.activityContext).getSessionid());
        params.put("commodityid", videoProductId);
        params.put("type", "2");
        params.put("categoryId", "1414");
        HttpRequestUtil.postRequest(activityContext, logTag, App.apiHost + "/commodity/commodityCollect", "【选课】收藏商品", params, response -> {
            try {
                JSONObject jSONObject = new JSONObject(response);
                // Only errcode 0 shows a toast and notifies ExamUtils; any other code shows
                // nothing and leaves the box as the user set it.
                if (jSONObject.optInt("errcode") == 0) {
                    ToastUtils.makeText(activityContext, "收藏成功", Toast.LENGTH_SHORT).show();
                    ExamUtils.getInstance().onCommodityCollected(activityContext, videoProductId, module);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Logger.logWarn("Error", error.getMessage()));
    }

    /**
     * 取消收藏商品
     */
    private void cancelCollection() {
        // Sends the same parameters as addCollection to the delete endpoint; ExamUtils is not
        // notified on success.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(this.activityContext).getUid());
        params.put("sessionid", App.getUserInfo(this.activityContext).getSessionid());
        params.put("commodityid", videoProductId);
        params.put("type", "2");
        params.put("categoryId", "1414");
        HttpRequestUtil.postRequest(activityContext, logTag, App.apiHost + "/commodity/deleteCommodityCollect", "【选课】取消收藏选课商品", params, response -> {
            try {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.optInt("errcode") == 0) {
                    ToastUtils.makeText(activityContext, "取消成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Logger.logWarn("Error", error.getMessage()));
    }

    /**
     * 加载精讲课堂详情
     * 从服务器获取课程数据，并更新 UI
     */
    private void loadLessonDetail() {
        // Loads the package detail; every branch that parses a non-null bean ends by posting
        // message 2.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(this.activityContext).getUid());
        params.put("sessionid", App.getUserInfo(this.activityContext).getSessionid());
        params.put("market", App.channelName);
        params.put("id", videoProductId);
        HttpRequestUtil.postRequest(activityContext, logTag, App.apiHost + "/ytkVideo/findVideoGoodsDetail", "【动态视频】获取精讲课堂详情", params, response -> {
            lessonBean = new Gson().fromJson(response, RecommendAGoodLessonFirstLevelBean.class);
            if (null != lessonBean) {
                if (!TextUtils.isEmpty(lessonBean.getGrade())) {
                    grade = lessonBean.getGrade();
                }
                // module and courseId are known only from here on; restoreProgress and the child
                // request both depend on them.
                module = lessonBean.getModule();
                courseId = lessonBean.getCourseId();
                // Buyers see no buy bar or trial bar and may download; everyone else cannot
                // download.
                if (lessonBean.getIsBuy() == 1) {
                    buyLayout.setVisibility(View.GONE);
                    trialTimeLayout.setVisibility(View.GONE);
                    videoPlayer.setDownloadVisible(true);
                } else {
                    videoPlayer.setDownloadVisible(false);

                    // The favorite state is applied only for users who have not bought the
                    // package.
                    if ("1".equals(lessonBean.getIsCollect())) {
                        collectionCheckBox.setChecked(true);
                    } else {
                        collectionCheckBox.setChecked(false);
                    }
                    // When the free card applies, a dialog shows the free length in minutes, and
                    // the trial state is left to its dismiss listener.
                    if (lessonBean.getIsShowFreeCard() == 1) {
                        TimeLimitDialog timeLimitDialog = new TimeLimitDialog(this, DateStringUtils.toMinutesString(lessonBean.getFreeWatchLength()));
                        timeLimitDialog.show();
                        timeLimitDialog.setOnDismissListener(new RecommendTrialDismissListener(this));
                    } else {
                        if (lessonBean.getRestWatchTimeLength() == 0){
                            trialTimeTextView.setText("");
                            trialTitleTextView.setText("体验卡已过期");
                        } else {
                             // Trial time remains, so the countdown is armed but paused; the next
                             // PLAYING state starts it.
                             this.trialActive = true;
                             this.trialTickPaused = true;
                        }
                        if (lessonBean.getFreeWatchLength() > 0) {
                            // The trial bar appears only when a free length exists and fewer than
                            // 300 units remain; for example, 120 left shows it and 900 left hides
                            // it.
                            if (lessonBean.getRestWatchTimeLength() < 300) {
                                trialTimeLayout.setVisibility(View.VISIBLE);
                            } else {
                                trialTimeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            trialTimeLayout.setVisibility(View.GONE);
                        }
                    }
                }
                uiHandler.sendEmptyMessage(2);
            }
        }, error -> Logger.logWarn("Error", error.getMessage()));
    }

    /**
     * 下载按钮点击回调
     * 弹出下载选择对话框，支持下载视频或讲义
     */
    @Override
    public void onDownloadClicked(final boolean force) {
        // Offers a video download or a handout download; the dialog also receives whether each one
        // is already cached.
        DownloadChoiceDialog downloadDialog = new DownloadChoiceDialog(activityContext,
                new DownloadChoiceDialog.DownloadChoiceCallback() {

                    @Override
                    public void onVideoDownload() {
                        // Uses the player's download URL and title, with the first course's title
                        // and the detail's module name.
                        CourseCacheHelper.downloadVideo((BaseActivity) activityContext, force, videoPlayer.getDownloadUrl(), "", "", App.getInstance().firstCourse.getTitle(), courseId, "", "", lessonBean.getModuleName(), module, videoPlayer.getTitle(), "", "", "", videoId, true, true);//下载视频
                    }

                    @Override
                    public void onHandoutDownload() {
                        // An empty or null handout URL shows a message and downloads nothing.
                        if (null == coursewareUrl || coursewareUrl.length() <= 0) {
                            showMessageDialog("讲义为空，无法下载");
                            return;
                        }
                        CourseCacheHelper.downloadPdf((BaseActivity) activityContext, force, coursewareUrl, "", "", App.getInstance().firstCourse.getTitle(), courseId, "", "", lessonBean.getModuleName(), module, "", videoPlayer.getTitle(), "", "", "", videoId, true, true);//下载讲义
                    }
                });
        downloadDialog.showChoices(CourseCacheHelper.isVideoCached(activityContext, courseId, "", module, videoPlayer.getDownloadUrl(), videoId), CourseCacheHelper.isPdfCached(activityContext, courseId, "", module, coursewareUrl, videoId), videoPlayer.getTitle(), coursewareUrl);
    }

    /**
     * 选择一级节点课程
     * @param groupPosition 一级节点在列表中的位置
     */
    public void selectFirstLevel(int groupPosition) {
        // Called with a first-level index; it runs the same steps as message 2's grade-"1" branch.
        // The index must be within getFst(), or the get call throws.
        this.groupPosition = groupPosition;
        RecommendAGoodLessonFirstLevelBean.Fst fst = lessonBean.getFst().get(this.groupPosition);
        if (null != fst) {
            videoPlayer.setDefinitionIndex(4);
            coursewareUrl = fst.getKejianUrl();
            videoId = fst.getId();
            videoTitle = fst.getName();
            needEvaluation = !"0".equals(fst.getIsEvaluation());
            updateFirstLevelCheckState();
            if (null != handOutFragment) {
                handOutFragment.updateSource(coursewareUrl, videoTitle, videoId);
            }
            if (null != lessonFragment) {
                lessonFragment.refreshFirstLevelList();
            }
            switchingDefinition = 0;
            requestVideoUrl();
        }
    }


    @Override
    public void initStatusBar() {
        // Applies a status-bar style and full-screen mode for this screen.
        LoginUtils.setStatusBarStyle(this, false);
        LoginUtils.applyFullScreen(this);
    }

    /**
     * 获取视频播放器实例
     */
    @Override
    public ExoVideoView getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * 播放下一个一级节点视频，到末尾后回到第一个
     */
    public void playNextGroup() {
        // Steps to the next first-level item and wraps at the end: with 5 items, index 4 becomes
        // 5, which equals the size, so it resets to 0. Because the test is == and not >=, the
        // index must already be in range.
        groupPosition = groupPosition + 1;
        int size = lessonBean.getFst().size();
        if (groupPosition == size) {
            groupPosition = 0;
        }
        RecommendAGoodLessonFirstLevelBean.Fst fst = lessonBean.getFst().get(groupPosition);
        if (null != fst) {
            videoPlayer.setDefinitionIndex(4);
            coursewareUrl = fst.getKejianUrl();
            videoId = fst.getId();
            videoTitle = fst.getName();
            needEvaluation = !"0".equals(fst.getIsEvaluation());
            updateFirstLevelCheckState();
            if (null != handOutFragment) {
                handOutFragment.updateSource(coursewareUrl, videoTitle, videoId);
            }
            if (null != lessonFragment) {
                lessonFragment.refreshFirstLevelList();
            }
            switchingDefinition = 0;
            requestVideoUrl();
        }
    }

    /**
     * 尝试播放下一节二级节点课程
     * 在当前课程播放完毕后调用
     */
    public void playNextLevelTwo() {
        // Two-level version of playNextLevelThree, for example 0_3 goes to 0_4, then 1_0, then
        // wraps to 0_0; a group without loaded children is fetched instead, and appendChildNodes
        // selects g_0 when the data arrives.
        ExpandableNode nextNode = null;
        boolean isStand = false;
        childPosition++;
        for (ExpandableNode next : treeNodes) {
            if (TextUtils.equals(String.valueOf(next.getId()), groupPosition + "_" + childPosition)) {
                nextNode = next;
            }
        }
        if (null == nextNode) {
            // The current group has no next child, so the search moves to the first child of the
            // next group.
            groupPosition++;
            childPosition = 0;
            // 判断是否超出节点范围
            if (groupPosition < lessonBean.getFst().size()) {
                ExpandableNode pn = treeNodes.get(groupPosition);
                if (null != pn.getChildren() && pn.getChildren().size() != 0) {
                    for (ExpandableNode ppn : treeNodes) {
                        if (TextUtils.equals(String.valueOf(ppn.getId()), groupPosition + "_" + childPosition)) {
                            nextNode = ppn;
                        }
                    }
                    isStand = false;
                } else {
                    loadChildVideos(true, lessonBean.getFst().get(groupPosition).getId());
                    isStand = true;
                }
            }
        }
        if (null == nextNode && !isStand) {
            // Past the last group, the search wraps to the first child of group 0.
            groupPosition = 0;
            childPosition = 0;
            ExpandableNode pn = treeNodes.get(groupPosition);
            if (null != pn.getChildren() && pn.getChildren().size() != 0) {
                for (ExpandableNode ppn : treeNodes) {
                    if (TextUtils.equals(String.valueOf(ppn.getId()), groupPosition + "_" + childPosition)) {
                        nextNode = ppn;
                    }
                }
            } else {
                loadChildVideos(true, lessonBean.getFst().get(groupPosition).getId());
            }
        }
        if (null != nextNode) {
            // For grade "2" the leaf data is a Snd, not a Snd.List as in three-level trees.
            RecommendAGoodLessonLowerBean.Snd fourthNode = (RecommendAGoodLessonLowerBean.Snd) nextNode.data;
            videoPlayer.setDefinitionIndex(4);
            coursewareUrl = fourthNode.getKejianUrl();
            videoId = fourthNode.getId();
            videoTitle = fourthNode.getName();
            needEvaluation = !"0".equals(fourthNode.getIsEvaluation());
            setNodeChecked(nextNode);
            if (null != handOutFragment) {
                handOutFragment.updateSource(coursewareUrl, videoTitle, videoId);
            }
            if (null != lessonFragment) {
                lessonFragment.refreshNodeList();
            }
        }
        switchingDefinition = 0;
        requestVideoUrl();
    }

    public void restoreProgress() {
        // The key joins uid, courseId and module, so each user, course and module keeps its own
        // saved position; it needs the values set by the detail response.
        String userTag = App.getUserInfo(activityContext).getUid() + courseId + module;
        progressPreferences = new CipherSharedPreferences(activityContext, userTag, Context.MODE_PRIVATE);

        // A missing key gives 0, so a first visit starts at the first item.
        groupPosition = progressPreferences.getInt("groupPosition", 0);
        childPosition = progressPreferences.getInt("childPosition", 0);
        lastPosition = progressPreferences.getInt("lastPosition", 0);
    }

    /**
     * 播放器清晰度选项被选中时的回调
     * @param index 清晰度索引
     */
    @Override
    public void onDefinitionSelected(int index) {
        // The flag makes the 775 response resume without resetting the cover; it is cleared when
        // that response succeeds.
        switchingDefinition = 1;
        requestVideoUrl();
        ToastUtils.makeText(activityContext, "正在为您切换" + videoPlayer.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setControlsVisible(boolean autoNextCancelled) {
        // The player passes its state here; the delayed runnable in onPlaybackStateChanged reads
        // it three seconds after a video ends.
        this.autoNextCancelled = autoNextCancelled;
    }

    /**
     * 解析 Intent 中的参数
     * @param intent 启动该 Activity 的 Intent，包含商品ID、课程ID、层级等信息
     */
    private void readIntentExtras(Intent intent) {
        // Fills the fields that the first detail request and the record timer need.
        videoProductId = intent.getStringExtra("videoProductID");
        courseId = intent.getStringExtra("courseId");
        if (TextUtils.isEmpty(courseId)) {
            // Without a courseId extra, the app's first course id is used.
            courseId = App.getInstance().firstCourse.getId();
        }
        // Reads getIntent() directly; from onCreate this is the same intent that was passed in.
        grade = getIntent().getStringExtra("grade");
    }

    @Override
    protected void onJsonSuccess(JSONObject response, int ReqcCode) {
        super.onJsonSuccess(response, ReqcCode);
        // Only the play-address request (code 775) is handled here; other codes go only to the
        // superclass.
        if (ReqcCode == 775) {
             motionVideoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
            if (switchingDefinition == 0) {
                if (motionVideoData != null) {
                    String lastposition = String.valueOf(motionVideoData.getLastposition());
                    // The last position arrives as seconds; a decimal value is cut to its whole
                    // part before conversion, for example "125.7" becomes 125 and then 125000 ms.
                    if (lastposition.contains(".")) {
                        int index = lastposition.indexOf(".");
                        String substring = lastposition.substring(0, index);
                        videoPlayer.setCoverUrl(motionVideoData.getCover()).playUrlResume(motionVideoData.getVideocode(), motionVideoData.getTitle(), Long.valueOf(Long.parseLong(substring) * 1000L));
                    } else {
                        videoPlayer.setCoverUrl(motionVideoData.getCover()).playUrlResume(motionVideoData.getVideocode(), motionVideoData.getTitle(), Long.valueOf(motionVideoData.getLastposition() * 1000L));
                    }
                } else {
                    ToastUtils.makeText(activityContext, "未获取到该视频播放地址，请联系客服！", Toast.LENGTH_LONG).show();
                }
            } else {
                // After a definition switch the video resumes from the server's last position
                // without setting the cover again.
                if (motionVideoData != null) {
                    switchingDefinition = 0;
                    videoPlayer.playUrlResume(motionVideoData.getVideocode(), motionVideoData.getTitle(), Long.valueOf(motionVideoData.getLastposition() * 1000L));
                } else {
                    ToastUtils.makeText(activityContext, "未获取到该视频对应清晰度播放地址，请联系客服！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onPlayClicked() {
        // Without the detail, there is nothing to check access against, so an error is shown
        // instead.
        if (null == lessonBean) {
            toastResource(R.string.unknown_error);
            return;
        }
        videoPlayer.setIsFirst(true);

        // Same rule as checkWatchPermission: a not-bought user with no trial time left gets the
        // purchase dialog instead of playback.
        if (lessonBean.getIsBuy() != 1 && lessonBean.getRestWatchTimeLength() == 0) {
            TimeLimitDialog timeLimitDialog = new TimeLimitDialog(this, "9000109", lessonBean.getFreeWatchLength() == 0, new TimeLimitDialog.OnBuyClickListener() {
                @Override
                public void onBuyClick() {
                    Intent intent = new Intent(activityContext, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid", lessonBean.getVideoMemberId());
                    intent.putExtra("upcoursetag", 1);
                    intent.putExtra("IsIL_Transfer", true);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("module", module);
                    startActivity(intent);
                }
            });
            timeLimitDialog.show();
        } else {
            videoPlayer.resumePlayer();
        }
    }

    /**
     * 加载子节点视频列表
     * @param isAutoPlay 是否自动选中上次播放位置的子节点
     * @param id 当前节点ID
     */
    public void loadChildVideos(boolean isAutoPlay, String id) {
        // Fetches the children of one first-level node. The response is attached under
        // treeNodes.get(groupPosition), so callers set groupPosition to the group that id belongs
        // to before calling.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(this.activityContext).getUid());
        params.put("sessionid", App.getUserInfo(this.activityContext).getSessionid());
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        params.put("module", module);
        params.put("id", id);
        params.put("version", "1");
        // The loading dialog is dismissed on both success and error.
        showLoading(false);
        HttpRequestUtil.postRequest(activityContext, logTag, App.apiHost + "/ytkVideo/findChildVideo", "【动态视频】根据扶节点id获取视频列表", params, response -> {
            dismissLoadingDialog();
            RecommendAGoodLessonLowerBean dto = new Gson().fromJson(response, RecommendAGoodLessonLowerBean.class);
            // isAutoPlay decides whether the saved child or leaf is selected and checked once the
            // nodes arrive.
            appendChildNodes(isAutoPlay, dto);
        }, error -> {
            dismissLoadingDialog();
            Logger.logWarn("Error", error.getMessage());
        });
    }

    /**
     * UI线程消息回调
     * 处理播放进度记录、试看倒计时、树形结构数据加载等
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        // Message 1 reports the position, message 2 follows a detail load, and message 21 is one
        // trial-countdown tick.
        switch (msg.what) {
            case 1:
                // The position is in milliseconds and is reported as whole seconds, for example
                // 65400 becomes "65".
                currentPlayPosition = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(videoId) && currentPlayPosition > 0 && isPlaying) {
                    watchHistoryTask.reportPosition(videoId, String.valueOf(currentPlayPosition / 1000), module, "", courseId);
                }
                break;
            // Sets up pages and the current item after each detail response.
            case 2:
                // On the first load, restores the saved position first, because the key includes
                // courseId and module, which are known only after the detail response.
                if (progressPreferences == null) {
                    restoreProgress(); // 在加载数据后恢复进度
                }
                if (TextUtils.equals("1", grade)) {
                    if (pagerAdapter == null) {
                        pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                    } else {
                        pagerAdapter.refreshFragments();
                    }
                    // A saved index beyond the current list, for example 7 with only 5 groups,
                    // falls back to the first group.
                    if (groupPosition >= lessonBean.getFst().size()) {
                        groupPosition = 0;
                    }
                    RecommendAGoodLessonFirstLevelBean.Fst fst = lessonBean.getFst().get(groupPosition);
                    if (null != fst) {
                        videoPlayer.setDefinitionIndex(4);
                        coursewareUrl = fst.getKejianUrl();
                        videoId = fst.getId();
                        videoTitle = fst.getName();
                        needEvaluation = !"0".equals(fst.getIsEvaluation());
                        updateFirstLevelCheckState();
                        if (null != handOutFragment) {
                            handOutFragment.updateSource(coursewareUrl, videoTitle, videoId);
                        }
                        if (null != lessonFragment) {
                            lessonFragment.refreshFirstLevelList();
                        }
                        switchingDefinition = 0;
                        requestVideoUrl();
                    }
                } else {
                    // The tree is rebuilt from scratch, so children appended from earlier loads
                    // are dropped and fetched again below.
                    if (null != treeNodes) {
                        treeNodes = null;
                    }
                    treeNodes = RecommendAGoodLessonFirstLevelBean.jsonFirstLevelNode(lessonBean);
                    // With no first-level items, no child request is made.
                    if (lessonBean.getFst().size() > 0) {
                        try {
                            String id = lessonBean.getFst().get(groupPosition).getId();
                            loadChildVideos(true, id);
                        } catch (Exception e) { // 异常处理为第一个一级节点
                            groupPosition = 0;
                            // If the saved group index no longer exists, the first group is used
                            // instead.
                            loadChildVideos(true, lessonBean.getFst().get(groupPosition).getId());
                        }
                    }
                }
                break;
            case 21:
                // The countdown has reached zero: a final position and watch record are sent, then
                // the trial ends, the player is released behind its cover, and the purchase dialog
                // is shown.
                if (lessonBean.getRestWatchTimeLength() == 0) {
                    trialTimeLayout.setVisibility(View.VISIBLE);//如果体验卡已经过期，则立刻发送一条数据
                    uiHandler.sendEmptyMessage(1);
                    if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(module)) {
                        playRecordTask.reportWatchVod(videoId, module);
                    }
                    trialActive = false;
                    trialTimeTextView.setText("");
                    trialTitleTextView.setText("体验卡已过期");
                    videoPlayer.pausePlayer();
                    videoPlayer.releasePlayer();
                    videoPlayer.setCoverVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(trialCountdownTask);
                    checkWatchPermission();
                } else {
                    // While time remains, the bar is shown only below 300 units, and its text is
                    // the remaining value as hours, minutes and seconds.
                    if (lessonBean.getRestWatchTimeLength() < 300) {
                        trialTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        trialTimeLayout.setVisibility(View.GONE);
                    }
                    String formatHms = DateStringUtils.formatHms(lessonBean.getRestWatchTimeLength());
                    trialTimeTextView.setText(formatHms);
                }
                break;
            default:
                break;
        }
        super.onHandlerMessage(msg);
    }

    /**
     * 设置当前点击的节点为选中状态，其他节点取消选中
     *
     * @param currentNode 当前点击的节点
     */
    private void setNodeChecked(ExpandableNode currentNode) {
        // Compares ids as Strings, so every node id must be a String; the matching node is checked
        // and all others are cleared.
        for (final ExpandableNode node : treeNodes) {
            if (TextUtils.equals((String) node.getId(), (String) currentNode.getId())) {
                node.setChecked(true);
            } else {
                node.setChecked(false);
            }
        }
    }

    /**
     * 播放状态变化监听
     * 更新播放状态、试看倒计时、自动播放下一节等
     */
    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        // With no access, state changes are ignored entirely, including isPlaying and auto-next.
        if (lessonBean.getIsBuy() != 1 && lessonBean.getRestWatchTimeLength() == 0) {
            return;
        }
        isPlaying = (state == ExoVideoView.PlaybackState.PLAYING);
        if (state == ExoVideoView.PlaybackState.PLAYING) {
            // Starts the per-second countdown one second after playback begins, but only if it is
            // not already scheduled.
            if (trialActive && trialTickPaused) {
                trialTickPaused = false;
                uiHandler.postDelayed(trialCountdownTask, 1000); // 启动每秒倒计时
            }
        } else if (state == ExoVideoView.PlaybackState.PAUSE) {
            if (trialActive) {
                trialTickPaused = true;
                uiHandler.removeCallbacks(trialCountdownTask); // 暂停试看倒计时
            }
        }
        if (!hasPlayed && isPlaying) {
            hasPlayed = true;
        }
        // Three seconds after a video ends, the next item is chosen according to grade, unless the
        // player reported a cancel in the meantime; other grade values advance nothing.
        if (state == ExoVideoView.PlaybackState.ENDED) {
            autoNextCancelled = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!autoNextCancelled) {
                        if (TextUtils.equals(grade, "1")) { // 一级节点处理逻辑
                            playNextGroup();
                        } else if (TextUtils.equals(grade, "2")) { // 二级节点处理逻辑
                            playNextLevelTwo();
                        } else if (TextUtils.equals(grade, "3")) { // 三级节点处理逻辑
                            playNextLevelThree();
                        }
                    }
                }
            }, 3000); // 等待三秒
        }
    }

    /**
     * 方向（屏幕横竖屏）变化监听
     * 设置状态栏和购买布局的显示与隐藏
     */
    @Override
    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
        // Landscape hides the status bar, the status-bar spacer and the buy bar; portrait restores
        // them, and the buy bar returns only for users who have not bought.
        if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
            LoginUtils.setStatusBarVisible(this, false);
            LoginUtils.applyFullScreen(this);
            statusBarView.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
        } else {
            LoginUtils.setStatusBarVisible(this, true);
            statusBarView.setVisibility(View.VISIBLE);
            if (lessonBean.getIsBuy() != 1) {
                buyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 动态加载子节点到树形结构中
     *
     * @param isAutoPlay 是否自动选中上次播放位置的子节点
     * @param dto        子节点数据
     */
    private void appendChildNodes(boolean isAutoPlay, RecommendAGoodLessonLowerBean dto) {
        // Uses the same index-order assumption as the play-next methods: the node at groupPosition
        // is the group being filled.
        ExpandableNode pn = treeNodes.get(groupPosition);
        List<ExpandableNode> cnodes = RecommendAGoodLessonLowerBean.jsonFLowerNode(pn, dto);
        // When no children come back, the group is collapsed and no play request is made; the
        // pager is still created or refreshed.
        if (cnodes.size() > 0) {
            pn.setExpanded(true);
            if (TextUtils.equals("2", grade)) {
                if (isAutoPlay) {
                    for (ExpandableNode cn : cnodes) {
                        // Child ids have the "g_c" form, so this match applies only to an id equal
                        // to the bare group index.
                        if (TextUtils.equals((String) cn.getId(), String.valueOf(groupPosition))) {
                            cn.setExpanded(true);
                        }
                        if (TextUtils.equals((String) cn.getId(), groupPosition + "_" + childPosition)) {
                            RecommendAGoodLessonLowerBean.Snd childSd = ((RecommendAGoodLessonLowerBean.Snd) cn.data);
                            // If the user lacks access, only the cover is shown and the scan
                            // stops; nodes are still appended and the request below still runs.
                            if (!checkWatchPermission()) {
                                if (!EmptyChecker.isEmpty2(childSd)) {
                                    videoPlayer.setCoverUrl(childSd.getCover());
                                }
                                break;
                            }
                            if (!EmptyChecker.isEmpty2(childSd)) {
                                // cn is checked directly because it is not in treeNodes until
                                // addAll below, so setNodeChecked only clears the existing nodes.
                                cn.setChecked(true);
                                coursewareUrl = childSd.getKejianUrl();
                                videoId = childSd.getId();
                                videoTitle = childSd.getName();
                                needEvaluation = !"0".equals(childSd.getIsEvaluation());
                                setNodeChecked(cn);
                            }
                        }
                    }
                }
            } else if (TextUtils.equals("3", grade)) {
                if (isAutoPlay) {
                    for (ExpandableNode cn : cnodes) {
                        if (TextUtils.equals((String) cn.getId(), groupPosition + "_" + childPosition)) {
                            // The second-level parent of the saved leaf is expanded so the
                            // selected leaf is visible.
                            cn.setExpanded(true);
                        }
                        if (TextUtils.equals((String) cn.getId(), groupPosition + "_" + childPosition + "_" + lastPosition)) {
                            RecommendAGoodLessonLowerBean.Snd.List childList = ((RecommendAGoodLessonLowerBean.Snd.List) cn.data);
                            if (!checkWatchPermission()) {
                                if (!EmptyChecker.isEmpty2(childList)) {
                                    videoPlayer.setCoverUrl(childList.getCover());
                                }
                                break;
                            }
                            if (!EmptyChecker.isEmpty2(childList)) {
                                cn.setChecked(true);
                                coursewareUrl = childList.getKejianUrl();
                                videoId = childList.getId();
                                videoTitle = childList.getName();
                                needEvaluation = !"0".equals(childList.getIsEvaluation());
                                setNodeChecked(cn);
                            }
                        }
                    }
                }
            }

            // Children are appended after the existing nodes, which keeps first-level nodes at
            // their index positions.
            treeNodes.addAll(cnodes);
            switchingDefinition = 0;
            requestVideoUrl();
        } else {
            pn.setExpanded(false);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        } else {
            pagerAdapter.refreshFragments();
        }
    }

    /**
     * 处理树形节点点击事件，根据不同节点类型加载视频或更新子节点
     * @param node 当前点击的树形节点
     */
    public void onNodeClick(ExpandableNode node, int groupPosition) {
        // A first-level node (parent "-1") whose children are not loaded yet fetches them without
        // auto-selecting; its id is the group index.
        if (TextUtils.equals("-1", String.valueOf(node.getParentId()))) {
            if (null == node.getChildren() || node.getChildren().size() == 0) {
                this.groupPosition = Integer.parseInt((String) node.getId());
                loadChildVideos(false, lessonBean.getFst().get(this.groupPosition).getId());
            }
        } else if (TextUtils.equals("2", grade) && countUnderscores(node) == 1 && node.isLeaf()) {
            // A two-part leaf id "g_c" in a grade-"2" tree is checked for access, parsed into
            // indices, and made current.
            if (!checkWatchPermission()) {
                return;
            }
            String result = String.valueOf(node.getId());
            String[] parts = result.split("_");
            this.groupPosition = Integer.parseInt(parts[0]);
            this.childPosition = Integer.parseInt(parts[1]);
            RecommendAGoodLessonLowerBean.Snd snd = (RecommendAGoodLessonLowerBean.Snd) node.data;
            videoPlayer.setDefinitionIndex(4);
            coursewareUrl = snd.getKejianUrl();
            videoId = snd.getId();
            videoTitle = snd.getName();
            needEvaluation = !"0".equals(snd.getIsEvaluation());
            setNodeChecked(node);
            if (null != handOutFragment) {
                handOutFragment.updateSource(coursewareUrl, videoTitle, videoId);
            }
            if (null != lessonFragment) {
                lessonFragment.refreshNodeList();
            }
        } else if (TextUtils.equals("3", grade) && countUnderscores(node) == 2 && node.isLeaf()) {
            // A three-part leaf id "g_c_l" in a grade-"3" tree is parsed the same way; it becomes
            // current only if it has a video source.
            if (!checkWatchPermission()) {
                return;
            }
            String result = String.valueOf(node.getId());
            String[] parts = result.split("_");
            this.groupPosition = Integer.parseInt(parts[0]);
            this.childPosition = Integer.parseInt(parts[1]);
            this.lastPosition = Integer.parseInt(parts[2]);
            RecommendAGoodLessonLowerBean.Snd.List girdNode = (RecommendAGoodLessonLowerBean.Snd.List) node.data;
            if (!TextUtils.isEmpty(girdNode.getVideosource())) {
                videoPlayer.setDefinitionIndex(4);
                coursewareUrl = girdNode.getKejianUrl();
                videoId = girdNode.getId();
                videoTitle = girdNode.getName();
                needEvaluation = !"0".equals(girdNode.getIsEvaluation());
                setNodeChecked(node);
                if (null != handOutFragment) {
                    handOutFragment.updateSource(coursewareUrl, videoTitle, videoId);
                }
                if (null != lessonFragment) {
                    lessonFragment.refreshNodeList();
                }
            } else {
                ToastUtils.makeText(activityContext, "未获取到该视频播放地址，请联系客服！", Toast.LENGTH_LONG).show();
            }
        }
        // Every path that does not return early ends by requesting the URL for the current
        // videoId, which is unchanged after a first-level click.
        switchingDefinition = 0;
        requestVideoUrl();
    }

    /**
     * 统计树形节点标识字符串中下划线的数量
     * 用于判断节点层级
     */
    public int countUnderscores(ExpandableNode node) {
        // Counts separators to find a node's depth, for example "3_1_4" becomes "1_4", then "4",
        // giving 2; an id without underscores gives 0. The id must be a String.
        String input = (String) node.getId();
        int count = 0;
        while (input.contains("_")) {
            int underscoreIndex = input.indexOf("_");
            input = input.substring(underscoreIndex + 1);
            count++;
        }
        return count;
    }

    /**
     * 试看倒计时任务
     * 每秒执行一次，减少剩余试看秒数并更新 UI
     */
    private Runnable trialCountdownTask = new Runnable() {
        // Lowers the remaining trial time by one, posts message 21 to update or expire the trial,
        // and reschedules itself every second until onPause, a PAUSE state, or expiry removes it.
        @Override
        public void run() {
            // Decrementing before posting 21 means the expiry branch runs on the tick that brings
            // the value to 0.
            int left = lessonBean.getRestWatchTimeLength() - 1;
            lessonBean.setRestWatchTimeLength(left);
            uiHandler.sendEmptyMessage(21);
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * ViewPager 适配器
     * 用于管理精讲课堂页面中的两个主要 Fragment：课程列表和讲义
     */
    class LessonPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept so refreshFragments can remove fragments and run the removals immediately.
         */
        private androidx.fragment.app.FragmentManager fragmentManager;

        public LessonPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override

        public Fragment getItem(int pos) {
            // Arguments are built from the current fields each time the pager asks for a page, so
            // the pager must drop its old pages first for new values to reach the fragments.
            Bundle bundle = new Bundle();
            if (pos == 0) {
                bundle.putString("videoProductID", videoProductId);
                bundle.putString("grade", grade);
                bundle.putString("kpid", videoId);
                bundle.putString("module", module);
                bundle.putString("courseId", courseId);
                fragments.get(pos).setArguments(bundle);
            } else if (pos == 1) {
                bundle.putString("kejianurl", coursewareUrl);
                bundle.putString("kpid", videoId);
                bundle.putString("title", videoTitle);
                fragments.get(pos).setArguments(bundle);
            }
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            // Always 2, since the list is rebuilt with the same two fragments.
            return fragments.size();
        }

        /**
         * 刷新 Fragment 列表（当数据变化时调用）
         * 这里会重新绑定数据到对应的 Fragment
         */
        public void refreshFragments() {
            // 移除所有 Fragment
            List<Fragment> fragments = fragmentManager.getFragments();
            // Removes every fragment the manager lists and runs the transaction at once, so the
            // pages are detached before the pager is notified.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
            // 设置新的 fragments
            RecommendAGoodLessonActivity.this.fragments.clear();
            // The same two instances are put back, at the indices the tabs expect.
            RecommendAGoodLessonActivity.this.fragments.add(lessonFragment);
            RecommendAGoodLessonActivity.this.fragments.add(handOutFragment);

            // With getItemPosition returning POSITION_NONE, this makes the pager rebuild both
            // pages through getItem.
            pagerAdapter.notifyDataSetChanged();
        }

        /**
         * 重写此方法以确保 Fragment 在数据集改变时被重新创建
         * 这样可以确保 ViewPager 中的 Fragment 被正确地刷新
         */
        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so each data-set change makes the pager instantiate it
            // again.
            return POSITION_NONE;
        }
    }

}
