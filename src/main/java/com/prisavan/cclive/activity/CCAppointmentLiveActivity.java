/*
 * Runs one screen for a scheduled class, as either a live broadcast or a recorded replay, chosen
 * by the isLive intent extra. Setup is a chain of asynchronous steps linked by uiHandler message
 * codes. The live path fetches the viewer's nickname, builds views and the live player, and logs
 * in to the live room (code 4); it then starts playback or a countdown and logs in to the group
 * chat (code 1). The replay path fetches the last watched position (code 4882), builds views and
 * the replay player, and starts playback once its login succeeds (code 11). Group chat messages
 * from one fixed sender carry JSON commands that open coupon, purchase and lucky-draw pages or
 * refresh a red envelope carousel. The player texture and document view move among three frames
 * when the window is switched or goes fullscreen.
 */
package com.prisavan.cclive.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.activities.DepositActActActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DepositOrderPayResultActivity;
import com.prisavan.activities.DrawActivity;
import com.prisavan.activities.DrawToastActivity;
import com.prisavan.activities.LiveFeedbackActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.activities.RedEnvelopeActivity;
import com.prisavan.activities.SingleDepositActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyPrizeBean;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.RedEnvelopeCouponList;
import com.prisavan.bean.SingleDepositBean;
import com.prisavan.cclive.view.CCLiveMediaController;
import com.prisavan.cclive.view.CCReplayMediaController;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.tools.mScroller.MyScrollviewOther;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.ImageFileUtil;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.ClickThrottle;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.RecyclerViewVisibilityHelper;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.MyListView;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.prisavan.view.DrawListDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMProfileSystemElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import imageloader.ImageLoader2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.adapter.RedEnvelopeAdapter;
import app.adapters.ChatMessageAdapter;

import com.prisavan.utils.ShareHelper;

import org.json.JSONException;
import org.json.JSONObject;

import listener.CCLiveControllerListener;
import callback.LiveControllerListener;
import listener.ReplayControllerListener;
import listener.ReplayPlayerListener;

import livecontrol.LivePlayerManager;
import player.ReplayPlayerManager;

import emoji.LiveTextConfig;

/**
 * Acts as its own click listener, IM message listener, share callback and listener for both the
 * live and replay controllers and helpers. Only the half that matches isLive is wired up, so
 * callbacks from the other half are not expected during one visit.
 */
