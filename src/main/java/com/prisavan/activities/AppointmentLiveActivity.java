/*
 * Runs the screen for a scheduled live class. It counts down to a start time parsed from the
 * launching Intent, then asks the app server for a sign token, enters a live SDK room and places
 * the speaker's video and a slide view into swappable containers. A chat list is fed by room
 * messages, and the sender id routes each one to activity handling, teacher notices or ordinary
 * chat. A paging strip of coupons, deals and prize draws is loaded from the server and ticked
 * every second. uiHandler messages drive the flow: 0 runs the countdown and room entry, 12 redraws
 * the strip and 101 reloads prizes.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.util.LPRxUtils;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BaijiayunEmptyMarker;
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import com.prisavan.baijiayun.view.BJYReplayMediaController;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyPrizeBean;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.RedEnvelopeCouponList;
import com.prisavan.bean.SingleDepositBean;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.tools.mScroller.MyScrollviewOther;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.ImageFileUtil;
import com.prisavan.utils.RecyclerViewVisibilityHelper;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.ClickThrottle;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.MyListView;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.prisavan.view.DrawListDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.adapter.RedEnvelopeAdapter;
import app.adapters.ChatMessageAdapter;

import com.bumptech.glide.Glide;

import com.prisavan.utils.ShareHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

import emoji.LiveTextConfig;

/**
 * Implements callbacks for both the live room and the playback side of the SDK. Several playback
 * callbacks (onLaunchSuccess(PBRoom), onNetworkChanged, onDownload, onLockChanged) have empty
 * bodies, and the live room is the only one this class enters.
 */
