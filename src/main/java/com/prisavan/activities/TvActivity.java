/*
 * Plays one knowledge-point video of a course and pairs it with a two-tab pager for the chapter
 * tree and the handout. onCreate reads the intent, then loadKnowPointData fetches the chapter list
 * (request 25139) unless the intent carried it, and requestKnowPointDetail fetches the chosen
 * point (request 776). onJsonSuccess turns the replies into classList and handout, starts playback
 * and builds or rebuilds the pager through TabPagerAdapter. kpId and module are the shared cursor:
 * the detail request moves them, playNextVideo walks classList from them when a video ends, and
 * two timers report watch time and position for them while isPlaying is true. A back press may
 * route through an evaluation dialog before the screen closes.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.database.CourseCacheHelper;
import com.prisavan.App;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.HandoutBean;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationHelper;
import com.prisavan.exoplayer.VideoPlayerActivity;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.NationalIntensiveFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import dialog.DownloadChoiceDialog;
import com.prisavan.activities.ExamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 授课视频页面
 */
public class TvActivity extends VideoPlayerActivity implements View.OnClickListener {

    private LinearLayout shipingLayout, jiangyiLayout;// 切换分类布局
    private TextView shipingText, jiangyiText;//切换分类文本
    public ExoVideoView videoPlayer;//video播放器
    private View lineBuyPre1, lineBuyPre2;//分割线
    private ViewPager viewPager;
    public ClassListBaen classList; //课程列表bean类
    private HandoutBean handout;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set once the user has left or rated through the evaluation dialog, or when the detail reply
     * says this video is already rated; while it is false after playback has started, back opens
     * the dialog.
     */
    private boolean evaluated = false;
    /**
     * Becomes true at the first PLAYING state and is not reset here; until then back closes the
     * screen without the evaluation dialog.
     */
    private boolean hasPlayed = false;
    /**
     * Set by playNextVideo so that the next list or detail reply marks kpId as the playing item in
     * the chapter tree.
     */
    public boolean autoPlayNext = false;
    /**
     * Mirrors whether the player's last reported state was PLAYING; both timer tasks report only
     * while it is true.
     */
    public boolean isPlaying = false;
    /**
     * Read from the intent with default 1; data is loaded only when it is 1, and it is passed on
     * to the handout tab.
     */
    public int isClass;
    /**
     * Id of the current knowledge point; requestKnowPointDetail replaces it as soon as a request
     * is sent, before any reply.
     */
    public String kpId;
    public String module; //模块ID
    public String videoName;
    private String appTitle;
    public CipherSharedPreferences prefs;
    /**
     * Last player position in milliseconds, refreshed on each message 2; -1 until the first one.
     */
    private long currentPosition = -1;
    private String courseId;
    private StudyRecordTimer progressReporter;
    private VideoPositionReporter studyRecorder;
    /**
     * True while the player controls are showing; the delayed auto-advance after ENDED checks it
     * and does nothing when it is true.
     */
    private boolean suppressReplay = false;
    private boolean isHomeVideo;
    private String memberSystemId;
    /**
     * Throttle for unbought, non-free points in playNextVideo: such a point is requested only if
     * more than minPlayInterval (4000 ms) has passed since the last such request.
     */
    private long lastPlayTime = 0;
    private long minPlayInterval = 4000;
    private String title;
    private TextView titleBarName;
    private ImageView backButton;

    /**
     * Re-runs the initial load; called from bindViews and from onResume when ExamUtils asks for a
     * reload.
     */
    private void reloadData() {
        loadKnowPointData(true);
    }

    /**
     * Works only for isClass 1. Without a chapter list it asks the server (reply id 25139); with
     * one it posts 25139 so the pager is built from the intent's list. In both cases the current
     * point's detail is also requested when kpId is known, so playback does not wait for the list.
     */
    private void loadKnowPointData(boolean isBackgound) {
        if (isClass == 1) {
            if (classList == null) {
                requestKnowPointList();
            } else {
                // The message is queued on uiHandler rather than handled inline; the pager code it
                // reaches reads the fragments list that setupPager fills after this call in
                // bindViews.
                uiHandler.sendEmptyMessage(25139);
            }
            if (kpId != null) {
                playKnowPoint(courseId, module, kpId);
            }
        }
    }