public class CCAppointmentLiveActivity extends BaseActivity implements View.OnClickListener, OnLiveRoomListener,
        TIMMessageListener, ShareHelper.ShareCallback, LiveControllerListener, CCLiveControllerListener,
        ReplayControllerListener, ReplayPlayerListener {
    /**
     * Static, so the value is shared by every instance of this screen. The chat list scroll
     * listeners set it to true only when the last row is visible. onReplayChatMessages reads it to
     * decide whether to jump to the end.
     */
    public static boolean autoScrollChat = true;
    /**
     * Installed on the replay player in initReplayPlayer. Only onPrepared and onPlayStateChange do
     * work; the other callbacks are empty.
     */
    private final PlayerEvent replayPlayerEvents = new PlayerEvent() {

        @Override
        public void onBufferUpdate(int i) {

        }

        @Override
        public void onPrepared() {
            dismissLoadingDialog();
            // Duration is in milliseconds, so the seek bar works in milliseconds too, and
            // onStopTrackingTouch can pass its progress straight to seekTo.
            replayController.duration = replayPlayer.getDuration();
            replayController.seekBar.setMax((int) replayPlayer.getDuration());
            // The label takes whole seconds: a duration of 3,725,000 ms becomes 3725 s, which
            // formatDuration shows as "01:02:05".
            replayController.totalTimeText.setText(formatDuration((int) replayPlayer.getDuration() / 1000));
            // Starts the once-per-second progress loop. progressUpdater reposts itself, so this
            // single post keeps it running until onDestroy clears the handler.
            uiHandler.post(progressUpdater);
            AppLogger.logWarn("播放状态", "视频已准备好");
        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onVideoSizeChanged(int i, int i1) {

        }

        @Override
        public void onError(int i, DWLiveException e) {

        }

        @Override
        public void onBufferSpeed(float v) {

        }

        // Ignored on the live path, where livePlayerEvents is installed instead.
        @Override
        public void onPlayStateChange(DWBasePlayer.State playState) {
            if (!isLive) {
                if (playState == DWBasePlayer.State.PLAYBACK_COMPLETED) {
                    //重置播放按钮为播放状态
                    replayController.loadingView.setVisibility(View.GONE);
                    replayController.setPlayState(0);
                }
                if (playState == DWBasePlayer.State.PLAYING) {
                    // The shared BaseActivity flag is true only in the PLAYING state; buffering,
                    // pausing and completion all clear it.
                    BaseActivity.isVideoPlaying = true;
                } else {
                    BaseActivity.isVideoPlaying = false;
                }
                AppLogger.logWarn("播放状态", playState.toString());
            }

        }
    };
    /**
     * Installed on the live player in initLivePlayer. It turns player errors into a long toast and
     * logs state and size changes.
     */
    PlayerEvent livePlayerEvents = new PlayerEvent() {
        @Override
        public void onError(int i, DWLiveException e) {
            String errorMsg;
            e.getMessage();
            // Network errors and timeouts each get their own wording. Every other error code falls
            // to a generic playback message; all three ask the user to re-enter or wait.
            if (i == DWBasePlayer.MEDIA_ERROR_NET_ERROR) {
                errorMsg = "网络异常，请退出重新进入或稍等片刻";
            } else if (i == DWBasePlayer.MEDIA_ERROR_TIMEOUT) {
                errorMsg = "请求超时，请退出重新进入或稍等片刻";
            } else {
                errorMsg = "播放异常，请退出重新进入或稍等片刻";
            }
            ToastUtils.makeText(activityContext, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPlayStateChange(DWBasePlayer.State playState) {
            super.onPlayStateChange(playState);
            switch (playState) {
                case PLAYING:
                    break;
                default:
                    break;
            }
            AppLogger.logWarn(logTag, "Player状态：" + playState);
        }

        @Override
        public void onVideoSizeChanged(int w, int h) {
            super.onVideoSizeChanged(w, h);
            AppLogger.logWarn(logTag, "视频宽：" + w + "     视频高：" + h);
        }
    };
    /**
     * Set to true once startLiveOrCountdown has started the stream, and to false while the
     * countdown runs. onNetworkStateChanged reacts only while this is true.
     */
    private boolean living = false;
    private String ccId;
    private String roomId;
    private String title;
    private String liveId;
    private String liveSource;
    private String ccUid;
    private String password;
    /**
     * Defaults to live, then readIntentExtras overwrites it from the "isLive" extra. Nearly every
     * method branches on it to pick the live or the replay objects.
     */
    private boolean isLive = true;
    String nickname;
    private String courseId;
    private DWLive dwLive;
    /**
     * Holds the first texture handed to surfaceListener, so the same texture can be reattached
     * when the TextureView is later re-added to another frame.
     */
    private SurfaceTexture surfaceTexture;
    private DWReplayPlayer replayPlayer;
    private DWLiveReplay liveReplay;
    private TextureView playerTexture;
    private FrameLayout pptFrame, fullscreenFrame, videoFrame;
    private DocView docView;
    private TextView changeWindowText;
    private TextView inviteFriendsText;
    private TextView chatInput;
    private RelativeLayout reportLayout;
    /**
     * Mirrors the visibility of reportLayout, so the advise button can toggle it and the report
     * click can reset it.
     */
    private boolean reportShown;
    private TextView sendText;
    /**
     * Parsed once from startTime. updateCountdown subtracts the current time from it on every
     * tick.
     */
    private Date startDate = null;
    private LinearLayout redEnvelopeLayout;
    private RecyclerView redEnvelopeRecycler;
    private RelativeLayout titleLayout;
    private RedEnvelopeAdapter redEnvelopeAdapter;
    /**
     * Single-thread scheduler that pages the red envelope carousel. It is created on the first
     * initRedEnvelopeList call and shut down in onDestroy.
     */
    private ScheduledExecutorService redEnvelopeScroller;
    private String adType = "0";
    private LinearLayout topTopLayout;
    private TextView titleText;
    private MyListView chatList;
    private RelativeLayout smallWindowLayout;
    private String startTime;
    private View appStatusView;
    private View bottomLayout;
    private View topLayout;
    private CCLiveMediaController liveController;
    private CCReplayMediaController replayController;
    /**
     * True while the user drags the replay seek bar. updateProgress then leaves the bar and the
     * time label alone, so the polling loop does not pull the thumb back.
     */
    public boolean seeking = false;
    /**
     * Milliseconds until the scheduled start. Any value above 1000 keeps the screen in countdown
     * mode.
     */
    private long countdownMillis;
    private String channelNumber;
    private String recordId;
    private String chatText;
    private MyPrizeBean myPrize;
    private DrawListDialog drawDialog;
    /**
     * Set in onPause and cleared in onResume. While it is true, openDrawPage and the pop-ups
     * triggered by custom chat messages do nothing.
     */
    private boolean inBackground = false;
    /**
     * One file path per prize, in prize order. startLuckyDraw fills every slot with the default
     * image, and loadDrawImage replaces a slot when its download succeeds.
     */
    private List<String> drawImagePaths = new ArrayList<>();
    /**
     * Counts finished prize image downloads, successful or failed. loadDrawImage opens the draw
     * page when it reaches 8.
     */
    private int drawImagesLoaded = 0;
    private DrawDetailBean drawDetail;
    private HomeSelectCourse.CourseListBean course;

    /**
     * Sent as the "type" parameter when fetching the last play position and when the study timer
     * reports watch time.
     */
    private String liveType = "463";

    /**
     * Selects how fetchPrizeList reacts. It is set to 1 by the gift button, or read from the
     * "showdrawlist" preference in onResume, where any of 1, 2 or 3 triggers a fetch.
     */
    private int drawListState = 0;


    private String coverUrl;
    private ImageView coverImage;
    private ImageView teacherHeadImage;

    /**
     * Set to true in onCreate, so the first "network available" callback does not restart the
     * stream. It is cleared when the network drops while live, which allows exactly one restart
     * when the network returns.
     */
    private boolean reconnecting = false;

    /**
     * Video aspect ratio used by adjustVideoHeight: 180/320 is 16:9.
     */
    private int videoWidth = 320;
    private int videoHeight = 180;
    /**
     * Ratio used by adjustTopLayoutHeight: the upper layout is made 290/400 of the small window's
     * width.
     */
    private int designWidth = 400;
    private int designHeight = 290;

    /**
     * Set by the exit confirmation dialog just before it calls onBackPressed again, so that second
     * call reaches super.onBackPressed and closes the screen.
     */
    private boolean exiting = false;

    /**
     * Counts retries of the IM login in loginChatRoom. Up to 4 retries are made, which is 5
     * attempts in all, before the failure dialog appears.
     */
    private int loginRetries = 0;

    private View liwuLayout;

    /**
     * Study record timer. initReplayPlayer creates it with an empty action; startLiveOrCountdown
     * creates or restarts it with the "watchlive" action. Both run pollTask.
     */
    private StudyRecordTimer SRT;

    private String shareThumbUrl;
    /**
     * Filled asynchronously by loadShareThumb. If a share happens before the download finishes, or
     * the download fails, shareToWeixin falls back to the app icon.
     */
    private Bitmap shareThumb;

    private LivePlayerManager liveHelper;
    private ReplayPlayerManager replayHelper;

    private DWLivePlayer livePlayer;

    public boolean videoOnTop = true;

    private CipherSharedPreferences emojiPrefs;

    /**
     * Counts retries of the live room login in loginLiveRoom. As with loginRetries, 4 retries are
     * allowed before the failure dialog.
     */
    private int chatLoginRetries = 0;
    /**
     * Runs on the study record timer. Without a channel number nothing is reported; otherwise it
     * sends the channel number, liveType and courseId.
     */
    private TimerTask pollTask = new TimerTask() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            SRT.reportCollectLog(channelNumber, liveType, courseId);
        }
    };

    private ChatMessageAdapter chatAdapter;

    private ArrayList<RedEnvelopeCouponList> redEnvelopes = new ArrayList<>();

    private ShareHelper chatHelper;

    /**
     * Position returned by the server, treated as seconds: initReplayPlayer multiplies it by 1000.
     * It is reset to 0 before each response is parsed.
     */
    private int lastPlayPosition;

    /**
     * Copied from lastPlayPosition in handler case 4882, before initReplayViews builds the player.
     * For example, 90 makes playback resume at 90,000 ms.
     */
    private int startPosition;

    /**
     * Cached group conversation for chatRoomId, created on the first call to getChatConversation.
     */
    private TIMConversation conversation;

    /**
     * Group id from the "talkroomid" extra. It is used to join and quit the group and to match
     * incoming messages to this room.
     */
    private String chatRoomId;

    MyScrollviewOther scroll;

    /**
     * When true, the next resume from the play button seeks back to the start, then the flag is
     * cleared.
     */
    private boolean pendingSeek = false;
    private ImageView backImage;

    /**
     * Reposts itself every 1000 ms whatever the player state, but updates progress only while the
     * replay player is in a playback state. The loop ends when onDestroy removes all uiHandler
     * callbacks.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (replayPlayer != null && replayPlayer.isInPlaybackState()) {
                updateReplayProgress();
            }
            uiHandler.postDelayed(progressUpdater, 1000);
        }
    };

    {
        LPConstants.LPUserType userType = LPConstants.LPUserType.Student;
        new Runnable() {
            @Override
            public void run() {
                if (autoScrollChat) {
                    chatList.setSelection(chatList.getCount() - 1);
                }
            }
        };
    }

    /**
     * Callers remove any pending copy before posting this with a 150 ms delay, so a burst of new
     * messages produces one scroll instead of several.
     */
    Runnable scrollToBottom = new Runnable() {
        @Override
        public void run() {
            scroll.fullScroll(View.FOCUS_DOWN);
            scroll.markAtBottom();
        }
    };
    /**
     * Runs every second while the carousel is shown. It refreshes the countdown text of each
     * visible card and drops one expired coupon per pass. fetchAdvertising removes it before
     * rebuilding the list, and handler case 12 posts it again.
     */
    Runnable redEnvelopeRotator = new Runnable() {
        @Override
        public void run() {
            int start = RecyclerViewVisibilityHelper.create(redEnvelopeRecycler).getFirstPosition();
            int end = RecyclerViewVisibilityHelper.create(redEnvelopeRecycler).getLastPosition();
            // With nothing laid out, the last position is negative and the whole pass is skipped,
            // but the runnable still reposts itself.
            if (end >= 0) {
                for (int i = start; i <= end; i = i + 1) {
                    // The child index is relative to the first visible position. With first 3 and
                    // last 4, adapter positions 3 and 4 map to children 0 and 1; with two entries
                    // in the list, they map to entries 1 and 0. The holder is read from the
                    // child's tag.
                    View view = redEnvelopeRecycler.getChildAt(i - start);
                    if (view != null && !redEnvelopes.isEmpty()) {
                        redEnvelopeAdapter.updateCountdown(i,
                                (RedEnvelopeAdapter.RedEnvelopeViewHolder) view.getTag());
                        // The adapter index wraps modulo the list size, so positions past the end
                        // map back onto the list; an empty list is skipped, as it would divide by zero.
                        RedEnvelopeCouponList couponList = redEnvelopes.get(i % redEnvelopes.size());
                        if (couponList.getRedType() == 1 && TextUtils.equals("00:00:00", couponList.getTimerHintDate())) {
                            // The entry is removed, the adapter is notified, and the pass stops,
                            // since later indexes in this pass would shift by one.
                            redEnvelopes.remove(i % redEnvelopes.size());
                            redEnvelopeAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            uiHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Gives the active player its output surface. The first texture is wrapped in a Surface and
     * passed to the live or replay player according to isLive. Later availability events, such as
     * after playerTexture moves between frames, reattach the kept texture instead of creating a
     * new surface.
     */
    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                int height) {
        }

        // Returning false tells TextureView not to release the SurfaceTexture, which is what
        // allows setSurfaceTexture to reuse it later.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,

                                              int height) {
            // A kept texture means the player already has its surface, so only the view needs the
            // texture back.
            if (surfaceTexture != null) {
                playerTexture.setSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture = surface;
                Surface userSurface = new Surface(surface);
                if (isLive) {
                    livePlayer.setSurface(userSurface);
                } else {
                    replayPlayer.setSurface(userSurface);
                }
            }
        }
    };

    /**
     * Request 1 returns from the nickname editor: success continues the live setup, anything else
     * closes the screen. Request 11 returns from the chat input screen with the typed text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadNicknameAndInit();
            } else {
                dismissLoadingDialog();
                finish();
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // chatText is what the send button actually posts; chatInput only displays it.
                chatText = data.getStringExtra("msg");
                chatInput.setText(chatText);
            }
        }
    }

    /**
     * Fullscreen is left first. Otherwise the first press asks for confirmation, and confirmExit
     * sets exiting and calls back in, so the second pass closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isLive) {
            if (liveController != null && liveController.isFullscreen()) {
                //全屏状态
                liveController.setFullscreen(false);
            } else {
                if (exiting) {
                    super.onBackPressed();
                } else {
                    confirmExit();
                }
            }
        } else {
            if (replayPlayer != null && (replayController.isFullscreen())) {
                //全屏状态
                replayController.setFullscreen(false);
            } else {
                if (exiting) {
                    super.onBackPressed();
                } else {
                    confirmExit();
                }
            }
        }
    }

    /**
     * The live path sends chat and opens the chat input screen; on the replay path both actions
     * show the call dialog instead.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_tv_Invite_Friends:
                shareToWeixin();
                break;
            case R.id.tv_send:
                if (isLive) {
                    // Emptiness is checked on the displayed text, but chatText, the value set from
                    // the chat input result, is what gets sent. The box is cleared in both cases.
                    if (chatInput.getText().toString().equals("")) {
                        ToastUtils.makeText(CCAppointmentLiveActivity.this,
                                "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        sendChatMessage(chatText);
                    }
                    chatInput.setText("");
                } else {
                    //展示弹框
                    new CallDialogHelper().showCallDialog(this);
                }
                break;
            case R.id.id_tv_change_window:
                if (isLive) {
                    liveController.switchWindow();
                } else {
                    replayController.switchWindow();
                }
                break;
            case R.id.my_liwu_layout:
                // State 1 makes fetchPrizeList open the prize dialog once the list arrives.
                drawListState = 1;
                fetchPrizeList();
                break;
            case R.id.tvChat:
                if (isLive) {
                    Intent intent = new Intent(CCAppointmentLiveActivity.this, ChatLiveActivity.class);
                    intent.putExtra("message", chatInput.getText().toString());//聊天消息
                    startActivityForResult(intent, 11);
                } else {
                    //展示弹框
                    new CallDialogHelper().showCallDialog(this);
                }
                break;
            case R.id.image_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Without network, a dialog is shown and none of the setup runs. The tip text swap below still
     * happens, and at most one package branch applies, each replacing the AppNameA token with its
     * own name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_appointment_live_cc);
        if (checkNetwork()) {
            // Marks the connection as established, so the first "available" network callback does
            // not restart playback.
            reconnecting = true;
            readIntentExtras();
            if (isLive) {
                parseStartTime();
                fetchNicknameAndIcon();
            } else {
                fetchLastPlayPosition();
            }
            initChatHelper();
        }
        // Each branch replaces the AppNameA token in the tip text with a name that depends on the
        // installed package.
        if (MainActivity.isHealthPackageS()) {
            TextView textView = findViewById(R.id.id_tv_list_tip);
            String s = textView.getText().toString();
            s = s.replace("AppNameA", "AppNameB");
            textView.setText(s);
        } else if (MainActivity.isHealthPackageU()) {
            TextView textView = findViewById(R.id.id_tv_list_tip);
            String s = textView.getText().toString();
            s = s.replace("AppNameA", "AppNameC");
            textView.setText(s);
        } else if (MainActivity.isSupportedPackage()) {
            TextView textView = findViewById(R.id.id_tv_list_tip);
            String s = textView.getText().toString();
            s = s.replace("AppNameA", "AppNameD");
            textView.setText(s);
        }

        LinearLayout adviseLayout = findViewById(R.id.id_ll_to_advise);
        // Only the live screen offers feedback: the advise button toggles the report panel, and
        // tapping the panel opens the feedback page and hides it.
        if (isLive) {//直播
            reportLayout = findViewById(R.id.id_rl_report);
            reportLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    startActivity(new Intent(CCAppointmentLiveActivity.this, LiveFeedbackActivity.class));
                    reportLayout.setVisibility(View.GONE);
                    reportShown = false;
                }
            });
            adviseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportShown) {
                        reportLayout.setVisibility(View.GONE);
                        reportShown = false;
                    } else {
                        reportLayout.setVisibility(View.VISIBLE);
                        reportShown = true;
                    }
                }
            });

        } else {// 回放
            adviseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tears down in this order: the share helper, both players, the study timer, the carousel
     * scheduler, the IM listener and all pending handler callbacks. Clearing the callbacks is what
     * stops progressUpdater and redEnvelopeRotator. The chat group is left and the IM session
     * logged out only when an IM user is logged in.
     */
    @Override
    public void onDestroy() {

        releaseChatHelper();

        if (replayHelper != null) {
            replayHelper.release();
        }

        if (liveHelper != null) {
            liveHelper.stop();
            liveHelper.destroy();
        }

        if (SRT != null) {
            SRT.stopTimer();
        }
        if (SRT != null) {
            SRT.stopTimer();
        }
        if (redEnvelopeScroller != null) {
            redEnvelopeScroller.shutdownNow();
        }
        // Removed before the handler is cleared, so no new message can post work to a screen that
        // is going away.
        TIMManager.getInstance().removeMessageListener(this);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Leaving the group and logging out are skipped when the IM login never succeeded; the
        // quit result is only logged.
        if (TIMManager.getInstance().getLoginUser() != null) {
            TIMGroupManager.getInstance().quitGroup(chatRoomId, new TIMCallBack() {
                @Override
                public void onError(int code, String s) {
                    AppLogger.logError(logTag, "quitGroup onError code: " + code + " s: " + s);
                }

                @Override
                public void onSuccess() {
                    AppLogger.logError(logTag, "quitGroup onSuccess");

                }
            });
            TIMManager.getInstance().logout(null);
        }
        super.onDestroy();
    }

    /**
     * Only error code -11 triggers a restart of the live helper; every other code is just logged.
     */
    @Override
    public void onError(LPError lpError) {
        AppLogger.logError(logTag + " onError", lpError.getCode() + " " + lpError.getMessage());
        if (lpError.getCode() == -11) {
            liveHelper.start(activityContext);

        }
    }

    /**
     * Volume keys adjust the music stream with the system slider and a click sound. Returning true
     * consumes them, so the default volume handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Keeps only group messages whose conversation matches this room; everything else is logged.
     * Messages from others are handled on the UI thread, and the user's own messages are only
     * logged, because appendChatMessage already shows local sends.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {

        for (final TIMMessage message : msgs) {
            // getChatConversation creates the conversation on first use, so the comparison works
            // before any message has been shown.
            if (TextUtils.equals(getChatConversation().getPeer(), message.getConversation().getPeer()) &&
                    message.getConversation().getType() == TIMConversationType.Group) {
                if (!message.isSelf()) {
                    uiHandler.post(() -> {
                                // Messages from this one sender are read as JSON commands through
                                // messageToText; all other senders are shown as chat lines.
                                if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", message.getSender())) {
                                    handleCustomMessage(messageToText(message), message);
                                } else {
                                    appendSenderMessage(chatAdapter, message, true);
                                }
                            }
                    );
                    AppLogger.logWarn(logTag, "onNewMessages ： 收到别人的新消息，来自聊天室id----->" + message.getConversation().getPeer() + "----->" + messageToText(message));

                } else {
                    AppLogger.logWarn(logTag, "onNewMessages ： 收到新消息，来自聊天室id----->" + message.getConversation().getPeer() + "----->" + messageToText(message));
                }
            } else {
                AppLogger.logWarn(logTag, "onNewMessages ： 收到新消息，来自聊天室id----->" + message.getConversation().getPeer() + "----->" + messageToText(message));
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
    }

    /**
     * Each of two preference flags set by other screens triggers a red envelope refresh and is
     * then cleared, so if both are set, fetchAdvertising runs twice. A "showdrawlist" value of 1,
     * 2 or 3 reloads the prize list through handler code 101.
     */
    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
        if (SRT != null && !SRT.isEnabled()) {
            SRT.setEnabled(true);
        }
        CipherSharedPreferences cipherSharedPreferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        // CipherSharedPreferences is opened with a null name, so these flags live in whatever
        // default store that class uses.
        boolean isRedEnvelopeState = cipherSharedPreferences.getBoolean("redenvelopestate", false);
        if (isRedEnvelopeState) {
            fetchAdvertising();
            CipherSharedPreferences.CipherEditor cipherEditor = cipherSharedPreferences.edit();
            cipherEditor.putBoolean("redenvelopestate", false);
            cipherEditor.apply();
        }
        boolean isRedEnvelopeOpenState = cipherSharedPreferences.getBoolean("redopenstate", false);
        if (isRedEnvelopeOpenState) {
            fetchAdvertising();
            CipherSharedPreferences.CipherEditor cipherEditor = cipherSharedPreferences.edit();
            cipherEditor.putBoolean("redopenstate", false);
            cipherEditor.apply();
        }
        //点击抽奖、礼物图标存储在sp
        drawListState = cipherSharedPreferences.getInt("showdrawlist", 0);
        // drawListState keeps this value, and fetchPrizeList uses it to decide between showing the
        // dialog, resetting the flag, or refreshing an open dialog.
        if (drawListState == 1 || drawListState == 2 || drawListState == 3) {
            uiHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Needs initLiveViews to have run first, since it uses videoFrame, topLayout and
     * liveController. It hands the DWLive instance, the document view and the player to the shared
     * helper, then puts the document in pptFrame and the video in videoFrame.
     */
    private void initLivePlayer() {
        playerTexture = (TextureView) findViewById(R.id.playerview);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);

        liveHelper = LivePlayerManager.getInstance();
        livePlayer = new DWLivePlayer(activityContext);

        docView = new DocView(activityContext);

        docView.setScrollable(false);
        docView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        docView.setDocScaleType(DocView.ScaleType.FIT_XY);

        dwLive = DWLive.getInstance();
        liveHelper.onLiveInstance(dwLive);
        liveHelper.setStateListener(this);
        liveHelper.setDocView(docView);
        liveHelper.setPlayer(livePlayer);

        livePlayer.setPlayerEventListener(livePlayerEvents);
        playerTexture.setSurfaceTextureListener(surfaceListener);

        // The document view starts in the PPT frame and the player in the video frame, the layout
        // that onSwitchWindow restores when the player is the main view and not fullscreen.
        pptFrame.addView(docView);
        videoFrame.removeAllViews();
        videoFrame.addView(playerTexture);
        liveController.setDWLive(dwLive);
        liveController.setCCLiveControllerListener(this);
        liveController.setParentLayout(topLayout);
        liveController.init();

    }

    /**
     * Builds the replay player and its document view and wires them into the shared replay helper
     * and the controller. Called from initReplayViews only when both ccId and recordId are
     * present.
     */
    private void initReplayPlayer() {

        playerTexture = (TextureView) findViewById(R.id.playerview);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        replayHelper = ReplayPlayerManager.getInstance();

        docView = new DocView(activityContext);

        docView.setScrollable(false);
        docView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        docView.setDocScaleType(DocView.ScaleType.FIT_XY);
        replayPlayer = new DWReplayPlayer(activityContext);
        // startPosition is in seconds and the player takes milliseconds: 125 becomes 125,000. The
        // same value goes to the replay session.
        replayPlayer.setLastPosition(startPosition * 1000);
        liveReplay = DWLiveReplay.getInstance();
        liveReplay.setLastPosition(startPosition * 1000);
        playerTexture.setSurfaceTextureListener(surfaceListener);

        replayPlayer.setPlayerEvent(replayPlayerEvents);//设置播放监听

        videoFrame.removeAllViews();
        videoFrame.addView(playerTexture);

        replayHelper.setLiveReplay(liveReplay);
        replayHelper.setReplayPlayer(replayPlayer);
        replayHelper.setDocView(docView);
        replayHelper.setReplayPlayerListener(this);
        pptFrame.addView(docView);
        replayController.setParentLayout(topLayout);
        replayController.setCCReplayControllerListener(this);

        replayController.setDWLiveReplay(liveReplay);
        replayController.setPlayer(replayPlayer);
        replayController.setTitle(title);
        replayController.setVodId(recordId);
        replayController.init();

        // The timer is created only once, with an empty action; the live path uses "watchlive"
        // instead.
        if (SRT == null) {
            SRT = new StudyRecordTimer(this);
            SRT.setEnabled(true);
            SRT.setAction("");
            SRT.setCourse(course);
            SRT.startTimer(pollTask);
        }

    }

    /**
     * Finds and wires every live-mode view. It sizes the video area, sets up the chat list's empty
     * text and scroll tracking, and then posts code 0 so the countdown-or-start check runs. The
     * chat adapter is attached later by joinChatGroup.
     */
    private void initLiveViews() {
        liveController = (CCLiveMediaController) findViewById(R.id.videocontroller);
        liveController.setVisibility(View.VISIBLE);
        liwuLayout = findViewById(R.id.my_liwu_layout);
        liwuLayout.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.id_image_cover);
        teacherHeadImage = (ImageView) findViewById(R.id.id_image_teach_head);
        coverImage.setVisibility(View.VISIBLE);
        teacherHeadImage.setVisibility(View.VISIBLE);
        ImageLoader2.with(this).load(coverUrl).into(coverImage);

        appStatusView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);

        topTopLayout = (LinearLayout) findViewById(R.id.id_rl_top_top);
        smallWindowLayout = (RelativeLayout) findViewById(R.id.id_rl_smell_window);

        backImage = (ImageView) findViewById(R.id.image_back);
        backImage.setOnClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);

        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoframelayout);

        changeWindowText = (TextView) findViewById(R.id.id_tv_change_window);

        inviteFriendsText = (TextView) findViewById(R.id.id_tv_Invite_Friends);

        chatList = (MyListView) findViewById(R.id.id_chat_container);

        scroll = (MyScrollviewOther) findViewById(R.id.id_scroll);
        scroll.setOnClickListener(this);
        // topLayout must already be found, since its height is set from the screen width.
        adjustVideoHeight();

        adjustTopLayoutHeight();

        TextView emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + LiveTextConfig.emojis[5].getEmoji());
        chatList.setEmptyView(emptyView);

        // Marks chat auto-scroll on only when the last row is fully reached: first 5 plus visible
        // 5 equal total 10 gives true, while an empty list gives false.
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    autoScrollChat = true;
                } else {
                    autoScrollChat = false;
                }

            }
        });

        chatList.setDownListener(isDown -> scroll.setIsDown(isDown));
        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendText = (TextView) findViewById(R.id.tv_send);

        inviteFriendsText.setOnClickListener(this);
        changeWindowText.setOnClickListener(this);

        sendText.setOnClickListener(this);

        // Handler code 0 runs startLiveOrCountdown, which either starts the stream or begins the
        // once-per-second countdown.
        uiHandler.sendEmptyMessage(0);

        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        redEnvelopeRecycler = (RecyclerView) findViewById(R.id.red_recylelerview);

    }

    /**
     * Finds and wires the replay-mode views. It starts the player and login only when ccId and
     * recordId are both present; otherwise a toast explains that the video is not ready. The
     * controls, the chat list and its adapter are set up either way.
     */
    private void initReplayViews() {
        replayController = (CCReplayMediaController) findViewById(R.id.replay_videocontroller);
        replayController.setVisibility(View.VISIBLE);
        replayController.setDownbtnvisibility(View.GONE);

        appStatusView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);

        topTopLayout = (LinearLayout) findViewById(R.id.id_rl_top_top);
        smallWindowLayout = (RelativeLayout) findViewById(R.id.id_rl_smell_window);

        backImage = (ImageView) findViewById(R.id.image_back);
        backImage.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);

        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoframelayout);

        changeWindowText = (TextView) findViewById(R.id.id_tv_change_window);

        inviteFriendsText = (TextView) findViewById(R.id.id_tv_Invite_Friends);

        chatList = (MyListView) findViewById(R.id.id_chat_container);

        scroll = (MyScrollviewOther) findViewById(R.id.id_scroll);
        scroll.setOnClickListener(this);

        // Without these ids, replayPlayer and replayHelper stay null, so the play button and seek
        // handlers below have no player to act on.
        if (TextUtils.isEmpty(ccId) || TextUtils.isEmpty(recordId)) {
            ToastUtils.makeText(CCAppointmentLiveActivity.this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
        } else {
            initReplayPlayer();
            loginReplay();
        }
        //点击播放时
        replayController.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // playbackState 0 means playing and 1 means paused. Each click flips it and pauses
                // or resumes to match.
                if (replayController.playbackState == 0) {
                    pauseReplay();
                    replayController.playbackState = 1;
                } else if (replayController.playbackState == 1) {
                    resumeReplay();
                    replayController.playbackState = 0;
                    if (pendingSeek) {
                        replayHelper.seekTo(0, false);
                        pendingSeek = false;
                    }
                }

            }

        });

        // Drags set seeking so that progress polling does not move the thumb. The seek happens
        // only on release, using the bar's progress, which is in milliseconds because the bar's
        // maximum is the duration.
        replayController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (replayPlayer != null) {
                    int ms = seekBar.getProgress();
                    replayPlayer.seekTo(ms);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        adjustVideoHeight();

        adjustTopLayoutHeight();

        TextView emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + LiveTextConfig.emojis[5].getEmoji());
        chatList.setEmptyView(emptyView);
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    autoScrollChat = true;
                } else {
                    autoScrollChat = false;
                }

            }
        });

        // The replay chat adapter is created here, because the live path's joinChatGroup never
        // runs in replay mode.
        emojiPrefs = new CipherSharedPreferences(activityContext, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatMessageAdapter(activityContext, 2);
        chatAdapter.setUseSystemEmoji(emojiPrefs.getBoolean("useSystemDefault", false));
        chatList.setAdapter(chatAdapter);

        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendText = (TextView) findViewById(R.id.tv_send);
        inviteFriendsText.setOnClickListener(this);
        changeWindowText.setOnClickListener(this);
        sendText.setOnClickListener(this);

        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        redEnvelopeRecycler = (RecyclerView) findViewById(R.id.red_recylelerview);
    }

    /**
     * Registers the app key with the WeChat API before asking whether WeChat is installed.
     */
    private boolean isWeixinInstalled() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activityContext, null);
        // 将该app注册到微信
        msgApi.registerApp(BaseActivity.appKey);
        return msgApi.isWXAppInstalled();
    }

    /**
     * Fetches a chat token from the server, then logs in to Tencent IM with the account uid. On
     * success it sets the IM nickname and icon and posts code 1 to join the group. Each IM login
     * failure fetches a fresh token and tries again, up to 4 retries.
     */
    private void loginChatRoom() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.loadAccount(activityContext).getSessionid());
            params.put("uid", App.loadAccount(activityContext).getUid());
            HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                            + "/live/getchatroomtoken", "【直播】取聊天室登录用的token", params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String s) {
                            dismissLoadingDialog();
                            // An empty token response ends the attempt with no retry and no
                            // dialog; HTTP errors are likewise ignored by the empty error
                            // listener.
                            if (!TextUtils.isEmpty(s)) {
                                /*聊天室登录*/
                                TIMManager.getInstance().login(App.loadAccount(activityContext).getUid(), s, new TIMCallBack() { // 登录IM系统，其中 identifier 为用户 id，userSig 为用户登录凭证
                                    @Override
                                    public void onSuccess() {  // 登录 IM 成功
                                        AppLogger.logError(logTag, "  登录群聊天室成功");
                                        setImProfile(nickname, App.loadAccount(activityContext).getIcon());
                                        uiHandler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onError(int code, String desc) {  // 登录 IM 失败
                                        dismissLoadingDialog();
                                        // After the fourth retry the failure dialog offers only to
                                        // close the screen.
                                        if (loginRetries < 4) {
                                            loginRetries++;
                                            loginChatRoom();
                                        } else {
                                            showChatInitFailed();
                                        }
                                        AppLogger.logError(logTag + "  初始化群聊天室失败", code + " errocode  " + desc + "  erromsg");
                                    }
                                });

                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between countdown and broadcast. It is run by codes 0 and 4. On start it restarts
     * the study timer with the "watchlive" action and tells the controller the title and living
     * state.
     */
    private void startLiveOrCountdown() {
        // The one-second margin matches updateCountdown, which posts code 0 once 1000 ms or less
        // remain. For example, 1500 ms keeps counting down, while 800 ms starts the stream.
        if (countdownMillis > 1000) {
            // 未开播(倒计时)
            living = false;
            updateCountdown();
        } else {
            liveHelper.start(activityContext);
            // 已经开播
            if (SRT != null) {
                SRT.stopTimer();
            } else {
                // A timer left by an earlier run is stopped and reused; otherwise a new one is
                // created.
                SRT = new StudyRecordTimer(this);
            }
            SRT.setEnabled(true);
            SRT.setAction("watchlive");
            SRT.setCourse(this.course);
            SRT.startTimer(pollTask);

            living = true;
            liveController.setTitle(title);
            liveController.setLiving(living);
        }
    }

    private void initChatHelper() {
        try {
            chatHelper = new ShareHelper(getApplicationContext(),
                    CCAppointmentLiveActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Near the end the player position can stop just short of the duration. If playback has
     * stopped within 500 ms of the end, the bar snaps to the full duration: 600,000 ms with the
     * position at 599,700 shows 600,000.
     */
    private void updateReplayProgress() {
        long currentPosition;
        if (!replayPlayer.isPlaying() && (replayPlayer.getDuration() - replayPlayer.getCurrentPosition()) < 500) {
            // 播放结束控制栏进度调整到位
            currentPosition = replayPlayer.getDuration();
        } else {
            currentPosition = replayPlayer.getCurrentPosition();
        }
        updateProgress(currentPosition);
    }

    /**
     * The first call builds the adapter, the horizontal layout, the page snapping and a scheduler
     * that advances one page every 10 s, starting after 5 s. Later calls just return to the first
     * item and refresh the adapter with the rebuilt list.
     */
    private void initRedEnvelopeList() {
        if (redEnvelopeAdapter == null) {
            redEnvelopeAdapter = new RedEnvelopeAdapter(activityContext, redEnvelopes);

            RecyclerViewLinearLayoutManager linearLayoutManager = new RecyclerViewLinearLayoutManager(this
                    , RecyclerView.HORIZONTAL, false);
            redEnvelopeRecycler.setLayoutManager(linearLayoutManager);
            redEnvelopeRecycler.setHasFixedSize(true);
            redEnvelopeRecycler.setAdapter(redEnvelopeAdapter);
            redEnvelopeRecycler.scrollToPosition(0);

            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(redEnvelopeRecycler);
            //实现一直滚动
            redEnvelopeScroller = Executors.newScheduledThreadPool(1);
            // Each tick asks for the item after the first visible one. Positions beyond the list
            // size are folded back onto the list with a modulo by the rotator and the click
            // handler.
            redEnvelopeScroller.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    redEnvelopeRecycler.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() + 1);
                }
            }, 5000, 10000, TimeUnit.MILLISECONDS);

            redEnvelopeAdapter.setOnItemClickListener(new RedEnvelopeAdapter.OnRedEnvelopeClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!ClickThrottle.isAllowed(1000)) {
                        return;
                    }
                    // The same modulo mapping as the rotator: position 5 in a list of 2 opens
                    // entry 1.
                    RedEnvelopeCouponList redEnvelopeCouponList =
                            redEnvelopes.get(position % redEnvelopes.size());
                    // Coupons (1) open coupon detail with type "1", purchase activities (2) use
                    // type "4", and lucky draws (3) use "8". These strings later choose the branch
                    // in handleDepositAction and startLuckyDraw.
                    if (redEnvelopeCouponList.getRedType() == 1) {
                        fetchCouponDetail(redEnvelopeCouponList.getId(), "1");
                    } else if (redEnvelopeCouponList.getRedType() == 2) {
                        fetchActivityCommodity(redEnvelopeCouponList.getId(), "4");
                    } else if (redEnvelopeCouponList.getRedType() == 3) {
                        fetchLuckDraw(redEnvelopeCouponList.getId(), "8");
                    }
                }
            });
        } else {
            // Returning to position 0 keeps the carousel from resting on a stale wrapped position
            // after the list is rebuilt.
            redEnvelopeRecycler.scrollToPosition(0);
            redEnvelopeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both dialogs work the same way apart from the text. Confirming sets exiting and calls
     * onBackPressed again, which now closes the screen; cancelling does nothing.
     */
    private void confirmExit() {
        if (isLive) {
            showTwoButtonDialog("提示", "是否退出直播？", "退出",
                    new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int id, View view) {
                            exiting = true;
                            onBackPressed();
                        }
                    }, "取消", null);
        } else {
            showTwoButtonDialog("提示", "是否退出直播回放？", "退出",
                    new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int id, View view) {
                            exiting = true;
                            onBackPressed();
                        }
                    }, "取消", null);
        }
    }

    /**
     * Called both by the 3 s timer in startLuckyDraw and by loadDrawImage once 8 downloads finish.
     * Whichever runs sends the paths collected so far, and slots still loading keep the default
     * image.
     */
    private void openDrawPage() {
        if (inBackground) {
            return;
        }
        drawDetail.setDrawurllist(drawImagePaths);
        startActivity(new Intent(activityContext, DrawActivity.class)
                .putExtra("drawdetailbean", drawDetail).putExtra("liveId", liveId));
    }

    private void releaseChatHelper() {
        try {
            if (chatHelper != null) {
                chatHelper.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the remaining time on each tick instead of subtracting a second, so delays in the
     * handler do not add up. It reschedules itself every second until 1000 ms or less remain, then
     * posts code 0 so startLiveOrCountdown starts the stream.
     */
    private void updateCountdown() {

        countdownMillis = startDate.getTime() - System.currentTimeMillis();
        // startDate is read directly; if parseStartTime left it null, this line would fail.
        if (countdownMillis <= 1000) {
            uiHandler.sendEmptyMessage(0);
            return;
        }
        liveController.setCountdown(formatDays(countdownMillis), formatHours(countdownMillis),
                formatMinutes(countdownMillis), formatSeconds(countdownMillis));
        uiHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Used after the nickname dialog, when it is cancelled or the editor returns success. It reads
     * the locally stored nickname and falls back to a fixed prefix plus the uid before building
     * the live room.
     */
    private void loadNicknameAndInit() {

        nickname = App.loadAccount(activityContext).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            // 昵称为空显示用户账号
            nickname = "考友" + App.loadAccount(activityContext).getUid();
        }

        initLiveRoom();
    }

    /**
     * The small window has no width until the first layout pass, so the height is set in a
     * one-time global layout listener that removes itself. A width of 1080 gives 1080 × 290 / 400
     * = 783.
     */
    private void adjustTopLayoutHeight() {
        smallWindowLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        smallWindowLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int h = smallWindowLayout.getMeasuredWidth();
                        ViewGroup.LayoutParams params = topTopLayout.getLayoutParams();
                        // The local variable h holds the measured width, not a height.
                        params.height = h * designHeight / designWidth;
                        topTopLayout.setLayoutParams(params);
                    }
                });

    }

    /**
     * Sizes the video area from the screen width with integer math: 1080 × 180 / 320 = 607, with
     * the fraction dropped.
     */
    private void adjustVideoHeight() {
        ViewGroup.LayoutParams params = topLayout.getLayoutParams();
        params.height = getResources().getDisplayMetrics().widthPixels
                * videoHeight / videoWidth;
        topLayout.setLayoutParams(params);
    }

    private void updateProgress(long pos) {
        // Rounds to the nearest whole second in milliseconds: 12,499 becomes 12,000 and 12,500
        // becomes 13,000. The label below truncates instead, so both show 12 s for 12,499.
        long normalPosition = Math.round(pos / 1000.0) * 1000;
        if (!seeking) {
            replayController.seekBar.setProgress((int) normalPosition);
            replayController.currentTimeText.setText(formatDuration((int) pos / 1000));
        }
        // Updated even while the user drags, so the controller always holds the latest playback
        // position.
        replayController.seekPosition = pos;
    }

    /**
     * Pushes the nickname and icon URL into the Tencent IM self profile using the standard profile
     * keys. The result is only logged, so a failure leaves the old profile in place.
     */
    private void setImProfile(final String nickName, String icon) {
        // nickName 用户昵称

        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put("Tag_Profile_IM_Nick", nickName);
        profileMap.put("Tag_Profile_IM_Image", icon);

        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap,

                new TIMCallBack() {

                    @Override
                    public void onError(int code, String desc) {

                        AppLogger.logError(logTag, "setNickName login failed. code: " + code
                                + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        /* 设置名称成功。 */
                        AppLogger.logError(logTag, "setNickName onSuccess. code: ");
                    }
                });
    }

    /**
     * Shows the user's own message after the server accepts it. It is skipped when no chat adapter
     * exists yet. Unlike incoming messages, it scrolls to the bottom whether or not the user was
     * already there.
     */
    private void appendChatMessage(final String content) {
        final Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(content);
        chatlog.setNickname(nickname);
        chatlog.setIcourl(App.loadAccount(activityContext).getIcon());

        // The adapter is created in joinChatGroup or initReplayViews; before then the message is
        // dropped.
        if (chatAdapter != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    chatAdapter.addMessage(chatlog);
                    scroll.removeCallbacks(scrollToBottom);
                    scroll.postDelayed(scrollToBottom, 150);
                }
            });
        }

    }

    /**
     * Prepares the draw page for the prize list in drawDetail. Type "7" with no draw power does
     * nothing, and type "8" with no draw power shows a notice page. Otherwise every prize image is
     * requested and the page opens after 8 downloads or after 3 s, whichever comes first.
     */
    private void startLuckyDraw(String type) {
        drawImagePaths.clear();
        // drawImagePaths is cleared before this early return, so a skipped draw leaves no stale
        // paths.
        if (TextUtils.equals("7", type) && drawDetail.getDrawPower() == 0) {
            return;
        }
        if (TextUtils.equals("8", type) && drawDetail.getDrawPower() == 0) {// 抽奖
            startActivity(new Intent(activityContext, DrawToastActivity.class).putExtra("toasttype", "1"));
        } else {
            drawImagesLoaded = 0;

            // One default image file fills every slot, so the paths list has one entry per prize
            // before any download starts, and loadDrawImage can set an entry by index.
            File tempImageFile = ImageFileUtil.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), R.mipmap.draw_default_img), activityContext);
            for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
                drawImagePaths.add(tempImageFile.getAbsolutePath());
            }

            for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
                loadDrawImage(drawDetail.getPrizeList().get(i).getImg(), i);
            }

            // Timeout path: if 8 downloads have not finished within 3 s, the page opens with the
            // images gathered so far.
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (drawImagesLoaded != 8) {
                        openDrawPage();
                    }

                }
            }, 3000);
        }
    }

    /**
     * Returns false and shows a dialog when there is no network. The confirm button opens system
     * settings without closing this screen, and cancel closes it.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showTwoButtonDialog(getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int id, View view) {
                            Intent intent = new Intent(
                                    Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel),
                    new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int id, View view) {
                            finish();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lazily fetches and caches the group conversation for chatRoomId, so onNewMessages compares
     * against one object.
     */
    private TIMConversation getChatConversation() {
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatRoomId);
        }
        return conversation;
    }

    /**
     * First step of the live path. On errcode 0 it stores the nickname and, when present, the
     * icon. With a nickname it builds the live room. Without one, it asks the user to set one
     * (request 1) or, on cancel, builds with the local fallback name.
     */
    private void fetchNicknameAndIcon() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                nickname = jsonObject.optString("nickName");
                                // optString returns "" for a missing key, so this only checks that
                                // the icon is non-empty.
                                if (!TextUtils.isEmpty("" + jsonObject.optString("icon"))) {
                                    App.loadAccount(activityContext).setIcon("" + jsonObject.optString("icon"));
                                }
                                if (TextUtils.isEmpty(nickname)) {
                                    showTwoButtonDialog("温馨提示", "请先设置您的昵称~", "立即设置", (id, view) -> {
                                        startActivityForResult(new Intent(
                                                        activityContext,
                                                        ModifyNicknameActivity.class)
                                                        .putExtra("title", "编辑昵称"),
                                                1);
                                    }, "取消", (id, view) -> {
                                        loadNicknameAndInit();
                                    });
                                } else {
                                    initLiveRoom();
                                }
                            } else {
                                // A non-zero errcode, like an HTTP error, shows the failure
                                // dialog, whose only action closes the screen.
                                showChatInitFailed();
                            }
                        } catch (Exception e) {
                            // A body that is not JSON is only logged, and no initialisation
                            // follows.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showChatInitFailed();
                    }
                });
    }

    /** Tells the user the chat room could not be set up and closes the screen on confirm. */
    private void showChatInitFailed() {
        showConfirmDialog("聊天室初始化失败,请退出重新进入！", new ButtonDialog.ButtonClickCallback() {

            @Override
            public void onClick(int id, View view) {
                finish();
            }
        });
    }

    /**
     * First step of the replay path. It asks for the last watched position for this course, adding
     * the channel number when known.
     */
    private void fetchLastPlayPosition() {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("type", liveType);
        params.put("courseid", courseId);
        if (!TextUtils.isEmpty(channelNumber)) {
            params.put("code", channelNumber);
        }
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/live/getlastplayposition", "【直播】获取用户观看最后的位置", params,
                response -> {
                    int errorCode;
                    String errorMsg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        errorCode = jsonObject.optInt("errcode");
                        errorMsg = jsonObject.optString("errmsg");
                        // Reset first, so a failed or non-zero response resumes from the
                        // beginning.
                        lastPlayPosition = 0;
                        if (errorCode == 0) {
                            lastPlayPosition = jsonObject.optInt("lastposition");
                        } else {
                            AppLogger.logError(activityContext.getClass().getSimpleName(),
                                    "-----getLastPlayPosition 错误信息：" + errorMsg + "-------");
                        }

                    } catch (Exception e) {
                        Toast.makeText(activityContext, R.string.unknown_error,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // Sent after success, after a server error and after a parse failure alike. On
                    // a network error only a toast is shown, and no 4882 is sent.
                    uiHandler.sendEmptyMessage(4882);
                },
                volleyError ->
                        Toast.makeText(activityContext, R.string.network_error,
                                Toast.LENGTH_SHORT).show());
    }

    /**
     * Turns the start-time extra into startDate and the initial countdown. A null start time
     * returns early, leaving countdownMillis at 0.
     */
    private void parseStartTime() {
        if (startTime == null) {
            return;
        }
        // Minute precision, parsed in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            startDate = sdf.parse(startTime);
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        countdownMillis = (startDate.getTime() - System.currentTimeMillis());
    }

    /**
     * Loads the lucky-draw prizes for this live session. A non-empty list shows the gift button;
     * an empty one hides it. Whether the dialog opens depends on drawListState.
     */
    private void fetchPrizeList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("liveId", liveId);
        params.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/coupon/getPrizeList", "获取抽奖活动奖品", params,
                response -> {
                    myPrize = new Gson().fromJson(response, MyPrizeBean.class);
                    // The gift view exists only on the live path; in replay mode it stays null and
                    // is skipped.
                    if (myPrize.getList() != null && myPrize.getList().size() > 0) {
                        if (liwuLayout != null) {
                            liwuLayout.setVisibility(View.VISIBLE);
                        }
                        // State 1 clears the preference flag, creates the dialog once, reuses it
                        // after that, and shows it with the new data.
                        if (drawListState == 1) {
                            //将 showdrawlist 的值重置为 0 并保存
                            CipherSharedPreferences sharedPreferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                            CipherSharedPreferences.CipherEditor cipherEditor = sharedPreferences.edit();
                            cipherEditor.putInt("showdrawlist", 0);
                            cipherEditor.apply();

                            // Reused across fetches, so prize data is replaced with setPrizeData
                            // instead of building a new dialog.
                            if (drawDialog == null) {
                                drawDialog = new DrawListDialog(CCAppointmentLiveActivity.this, activityContext, myPrize);
                            }
                            //设置抽奖奖品数据
                            drawDialog.setPrizeData(myPrize);
                            //显示抽奖弹窗
                            drawDialog.show();
                        } else if (drawListState == 2) {
                            CipherSharedPreferences sharedPreferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                            CipherSharedPreferences.CipherEditor cipherEditor = sharedPreferences.edit();
                            cipherEditor.putInt("showdrawlist", 0);
                            cipherEditor.apply();
                        } else if (drawListState == 3) {
                            // State 3 only refreshes a dialog that is already open; otherwise it
                            // just clears the flag.
                            if (drawDialog == null) {
                                drawDialog = new DrawListDialog(CCAppointmentLiveActivity.this, activityContext, myPrize);
                            }
                            if (drawDialog.isShowing()) {
                                drawDialog.setPrizeData(myPrize);
                            }
                            CipherSharedPreferences sharedPreferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                            CipherSharedPreferences.CipherEditor cipherEditor = sharedPreferences.edit();
                            cipherEditor.putInt("showdrawlist", 0);
                            cipherEditor.apply();
                        }
                    } else {//无奖品，隐藏按钮
                        if (liwuLayout != null) {
                            liwuLayout.setVisibility(View.GONE);
                        }
                    }

                },
                volleyError -> {
                    dismissLoadingDialog();
                }
        );
    }

    /**
     * Rebuilds the red envelope list from three JSON arrays: couponList as type 1, djList as type
     * 2 and drawPrizeList as type 3. It then posts code 12 to show or hide the carousel.
     */
    private void fetchAdvertising() {
        showLoadingDialog("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        if (!TextUtils.isEmpty(adType)) {
            params.put("type", adType);
        }
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/zypublicclass/getadvertising_v2", "新版直播广告", params,
                response -> {
                    dismissLoadingDialog();
                    // The list is emptied and the rotator stopped before parsing, so a malformed
                    // body leaves an empty list with no rotator and no code 12.
                    redEnvelopes.clear();
                    if (redEnvelopeRotator != null) {
                        uiHandler.removeCallbacks(redEnvelopeRotator);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("couponList")) {
                            for (int i = 0; i < jsonObject.optJSONArray("couponList").length(); i++) {
                                JSONObject resCourse = jsonObject.optJSONArray("couponList").getJSONObject(i);
                                RedEnvelopeCouponList redEnvelopeCouponList = new Gson().fromJson(resCourse.toString(),
                                        RedEnvelopeCouponList.class);
                                redEnvelopeCouponList.setRedType(1);
                                if (TextUtils.equals("00:00:00", redEnvelopeCouponList.getTimerHintDate())) {//去掉过期的
                                    continue;
                                }
                                // Keeps a coupon when drawn plus receiving equals the total and
                                // some are still drawable, or when that sum is below the total.
                                // With a total of 100, a sum of 70 is kept; a sum of 100 is kept
                                // only if drawCouponCout is above 0; a sum of 110 is dropped.
                                if (redEnvelopeCouponList.getTotalDrawCouponCount() + redEnvelopeCouponList.getReceivingCardinality()
                                        == redEnvelopeCouponList.getTotalNum() && redEnvelopeCouponList.getDrawCouponCout() > 0) {
                                    redEnvelopes.add(redEnvelopeCouponList);
                                } else if (redEnvelopeCouponList.getTotalDrawCouponCount() + redEnvelopeCouponList.getReceivingCardinality()
                                        < redEnvelopeCouponList.getTotalNum()) {
                                    redEnvelopes.add(redEnvelopeCouponList);
                                }
                            }
                        }
                        // Purchase entries are built field by field, and their order state later
                        // picks the target page in handleDepositAction.
                        if (jsonObject.has("djList")) {
                            for (int i = 0; i < jsonObject.optJSONArray("djList").length(); i++) {
                                JSONObject resCourse = jsonObject.optJSONArray("djList").getJSONObject(i);
                                RedEnvelopeCouponList redEnvelopeCouponList = new RedEnvelopeCouponList();
                                redEnvelopeCouponList.setRedType(2);
                                redEnvelopeCouponList.setId(resCourse.optString("id"));
                                redEnvelopeCouponList.setType(resCourse.optString("type"));
                                redEnvelopeCouponList.setCutPrice(resCourse.optString("cutPrice"));
                                redEnvelopeCouponList.setRate(resCourse.optString("rate"));
                                redEnvelopeCouponList.setZyOrderState(resCourse.optString("zyOrderState"));
                                redEnvelopeCouponList.setCommodityId(resCourse.optString("commodityId"));
                                redEnvelopeCouponList.setOrderGuid(resCourse.optString("orderGuid"));
                                redEnvelopeCouponList.setOrderId(resCourse.optString("orderId"));

                                redEnvelopes.add(redEnvelopeCouponList);
                            }
                        }
                        // Lucky-draw entries carry only an id and a title; fetchLuckDraw loads the
                        // rest on click.
                        if (jsonObject.has("drawPrizeList")) {
                            for (int i = 0; i < jsonObject.optJSONArray("drawPrizeList").length(); i++) {
                                JSONObject resCourse = jsonObject.optJSONArray("drawPrizeList").getJSONObject(i);
                                RedEnvelopeCouponList redEnvelopeCouponList = new RedEnvelopeCouponList();
                                redEnvelopeCouponList.setRedType(3);
                                redEnvelopeCouponList.setId(resCourse.optString("id"));
                                redEnvelopeCouponList.setTitle(resCourse.optString("title"));
                                redEnvelopes.add(redEnvelopeCouponList);
                            }
                        }
                        // Code 12 builds or refreshes the carousel and decides whether it or the
                        // invite button is shown.
                        uiHandler.sendEmptyMessage(12);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                volleyError -> {
                    dismissLoadingDialog();
                }
        );

    }

    /**
     * Order matters: views first, since the player setup uses the frames and controller; then the
     * live room login; then the advertisement fetch.
     */
    private void initLiveRoom() {
        initLiveViews();
        initLivePlayer();
        loginLiveRoom();
        fetchAdvertising();
    }

    // 读取意图传递的值
    private void readIntentExtras() {

        getIntent().getStringExtra("mainArea");
        // The channel number goes into chat posts, play-position requests and the study timer's
        // reports.
        channelNumber = getIntent().getStringExtra("channelnumber");
        liveId = getIntent().getStringExtra("liveId");
        coverUrl = getIntent().getStringExtra("cover");
        getIntent().getStringExtra("username");
        getIntent().getStringExtra("avatar");
        chatRoomId = getIntent().getStringExtra("talkroomid");

        startTime = getIntent().getStringExtra("starttime");
        ccUid = getIntent().getStringExtra("cc_uid");
        password = getIntent().getStringExtra("pwd");
        liveSource = getIntent().getStringExtra("livesource");


        // cc

        ccId = getIntent().getStringExtra("ccid");
        roomId = getIntent().getStringExtra("roomid");
        recordId = getIntent().getStringExtra("recordId");

        getIntent().getStringExtra("teachericon");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("courseId");
        isLive = getIntent().getBooleanExtra("isLive", true);

        // Without a course id, the app-wide first course is used for the study record; otherwise a
        // minimal bean is built with the given id.
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().firstCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            course.setTitle("直播聊天室");
        }


        // The thumbnail download starts early, so a share later in the visit can use it.
        shareThumbUrl = getIntent().getStringExtra("share_thum_img_mini");
        if (shareThumbUrl != null && !shareThumbUrl.isEmpty()) {
            loadShareThumb(shareThumbUrl);
        }

    }

    /**
     * Runs on code 1 after the IM login. It attaches the live chat adapter, asks to join the group
     * and starts listening for IM messages.
     */
    private void joinChatGroup() {

        //加入群聊
        emojiPrefs = new CipherSharedPreferences(activityContext,  "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatMessageAdapter(activityContext, 2);
        boolean enableEmojis = emojiPrefs.getBoolean("useSystemDefault", false);
        chatAdapter.setUseSystemEmoji(enableEmojis);
        chatList.setAdapter(chatAdapter);

        // Joining is asynchronous; the listener below is added without waiting for the result.
        TIMGroupManager.getInstance().applyJoinGroup(chatRoomId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                AppLogger.logWarn(logTag, "applyJoinGroup onError code: " + code + " msg: " + desc);
                // Code 10013 needs no action. Any other failure tries to create an AVChatRoom
                // group with this id and the user as its only listed member; that result is only
                // logged.
                if (code == 10013) {
                    //已在群内
                } else {
                    TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("AVChatRoom", title);
                    param.setGroupId(chatRoomId);
                    List<TIMGroupMemberInfo> members = new ArrayList<>();
                    TIMGroupMemberInfo member = new TIMGroupMemberInfo(App.loadAccount(activityContext).getUid());
                    members.add(member);
                    param.setMembers(members);
                    TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int i, String s) {
                            AppLogger.logWarn(logTag, "createGroup onError code: " + i + " msg: " + s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            AppLogger.logWarn(logTag, "createGroup onSuccess");
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                AppLogger.logWarn(logTag, "applyJoinGroup onSuccess");
            }
        });


        // From here on, onNewMessages receives the messages for this room.
        TIMManager.getInstance().addMessageListener(this);
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLogger.logWarn(logTag, "registerDataSetObserver onChanged");
                    chatList.setSelection(130);
                }
            });
        }

        new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {

            }

            @Override
            public void onUserSigExpired() {

            }
        });
    }

    /**
     * Logs in to the live room with the room id, user id, nickname and password. Success posts
     * code 4, which starts playback or the countdown and then the chat login. Failures retry up to
     * 4 times before the failure dialog.
     */
    private void loginLiveRoom() {
        // TextUtils.equals matches only the empty string here, so null ids go on to the login.
        if (TextUtils.equals("", roomId) || TextUtils.equals("", ccId)) {
            Toast.makeText(this, "直播参数异常，请重试。", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setRoomId(roomId);
        loginInfo.setUserId(ccId);
        loginInfo.setViewerName(nickname);
        loginInfo.setViewerToken(password);
        // The listener callbacks reach the UI only through uiHandler or dialogs, so the login
        // thread does not touch views directly.
        DWLive.getInstance().startLogin(loginInfo, new DWLiveLoginListener() {
            @Override
            public void onLogin(TemplateInfo templateInfo, Viewer viewer, RoomInfo roomInfo, PublishInfo publishInfo) {
                uiHandler.sendEmptyMessage(4);
            }

            @Override
            public void onException(DWLiveException e) {
                // Each retry re-enters this method, with the same empty-id check and the same
                // listener.
                if (chatLoginRetries < 4) {
                    chatLoginRetries++;
                    loginLiveRoom();
                } else {
                    showChatInitFailed();
                }
                AppLogger.logWarn(logTag + "  登录CC直播聊天室失败", e.getMessage());
            }
        });

    }

    /*回放登录*/
    private void loginReplay() {
        // Replay login. Success posts code 11, which shows a loading dialog and starts the replay
        // helper; failure shows a dialog that closes the screen.
        ReplayLoginInfo replayLoginInfo = new ReplayLoginInfo();
        replayLoginInfo.setUserId(ccId);
        replayLoginInfo.setRoomId(roomId);
        replayLoginInfo.setRecordId(recordId);
        // The locally stored nickname is used here, not the nickname field, which the replay path
        // never sets.
        replayLoginInfo.setViewerName(App.loadAccount(activityContext).getNickname());
        replayLoginInfo.setViewerToken(password);
        DWLiveReplay.getInstance().startLogin(replayLoginInfo, new DWLiveReplayLoginListener() {
            @Override
            public void onException(DWLiveException e) {
                showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new ButtonDialog.ButtonClickCallback() {

                    @Override
                    public void onClick(int id, View view) {
                        finish();
                    }
                });
            }

            @Override
            public void onLogin(TemplateInfo templateInfo, Marquee marquee) {
                uiHandler.sendEmptyMessage(11);
            }
        });

    }

    /*发送对话*/
    public void sendChatMessage(final String content) {
        // Posts the chat text to the server, which records it; only after errcode 0 is it shown
        // locally by appendChatMessage.
        showLoadingDialog("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", nickname);
        try {
            // The content is URL-encoded as UTF-8. If encoding throws, the parameter is simply
            // left out.
            params.put("chatcontent", URLEncoder.encode(content, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("cc_uid", ccUid);
        // The same uid value is sent under both keys.
        params.put("gensee_uid", ccUid);
        // A missing livesource extra is sent as "4".
        params.put("livesource", liveSource == null ? "4" : liveSource);
        params.put("source", "1");

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/addchatlog", "【直播】直播添加聊天记录", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        dismissLoadingDialog();
                        int errorCode;
                        String errorMsg;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            errorCode = jsonObject.optInt("errcode");
                            errorMsg = jsonObject.optString("errmsg");
                            // A non-zero errcode shows the server's message as a long toast
                            // instead of adding the line.
                            if (errorCode == 0) {
                                appendChatMessage(content);
                            } else {
                                ToastUtils.makeText(activityContext, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(activityContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Swaps the play button to the play icon after pausing; it does nothing before a player
     * exists.
     */
    public void pauseReplay() {
        if (replayPlayer != null) {
            replayPlayer.pause();
            replayController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
        }

    }

    /**
     * Resumes only a player that is not already playing, then swaps the button to the pause icon.
     */
    public void resumeReplay() {
        if (replayPlayer != null && !replayPlayer.isPlaying()) {
            replayPlayer.resume();
            replayController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }

    /**
     * Shares the session page to a WeChat chat. Without a title it sends an image message; with a
     * title it sends a web page link with a thumbnail.
     */
    public void shareToWeixin() {

        // A missing WeChat install stops the share with a toast.
        if (!isWeixinInstalled()) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        // With no title, the share tries to decode this URL as a local file, which is not found,
        // so the app icon is used instead.
        String h5MinimumUrl = "http://share.example/ow/" + liveId;
        WXMediaMessage msg;
        // The empty-title branch goes through setShareImage, which falls back to the app icon.
        if (TextUtils.isEmpty(title)) {
            msg = new WXMediaMessage();
            setShareImage(msg, h5MinimumUrl);
        } else {
            // 初始化一个WXWebpageObject对象，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = h5MinimumUrl;
            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            msg = new WXMediaMessage(webpage);
            // The downloaded thumbnail is first flattened onto white by blendBitmap, then scaled
            // to 200 × 200. It is recycled right after setThumbImage.
            if (shareThumb != null) {
                Bitmap smalldBitmap = blendBitmap(shareThumb);
                Bitmap roundedBitmap = Bitmap.createScaledBitmap(smalldBitmap, 200,
                        200, true);
                msg.setThumbImage(roundedBitmap);
                roundedBitmap.recycle();
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(activityContext.getResources(),
                        R.mipmap.applog);
                msg.setThumbImage(bmp);
                bmp.recycle();
            }
        }

        msg.title = title;
        msg.description = "";

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * Downloads the share thumbnail, scaled to fit within 500 × 500. Errors are ignored, leaving
     * shareThumb null so the app icon is used.
     */
    public void loadShareThumb(String imgUrl) {
        ImageRequest imageRequest = new ImageRequest(imgUrl,
                response -> shareThumb = response,
                500, 500, Bitmap.Config.ARGB_8888,
                error -> {
                }
        );
        //将请求添加进请求队列
        App.requestQueue.add(imageRequest);
    }

    /**
     * Each of the four formatters splits the same milliseconds into days, hours, minutes and
     * seconds but returns only its own part. For 90,061,000 ms, or 90,061 s, this one gives 1 day.
     */
    private String formatDays(long millis) {
        String timeStr = "";
        long days;
        try {
            long diff = millis / 1000;
            long seconds = diff % 60;
            long minutes = (diff / 60) % 60;
            long hours = (diff / 3600) % 24;
            days = (diff / 3600) / 24;
            timeStr = days + "天";
        } catch (Exception e) {
            e.printStackTrace();
            timeStr = "未获取时间";
        }
        return timeStr;
    }

    /**
     * Hours wrap at 24: 90,061 s is 25 hours in total, which shows as 1 hour here next to 1 day.
     */
    private String formatHours(long millis) {
        String timeStr = "";
        long hours;
        try {
            long diff = millis / 1000;
            long seconds = diff % 60;
            long minutes = (diff / 60) % 60;
            hours = (diff / 3600) % 24;
            long days = (diff / 3600) / 24;
            timeStr = hours + "时";
        } catch (Exception e) {
            e.printStackTrace();
            timeStr = "未获取时间";
        }
        return timeStr;
    }

    /**
     * Minutes wrap at 60: 90,061 s is 1501 whole minutes, and 1501 % 60 = 1.
     */
    private String formatMinutes(long millis) {
        String timeStr = "";
        long minutes;
        try {
            long diff = millis / 1000;
            long seconds = diff % 60;
            minutes = (diff / 60) % 60;
            long hours = (diff / 3600) % 24;
            long days = (diff / 3600) / 24;
            timeStr = minutes + "分";
        } catch (Exception e) {
            e.printStackTrace();
            timeStr = "未获取时间";
        }
        return timeStr;
    }
    /**
     * Seconds wrap at 60: 90,061 % 60 = 1, completing 1 day 1 hour 1 minute 1 second.
     */
    private String formatSeconds(long millis) {
        String timeStr = "";
        long seconds;
        try {
            long diff = millis / 1000;
            seconds = diff % 60;
            long minutes = (diff / 60) % 60;
            long hours = (diff / 3600) % 24;
            long days = (diff / 3600) / 24;
            timeStr = seconds + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            timeStr = "未获取时间";
        }
        return timeStr;
    }

    /**
     * Loads a coupon by id and opens the coupon page with it and the given redType. Clicks pass
     * "1"; chat commands pass "0".
     */
    private void fetchCouponDetail(String id, String redType) {
        showLoadingDialog("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("couponId", id);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/coupon/findConponById", "优惠券详情", params,
                response -> {
                    dismissLoadingDialog();
                    RedCouponDetail redCouponDetail = new Gson().fromJson(response, RedCouponDetail.class);
                    // Request code 23 has no branch in onActivityResult, so the result is not
                    // read.
                    startActivityForResult(new Intent(activityContext, RedEnvelopeActivity.class)
                            .putExtra("redCouponDetail", redCouponDetail).putExtra("redtype", redType), 23);

                }, volleyError -> {
                    dismissLoadingDialog();
                });
    }

    /**
     * Formats whole seconds as HH:MM:SS: 3725 gives "01:02:05". Hours are not wrapped, so 90,000
     * gives "25:00:00".
     */
    private String formatDuration(int seconds) {
        return String.format("%02d", seconds / 3600) + ":" + String.format("%02d",
                (seconds % 3600) / 60) + ":" + String.format("%02d", seconds % 60);
    }

    /*发出去消息*/
    private void appendSenderMessage(final ChatMessageAdapter adapter, final TIMMessage message, final boolean self) {
        // Builds a chat line from an IM message. It looks up the sender's profile asynchronously;
        // if that lookup fails, nothing is shown. Only the first element is used: face data is
        // decoded as UTF-8 text, and plain text is used directly.
        final Chatlog chatlog = new Chatlog();

        // Everything below runs in the profile callback, so lines can appear out of arrival order
        // when lookups finish at different times.
        message.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                chatlog.setNickname(timUserProfile.getNickName());
                // self chooses between the sender's profile picture and the local account icon.
                if (!self) {
                    chatlog.setIcourl(timUserProfile.getFaceUrl());
                } else {
                    chatlog.setIcourl(App.loadAccount(activityContext).getIcon());
                }
                chatlog.setTimestamp(message.timestamp());
                // A message with no elements, or a null first element, is dropped after the
                // profile lookup.
                if (message.getElementCount() <= 0) {
                    return;
                }
                TIMElem element = message.getElement(0);
                if (element == null || adapter == null) {
                    return;
                }
                switch (element.getType()) {
                    case Face:
                        TIMFaceElem faceElement = (TIMFaceElem) element;
                        byte[] data = faceElement.getData();
                        if (data != null) {
                            chatlog.setChatcontent(new String(data, Charset.forName("UTF-8")));
                        }
                        uiHandler.post(() -> {
                            // Checks the bottom state before appending, so the list follows new
                            // messages only when the user was already at the end.
                            boolean onBottom = scroll.isAtBottom();
                            adapter.appendMessage(chatlog, false);
                            if (onBottom) {
                                scroll.removeCallbacks(scrollToBottom);
                                scroll.postDelayed(scrollToBottom, 150);
                            }
                        });
                        break;
                    case Text:
                        TIMTextElem textElem = (TIMTextElem) element;
                        chatlog.setChatcontent(textElem.getText());

                        uiHandler.post(() -> {
                            boolean onBottom = scroll.isAtBottom();
                            adapter.appendMessage(chatlog, false);
                            if (onBottom) {
                                scroll.removeCallbacks(scrollToBottom);
                                scroll.postDelayed(scrollToBottom, 150);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Purchase carousel items reuse the activity detail request, with redType "4".
     */
    private void fetchActivityCommodity(String id, String redType) {
        fetchActivityDetail(id, redType);
    }

    /**
     * Blends one colour channel over white: value × alpha / 255 + (255 − alpha). Value 0 at alpha
     * 128 gives 127; any value at alpha 0 gives 255.
     */
    private int blendChannel(int value, int alpha) {
        // Integer division truncates, so value 200 at alpha 100 gives 78 + 155 = 233.
        int result = value * alpha / 255 + 255 - alpha;
        if (result > 255) {
            result = 255;
        }
        return result;
    }

    /**
     * The parameter isLive shadows the field. The field picks the outer branch, and the parameter
     * decides which view is primary: true puts the player in the video or fullscreen frame, false
     * puts the document there.
     */
    @Override
    public void onSwitchWindow(boolean isLive, boolean isFull) {
        if (this.isLive) {
            // All three frames are emptied first, because a view with a parent cannot be added to
            // another frame.
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            // isFull moves the primary view into the fullscreen frame and shows that frame;
            // otherwise the fullscreen frame is hidden.
            if (isLive) {
                if (isFull) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerTexture);
                    fullscreenFrame.setVisibility(View.VISIBLE);
                } else {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerTexture);
                    videoOnTop = true;
                    fullscreenFrame.setVisibility(View.GONE);

                }
            } else {
                if (isFull) {
                    fullscreenFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                    fullscreenFrame.setVisibility(View.VISIBLE);

                } else {
                    videoFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                    fullscreenFrame.setVisibility(View.GONE);
                }
            }
        } else {
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            if (isLive) {
                if (isFull) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerTexture);
                    fullscreenFrame.setVisibility(View.VISIBLE);
                } else {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerTexture);
                    videoOnTop = true;
                    fullscreenFrame.setVisibility(View.GONE);

                }
            } else {
                if (isFull) {
                    fullscreenFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                    fullscreenFrame.setVisibility(View.VISIBLE);

                } else {
                    videoFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                    fullscreenFrame.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Flattens an IM message into text. Text and face elements are appended as is, and group tips
     * and group system elements become join, quit or kick lines with the operator's nickname when
     * known. handleCustomMessage parses this result as JSON.
     */
    String messageToText(TIMMessage message) {
        StringBuilder sb = new StringBuilder();
        // Elements are concatenated in order with no separator, so a multi-part message becomes
        // one string.
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) elem;
                    sb.append(textElem.getText());
                    break;
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem) elem;
                    byte[] data = faceElem.getData();
                    if (null != data) {
                        String faceText = new String(data, Charset.forName("UTF-8"));
                        sb.append(faceText);
                    }
                    break;
                // The operator's id is used unless a profile with a nickname is available.
                case GroupTips:
                    //群组Tips消息
                    TIMGroupTipsElem groupTips = (TIMGroupTipsElem) elem;
                    TIMUserProfile userProfile = groupTips.getOpUserInfo();
                    String userName = groupTips.getOpUser();
                    if (userProfile != null) {
                        userName = userProfile.getNickName();
                    }
                    switch (groupTips.getTipsType()) {
                        case Join:
                            sb.append(userName).append("加入聊天室");
                            // continue moves to the next element. A plain break would only leave
                            // the inner switch and then fall through into the GroupSystem case,
                            // with a cast that does not match this element.
                            continue;
                        case Quit:
                            sb.append(userName).append("退出聊天室");
                            continue;
                        case Kick:
                            sb.append(userName).append("被踢出聊天室");
                            continue;
                        default:
                            continue;
                    }
                // The subtypes are grouped: accepted applications and invitations both read as
                // joining.
                case GroupSystem:
                    // 群系统消息
                    TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
                    TIMUserProfile opUserInfo = groupSystemElem.getOpUserInfo();
                    String opUserName = groupSystemElem.getOpUser();
                    if (opUserInfo != null) {
                        opUserName = opUserInfo.getNickName();
                    }
                    switch (groupSystemElem.getSubtype()) {
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            sb.append(opUserName).append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            sb.append(opUserName).append("退出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            sb.append(opUserName).append("被踢出聊天室");
                            break;
                        default: {
                        }
                    }
                    // Needed for the same reason as above: without it, control would fall into the
                    // ProfileTips case.
                    continue;
                // Profile tips append the sender id, plus a fixed label for subtype 0x01.
                case ProfileTips:
                    TIMProfileSystemElem profileTip = (TIMProfileSystemElem) elem;
                    sb.append(profileTip.getFromUser());
                    switch (profileTip.getSubType()) {
                        case 0x01:
                            sb.append(" ").append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return sb.toString();


    }

    /**
     * Loads an activity commodity by id and passes it to handleDepositAction with the caller's
     * redType: "3" from chat commands, "4" from carousel clicks.
     */
    private void fetchActivityDetail(String id, String redType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("activityId", id);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/commodity/getZYActivityCommodity", "获取AppNameE活动商品详情", params,
                response -> {
                    dismissLoadingDialog();
                    SingleDepositBean singleDepositBean = new Gson().fromJson(response, SingleDepositBean.class);
                    // The requested id is stamped on the bean, because handleDepositAction passes
                    // it on as the activityId.
                    singleDepositBean.setId(id);
                    handleDepositAction(singleDepositBean, redType);

                }, volleyError -> {
                    dismissLoadingDialog();
                });
    }

    /**
     * Downloads one prize image, fitting it within 5000 × 5000, and saves it to a file named after
     * its index. Success and failure both advance the counter, so a failed image keeps its default
     * path and still counts toward opening the page.
     */
    public void loadDrawImage(String imgUrl, int index) {
        ImageRequest imageRequest = new ImageRequest(imgUrl,
                response -> {
                    // The file name is the index, so each prize gets its own file, and the slot
                    // keeps the prize's order.
                    File tempImageFile = ImageFileUtil.saveBitmapToFile(response, activityContext, "" + index);
                    drawImagePaths.set(index, tempImageFile.getAbsolutePath());
                    drawImagesLoaded++;
                    if (drawImagesLoaded == 8) {
                        openDrawPage();
                    }
                }, 5000, 5000, Bitmap.Config.ARGB_8888,
                volleyError -> {
                    // Failures count too, so one broken image does not hold back the page.
                    drawImagesLoaded++;
                    if (drawImagesLoaded == 8) {
                        openDrawPage();
                    }
                }
        );
        //将请求添加进请求队列
        App.requestQueue.add(imageRequest);
    }

    /**
     * Flattens a pixel onto white one channel at a time and drops its alpha, giving an opaque
     * colour.
     */
    private int blendWithAlpha(int rgb) {
        int alpha = Color.alpha(rgb);
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);
        r = blendChannel(r, alpha);
        g = blendChannel(g, alpha);
        b = blendChannel(b, alpha);
        rgb = Color.rgb(r, g, b);
        return rgb;
    }

    /**
     * Loads the lucky-draw details into drawDetail, then runs startLuckyDraw with the caller's
     * type: "8" from the carousel, "7" from a chat command.
     */
    private void fetchLuckDraw(String id, String redType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("luckId", id);
        params.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/coupon/getLuckDrawDetail", "获取抽奖活动详情", params,
                response -> {
                    drawDetail = new Gson().fromJson(response, DrawDetailBean.class);
                    startLuckyDraw(redType);
                }, volleyError -> {
                    dismissLoadingDialog();
                });
    }

    /*分享图片*/
    private void setShareImage(WXMediaMessage msg, String imagePath) {
        // Decodes the given path as a local file, falling back to the app icon when that fails.
        // The image becomes the message body and a 150 × 150 copy its thumbnail, and the source
        // bitmap is recycled afterwards.
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(
                    new FileInputStream(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
        }
        WXImageObject imageObject = new WXImageObject(bmp);
        msg.mediaObject = imageObject;
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBitmap);
        bmp.recycle();
    }

    /**
     * On end, the cover and teacher picture return and a dialog appears. Its button calls
     * onBackPressed, which leaves fullscreen or asks for exit confirmation, because exiting is
     * still false.
     */
    @Override
    public void onLiveEnded(boolean ended) {
        if (ended) {
            teacherHeadImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            showConfirmDialog("直播已结束", new ButtonDialog.ButtonClickCallback() {

                @Override
                public void onClick(int id, View view) {
                    // Goes through the normal back handling instead of finishing directly, so the
                    // user still sees the exit confirmation.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Hides the cover and teacher picture so the video can be seen.
     */
    @Override
    public void onLiveStarted() {
        teacherHeadImage.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
    }

    /**
     * Copies the bitmap pixel by pixel, in row-major order, with every pixel flattened onto white.
     * A null input returns null.
     */
    public Bitmap blendBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // One int per pixel: a 200 × 100 bitmap needs 20,000 entries.
        int[] pixels = new int[width * height];
        int index = 0;
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j, ++index) {
                pixels[index] = blendWithAlpha(bitmap.getPixel(j, i));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each what code here matches a uiHandler message sent elsewhere in this class, and each one
     * advances one step of the setup chain.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            // Sent by initLiveViews and by updateCountdown when the countdown ends.
            case 0:
                startLiveOrCountdown();
                break;
            // Sent after a successful IM login; joins the chat group.
            case 1:
                joinChatGroup();
                break;
            // Sent after the live room login: playback or the countdown starts, then the chat
            // login begins.
            case 4:
                startLiveOrCountdown();
                loginChatRoom();
                break;
            // Codes 6 and 1000 show the message text, close all activities and end the process.
            case 6:
                showMessageDialog(String.valueOf(msg.obj));
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
            // Sent by fetchAdvertising. A non-empty list shows the carousel, hides the invite
            // button and starts the countdown rotator; an empty list does the reverse.
            case 12:
                initRedEnvelopeList();
                if (redEnvelopes.size() > 0) {
                    redEnvelopeLayout.setVisibility(View.VISIBLE);
                    inviteFriendsText.setVisibility(View.GONE);
                    uiHandler.postDelayed(redEnvelopeRotator, 1000);
                } else {
                    redEnvelopeLayout.setVisibility(View.GONE);
                    inviteFriendsText.setVisibility(View.VISIBLE);
                }
                break;
            // Sent after the replay login succeeds; shows a loading dialog that onPrepared
            // dismisses.
            case 11:
                showLoadingDialog("正在加载视频", true);
                replayHelper.start(activityContext);
                break;
            // Sent by onResume when the draw-list preference asks for the prize list.
            case 101:
                fetchPrizeList();
                break;
            case 1009:
                finish();
                break;
            // Sent by fetchLastPlayPosition. The position has to be copied before initReplayViews,
            // because initReplayPlayer reads startPosition.
            case 4882:
                startPosition = lastPlayPosition;
                initReplayViews();
                break;
            case 1000:
                showMessageDialog(String.valueOf(msg.obj));
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
            default:
                // 其余消息一律结束应用
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
        }
    }


    /**
     * Same shadowing as onSwitchWindow. Here the first flag behaves as entering fullscreen, hiding
     * the status, title and bottom areas and showing the fullscreen frame. The second flag decides
     * whether the player (true) or the document (false) takes the main frame.
     */
    @Override
    public void onFullscreenLayout(boolean isLive, boolean isFull) {
        if (this.isLive) {
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            // The outer branches differ only in the order of the visibility calls.
            if (isLive) {
                appStatusView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                if (isFull) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerTexture);
                } else {
                    fullscreenFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                }
                fullscreenFrame.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                appStatusView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (isFull) {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerTexture);
                } else {
                    videoFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                }
                fullscreenFrame.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);

            }
        } else {
            // Again every frame is emptied before any view is re-added.
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            if (isLive) {
                if (isFull) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerTexture);
                } else {
                    fullscreenFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                }
                fullscreenFrame.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                appStatusView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);

            } else {
                if (isFull) {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerTexture);
                } else {
                    videoFrame.addView(docView);
                    pptFrame.addView(playerTexture);
                }
                titleLayout.setVisibility(View.VISIBLE);
                fullscreenFrame.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                appStatusView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Trace while live: a drop (-1) with reconnecting true shows a toast and clears the flag. The
     * next state other than -1 then shows a toast, restarts the live helper and sets the flag
     * again.
     */
    @Override
    public void onNetworkStateChanged(int state) {
        // Reconnects once the network is back, and only while live; reconnecting is cleared when
        // the network drops.
        if (state != -1) { // -1 表示网络中断
            // Without the living check, a network change during the countdown would start the
            // stream early.
            if (!reconnecting && living) {
                ToastUtils.makeText(activityContext, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
                liveHelper.start(activityContext);
                reconnecting = true;
            }
        }
        // 断开连接
        else {
            if (reconnecting && living) {
                ToastUtils.makeText(activityContext, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
                reconnecting = false;
            }
        }
    }

    /**
     * Interprets a JSON command from the fixed sender by its "type" value. "101" relays a chat
     * line and "102" shows a teacher notice. "1" and "5" open a coupon, "3" an activity and "7" a
     * lucky draw. "2", "4", "6" and "8" refresh the carousel. Unknown types are ignored, and
     * non-JSON text is only logged.
     */
    private void handleCustomMessage(String data, TIMMessage message) {
        // 自定义消息
        try {
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.optString("type");
            // Type 101 wraps an ordinary chat line, with its own icon, nickname and content
            // fields.
            if (TextUtils.equals(type, "101")) {
                handleChatMessage(jsonObject, message);
            } else if (TextUtils.equals("102", type)) {
                // Notices have no icon or nickname and are flagged as teacher lines for the
                // adapter.
                final Chatlog chatlog = new Chatlog();
                String content = jsonObject.optString("content");
                chatlog.setIcourl("");
                chatlog.setNickname("");
                chatlog.setTeach(true);
                chatlog.setChatcontent(content);
                chatlog.setTimestamp(message.timestamp());

                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The notice is appended either way; only the scroll depends on whether
                        // the user was at the bottom.
                        if (scroll.isAtBottom()) { /*如果在底部*/
                            chatAdapter.appendMessage(chatlog, true);
                            scroll.removeCallbacks(scrollToBottom);
                            scroll.postDelayed(scrollToBottom, 150);
                        } else {
                            chatAdapter.appendMessage(chatlog, true);
                        }

                    }
                });
            } else {
                // For these command types, "content" is a plain id string rather than an object.
                String content = jsonObject.optString("content");
                if (TextUtils.equals("1", type)) {
                    if (!inBackground) {
                        // Fullscreen is left first, so the page that opens is not hidden behind
                        // the video.
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        fetchCouponDetail(content, "0");
                    }
                } else if (TextUtils.equals("2", type)) {
                    // Even-numbered command types only refresh the carousel, which also happens in
                    // the background.
                    fetchAdvertising();
                } else if (TextUtils.equals("3", type)) {
                    if (!inBackground) {
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        fetchActivityDetail(content, type);
                    }
                } else if (TextUtils.equals("4", type)) {
                    fetchAdvertising();
                } else if (TextUtils.equals("5", type)) {
                    if (!inBackground) {
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        fetchCouponDetail(content, "0");
                    }
                } else if (TextUtils.equals("6", type)) {
                    fetchAdvertising();
                } else if (TextUtils.equals("7", type)) {
                    if (!inBackground) {
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        //抽奖
                        fetchLuckDraw(content, type);
                    }
                } else if (TextUtils.equals("8", type)) {
                    fetchAdvertising();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chat line from the nested "content" object of a type 101 command. The icon,
     * nickname and text come from the JSON rather than from the IM profile, and the timestamp
     * comes from the message.
     */
    private void handleChatMessage(JSONObject jsonObject, TIMMessage message) {
        JSONObject object = jsonObject.optJSONObject("content");
        String icon = object.optString("icourl");
        String nickname = object.optString("nickname");
        String content = object.optString("content");
        final Chatlog chatlog = new Chatlog();
        chatlog.setIcourl(icon);
        chatlog.setNickname(nickname);
        chatlog.setChatcontent(content);
        // The IM timestamp is kept so relayed lines carry the time the message was sent.
        chatlog.setTimestamp(message.timestamp());
        if (chatAdapter != null) {

            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (scroll.isAtBottom()) {
                        chatAdapter.appendMessage(chatlog, true);
                        scroll.removeCallbacks(scrollToBottom);
                        scroll.postDelayed(scrollToBottom, 150);
                    } else {
                        chatAdapter.appendMessage(chatlog, true);
                    }
                }
            });

        }
    }

    /**
     * "3", from a chat command, opens the single deposit page with request 23. "4", from a
     * carousel click, chooses by order state: "-1" opens the activity page, "0" and "1" the
     * payment page, and "2" the payment result page. Other states and types open nothing.
     */
    private void handleDepositAction(SingleDepositBean bean, String redType) {
        if (TextUtils.equals("3", redType)) {
            startActivityForResult(new Intent(activityContext, SingleDepositActivity.class)
                    .putExtra("SingleDepositBean", bean), 23);
        } else if (TextUtils.equals("4", redType)) {
            // The two payment cases pass the same order guid and commodity id.
            switch (bean.getZyOrderState()) {
                case "-1":
                    startActivity(new Intent(this, DepositActActActivity.class)
                            .putExtra("activityId", bean.getId()));
                    break;
                case "0":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                            .putExtra("orderGuid", bean.getOrderGuid()).putExtra("commodityId", bean.getCommodityId()));
                    break;
                case "1":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                            .putExtra("orderGuid", bean.getOrderGuid()).putExtra("commodityId", bean.getCommodityId()));
                    break;
                case "2":
                    startActivity(new Intent(this, DepositOrderPayResultActivity.class)
                            .putExtra("orderGuid", bean.getOrderGuid()).putExtra("commodityId", bean.getCommodityId()));
                    break;
            }
        }
    }

    /**
     * Replay only: converts the SDK's chat messages into chat lines in the set's iteration order
     * and adds them on the UI thread.
     */
    @Override
    public void onReplayChatMessages(TreeSet<ReplayChatMsg> replayChatMsgTreeSet) {
        if (!isLive) {
            final List<Chatlog> logs = new ArrayList<>();
            // Only the user name, content and avatar are copied; no timestamp is set on these
            // lines.
            for (ReplayChatMsg msg : replayChatMsgTreeSet) {
                Chatlog chatlog = new Chatlog();
                chatlog.setNickname(msg.getUserName());
                chatlog.setChatcontent(msg.getContent());
                chatlog.setIcourl(msg.getAvatar());
                logs.add(chatlog);
            }
            if (chatAdapter != null) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        chatAdapter.addMessages(logs);

                    }
                });
            }
            // Runs on the calling thread, while the add above is only posted, so the selection
            // uses the count before these lines are added.
            if (autoScrollChat && chatAdapter != null && chatAdapter.getCount() > 0 && chatList != null) {
                chatList.setSelection(chatAdapter.getCount());
            }
        }

    }


    @Override
    public void onPlayStatusChanged(DWLive.PlayStatus playStatus) {

    }

    @Override
    public void onPlayingChanged(boolean b) {
    }

    /**
     * No extra ids are supplied to the controller.
     */
    @Override
    public String[] getExtraIds() {
        return new String[0];
    }

    @Override
    public void onFullscreenChanged(boolean b) {
    }

    @Override
    public void onReplayStateChanged(boolean playing) {
    }

    @Override
    public void onException(DWLiveException e) {

    }


}