public class AppointmentLiveActivity extends BaseActivity implements View.OnClickListener, LPLaunchListener, OnLiveRoomListener,
        BJYLiveMediaController.OnScaleChangeListener,
        BJYLiveMediaController.PPPTVideoListener, BJYLiveMediaController.ShareInfoProvider,
        ShareHelper.ShareCallback, BJYReplayMediaController.ScreenCutListener,
        BJYReplayMediaController.NetworkChangeListener, BJYReplayMediaController.DownloadListener2,
        BJYReplayMediaController.ShareDataProvider, BJYReplayMediaController.ScaleChangeListener,
        BJYReplayMediaController.LockChangeListener, com.baijiayun.playback.mocklive.LPLaunchListener,
        BaijiayunEmptyMarker {
    private RecyclerView redRecyclerView;
    private LiveRoom liveRoom;
    /**
     * roomId, bjyUid, liveId, channelNumber, cover, title, courseId, mainArea and startTime2 come
     * from the launching Intent in readIntentExtras. sign starts as the Intent's value and is
     * replaced by requestSign. Once sign is set, reconnect paths call enterRoom directly instead
     * of asking the server again.
     */
    private String sign, roomId, cover, title, courseId, bjyUid, startTime2, channelNumber, liveId, mainArea,
            shareThumbUrl;
    private String nickname;
    /**
     * Becomes true once onCreate finds a network and is cleared only by launch error -1.
     * onNetworkStateChanged re-enters the room only while this is false and the live has started,
     * then sets it back to true.
     */
    private boolean loginReady = false;
    /**
     * onBackPressed finishes the activity only when this is true. The exit dialog sets it and then
     * calls onBackPressed again, so that second call goes through to super.
     */
    private boolean exitAllowed = false;
    // 直播时间
    private Date startDate = null;
    private TextView titleText;
    private TextView changeWindowText;
    private ImageView backImage, coverImage, teacherHeadImage;
    // 倒计时
    private long countdownMillis;
    /**
     * Id of the user whose video setupPptView plays. It is taken from the first active user with
     * type code 1, or from the first media publish when no speaker is known yet.
     */
    private String speakerId = "";
    /**
     * Set to 1 once a speaker id is known. Class end resets it to 0, so the next media publish may
     * take a new speaker id.
     */
    private int speakerFlag = 0;
    private LPPlayer player;
    private LPVideoView videoView;
    private FrameLayout pptContainer, videoContainer, fullscreenContainer;
    private PPTView pptView;
    private RelativeLayout adviseLayout;
    private boolean adviseShown;
    private TextView inviteText;
    /**
     * Keeps setupPptView to a single run per activity. Both the active-user and the media-publish
     * subscriptions try to call it, and whichever arrives first increments this counter.
     */
    private int speakerSetCount = 0;
    private View statusBar, bottomLayout, topLayout;
    private StudyRecordTimer liveSession;
    private HomeSelectCourse.CourseListBean course;
    private MyScrollviewOther chatScroll;
    private ChatMessageAdapter chatAdapter;
    private MyListView chatList;
    private LinearLayout redEnvelopeLayout;

    private RedEnvelopeAdapter redAdapter;
    private ScheduledExecutorService scheduledExecutorService;
    private LPConstants.LPUserType userType = LPConstants.LPUserType.Student;

    private View drawEntryView;
    private RelativeLayout titleLayout;

    private PBRoom playbackRoom;
    private BJYLiveMediaController mediaController;
    /**
     * Set by startWatching: false while counting down, true once room entry begins.
     * onNetworkStateChanged reconnects or warns only when this is true.
     */
    private boolean liveStarted = false;
    /**
     * One list shared by redAdapter, redRefreshTask and the item click listener. It holds three
     * kinds of entry told apart by redType: 1 coupon, 2 activity deal, 3 prize draw.
     * loadRedEnvelopes clears and refills this same object, so the adapter sees the new entries
     * after notifyDataSetChanged.
     */
    private ArrayList<RedEnvelopeCouponList> redEnvelopeList = new ArrayList<RedEnvelopeCouponList>();
    /**
     * Sent as the "type" parameter of the strip request. The parameter is left out only when this
     * is empty.
     */
    private String redEnvelopeType = "0";
    /**
     * True between onPause and onResume. While it is set, openDrawPage and the pop-up branches of
     * handleChatMessage return without opening anything.
     */
    private boolean inBackground = false;

    /**
     * One local image file path per prize, index matched to drawDetail's prize list.
     * startDrawAnimation prefills every slot with a default image path, and loadPrizeImage
     * overwrites a slot when its download succeeds.
     */
    private List<String> drawImagePaths = new ArrayList<String>();
    /**
     * Counts prize image loads that have finished, whether they succeeded or failed. The draw page
     * opens when this reaches 8.
     */
    private int drawImageCount = 0;
    //保存抽奖活动奖品
    private MyPrizeBean prizeBean;
    //抽奖规则弹窗
    private DrawListDialog drawDialog;
    // 抽奖活动详情
    private DrawDetailBean drawDetail;
    /**
     * Chooses what loadDrawPrizes does with a non-empty list: 1 shows the prize dialog, 2 only
     * clears the stored flag, 3 refreshes a dialog that is already showing. onResume reloads it
     * from the "showdrawlist" preference, and a click on the prize entry sets it to 1.
     */
    private int drawListFlag = 0;

    private ShareHelper mediaHelper;

    private TextView sendText;

    private CipherSharedPreferences emojiPrefs;
    /**
     * Text last returned by ChatLiveActivity under request 11. The send button posts this value,
     * not the text read from chatInput.
     */
    private String messageText;
    /**
     * Share thumbnail filled in asynchronously by loadThumbnail. It stays null until that request
     * succeeds, and shareToWeChat then falls back to the app icon.
     */
    private Bitmap thumbBitmap;
    private Disposable disposables;
    private TextView chatInput;

    /**
     * The confirm callback sets exitAllowed before calling onBackPressed, so the repeated back
     * press passes the guard. The cancel button has a null callback and leaves the flag false.
     */
    private void showExitDialog() {
        showTwoButtonDialog("提示", "是否退出直播？", "退出", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int i, View v) {
                exitAllowed = true;
                onBackPressed();
            }
        }, "取消", null);
    }

    /**
     * Hands the collected image paths to DrawActivity inside drawDetail. Slots whose download has
     * not finished still hold the default image. It needs drawDetail already set by
     * fetchLuckDrawDetail and is reached from the image callbacks or the 3-second timeout in
     * startDrawAnimation.
     */
    private void openDrawPage() {
        if (inBackground) {
            return;
        }
        // Returns without opening anything while paused. The draw page is not retried on resume.
        drawDetail.setDrawurllist(drawImagePaths);
        startActivity(new Intent(activityContext, DrawActivity.class).putExtra("drawdetailbean", drawDetail)
                .putExtra("liveId", liveId));
    }

    @Override
    public void onLaunchSuccess(PBRoom pbRoom) {

    }

    /**
     * Exceptions from release are only printed, so teardown in onDestroy goes on. A helper whose
     * construction failed in initMediaHelper stays null and is skipped.
     */
    private void releaseMediaHelper() {
        try {
            if (mediaHelper != null) {
                mediaHelper.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 is the nickname editor, 11 the chat input screen, and 23 both the coupon page
     * and the deposit page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                // A nickname saved in the editor restarts the chain: loadNickname falls back if
                // needed and then calls requestSign. Any other result dismisses the loading dialog
                // and closes the live screen.
                loadNickname();
            } else {
                dismissLoadingDialog();
                finish();
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned text is stored in messageText for the send button and also shown in
                // chatInput, so the empty check on send sees it.
                messageText = data.getStringExtra("msg");

                Log.i(logTag, "onActivityResult: " + messageText);

                chatInput.setText(messageText);
            }

        } else if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                // A result of OK from the coupon or deposit pages reloads the strip, so claimed or
                // paid entries update.
                loadRedEnvelopes();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only leaves fullscreen. Outside fullscreen, the first press asks for
        // confirmation through showExitDialog.
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            if (exitAllowed) {
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Recomputes the time left on each call. At 1000 ms or less it sends message 0 at once, and
     * startWatching then enters the room. Otherwise it shows days, hours, minutes and seconds and
     * sends message 0 again after one second, so the loop runs message 0, startWatching,
     * updateCountdown. Example: 90,061,000 ms left shows 1天 1时 1分 1秒.
     */
    private void updateCountdown() {
        // 倒计时
        countdownMillis = startDate.getTime() - System.currentTimeMillis();
        if (countdownMillis <= 1000) {
            uiHandler.sendEmptyMessage(0);
        } else {
            mediaController.setCountdown(formatDays(countdownMillis), formatHours(countdownMillis),
                    formatMinutes(countdownMillis), formatSeconds(countdownMillis));
            uiHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void loadNickname() {
        // When the account has no nickname, it uses a fixed prefix followed by the account uid.
        // requestSign is called in either case.
        nickname = App.loadAccount(activityContext).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "考友" + App.loadAccount(activityContext).getUid();
        }
        requestSign();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.id_tv_change_window:
                // Flips the controller's click handling on or off.
                mediaController.toggleClickEnabled();
                break;

            case R.id.id_tv_Invite_Friends:
                shareToWeChat();
                break;
            case R.id.tvChat:
                // Opens a separate input screen seeded with the current text. The typed text comes
                // back through onActivityResult with request 11.
                Intent intent = new Intent(this, ChatLiveActivity.class);
                intent.putExtra("message", chatInput.getText().toString());
                startActivityForResult(intent, 11);
                break;
            case R.id.tv_send:
                // 发送到服务器
                if (chatInput.getText().toString().equals("")) {
                    ToastUtils.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(logTag, "onClick: " + messageText);
                    sendChatMessage(messageText);
                }

                // The input is cleared whether or not a send started. messageText itself keeps its
                // value.
                chatInput.setText("");
                break;
            case R.id.my_liwu_layout:
                // Flag 1 makes loadDrawPrizes open the prize dialog once the list arrives,
                // provided the list is not empty.
                drawListFlag = 1;
                loadDrawPrizes();
                break;

            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole time the activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_appointment_live);
        // Sets global live SDK settings before any room is entered: an environment prefix from
        // resources, and a default bitmap height equal to the width.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        // Swaps a fixed name in the tip label for one that depends on the installed package
        // variant. At most one branch applies.
        if (MainActivity.isHealthPackageS()) {
            TextView textView = findViewById(R.id.id_tv_list_tip);
            String tipText = textView.getText().toString();
            tipText = tipText.replace("亿题库", "提分王");
            textView.setText(tipText);
        } else if (MainActivity.isHealthPackageU()) {
            TextView textView = findViewById(R.id.id_tv_list_tip);
            String tipText = textView.getText().toString();
            tipText = tipText.replace("亿题库", "云题库");
            textView.setText(tipText);
        } else if (MainActivity.isSupportedPackage()) {
            TextView textView = findViewById(R.id.id_tv_list_tip);
            String tipText = textView.getText().toString();
            tipText = tipText.replace("亿题库", "帮考网");
            textView.setText(tipText);
        }
        // Without a network, only the settings/cancel dialog appears and nothing is loaded. Order
        // matters: readIntentExtras fills startTime2, roomId and bjyUid before parseStartTime and
        // the profile, sign and room requests use them.
        if (checkNetwork()) {
            loginReady = true;
            readIntentExtras();
            parseStartTime();
            loadUserProfile();
            initMediaHelper();
        }

        adviseLayout = (RelativeLayout) findViewById(R.id.id_rl_report);
        // Opening feedback also hides the panel and clears adviseShown, so the toggle below stays
        // in step.
        adviseLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                startActivity(new Intent(AppointmentLiveActivity.this, LiveFeedbackActivity.class));
                adviseLayout.setVisibility(View.GONE);
                adviseShown = false;
            }
        });
        // Shows or hides the feedback panel, with adviseShown tracking which state it is in.
        findViewById(R.id.id_ll_to_advise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adviseShown) {
                    adviseLayout.setVisibility(View.GONE);
                    adviseShown = false;
                } else {
                    adviseLayout.setVisibility(View.VISIBLE);
                    adviseShown = true;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the live room (a teacher ends the class first), quit the playback
        // room, release sharing, stop the carousel thread and the study timer. Clearing uiHandler
        // then stops the countdown loop, the strip ticker and the pending 3-second draw timeout.
        leaveClassRoom();
        quitRooms();
        releaseMediaHelper();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        if (liveSession != null) {
            liveSession.stopTimer();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (pptView != null) {
            pptView.destroy();
        }
        if (pbPptView != null) {
            pbPptView.destroy();
        }
        // Disposes the held subscription before the base class tears down.
        LPRxUtils.dispose(disposables);
        super.onDestroy();
    }

    @Override
    public void onError(final LPError error) {
        AppLogger.logError(logTag + " onError", error.getCode() + " " + error.getMessage());
        // Only error code -11 triggers a rejoin: quit the current room, then re-enter with the
        // cached sign or fetch a new one. All other codes are only logged.
        if (error.getCode() == -11L) {
            if (liveRoom != null)
                liveRoom.quitRoom();
            if (sign != null) {
                enterRoom();
            } else {
                requestSign();
            }
        }

    }

    private void quitRooms() {
        if (playbackRoom != null && playbackRoom.getCurrentUser() != null) {
            playbackRoom.quitRoom();
        }
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
    }

    /**
     * Scrolls to the end and marks chatScroll as at the bottom, so later appends keep following
     * new messages.
     */
    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            chatScroll.fullScroll(View.FOCUS_DOWN);
            chatScroll.markAtBottom();
        }
    };

    /**
     * Runs on the UI handler once a second. It updates the countdown of each visible card and
     * drops the first visible coupon whose countdown text is all zeros, then posts itself again.
     * Because it always re-posts, loadRedEnvelopes removes it before each reload so two copies
     * never run at once.
     */
    Runnable redRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Both helper calls return adapter positions. Child index i - start maps a position to
            // its attached view; with start 3 and end 4, positions 3 and 4 are children 0 and 1.
            final int start = RecyclerViewVisibilityHelper.create(redRecyclerView).findFirstVisibleItemPosition();
            final int end = RecyclerViewVisibilityHelper.create(redRecyclerView).findLastVisibleItemPosition();
            final int visibleRedEnvelopeCounts = end;
            // Checks end against 0; an end below 0 skips the loop entirely.
            if (visibleRedEnvelopeCounts >= 0) {
                for (int i = start; i <= end; i++) {
                    View child = redRecyclerView.getChildAt(i - start);
                    if (child != null && !redEnvelopeList.isEmpty()) {
                        redAdapter.updateCountdown(i, (RedEnvelopeAdapter.RedEnvelopeViewHolder) child.getTag());
                        //删除处理
                        RedEnvelopeCouponList recouponlist =
                                redEnvelopeList.get(i % redEnvelopeList.size());
                        if(recouponlist.getRedType() == 1){
                            // A coupon whose countdown reads "00:00:00" is removed. The loop then
                            // breaks, because after the removal later positions no longer match
                            // the children being walked; the remaining cards update on the next
                            // tick.
                            if(TextUtils.equals("00:00:00",recouponlist.getTimerHintDate())){
                                redEnvelopeList.remove(i % redEnvelopeList.size());
                                redAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }

            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The first call builds the adapter, a horizontal layout, page snapping, the auto-advance
     * thread and the click routing. Later calls only jump back to the first card and refresh. It
     * needs redRecyclerView, which initViews binds.
     */
    private void setupRedEnvelopeList() {
        if (redAdapter == null) {
            redAdapter = new RedEnvelopeAdapter(activityContext, redEnvelopeList);
            RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false);
            redRecyclerView.setLayoutManager(layoutManager);
            redRecyclerView.setHasFixedSize(true);
            redRecyclerView.setAdapter(redAdapter);
            redRecyclerView.scrollToPosition(0);
            // Snapping makes each scroll settle on a single card.
            PagerSnapHelper mSnapHelper = new PagerSnapHelper();
            mSnapHelper.attachToRecyclerView(redRecyclerView);

            // A single scheduler thread first fires after 5 s and then every 10 s. It posts the
            // scroll onto the RecyclerView so the scroll runs on the main thread, moving one card
            // past the first visible one.
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    redRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            final int position = layoutManager.findFirstVisibleItemPosition();
                            redRecyclerView.smoothScrollToPosition(position + 1);
                        }
                    });
                }
            }, 5000, 10000, TimeUnit.MILLISECONDS);

            redAdapter.setOnItemClickListener(new RedEnvelopeAdapter.OnRedEnvelopeClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Taps closer together than 1000 ms are ignored, so one tap does not start
                    // duplicate requests.
                    if (!ClickThrottle.allowAction(1000)) {
                        return;
                    }
                    RedEnvelopeCouponList recouponlist =
                            redEnvelopeList.get(position % redEnvelopeList.size());
                    // Routes by kind. Coupons open the coupon detail with redtype "1", deals fetch
                    // the activity deal with type "4", and draws fetch the draw detail with source
                    // "8". Those codes pick the strip-tap branches in handleDepositResult and
                    // startDrawAnimation.
                    if (recouponlist.getRedType() == 1) {
                        fetchCouponDetail(recouponlist.getId(), "1");
                    } else if (recouponlist.getRedType() == 2) {
                        showActivityCommodity(recouponlist.getId(), "4");
                    } else if (recouponlist.getRedType() == 3) {
                        fetchLuckDrawDetail(recouponlist.getId(), "8");
                    }

                }
            });
        } else {
            redRecyclerView.scrollToPosition(0);
            redAdapter.notifyDataSetChanged();
        }
    }

    private void showActivityCommodity(String coupon, String redType) {
        fetchActivityCommodity(coupon, redType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with the system volume panel and a sound, and return
        // true so the event stops here. All other keys go to the default handling.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                                | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                                | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLaunchError(LPError lpError) {
        AppLogger.logError(logTag + " onLaunchError", lpError.getCode() + " " + lpError.getMessage());
        // Launch error -1 clears loginReady. After that, the next network-available callback
        // re-enters the room, provided the live has started.
        if (lpError.getCode() == -1L) {
            loginReady = false;
        }
    }

    @Override
    public void onLaunchSteps(int step, int totalSteps) {
        // Steps 1 to 3 show the loading dialog; any other step number dismisses it.
        if (step == 1 || step == 2 || step == 3) {
            showLoadingDialog("正在初始化聊天室",true);
        } else {
            dismissLoadingDialog();
        }
        AppLogger.logInfo(logTag + " onLaunchSteps:", "step:" + step + "/" + totalSteps);
    }

    @Override
    public void onLaunchSuccess(LiveRoom newLiveRoom) {
        // The SDK hands back the joined room, and bindLiveRoom wires all subscriptions on it.
        bindLiveRoom(newLiveRoom);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, chat-triggered pop-ups and the draw page hold off until onResume.
        inBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
        // Turns the study timer back on if it was disabled while away.
        if (liveSession != null && !liveSession.isEnabled()) {
            liveSession.setEnabled(true);
        }
        // Other screens leave two preference flags to request a strip reload. Each set flag causes
        // one reload and is then written back to false. The two flags are checked separately, so
        // when both are set the strip loads twice.
        CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        if (prefs.getBoolean("redenvelopestate", false)) {
            loadRedEnvelopes();
            CipherSharedPreferences.CipherEditor editor = prefs.edit();
            editor.putBoolean("redenvelopestate", false);
            editor.apply();
        }
        if (prefs.getBoolean("redopenstate", false)) {
            loadRedEnvelopes();
            CipherSharedPreferences.CipherEditor editor = prefs.edit();
            editor.putBoolean("redopenstate", false);
            editor.apply();
        }

        // 判断是否打开奖品列表
        drawListFlag = prefs.getInt("showdrawlist", 0);
        if (drawListFlag == 1 || drawListFlag == 2 || drawListFlag == 3) {
            uiHandler.sendEmptyMessage(101);
        }

    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        // Only 0, 12 and 101 keep the app running. Codes 6 and 1000 show the text in msg.obj and
        // then end every activity and the process, and any code not listed here does the same. A
        // new message code must get its own case here.
        switch (msg.what) {
            case 0:
                startWatching();
                break;
            case 6:
                showMessageDialog(String.valueOf(msg.obj));
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;

            case 1000:
                showMessageDialog(String.valueOf(msg.obj));
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;

            case 101:
                loadDrawPrizes();
                break;

            case 12:

                setupRedEnvelopeList();
                // With entries, the strip is shown, the invite button hidden and the ticker
                // started one second later. With none, the invite button takes its place.
                if (redEnvelopeList.size() > 0) {
                    redEnvelopeLayout.setVisibility(View.VISIBLE);
                    inviteText.setVisibility(View.GONE);
                    uiHandler.postDelayed(redRefreshTask, 1000);
                } else {
                    redEnvelopeLayout.setVisibility(View.GONE);
                    inviteText.setVisibility(View.VISIBLE);
                }

                break;
            default:
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
        }
    }

    private boolean checkNetwork() {
        // Returns false after showing a dialog. Confirm opens system settings and leaves this
        // screen open with nothing loaded; cancel finishes the activity.
        if (NetworkUtils.isNetworkAvailable(this)) {
            return true;
        }
        showTwoButtonDialog(getString(R.string.app_alert), getString(R.string.app_no_network),
                getString(R.string.app_confirm), new ButtonDialog.ButtonClickCallback() {

                    @Override
                    public void onClick(int position, View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }, getString(R.string.app_cancel), new ButtonDialog.ButtonClickCallback() {

                    @Override
                    public void onClick(int position, View v) {
                        finish();
                    }
                });
        return false;
    }

    private void requestSign() {
        final HashMap<String, String> params = new HashMap<String, String>();

        // Sends room id, SDK user id, nickname, the user type code and avatar. Only errcode 0
        // stores sign and goes on to build the views, load the strip and load prizes. Any other
        // errcode, bad JSON or a network error leaves the screen without views.
        params.put("roomId", roomId);
        params.put("userNumber", bjyUid);
        params.put("userName", nickname);
        params.put("userType", String.valueOf(userType.getType()));
        params.put("userAvatar", App.loadAccount(activityContext).getIcon());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/bjySign", "【直播】获取百家云签名token", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jo;
                        try {
                            jo = new JSONObject(response);
                            if (jo.optInt("errcode") == 0) {
                                sign = jo.optString("sign");
                                // initViews ends by sending message 0, so a successful sign also
                                // starts the countdown or room entry. Each call that reaches this
                                // point runs initViews again.
                                initViews();
                                loadRedEnvelopes();
                                loadDrawPrizes();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void loadUserProfile() {
        final HashMap<String, String> params = new HashMap<String, String>();
        // 聊天室获取用户昵称和头像
        params.put("uid", App.loadAccount(activityContext).getUid());
        // Fetches the nickname and avatar the chat room shows for this uid.
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/getnickname_v2",
                "【直播】聊天室_获取昵称和头像", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jo;
                        try {
                            jo = new JSONObject(response);
                            if (jo.optInt("errcode") == 0) {
                                nickname = jo.optString("nickName");

                                // Prefixing with "" keeps icon non-null, so the empty check is the
                                // only test needed.
                                String icon = "" + jo.optString("icon");

                                if (!TextUtils.isEmpty(icon)) {
                                    App.loadAccount(activityContext).setIcon(icon + "");
                                }

                                // An empty nickname offers the editor (request 1). Declining goes
                                // to loadNickname, which builds a fallback name. A non-empty
                                // nickname goes straight to requestSign.
                                if (TextUtils.isEmpty(nickname)) {
                                    showTwoButtonDialog("温馨提示", "请先设置您的昵称~", "立即设置", (p, v) -> {
                                        startActivityForResult(new Intent(activityContext,
                                                        ModifyNicknameActivity.class).putExtra("title",
                                                "编辑昵称"),
                                                1);
                                    }, "取消", (p, v) -> {
                                        loadNickname();
                                    });
                                } else {
                                    requestSign();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void parseStartTime() {
        // startTime2 must match "yyyy-MM-dd HH:mm" in the device's default time zone. The
        // computation below needs startDate set, so this method depends on the Intent providing
        // that format. Minutes are the finest unit, so the start always falls on a minute
        // boundary.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            startDate = df.parse(startTime2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        countdownMillis = startDate.getTime() - System.currentTimeMillis();
    }

    /**
     * 加载奖品列表
     */
    private void loadDrawPrizes() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("liveId", liveId);
        map.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/coupon/getPrizeList", "获取抽奖活动奖品", map, (result) -> {
            prizeBean = new Gson().fromJson(result, MyPrizeBean.class);

            // A non-empty list shows the prize entry, then drawListFlag decides what else happens.
            // Each flag branch writes the stored "showdrawlist" back to 0, so a later onResume
            // does not repeat the same action. An empty or missing list hides the entry.
            if (prizeBean.getList() != null && prizeBean.getList().size() > 0) {
                if (drawEntryView != null) {
                    drawEntryView.setVisibility(View.VISIBLE);
                }

                if (drawListFlag == 1) {
                    // 重置奖品列表标记
                    CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                    CipherSharedPreferences.CipherEditor editor = prefs.edit();
                    editor.putInt("showdrawlist", 0);
                    editor.apply();
                    // The dialog is created once and reused. updatePrizes refreshes its contents
                    // before it is shown again.
                    if (drawDialog == null) {
                        drawDialog = new DrawListDialog(this, activityContext, prizeBean);
                    }
                    drawDialog.updatePrizes(prizeBean);
                    drawDialog.show();
                } else if (drawListFlag == 2) {
                    CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                    CipherSharedPreferences.CipherEditor editor = prefs.edit();
                    editor.putInt("showdrawlist", 0);
                    editor.apply();
                    // 不弹出奖品列表
                } else if (drawListFlag == 3) {
                    // 弹窗已显示时刷新奖品
                    if (drawDialog == null) {
                        drawDialog = new DrawListDialog(this, activityContext, prizeBean);
                    }
                    // Flag 3 only updates a dialog the user already has open; it never opens one.
                    if (drawDialog.isShowing()) {
                        drawDialog.updatePrizes(prizeBean);
                    }
                    CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                    CipherSharedPreferences.CipherEditor editor = prefs.edit();
                    editor.putInt("showdrawlist", 0);
                    editor.apply();
                }

            } else {
                if (drawEntryView != null) {
                    drawEntryView.setVisibility(View.GONE);
                }
            }

        }, (error) -> {
            // A failed request only dismisses the loading dialog; the entry's visibility stays as
            // it was.
            dismissLoadingDialog();
        });
    }

    /**
     * 获取抽奖详情
     *
     * @param luckId
     */
    private void fetchLuckDrawDetail(String luckId, String s) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("luckId", luckId);
        map.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/coupon/getLuckDrawDetail",
                "获取抽奖活动详情", map, (result) -> {
            drawDetail = new Gson().fromJson(result, DrawDetailBean.class);

            startDrawAnimation(s);

        }, (error) -> {
            dismissLoadingDialog();
        });
    }

    /**
     * 获取红包数据
     */
    private void loadRedEnvelopes() {
        // Rebuilds the strip from three arrays in the reply, in this order: coupons, then deals,
        // then draws, which is also the card order. The list is cleared and the ticker removed
        // before parsing. If parsing throws, the list stays empty and message 12 is not sent, so
        // the strip view is not refreshed.
        showLoadingDialog("   ",true);
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        if (!TextUtils.isEmpty(redEnvelopeType)) {
            map.put("type", redEnvelopeType);
        }
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/zypublicclass/getadvertising_v2",
                "新版直播广告", map, (result) -> {
            dismissLoadingDialog();
            redEnvelopeList.clear();
            if (redRefreshTask != null) {
                uiHandler.removeCallbacks(redRefreshTask);
            }
            try {

                JSONObject object = new JSONObject(result);
                if(object.has("couponList")){
                    for (int i = 0; i < object.optJSONArray("couponList").length(); i++) {
                        JSONObject obj = object.optJSONArray("couponList").getJSONObject(i);
                        RedEnvelopeCouponList recouponlist =
                                new Gson().fromJson(obj.toString(), RedEnvelopeCouponList.class);
                        recouponlist.setRedType(1);
                        // A coupon is kept only while its countdown is not "00:00:00" and one of
                        // two cases holds. If drawn count plus receiving base equals total, it is
                        // kept only when drawCouponCout > 0. If the sum is below total, it is
                        // always kept. Example: total 100, drawn 60, base 40 gives 100, kept only
                        // if drawCouponCout > 0; drawn 50, base 40 gives 90, kept. A sum above
                        // total drops it.
                        if(!TextUtils.equals("00:00:00",recouponlist.getTimerHintDate())){
                            if (recouponlist.getTotalDrawCouponCount()
                                    + recouponlist.getReceivingCardinality() == recouponlist.getTotalNum()
                                    && recouponlist.getDrawCouponCout()>0) {
                                redEnvelopeList.add(recouponlist);
                            } else if (recouponlist.getTotalDrawCouponCount()
                                    + recouponlist.getReceivingCardinality() < recouponlist.getTotalNum()) {
                                redEnvelopeList.add(recouponlist);
                            }
                        }
                    }
                }

                // Deal entries are copied field by field into the shared bean type with redType 2.
                // handleDepositResult later reads zyOrderState, orderGuid and commodityId from the
                // fetched detail.
                if(object.has("djList")){
                    for (int i = 0; i < object.optJSONArray("djList").length(); i++) {
                        JSONObject obj = object.optJSONArray("djList").getJSONObject(i);
                        RedEnvelopeCouponList recouponlist =
                                new RedEnvelopeCouponList();
                        recouponlist.setRedType(2);
                        recouponlist.setId(obj.optString("id"));
                        recouponlist.setType(obj.optString("type"));
                        recouponlist.setCutPrice(obj.optString("cutPrice"));
                        recouponlist.setRate(obj.optString("rate"));
                        recouponlist.setZyOrderState(obj.optString("zyOrderState"));
                        recouponlist.setCommodityId(obj.optString("commodityId"));
                        recouponlist.setOrderGuid(obj.optString("orderGuid"));
                        recouponlist.setOrderId(obj.optString("orderId"));
                        redEnvelopeList.add(recouponlist);
                    }
                }

                // Draw entries carry only an id and title, which is all the tap path to
                // fetchLuckDrawDetail needs.
                if(object.has("drawPrizeList")){
                    for (int i = 0; i < object.optJSONArray("drawPrizeList").length(); i++) {
                        JSONObject obj = object.optJSONArray("drawPrizeList").getJSONObject(i);
                        RedEnvelopeCouponList recouponlist = new RedEnvelopeCouponList();
                        recouponlist.setRedType(3);
                        recouponlist.setId(obj.optString("id"));
                        recouponlist.setTitle(obj.optString("title"));
                        redEnvelopeList.add(recouponlist);
                    }
                }

                // Hands the rebuilt list to message 12, which sets up or refreshes the strip and
                // restarts the ticker.
                uiHandler.sendEmptyMessage(12);


            } catch (JSONException e) {

                e.printStackTrace();
            }

        }, (error) -> {
            dismissLoadingDialog();
        });
    }

    /**
     * 活动商品
     *
     * @param activityId
     */
    private void fetchActivityCommodity(String activityId, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("activityId", activityId);
        // The reply is tagged with the activity id it was fetched for. type is "3" from a chat
        // message or "4" from a strip tap, and handleDepositResult branches on it.
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/commodity/getZYActivityCommodity",
                "获取卓优活动商品详情", map, (result) -> {
            dismissLoadingDialog();
            SingleDepositBean singleDepositBean = new Gson().fromJson(result, SingleDepositBean.class);
            singleDepositBean.setId(activityId);
            handleDepositResult(singleDepositBean, type);
        }, (error) -> {
            dismissLoadingDialog();
        });
    }

    private void enterRoom() {

        // Uses the cached sign and the account avatar. enterLiveRoom reports the outcome through
        // the launch callbacks.
        enterLiveRoom(this, roomId, bjyUid,
                nickname, userType, sign, App.loadAccount(activityContext).getIcon());
    }

    /**
     * 优惠券详情
     *
     * @param couponId
     */
    private void fetchCouponDetail(String couponId, String redtype) {
        // Opens the coupon page under request 23, so a result of OK reloads the strip. redtype is
        // "1" from a strip tap and "0" from chat messages; it is passed through to that page.
        showLoadingDialog("   ",true);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("couponId", couponId);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/coupon/findConponById",
                "优惠券详情", map, (result) -> {
            dismissLoadingDialog();
            RedCouponDetail redCouponDetail = new Gson().fromJson(result, RedCouponDetail.class);
            startActivityForResult(new Intent(activityContext, RedEnvelopeActivity.class)
                    .putExtra("redCouponDetail", redCouponDetail).putExtra("redtype", redtype), 23);
        }, (error) -> {
            dismissLoadingDialog();
        });
    }

    private void readIntentExtras() {
        mainArea = getIntent().getStringExtra("mainArea");
        roomId = getIntent().getStringExtra("roomid");
        sign = getIntent().getStringExtra("sign");
        bjyUid = getIntent().getStringExtra("bjy_uid");
        channelNumber = getIntent().getStringExtra("channelnumber");
        liveId = getIntent().getStringExtra("liveId");
        cover = getIntent().getStringExtra("cover");
        String username = getIntent().getStringExtra("username");
        String avatar = getIntent().getStringExtra("avatar");
        String talkRoomId = getIntent().getStringExtra("talkroomid");
        startTime2 = getIntent().getStringExtra("starttime");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("courseId");
        String bjyRoomId = getIntent().getStringExtra("bjyroomid");
        String bjyToken = getIntent().getStringExtra("bjytoken");

        // Without a courseId, the study timer uses the app's first course. Otherwise it uses a
        // bean holding just that id and a fixed title.
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().firstCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            course.setTitle("直播聊天室");
        }

        shareThumbUrl = getIntent().getStringExtra("share_thum_img_mini");
        // The share thumbnail is requested only when a URL is given; otherwise sharing uses the
        // app icon.
        if (shareThumbUrl != null && !shareThumbUrl.isEmpty()) {
            loadThumbnail(shareThumbUrl);
        }
    }

    private void setupPptView() {
        // Builds the slide view on the joined room. Slide animation is on only when the partner
        // config does not disable it and the device runs API 21 or later. It needs liveRoom,
        // player and speakerId set, and the containers and controller bound by initViews.
        pptView = new PPTView(activityContext);
        pptView.attachLiveRoom(liveRoom);
        boolean animPPT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        pptView.setAnimPPTEnable((liveRoom.getPartnerConfig().PPTAnimationDisable == 0) && animPPT);

        videoView = (LPVideoView) findViewById(R.id.playerView);
        videoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        videoView.setMixModeAspectRatio(LPConstants.LPAspectRatio.Fill);

        videoContainer.removeAllViews();
        // mainArea "1" puts the video in the large slide container and the slides in the small
        // one, and turns off controller clicks for that layout. Any other value keeps slides large
        // and video small.
        if (TextUtils.equals("1", mainArea)) {
            pptContainer.addView(videoView);
            videoContainer.addView(pptView);
            mediaController.setisclicks(false);
        } else {
            pptContainer.addView(pptView);
            videoContainer.addView(videoView);
        }
        // Starts the speaker's stream into the video view. The cover image is hidden at the end,
        // once the stream is placed.
        player.playVideo(speakerId, videoView);

        mediaController.setPlayer(player);

        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        mediaController.setParentLayout(topLayout);
        coverImage.setVisibility(View.GONE);
    }

    private void initViews() {

        // Called from requestSign after the sign token arrives, not from onCreate. Binds and wires
        // the views; the message 0 sent near the end starts the countdown, so every view must be
        // bound before it.
        drawEntryView = findViewById(R.id.my_liwu_layout);
        drawEntryView.setOnClickListener(this);
        coverImage = findViewById(R.id.id_image_cover);
        teacherHeadImage = findViewById(R.id.id_image_teach_head);
        coverImage.setVisibility(View.VISIBLE);
        teacherHeadImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(cover).into(coverImage);
        statusBar = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);

        backImage = findViewById(R.id.image_back);
        backImage.setOnClickListener(this);

        titleLayout = findViewById(R.id.id_tv_title);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(title);

        pptContainer = findViewById(R.id.pptframelayout);
        fullscreenContainer = findViewById(R.id.fullscreenframelayout);
        videoContainer = findViewById(R.id.videoframelayout);
        changeWindowText = (TextView) findViewById(R.id.id_tv_change_window);

        inviteText = (TextView) findViewById(R.id.id_tv_Invite_Friends);

        chatList = findViewById(R.id.id_chat_container);
        chatScroll = findViewById(R.id.id_scroll);
        chatScroll.setOnClickListener(this);

        mediaController = (BJYLiveMediaController) findViewById(R.id.videocontroller);
        mediaController.hideShareButton();
        mediaController.setVideoCover(cover);
        mediaController.setVisibility(View.VISIBLE);

        EmojiconTextView emptyView = (EmojiconTextView) this.findViewById(R.id.listView_act_chat_room_emtpy);
        // Appends one emoji from the shared table to the empty-chat text.
        String imgStr = LiveTextConfig.emojis[5].getEmoji();
        emptyView.setText("聊天室暂无消息" + imgStr);
        chatList.setEmptyView(emptyView);

        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // autoScroll turns true only when the last row is visible. For example, first 10
                // plus 5 visible with 15 total gives true; with 16 total it gives false, so new
                // messages stop pulling the list down while the user reads older ones.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }

            }
        });

        // Passes the list's press state to the outer scroll view, which then knows a finger is on
        // the list.
        chatList.setDownListener(new MyListView.DownListener() {

            @Override
            public void onPressChanged(boolean pressed) {
                // 按下状态同步给滚动视图
                chatScroll.setIsDown(pressed);
            }

        });
        emojiPrefs = new CipherSharedPreferences(activityContext, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatMessageAdapter(activityContext, 2);
        // Whether emoji use the system font comes from the recent-emoji preferences.
        chatAdapter.setUseSystemDefault(emojiPrefs.getBoolean("useSystemDefault", false));
        chatList.setAdapter(chatAdapter);
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLogger.logWarn(logTag, "registerDataSetObserver onChanged");
                    // Every change to the chat data moves the list to the newest message while
                    // the user is at the bottom.
                    chatList.post(autoscrollListViewTask);
                }
            });
        }
        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendText = (TextView) findViewById(R.id.tv_send);

        inviteText.setOnClickListener(this);
        changeWindowText.setOnClickListener(this);
        sendText.setOnClickListener(this);

        // Starts the countdown-or-enter loop now that the controller exists to show it.
        uiHandler.sendEmptyMessage(0);

        //红包配置
        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        // The strip list is only bound here. setupRedEnvelopeList runs later, when message 12
        // arrives after the strip request.
        redRecyclerView = (RecyclerView) findViewById(R.id.red_recylelerview);

    }

    private boolean isWeixinInstalled() {
        // Creates an API object, registers appKey with it, and then asks whether WeChat is
        // installed.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activityContext, null);
        wxApi.registerApp(appKey);
        return wxApi.isWXAppInstalled();
    }

    /**
     * Static, so every instance of this activity shares one value. onScroll writes it and
     * autoscrollListViewTask reads it.
     */
    public static boolean autoScroll = true;
    private Runnable autoscrollListViewTask = new Runnable() {

        @Override
        public void run() {
            if (autoScroll) {
                // Selects the last row, which scrolls the list to the newest message.
                chatList.setSelection(chatList.getCount() - 1);
            }
        }
    };

    private void startWatching() {
        // Acts on the last computed countdownMillis. Above 1000 it keeps counting down; otherwise
        // it enters the room and starts the watch timer.
        if (countdownMillis > 1000) {
            liveStarted = false;

            updateCountdown();
        } else {
            if (sign != null) {
                enterRoom();
            } else {
                requestSign();
            }

            // A running timer is stopped before it is restarted, so only one reporting task is
            // active at a time.
            if (liveSession != null) {
                liveSession.stopTimer();
            } else {
                liveSession = new StudyRecordTimer(this);
            }
            liveSession.setEnabled(true);
            liveSession.setAction("watchlive");
            liveSession.setCourse(course);
            // Each tick of sessionTimerTask reports watch time for this channel and course.
            liveSession.startTimer(sessionTimerTask);
            liveStarted = true;
            mediaController.setTitle(title);
            mediaController.setLiving(liveStarted);
        }
    }

    private void initMediaHelper() {

        // A failure here is only printed and mediaHelper stays null; releaseMediaHelper checks for
        // that.
        try {
            mediaHelper = new ShareHelper(getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void leaveClassRoom() {

        // A teacher user ends the class before quitting; any other user only quits.
        if (liveRoom != null && liveRoom.getCurrentUser() != null
                && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassEnd();
        }
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
    }

    /**
     * Builds a chat entry and adds it on the UI handler. Own messages (sender id equals bjyUid)
     * use this user's nickname and avatar; others use the sender's name, falling back to a guest
     * label, and avatar. Senders in a fixed set of account ids are shown with a host label instead
     * of a name.
     */
    private void appendChatMessage(final ChatMessageAdapter adapter, IMessageModel msg, final boolean scrollFlag) {
        final Chatlog chatMessage = new Chatlog();
        String nickname = "游客";
        String imgurl = "";
        if (TextUtils.equals(msg.getFrom().getUserId(), bjyUid)) {
            String uid = App.loadAccount(activityContext).getUid();
            if (uid != null) {
                // Checks the account uid stored on this device, not the sender id.
                if (uid.equals("A896A3DBB17F42F6")
                        || uid.equals("014F4E0FB0BA7CB3")
                        || uid.equals("AAD5DAB6908A11C9")
                        || uid.equals("01A3DC414A2583B6")
                        || uid.equals("0FE4C9BFBDB150EB")
                        || uid.equals("16A7CED5EB64C541")
                        || uid.equals("91C6F54835DE124E")
                        || uid.equals("9BD75018B7F03980")
                        || uid.equals("4D1290D12DE5E11D")
                        || uid.equals("B0F051FBBA753910")
                        || uid.equals("E7C4583D78F90064")
                        || uid.equals("16724682BD964E3A")
                        || uid.equals("3474A154164B159B")
                        || uid.equals("462D049EB2338AFA")) {
                    nickname = "主持人";
                } else {
                    nickname = AppointmentLiveActivity.this.nickname;
                }

            } else {
                nickname = AppointmentLiveActivity.this.nickname;
            }
            imgurl = App.loadAccount(activityContext).getIcon();
        } else {
            nickname = msg.getFrom().getName();
            imgurl = msg.getFrom().getAvatar();


            String uid = msg.getFrom().getUserId();

            if (TextUtils.isEmpty(nickname)) {
                nickname = "游客";
            }
            if (uid != null) {
                if (uid.equals("A896A3DBB17F42F6")
                        || uid.equals("014F4E0FB0BA7CB3")
                        || uid.equals("AAD5DAB6908A11C9")
                        || uid.equals("01A3DC414A2583B6")
                        || uid.equals("0FE4C9BFBDB150EB")
                        || uid.equals("16A7CED5EB64C541")
                        || uid.equals("91C6F54835DE124E")
                        || uid.equals("9BD75018B7F03980")
                        || uid.equals("4D1290D12DE5E11D")
                        || uid.equals("B0F051FBBA753910")
                        || uid.equals("E7C4583D78F90064")
                        || uid.equals("16724682BD964E3A")
                        || uid.equals("3474A154164B159B")
                        || uid.equals("462D049EB2338AFA")) {
                    nickname = "主持人";
                }
            }
        }

        chatMessage.setIcourl(imgurl);
        chatMessage.setNickname(nickname);
        chatMessage.setChatcontent(msg.getContent());
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // When the chat is at the bottom, it adds the message and schedules one scroll 150
                // ms later, cancelling any pending scroll so a burst of messages ends in a single
                // scroll. Otherwise it adds without moving the reader's position.
                if (chatScroll.isAtBottom()) {
                    adapter.addMessageWithFlag(chatMessage, scrollFlag);
                    chatScroll.removeCallbacks(scrollToBottomTask);
                    chatScroll.postDelayed(scrollToBottomTask, 150);
                } else {
                    adapter.addMessageWithFlag(chatMessage, scrollFlag);
                }
            }

        });

    }

    private void handleChatMessage(String chatInfo) {
        try {
            JSONObject chatJson = new JSONObject(chatInfo);
            // A missing timestamp reads as 0, so that message is treated as old and dropped.
            long timestamp = chatJson.optLong("timestamp");


            // Messages older than five minutes (300,000 ms) are ignored. For example, one stamped
            // 360,000 ms ago is dropped. The timestamp is compared in milliseconds against the
            // device clock.
            if (System.currentTimeMillis() - timestamp > 5 * 60 * 1000) {
                // 不在规定时间内，不处理消息
                return;
            }

            String code = chatJson.optString("type");

            // Type "101" carries a nested chat object shown as a normal entry. Type "102" is a
            // plain teacher notice shown with the teacher flag.
            if (TextUtils.equals(code, "101")) {
                appendTeacherChat(chatJson);

            } else if (TextUtils.equals("102", code)) {
                final Chatlog chatMessage = new Chatlog();

                String content = chatJson.optString("content");
                chatMessage.setIcourl("");
                chatMessage.setNickname("");
                chatMessage.setTeach(true);
                chatMessage.setChatcontent(content);

                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (chatScroll.isAtBottom()) {
                            chatAdapter.addMessageWithFlag(chatMessage, true);
                            chatScroll.removeCallbacks(scrollToBottomTask);
                            chatScroll.postDelayed(scrollToBottomTask, 150);
                        } else {
                            chatAdapter.addMessageWithFlag(chatMessage, true);
                        }
                    }

                });
            } else {
                // For numeric types 1 to 8, the odd types 1, 3, 5 and 7 open a detail while in the
                // foreground, leaving fullscreen first. The even types 2, 4, 6 and 8 reload the
                // strip. content carries the id for the detail.
                String text = chatJson.optString("content");
                if (TextUtils.equals("1", code)) {// 优惠券消息 如客户端目前在前台则立即弹出  需要回退到直播
                    if (!inBackground) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }
                        fetchCouponDetail(text, "0");
                    }

                } else if (TextUtils.equals("2", code)) {
                    loadRedEnvelopes();
                } else if (TextUtils.equals("3", code)) {// 卓优活动消息 如客户端目前在前台则立即弹出  需要回退到直播
                    if (!inBackground) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }
                        // Passing code "3" makes handleDepositResult open the deposit page under
                        // request 23.
                        fetchActivityCommodity(text, code);
                    }

                } else if (TextUtils.equals("4", code)) {
                    loadRedEnvelopes();
                } else if (TextUtils.equals("5", code)) {// 如客户端目前在前台则立即弹出优惠券详情 需要回退到直播
                    if (!inBackground) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }
                        fetchCouponDetail(text, "0");
                    }
                } else if (TextUtils.equals("6", code)) {
                    loadRedEnvelopes();
                } else if (TextUtils.equals("7", code)) {// 抽奖活动消息 如客户端目前在前台则立即弹出  需要回退到直播
                    if (!inBackground) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }

                        // Passing code "7" means a user without draw power sees nothing at all.
                        fetchLuckDrawDetail(text, code);
                    }
                } else if (TextUtils.equals("8", code)) {
                    loadRedEnvelopes();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 直播发送聊天信息
     *
     * @param msg
     */
    public void sendChatMessage(final String msg) {
        // The content is URL-encoded as UTF-8. If encoding throws, the chatcontent parameter is
        // simply absent. The room subscription skips messages whose sender id is bjyUid, so the
        // user sees their own line only through appendSentMessage on errcode 0.
        showLoadingDialog("   ",true);
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("sessionid", App.loadAccount(activityContext).getSessionid());
        postParams.put("uid", App.loadAccount(activityContext).getUid());
        postParams.put("channelnumber", channelNumber);
        postParams.put("nickname", nickname);
        try {
            postParams.put("chatcontent", URLEncoder.encode(msg, "utf-8"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        postParams.put("bjy_uid", bjyUid);
        postParams.put("livesource", "3");
        postParams.put("source", "1");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/addchatlog",
                "【直播】直播添加聊天记录", postParams, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                    int errcode = jo.optInt("errcode");
                    String errmsg = jo.optString("errmsg");
                    if (errcode == 0) {
                        appendSentMessage(msg);
                    } else {
                        // A non-zero errcode shows the server's errmsg, and nothing is added to
                        // the chat.
                        ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activityContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Unlike incoming messages, an own message always scrolls the chat to the bottom, wherever the
     * user was reading.
     */
    private void appendSentMessage(final String message) {
        final Chatlog chatMessage = new Chatlog();
        chatMessage.setChatcontent(message);
        chatMessage.setNickname(nickname);
        chatMessage.setIcourl(App.loadAccount(activityContext).getIcon());

        if (chatAdapter != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    chatAdapter.addMessage(chatMessage);
                }

            });
        }
        chatScroll.removeCallbacks(scrollToBottomTask);
        chatScroll.postDelayed(scrollToBottomTask, 150);
    }

    private void appendTeacherChat(JSONObject jobj) {
        // Reads avatar, nickname and text from the nested "content" object. The entry is added
        // without the teacher flag, so it looks like a normal chat line.
        JSONObject jsonObject = jobj.optJSONObject("content");
        String icom = jsonObject.optString("icourl");
        String nickname2 = jsonObject.optString("nickname");
        String newchatcontent = jsonObject.optString("content");
        final Chatlog chatMessage = new Chatlog();
        chatMessage.setIcourl(icom);
        chatMessage.setNickname(nickname2);

        chatMessage.setChatcontent(newchatcontent);
        if (chatAdapter != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (chatScroll.isAtBottom()) {
                        chatAdapter.addMessageWithFlag(chatMessage, true);
                        chatScroll.removeCallbacks(scrollToBottomTask);
                        chatScroll.postDelayed(scrollToBottomTask, 150);
                    } else {
                        chatAdapter.addMessageWithFlag(chatMessage, true);
                    }
                }

            });

        }

    }

    /**
     * <p>Applies {@link Color#alpha} as {@code opacity} of given color, and
     * places the result in least significant byte of returned {@code int}.</p>
     */
    private int blendChannel(final int channel, final int opacity) {
        // Blends the channel over white: channel × opacity / 255 + (255 − opacity), capped at 255.
        // Example: channel 100, opacity 128 gives 12800 / 255 = 50 in integer division, plus 127,
        // which is 177.
        int blended = (channel * opacity / 255) + 255 - opacity;
        return (blended > 255) ? 255 : blended;
    }

    /**
     * @param color Must be {@code ARGB} formatted.
     * @return {@code RGB} formatted color
     */
    private int applyAlpha(int color) {
        // Full opacity keeps the colour (c × 255 / 255 + 0). Zero opacity gives white (0 + 255),
        // so the result is always opaque.
        int alpha = Color.alpha(color);
        int r = blendChannel(Color.red(color), alpha);
        int g = blendChannel(Color.green(color), alpha);
        int b = blendChannel(Color.blue(color), alpha);
        return Color.rgb(r, g, b);
    }


    public void enterLiveRoom(Context context, String roomId, String userNumber, String nicknameStr, LPConstants.LPUserType userType, String sign, String t) {

        // roomId must be a decimal number that Long.parseLong accepts. The room object is returned
        // at once, and launch progress and errors arrive through this class's LPLaunchListener
        // methods.
        liveRoom = LiveSDK.enterRoom(context, new LPSignEnterRoomModel(Long.parseLong(roomId),
                nicknameStr, userNumber,
                t,
                0, userType, sign), this);


        liveRoom.setOnLiveRoomListener(this);

    }


    @SuppressLint("CheckResult")
    public void bindLiveRoom(final LiveRoom newRoom) {

        // Replaces the room and player with the joined ones; every subscription below hangs off
        // this room.
        liveRoom = newRoom;
        player = liveRoom.getPlayer();

        // Login conflicts are received but ignored.
        liveRoom.getObservableOfLoginConflict().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ILoginConflictModel>() {
            @Override
            public void accept(ILoginConflictModel conflictModel) {

            }
        });
        // Takes the first active user with type code 1 as the speaker. The first time any speaker
        // is found, it shows or hides the teacher head image depending on video and builds the
        // player views.
        liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new Consumer<List<IMediaModel>>() {
            @Override
            public void accept(List<IMediaModel> activeUsers) {
                if (activeUsers != null) {
                    for (IMediaModel model : activeUsers) {
                        if (model.getUser().getType().getType() == 1) {
                            speakerId = model.getUser().getUserId();
                            speakerFlag = 1;

                            if (speakerSetCount == 0) {
                                if (model.isVideoOn()) {
                                    teacherHeadImage.setVisibility(View.GONE);
                                } else {
                                    teacherHeadImage.setVisibility(View.VISIBLE);
                                }
                                setupPptView();
                                speakerSetCount++;
                            }
                            break;
                        }
                    }
                }
            }
        });
        // Asks for the current active users. The reply is delivered to the subscription registered
        // just above, so that subscription must exist before this call.
        liveRoom.getSpeakQueueVM().requestActiveUsers();
        liveRoom.getSpeakQueueVM().getObservableOfMediaPublish()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IMediaModel>() {
                    @Override
                    public void accept(IMediaModel iMediaModel) throws Exception {
                        // A publish sets the speaker only when none is known yet. speakerSetCount
                        // still keeps setupPptView to one run.
                        if (speakerFlag != 1) {
                            speakerFlag = 1;
                            speakerId = iMediaModel.getUser().getUserId();

                            if (speakerSetCount == 0) {
                                if (iMediaModel.isVideoOn()) {
                                    teacherHeadImage.setVisibility(View.GONE);
                                } else {
                                    teacherHeadImage.setVisibility(View.VISIBLE);
                                }
                                setupPptView();
                                speakerSetCount++;
                            }
                        }
                    }
                });

        liveRoom.getObservableOfClassStart().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
            }
        });

        liveRoom.getObservableOfClassEnd().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                // Ending the class clears the speaker, stops watch-time reporting and shows a
                // dialog whose handler closes the screen.
                speakerFlag = 0;
                if (liveSession != null) {
                    liveSession.stopTimer();
                }
                showConfirmDialog("直播已结束", new AppointmentFinishListener(AppointmentLiveActivity.this));
            }
        });
        // A teacher starts the class. Anyone else sees the cover and teacher head image until
        // video takes their place.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            //老师主动开启上课状态，告诉学生端上下课状态
            liveRoom.requestClassStart();
        } else {
            teacherHeadImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }


        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe(new Consumer<IMessageModel>() {
            @Override
            public void accept(IMessageModel iMessageModel) throws Exception {
                // Own messages are skipped. Sender id "6" carries activity JSON, "7" carries plain
                // teacher text, and every other sender is ordinary chat.
                if (!TextUtils.equals(iMessageModel.getFrom().getUserId(), bjyUid)) {
                    if (TextUtils.equals("6", iMessageModel.getFrom().getUserId())) {
                        // 红包、优惠券等活动消息
                        handleChatMessage(iMessageModel.getContent());
                    } else if (TextUtils.equals("7", iMessageModel.getFrom().getUserId())) {
                        // 老师消息
                        appendTeacherMessage(iMessageModel.getContent());
                    } else {
                        appendChatMessage(chatAdapter, iMessageModel, true);
                    }

                }
            }
        });
    }

    @Override
    public void onScaleChanged(boolean iscamera, boolean startLandscape) {
        // All three containers are emptied first, so no view is still attached to a parent when it
        // is added to another. iscamera true hides the status bar, title and bottom bar and shows
        // the fullscreen container, and startLandscape decides whether video or slides go there.
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (iscamera) {
            statusBar.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            if (startLandscape) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(videoView);
            } else {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(videoView);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);

            bottomLayout.setVisibility(View.GONE);
        } else {
            statusBar.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            if (startLandscape) {
                pptContainer.addView(pptView);
                videoContainer.addView(videoView);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(videoView);
            }
            fullscreenContainer.setVisibility(View.GONE);

            bottomLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public String[] provideShareInfo() {
        // Returns no share data to the controller.
        return null;
    }

    @Override
    public void onNetworkStateChanged(int state) {
        // Any state other than -1 counts as connected. With the live started and loginReady
        // cleared, it toasts, quits the old room, re-enters, and marks login ready. State -1 while
        // logged in only shows a toast and leaves loginReady set.
        if (state != -1) {
            if (!loginReady && liveStarted) {
                ToastUtils.makeText(activityContext, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
                if (liveRoom != null) {
                    liveRoom.quitRoom();
                }
                if (sign != null) {
                    enterRoom();
                } else {
                    requestSign();
                }
                loginReady = true;
            }
        } else if (loginReady && liveStarted) {
            ToastUtils.makeText(activityContext, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
        }
    }

    public void loadThumbnail(String shareThumbUrl) {
        // Decodes the image into at most 500×500. A failure leaves thumbBitmap null.
        ImageRequest req = new ImageRequest(shareThumbUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                thumbBitmap = response;
            }
        }, 500, 500, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.requestQueue.add(req);
    }

    public void shareToWeChat() {
        if (!isWeixinInstalled()) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
        } else {
            // Without a title the share falls back to image mode, which reads the share URL as a
            // local file path and shares it as a webpage when that cannot be read.
            String shareUrl = "http://share.example" + "/ow/" + liveId;

            // With a title, the share is a webpage card with a 200×200 thumbnail: the loaded image
            // after alpha is blended onto white by applyAlphaToBitmap, or the app icon. It is sent
            // to a single chat, with the current time as transaction id.
            WXWebpageObject webpage = null;
            WXMediaMessage msg;
            if (TextUtils.isEmpty(title)) {
                msg = new WXMediaMessage();
                attachImage(msg, shareUrl);
            } else {
                webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;
                msg = new WXMediaMessage(webpage);
                if (thumbBitmap != null) {
                    Bitmap thum = applyAlphaToBitmap(thumbBitmap);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thum, 200, 200, true);
                    msg.setThumbImage(thumbBmp);
                    thumbBmp.recycle();
                } else {
                    Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(),
                            R.mipmap.applog);
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                }
            }
            // The title is set even when empty; the description is always blank.
            msg.title = title;
            msg.description = "";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    private void attachImage(WXMediaMessage msg, String shareImgUrl) {

        Bitmap bitmap = null;
        try {
            // Only a missing file is caught here; any other decode failure returns null and takes
            // the same fallback.
            bitmap = BitmapFactory.decodeStream(new FileInputStream(shareImgUrl));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareImgUrl;
            msg.mediaObject = webpage;
            Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
            msg.setThumbImage(thumb);
            thumb.recycle();
            return;
        }
        // With a decoded image, the message carries the full image plus a 150×150 thumbnail.
        WXImageObject imgObj = new WXImageObject(bitmap);
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bitmap.recycle();
    }

    public Bitmap applyAlphaToBitmap(final Bitmap bitmap) {
        // Returns null for null input. Otherwise it builds an opaque copy of the same size by
        // passing every pixel through applyAlpha.
        if (null == bitmap) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];

        // Reads each pixel with getPixel, so a 500×500 image means 250,000 calls. idx runs row by
        // row to match the layout createBitmap expects.
        for (int idx = 0, y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, idx++) {
                pixels[idx] = applyAlpha(bitmap.getPixel(x, y));
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onLaunchError(com.baijiayun.playback.context.LPError lpError) {
        // A failed playback launch shows a dialog whose confirm button closes the screen.
        showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int position, View v) {
                //用户按确定键
                finish();
            }
        });
    }

    private com.baijiayun.playback.ppt.PPTView pbPptView;

    @Override
    public void onScreenCutChanged(boolean iscamera, boolean startLandscape) {
        // Same clear-then-attach rule as onScaleChanged, but here iscamera true keeps the slides
        // in the slide container, and false sends slides to fullscreen when startLandscape is set.
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (iscamera) {
            if (startLandscape) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(videoView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                pptContainer.addView(pptView);
                videoContainer.addView(videoView);
                fullscreenContainer.setVisibility(View.GONE);
            }

        } else {
            if (startLandscape) {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(videoView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(videoView);
                fullscreenContainer.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void onNetworkChanged(boolean networkHasAlive) {

    }

    @Override
    public void onDownload(boolean toDownloadActivity) {

    }

    @Override
    public void onLockChanged(boolean isLocked) {

    }

    public void loadPrizeImage(String url, final int index) {
        //加载图片
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Saves the image under its index and puts the file path into the same slot,
                // replacing the placeholder. index must be below drawImagePaths.size(), which
                // startDrawAnimation guarantees by prefilling.
                File file = ImageFileUtil.saveBitmapToFile(bitmap, activityContext, index + "");
                drawImagePaths.set(index, file.getAbsolutePath());
                drawImageCount++;
                // Successes and failures both count as finished, and the draw page opens when the
                // eighth load completes, unless the 3-second wait in startDrawAnimation opened it first.
                if (drawImageCount == 8) {
                    // 加载已完成
                    AppointmentLiveActivity.this.openDrawPage();
                }
            }
        }, 5000, 5000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load keeps the placeholder path but still counts as finished.
                drawImageCount++;
                if (drawImageCount == 8) {
                    // 加载已完成
                    AppointmentLiveActivity.this.openDrawPage();
                }
            }
        });
        App.requestQueue.add(request);
    }

    /**
     * 加载奖品图片并打开抽奖页面
     */
    private void startDrawAnimation(String s) {
        // The path list is cleared in every branch. A user without draw power gets nothing when
        // the request came from chat ("7"), and a notice screen when it came from a strip tap
        // ("8"). Otherwise it prefills placeholders, starts every image load and arms the 3-second
        // timeout.
        drawImagePaths.clear();
        if (TextUtils.equals("7", s) && drawDetail.getDrawPower() == 0) {
            // 不能进入抽奖的
            return;
        }
        if (TextUtils.equals("8", s) && drawDetail.getDrawPower() == 0) {
            startActivity(new Intent(activityContext,DrawToastActivity.class).putExtra("toasttype","1"));
        } else {
            // The counter restarts at 0 for each draw, so the callbacks below count only this
            // draw's loads.
            drawImageCount = 0;
            // 开始加载默认图片
            String path = ImageFileUtil.saveBitmapToFile(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.draw_default_img), activityContext).getAbsolutePath();
            // The placeholder is decoded and saved once, and the same path fills every slot, one
            // per prize.
            for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
                // 先添加默认图片
                drawImagePaths.add(path);
            }

            // Each load needs its matching prefilled slot, so prefilling must finish before this
            // loop starts.
            for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
                loadPrizeImage(drawDetail.getPrizeList().get(i).getImg(), i);
            }


            // 最多等待3秒
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(drawImageCount != 8){
                        // 未完成: the loads still to come now count past 8 and open nothing
                        drawImageCount = 8;
                        AppointmentLiveActivity.this.openDrawPage();
                    }
                }
            },3*1000);

        }
    }

    /**
     * 添加老师消息
     */
    private void appendTeacherMessage(String messageText){
        // A teacher notice has no name or avatar and uses the teacher flag, so the adapter shows
        // it differently from user chat.
        final Chatlog chatMessage = new Chatlog();
        chatMessage.setIcourl("");
        chatMessage.setNickname("");

        chatMessage.setTeach(true);
        chatMessage.setChatcontent(messageText );
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatScroll.isAtBottom()) {
                    chatAdapter.addMessageWithFlag(chatMessage, true);
                    chatScroll.removeCallbacks(scrollToBottomTask);
                    chatScroll.postDelayed(scrollToBottomTask, 150);
                } else {
                    chatAdapter.addMessageWithFlag(chatMessage, true);
                }
            }
        });

    }

    private TimerTask sessionTimerTask = new TimerTask() {

        @Override
        public void run() {
            // Skips reporting when there is no channel number. Otherwise it reports a fixed action
            // code with the channel and course on each tick.
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            liveSession.reportCollectLog(channelNumber, "463", courseId);
        }
    };


    //保存时间处理转化格式
    private String formatSeconds(long millis) {
        // Returns the seconds within the current minute; for example 125,000 ms gives 5秒. The
        // fallback text is returned only if the arithmetic throws.
        String timeText = "未获取时间";
        try {
            long seconds = millis / 1000;
            long secondsText = seconds % 60;
            long minutes = seconds / 60;
            long minutesText = minutes % 60;
            long hours = minutes / 60;
            long hoursText = hours % 24;
            long days = hours / 24;
            timeText = secondsText + "秒";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    private String formatHours(long millis) {
        // Returns the hours within the current day; for example 90,000,000 ms is 25 hours and
        // gives 1时.
        String timeText = "未获取时间";
        try {
            long seconds = millis / 1000;
            long secondsText = seconds % 60;
            long minutes = seconds / 60;
            long minutesText = minutes % 60;
            long hours = minutes / 60;
            long hoursText = hours % 24;
            long days = hours / 24;
            timeText = hoursText + "时";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    private String formatDays(long millis) {
        // Returns whole days; for example 90,000,000 ms is 25 hours and gives 1天.
        String timeText = "未获取时间";
        try {
            long seconds = millis / 1000;
            long secondsText = seconds % 60;
            long minutes = seconds / 60;
            long minutesText = minutes % 60;
            long hours = minutes / 60;
            long hoursText = hours % 24;
            long days = hours / 24;
            timeText = days + "天";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    private String formatMinutes(long millis) {
        // Returns the minutes within the current hour; for example 3,725,000 ms is 62 minutes and
        // gives 2分.
        String timeText = "未获取时间";
        try {
            long seconds = millis / 1000;
            long secondsText = seconds % 60;
            long minutes = seconds / 60;
            long minutesText = minutes % 60;
            long hours = minutes / 60;
            long hoursText = hours % 24;
            long days = hours / 24;
            timeText = minutesText + "分";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    private void handleDepositResult(SingleDepositBean serviceBean, String redtype) {
        // Type "3", from a chat message, opens the deposit page under request 23 so a result of OK
        // reloads the strip. Type "4", from a strip tap, branches on the order state: "-1" opens
        // the activity page with the id, "0" and "1" open payment with order and commodity ids,
        // "2" opens the payment result. Any other state opens nothing.
        if (TextUtils.equals("3", redtype)) {
            startActivityForResult(new Intent(activityContext, SingleDepositActivity.class)
                    .putExtra("SingleDepositBean", serviceBean), 23);

        } else if (TextUtils.equals("4", redtype)) {
            switch (serviceBean.getZyOrderState()) {
                case "-1":
                    startActivity(new Intent(this, DepositActActActivity.class)
                            .putExtra("activityId",serviceBean.getId()));
                    break;
                case "0":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                            .putExtra("orderGuid", serviceBean.getOrderGuid())
                            .putExtra("commodityId",serviceBean.getCommodityId()));
                    break;
                case "1":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                            .putExtra("orderGuid", serviceBean.getOrderGuid())
                            .putExtra("commodityId",
                                    serviceBean.getCommodityId()));
                    break;
                case "2":
                    startActivity(new Intent(this, DepositOrderPayResultActivity.class)
                            .putExtra("orderGuid", serviceBean.getOrderGuid())
                            .putExtra("commodityId",serviceBean.getCommodityId()));
                    break;
            }
        }
    }
}