    /**
     * Views are looked up before reloadData because the detail request reads the player's
     * definition; setupPager runs after it and creates the two tab fragments the adapter later
     * hands out.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.id_view_pager);
        videoPlayer = findViewById(R.id.exo_video_player);
        videoPlayer.setCompletedMessage("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        shipingLayout = findViewById(R.id.shiping_ll); // 视频
        jiangyiLayout = findViewById(R.id.jiangyi_ll); // 课件
        shipingText = findViewById(R.id.shiping_tv); // 视频
        jiangyiText = findViewById(R.id.jiangyi_Tv);// 课件
        lineBuyPre1 = findViewById(R.id.lineforbuypre1s);
        lineBuyPre2 = findViewById(R.id.lineforbuypre2s);
        titleBarName = findViewById(R.id.title_bar_name);//标题栏名字
        titleBarName.setText(title);
        backButton = findViewById(R.id.act_tv_back);
        reloadData();
        setupPager();
    }

    private void bindListeners() {
        shipingLayout.setOnClickListener(this);
        jiangyiLayout.setOnClickListener(this);
        backButton.setOnClickListener(view -> onBackPressed());
        // The player callbacks drive the play state, auto-advance, quality changes, downloads and
        // full-screen layout.
        videoPlayer.setPlayerListener(new ExoVideoView.VideoViewListener() {
            @Override
            public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
                isPlaying = state == ExoVideoView.PlaybackState.PLAYING;

                if (!hasPlayed && isPlaying) {
                    hasPlayed = true;
                }
                // On ENDED the next point is scheduled 3000 ms later. The flag is cleared first so
                // that only controls shown during that wait cancel it, and onDestroy removes the
                // pending runnable along with uiHandler's other callbacks.
                if (state == ExoVideoView.PlaybackState.ENDED) {
                    suppressReplay = false;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (suppressReplay) return;
                            playNextVideo();
                        }
                    }, 3000);
                }
            }

            @Override
            public void onDefinitionSelected(int d) {
                ToastUtils.makeText(activityContext, "正在为您切换" + videoPlayer.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
                // Reloads the current point (only when isClass is 1): requestKnowPointDetail sends
                // the player's current definition, so the reply carries the stream for the newly
                // picked quality.
                loadKnowPointData(false);
            }

            @Override
            public void setControlsVisible(boolean isShowing) {
                suppressReplay = isShowing;
            }

            @Override
            public void onDownloadClicked(boolean makeSubject) {
                // Both downloads are filed under the first course's title, courseId, module and
                // kpId, with getVideoTitle as the display name; the handout path shows a message
                // instead when there is no notes URL.
                DownloadChoiceDialog downloadChoiceDialog = new DownloadChoiceDialog(TvActivity.this, new DownloadChoiceDialog.DownloadChoiceCallback() {
                    @Override
                    public void onVideoDownload() {
                        CourseCacheHelper.downloadVideo((BaseActivity) activityContext, makeSubject, videoPlayer.getDownloadUrl(), "", "", App.getInstance().firstCourse.getTitle(), courseId, "", "", "国家精讲", module, getVideoTitle(), "", "", "", kpId, true, true);
                    }

                    @Override
                    public void onHandoutDownload() {
                        if (handout != null && !TextUtils.isEmpty(handout.getLecturenotes())) {
                            CourseCacheHelper.downloadPdf((BaseActivity) activityContext, makeSubject, handout.getLecturenotes(), "", "", App.getInstance().firstCourse.getTitle(), courseId, "", "", "国家精讲", module, "", getVideoTitle(), "", "", "", kpId, true, true);
                        } else {
                            showMessageDialog("讲义为空，无法下载");
                        }
                    }
                });
                // The cache checks use the same key fields as the download calls above, courseId,
                // module, the URL and kpId, and their results are passed to showChoices.
                boolean isVideoCached = CourseCacheHelper.isVideoCached(activityContext, courseId, "", module, videoPlayer.getDownloadUrl(), kpId);
                // handout may still be null here if no detail response has arrived yet.
                boolean isPdfCached = handout != null && CourseCacheHelper.isPdfCached(activityContext, courseId, "", module, handout.getLecturenotes(), kpId);
                downloadChoiceDialog.showChoices(isVideoCached, isPdfCached, getVideoTitle(), handout != null ? handout.getLecturenotes() : null);
            }

            @Override
            public void onOrientationChanged(OrientationHelper.Orientation orientation) {
                // Landscape hides the status bar, the title bar and its background and enters full
                // screen; portrait only makes the status bar and those views visible again.
                if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
                    LoginUtils.setStatusBarVisible(TvActivity.this, false);
                    LoginUtils.enterFullScreen(TvActivity.this);
                    findViewById(R.id.statu_background).setVisibility(View.GONE);
                    findViewById(R.id.title_bar).setVisibility(View.GONE);
                } else {
                    LoginUtils.setStatusBarVisible(TvActivity.this, true);
                    findViewById(R.id.statu_background).setVisibility(View.VISIBLE);
                    findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
                }
            }
        });

        // Keeps the tab highlight in step with swipes; tab clicks set the page too, which calls
        // these same methods a second time.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showVideoTab();
                        break;
                    case 1:
                        showLectureTab();
                        break;

                }
            }
        });
    }

    /**
     * An offscreen limit of 2 keeps both pages alive. The list order is the page order, index 0
     * the chapter tree and 1 the handout, and getItem and the casts to NationalIntensiveFragment
     * rely on it.
     */
    private void setupPager() {
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        fragments.add(new NationalIntensiveFragment());
        fragments.add(new HandOutFragment());
    }

    /**
     * Highlights the handout tab in the theme colour, greys the video tab and moves the underline;
     * showVideoTab below is the mirror image.
     */
    private void showLectureTab() {
        lineBuyPre1.setVisibility(View.GONE);
        jiangyiText.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingText.setTextColor(getResources().getColor(R.color.g333333));
        lineBuyPre2.setVisibility(View.VISIBLE);
    }

    private void showVideoTab() {
        lineBuyPre1.setVisibility(View.VISIBLE);
        shipingText.setTextColor(getResources().getColor(R.color.theme_bar_title));
        jiangyiText.setTextColor(getResources().getColor(R.color.g333333));
        lineBuyPre2.setVisibility(View.GONE);
    }

    /**
     * Shows a centred, full-width, untitled dialog. Both buttons set evaluated before calling
     * onBackPressed again, so the second call skips the dialog and closes the screen unless the
     * player is locked or in landscape; the evaluate button first opens VideoEvaluationActivity
     * with module and the current kpId.
     */
    private void showEvaluateDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        View contentView = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        // When getWindow returns null the default window layout is kept and only the content and
        // listeners are set.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        contentView.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            evaluated = true;
            onBackPressed();
            dialog.dismiss();
        });
        contentView.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            startActivity(new Intent(activityContext, VideoEvaluationActivity.class).putExtra("module", module).putExtra("videoid", kpId));
            evaluated = true;
            onBackPressed();
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Hands out the two fragments with arguments built from the current fields, so a rebuild picks
     * up the latest classList, kpId and handout.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                // The chapter list goes to the tree page as Gson JSON; a null classList becomes
                // the string "null".
                String classListString = new Gson().toJson(classList);
                bundle.putString("ClassListBaen", classListString);
                bundle.putString("courseId", courseId);
                bundle.putString("kpid", kpId);
                bundle.putString("module", module);
                bundle.putBoolean("isUpDataSet", true);
                bundle.putInt("tag", 1);
            } else if (handout != null && handout.getName() != null && handout.getLecturenotes() != null) {
                bundle.putInt("isClass", isClass);
                bundle.putInt("tag", 1);
                bundle.putString("kpid", kpId);
                bundle.putString("title", handout.getName());
                bundle.putString("kejianurl", handout.getLecturenotes());
            }
            // The instance comes from the fragments list, so fresh instances must be placed there
            // before the pager asks again; refreshFragments does that.
            fragments.get(position).setArguments(bundle);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void refreshFragments() {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            // Every fragment held by the manager is removed and fresh instances are created.
            // Together with POSITION_NONE, this forces the pager to rebuild both tabs with current
            // arguments. The removal runs now: left pending, the pager would find the old
            // fragments by their tags, attach them again, and lose them when it ran.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentList) {
                transaction.remove(fragment);
            }
            transaction.commitNow();
            fragments.clear();
            fragments.add(new NationalIntensiveFragment());
            fragments.add(new HandOutFragment());
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page instead of
            // keeping the old ones.
            return POSITION_NONE;
        }
    }

    /**
     * 自动选择下一个视频
     */
    public void playNextVideo() {
        // Returns without action when there is no chapter list; otherwise it walks the tree from
        // the current point to the next one.
        if (classList == null || classList.getFst() == null || classList.getFst().isEmpty()) return;
        int outBean = 0;
        int innerBean = 0;
        int trdBean = 0;
        // Finds kpId's position in the three-level tree. The last match wins, and if kpId is
        // absent the indices stay (0,0,0), so the next point becomes the second item of the first
        // section.
        for (int i = 0; i < classList.getFst().size(); i++) {
            for (int j = 0; j < classList.getFst().get(i).getSnd().size(); j++) {
                for (int k = 0; k < classList.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    if (TextUtils.equals(classList.getFst().get(i).getSnd().get(j).getTrd().get(k).getId(), kpId)) {
                        outBean = i;
                        innerBean = j;
                        trdBean = k;
                    }
                }
            }
        }
        int BigSize = classList.getFst().size();
        int middleSize = classList.getFst().get(outBean).getSnd().size();
        int smallSize = classList.getFst().get(outBean).getSnd().get(innerBean).getTrd().size();
        // Steps to the next item with carry: past the last item to the next section, past the last
        // section to the next group, past the last group back to the first. Example: with 2 groups
        // and group 0 holding sections of 2 and 3 items, the point at (0,1,2) gives nextSmall 3 ≥
        // 3 → 0, nextMiddle 2 ≥ 2 → 0, nextBig 1, so (1,0,0).
        int nextSmall = trdBean + 1;
        if (nextSmall >= smallSize) {
            nextSmall = 0;
            int nextMiddle = innerBean;
            nextMiddle++;
            if (nextMiddle >= middleSize) {
                nextMiddle = 0;
                int nextBig = outBean;
                nextBig++;
                if (nextBig >= BigSize) {
                    nextBig = 0;
                }
                outBean = nextBig;
            }
            innerBean = nextMiddle;
        }
        ClassListBaen.FstBean.SndBean.TrdBean smallBean = classList.getFst().get(outBean).getSnd().get(innerBean).getTrd().get(nextSmall);
        String jumpId;
        // Bought points ("1") and free points (isfree 1) play at once; others are requested only
        // if more than 4000 ms has passed since the last such request, else nothing plays and
        // jumpId stays null. The download button is shown only for bought points.
        if ("1".equals(smallBean.getIsbuy())) {
            autoPlayNext = true;
            playKnowPoint(courseId, module, smallBean.getId());
            isClass = 1;
            videoPlayer.setDownloadVisible(true);
            jumpId = smallBean.getId();
        } else {
            videoPlayer.setDownloadVisible(false);
            if (smallBean.getIsfree() == 1) {
                autoPlayNext = true;
                playKnowPoint(courseId, module, smallBean.getId());
                isClass = 1;
                jumpId = smallBean.getId();
            } else {
                long now = System.currentTimeMillis();
                if (now - lastPlayTime > minPlayInterval) {
                    lastPlayTime = now;
                    autoPlayNext = true;
                    playKnowPoint(courseId, module, smallBean.getId());
                    isClass = 1;
                    jumpId = smallBean.getId();
                } else {
                    jumpId = null;
                }
            }
        }
        // The last auto-played id (null when throttled) and the course id are saved to prefs under
        // fixed keys on every call that gets past the first check.
        CipherSharedPreferences.CipherEditor editor = prefs.edit();
        editor.putString("kpid_gjjcjj_lastPlay", jumpId);
        editor.putString("courseid_gjjcjj", courseId);
        editor.apply();
    }

    /**
     * Shows the loading state and requests the chapter list; the reply arrives in onJsonSuccess
     * under id 25139, and codes 10003 or 40036 are handled in sendMessage.
     */
    public void requestKnowPointList() {
        Map<String, Object> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        showLoading(false);
        requestApiFull(App.apiHost + "/knowPoint/getlist", "【章节课】获取章节考点列表", params, 25139, false, true);
    }

    /**
     * Joins the course title and video name with no separator, e.g. "Anatomy" and "Unit 1" give
     * "AnatomyUnit 1"; with no course title it is the video name alone.
     */
    public String getVideoTitle() {
        return !TextUtils.isEmpty(appTitle) ? appTitle + videoName : videoName;
    }

    /**
     * Checks run in order: a locked player swallows back; in landscape back only calls
     * setControlsHidden(false) and stays on the screen; otherwise the screen closes if the user
     * has evaluated or nothing has played yet, and the evaluation dialog opens in the remaining
     * case.
     */
    @Override
    public void onBackPressed() {
        if (videoPlayer.getIsLock()) return;
        if (videoPlayer != null && videoPlayer.isInLandscape()) {
            videoPlayer.setControlsHidden(false);
        } else if (evaluated || !hasPlayed) {
            super.onBackPressed();
        } else {
            showEvaluateDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // Tab clicks highlight the tab and switch the page; dwgobcak_iv calls finish directly,
        // bypassing the checks in onBackPressed.
        switch (view.getId()) {
            case R.id.dwgobcak_iv:
                finish();
                break;
            case R.id.shiping_ll:
                showVideoTab();
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.jiangyi_ll:
                showLectureTab();
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        // The preferences must exist before playback starts, because playNextVideo writes to them.
        prefs = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
        // readIntent runs first because bindViews shows the title and starts loading with the
        // courseId, kpId, module and classList it reads.
        readIntent(getIntent());
        bindViews();
        bindListeners();
        // Two timers start here and run until onDestroy: progressReporter runs reportTask for
        // watch time, studyRecorder runs progressTask for the playback position.
        progressReporter = new StudyRecordTimer(activityContext);
        progressReporter.startTimer(reportTask);
        studyRecorder = new VideoPositionReporter(activityContext);
        studyRecorder.setCurrentCourse(App.getInstance().firstCourse);
        studyRecorder.startReporting(progressTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressReporter != null) {
            progressReporter.stopTimer();
        }
        if (studyRecorder != null) {
            studyRecorder.stopReporting();
        }
        // Clearing uiHandler also drops the pending 3 s auto-advance and any queued 2 or 25139
        // messages, so none of them reaches the player after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If either reporter was switched off, it is turned back on when the screen returns.
        if (progressReporter != null && !progressReporter.isEnabled()) {
            progressReporter.setEnabled(true);
        }
        if (studyRecorder != null && !studyRecorder.isReportEnabled()) {
            studyRecorder.setReportEnabled(true);
        }
        // When ExamUtils reports that a reload is needed, the list and the current point are
        // fetched again.
        if (ExamUtils.getInstance().needsReload(activityContext)) {
            reloadData();
        }
    }

    private void readIntent(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        String classListString = intent.getStringExtra("ClassListBaen");
        // Gson returns null for a missing extra, and a null classList later makes
        // loadKnowPointData request the list from the server.
        classList = new Gson().fromJson(classListString, ClassListBaen.class);
        //视频ID
        kpId = getIntent().getStringExtra("kpid");
        title = getIntent().getStringExtra("title");
        if (title == null)
            title = "国家教材精讲";
        module = getIntent().getStringExtra("module");
        // Defaults to 1, so loading runs unless the caller passes another value.
        isClass = getIntent().getIntExtra("isClass", 1);
        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        memberSystemId = intent.getStringExtra("memberSystemid");
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int id) {
        switch (id) {
            case 776:
                // A 40036 code can also come inside a successful detail reply; it is shown as a
                // message and the video is not loaded.
                if (jsonObject.optInt("errcode") == 40036) {
                    showMessageDialog(jsonObject.optString("errmsg"));
                    return;
                }
                // The reply body maps directly onto HandoutBean; without a videocode nothing plays
                // and a toast asks the user to contact support.
                handout = new Gson().fromJson(jsonObject.toString(), HandoutBean.class);
                if (handout != null) {
                    if (!TextUtils.isEmpty(handout.getVideocode())) {
                        appTitle = App.getInstance().firstCourse != null ? App.getInstance().firstCourse.getTitle() : "";
                        videoName = handout.getName();
                        // lastposition is in seconds and is cut to a whole number before scaling,
                        // e.g. 12.7 becomes a resume point of 12000 ms.
                        videoPlayer.setCoverUrl(handout.getCover()).hideBackButtons().playUrlResume(handout.getVideocode(), videoName, Double.valueOf(handout.getLastposition()).longValue() * 1000L);
                        videoPlayer.setChannelNumber(kpId);
                        // An isEvaluation of "1" means back will not offer the evaluation dialog
                        // for this video.
                        if ("1".equals(handout.getIsEvaluation())) {
                            evaluated = true;
                        }
                        // The first reply that arrives creates the adapter; later ones rebuild
                        // both tabs so the handout page gets the new name and notes URL.
                        if (pagerAdapter == null) {
                            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(0);
                        } else {
                            pagerAdapter.refreshFragments();
                        }
                        if (autoPlayNext) {
                            // After an auto-advance the chapter tree, always at index 0 of
                            // fragments, highlights the new kpId.
                            NationalIntensiveFragment fragment = (NationalIntensiveFragment) fragments.get(0);
                            fragment.treeAdapter.setPlayingId(kpId);
                        }
                    } else {
                        ToastUtils.makeText(activityContext, "未获取到该视频播放地址，请联系客服！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showMessageResource(R.string.unknown_error);
                }
                break;
            case 25139:
                // The list reply replaces classList, and pager setup runs through message 25139,
                // the same path used when the intent carried the list.
                classList = new Gson().fromJson(jsonObject.toString(), ClassListBaen.class);
                if (classList != null) {
                    uiHandler.sendEmptyMessage(25139);
                } else {
                    showMessageResource(R.string.unknown_error);
                }
                break;
            default:
                super.onJsonSuccess(jsonObject, id);
        }
    }

    /**
     * Always requests with isBackgound true; the reply lands in onJsonSuccess under id 776.
     */
    public void playKnowPoint(String courseId, String module, String videoId) {
        requestKnowPointDetail(courseId, module, videoId, true);
    }

    public void requestKnowPointDetail(String courseId, String module, String videoId, boolean isBackgound) {//isBackgound接口请求前是否显示提示框
        // An empty id returns before kpId or module change, so the current point stays as it is.
        if (TextUtils.isEmpty(videoId)) return;
        // module and kpId are updated before the response arrives. The timer reports and
        // playNextVideo therefore already use the new point.
        this.module = module;
        kpId = videoId;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("kpid", videoId);
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        params.put("definition", videoPlayer.getDefinition());
        params.put("module", module);
        params.put("from", "androidapp");
        requestApiFull(App.apiHost + "/knowPoint/getdetail", "【章节课】获取考点详情", params, 776, isBackgound, true);
    }

    @Override
    protected void sendMessage(int what, int resultCode, String resultMsg) {
        switch (what) {
            case 776:
            case 25139:
                // Both requests share this handling: 10003 offers the agreement screen, 40036 the
                // purchase screen, and the back option finishes this screen; other codes go to the
                // base class.
                if (resultCode == 10003) {
                    showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", (dialogInterface, i) -> {
                        activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                    }, "返 回", (dialogInterface, i) -> finish(), true);
                } else if (resultCode == 40036) {
                    showDialogWithOptions(null, "您尚未购买，无法学习本视频内容", "去购买", (dialogInterface, i) -> {
                        // Entries from the home video go to SelectServicesActivity with the member
                        // system id, course and module; other entries open the VIP course list.
                        if (isHomeVideo) {
                            Intent intent = new Intent(this, SelectServicesActivity.class);
                            intent.putExtra("memberSystemid", memberSystemId);
                            intent.putExtra("upcoursetag", 1);
                            intent.putExtra("IsIL_Transfer", true);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("module", module);
                            startActivity(intent);
                        } else {
                            activityContext.startActivity(new Intent(activityContext, VIPCoursesActivity.class));
                        }
                    }, "返 回", (dialogInterface, i) -> finish(), true);
                } else {
                    super.sendMessage(what, resultCode, resultMsg);
                }
                break;
            default:
                super.sendMessage(what, resultCode, resultMsg);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 25139: // 视频相关状态初始化
                // The same adapter create-or-rebuild as in the detail reply, here driven by the
                // chapter list.
                if (pagerAdapter == null) {
                    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }
                if (autoPlayNext) {
                    NationalIntensiveFragment nationalIntensiveFragment = (NationalIntensiveFragment) fragments.get(0);
                    nationalIntensiveFragment.treeAdapter.setPlayingId(kpId);
                }
                break;
            case 2:
                // progressTask only posts message 2, so the player is read here on uiHandler's
                // thread instead of inside the task.
                currentPosition = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(kpId) && currentPosition > 0 && isPlaying)
                    studyRecorder.reportVideoPosition(kpId, String.valueOf(currentPosition / 1000), module, appTitle, courseId);
                break;
            default:
                super.onHandlerMessage(msg);
        }
    }

    /**
     * Run by studyRecorder; it does nothing but post message 2 to uiHandler.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * Run by progressReporter; unlike progressTask it calls reportWatchVod directly from the task,
     * for the current kpId and module, and only while playing.
     */
    private TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(kpId) && isPlaying) {
                progressReporter.reportWatchVod(kpId, module);
            }
        }
    };
}
