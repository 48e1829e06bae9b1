/*
 * Runs a student's view of a scheduled live class. It counts down to the start time, then gets a
 * signed token from the backend and enters the LiveSDK room. It shows the slides and the teacher's
 * video in containers that can be swapped or made fullscreen, next to a chat list and a handouts
 * tab. Most steps are chained through network callbacks and uiHandler message 0: nickname, token,
 * view setup, state check, room entry, then the onRoomReady subscriptions, which start the player
 * once a type-1 speaker appears. Fields such as parameters, liveSign, nickname and videoOnMain are
 * shared across these callbacks, and two timers report watching time.
 */
package com.prisavan.baijiayun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import com.prisavan.baijiayun.view.LiveChatRoomActivityHolder;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.StudyTimeDeductTask;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapters.ChatMessageAdapter;

import emoji.LiveTextConfig;

import com.prisavan.utils.ShareHelper;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * 百家云直播播放页面
 */
public class BJYLiveChatRoomActivity extends BaseActivity implements View.OnClickListener, LPLaunchListener, OnLiveRoomListener,
        BJYLiveMediaController.OnScaleChangeListener, BJYLiveMediaController.PPPTVideoListener, BJYLiveMediaController.ShareInfoProvider,
        ShareHelper.ShareCallback {

    /**
     * Static, so every instance shares it. onScroll keeps it true only while the last chat row is
     * visible, and scrollToBottomTask follows new messages only while it is true, so reading older
     * messages is not interrupted by a jump to the bottom.
     */
    public static boolean autoScrollToBottom = true;
    /**
     * Parsed from the "liveParameters" JSON extra in onCreate. readIntent, parseStartTime,
     * initViews and refreshLiveState all read it, and readIntent dereferences it without a null
     * check, so the extra must be present.
     */
    private LiveParametersV2 liveParameters;
    /**
     * Room id and BJY user id used to sign and to enter the room. They are first taken from
     * liveParameters in readIntent, then overwritten by requestVideoParams with the values the
     * server returns.
     */
    private LiveParametersV2.ParametersBean parameters;
    /**
     * One of three slots that pptView and videoView move between. The swap handlers empty all
     * three before re-adding, because Android refuses to add a view that still has a parent.
     */
    private FrameLayout pptContainer;
    private FrameLayout videoContainer;
    private FrameLayout fullscreenContainer;
    private BJYLiveMediaController mediaController;
    public ImageButton closeVideoButton;
    private View topLayout;
    private View bottomLayout;
    private FrameLayout chatFrame;
    private PPTView pptView;
    private LPVideoView videoView;
    private View appStatusView;
    public View videoLayout;
    private ShareHelper mediaHelper;
    /**
     * Together with videoHeight this is a 16:9 ratio. Neither value is reassigned in this class,
     * so adjustVideoHeight always makes the top area screen width × 180 / 320 tall.
     */
    private int videoWidth = 320;
    private int videoHeight = 180;

    private LiveRoom liveRoom;
    private String title;
    private String liveSign;

    private LPPlayer player;
    /**
     * Set by refreshLiveState: false while counting down, true once class time is reached.
     * onBackPressed and onNetworkChanged only apply their live-only logic when it is true.
     */
    private boolean isLiving = false;
    /**
     * Together with exitAllowed, decides whether back opens the evaluation dialog. This flag is
     * only ever set to true here, while exitAllowed can also be set to false through handler
     * message 4886.
     */
    private boolean leaveConfirmed = true;
    private boolean exitAllowed = true;
    /**
     * Set to false by the close button. It becomes true again only when onScreenCutChanged puts
     * the video back in the small window outside fullscreen.
     */
    public boolean videoVisible = true;
    /**
     * Time of the last accepted slide/video swap click, used for the one-second debounce in
     * onClick.
     */
    private long lastClickTime = 0;
    /**
     * True while videoView sits in videoContainer and pptView in pptContainer. False when they are
     * swapped. The controller callbacks also overwrite it with the controller's view of the
     * layout.
     */
    private boolean videoOnMain = true;
    private LPConstants.LPUserType userTypeEnum = LPConstants.LPUserType.Student;
    private TextView handOutsTab;
    private TextView chatRoomTab;
    private HandOutFragment handOutFragment;
    public boolean inChatActivity = false;
    private TextView actChatRoomText;
    /**
     * User id of the speaker whose stream setupPlayer plays. It is set by the active-users and
     * media-publish subscriptions in onRoomReady.
     */
    private String playingUserId = "";
    /**
     * Becomes 1 once a type-1 speaker is seen and is reset to 0 at class end. While it is 1, the
     * media-publish subscription ignores further type-1 publishes.
     */
    private int speakerType = 0;
    /**
     * Set true in onCreate and when a reconnect is scheduled. Cleared only by a launch error with
     * code -1. onNetworkChanged reads it to tell whether a launch or reconnect is already under
     * way.
     */
    private boolean isLaunching = false;
    /**
     * Guard so that setupPlayer runs at most once. Both callers check for 0 and then increment it,
     * and it is never reset, so a later speaker change does not rebuild the player.
     */
    private int renderCount = 0;
    /**
     * Used when the server gave no nickname and the user either cancelled the prompt or returned
     * from the editor with OK. It takes the locally stored account nickname, or "考友" plus the uid
     * when that is empty, then continues to the token request.
     */
    private void initNickname() {
        nickname = App.loadAccount(activityContext).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "考友" + App.loadAccount(activityContext).getUid();
        }
        requestLiveSign();//百家云签名
    }

    /**
     * Dispatches uiHandler messages after the base class has seen them. 0 runs the state check,
     * 4886 carries a Boolean for exitAllowed, 1009 closes the screen, 1000 and 6 show the text in
     * obj and then clear user data and exit the app, and 8 shows the error from
     * requestVideoParams. Any code without a case also clears user data and exits the app, so a
     * new message code needs its own case here.
     */
    @Override
    protected void onHandlerMessage(Message message) {
        super.onHandlerMessage(message);
        switch (message.what) {
            case 0:
                // 判断时间
                refreshLiveState();
                break;
            case 4886:
                // The cast throws ClassCastException if a sender puts anything but a Boolean in
                // obj.
                exitAllowed = (Boolean) message.obj;
                break;
            case 1009:
                BJYLiveChatRoomActivity.this.finish();
                break;
            case 1000:
                showMessageDialog(String.valueOf(message.obj));
                App.clearUserData();
                ProcessKiller.exitApp();
                break;
            case 8:
                // errorCode and errorMessage are fields that requestVideoParams fills just before
                // it sends message 8. 40003 gets buy wording, 40004 gets upgrade wording, and
                // every other code gets a one-button dialog with the server's errmsg.
                if (errorCode == 40003) {
                    showTwoButtonDialog("提示", errorMessage,
                            "立即购买", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int position, View v) {
                                }
                            }, "暂不购买", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int position, View v) {
                                }
                            });
                } else if (errorCode == 40004) {
                    showTwoButtonDialog("提示", errorMessage,
                            "立即升级", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int position, View v) {
                                }
                            }, "暂不升级", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int position, View v) {
                                }
                            });
                } else {
                    showMessageDialog(errorMessage);
                }
                break;
            case 6:
                showMessageDialog(String.valueOf(message.obj));
                App.clearUserData();
                ProcessKiller.exitApp();
                break;
            default:
                App.clearUserData();
                ProcessKiller.exitApp();
                break;
        }
    }

    private void initMediaHelper(){
        // Built with the application context and this activity as the callback. If construction
        // throws, the stack trace is printed and mediaHelper stays null, which releaseMediaHelper
        // tolerates.
        try{
            mediaHelper= new ShareHelper(this.getApplicationContext(),this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void showShareDialog() {
        // Opened by the btn_referm button and shows the dialog built by CallDialogHelper.
        new CallDialogHelper().showCallDialog(BJYLiveChatRoomActivity.this);
    }


    /**
     * 释放了若干资源
     */
    private void releaseMediaHelper(){
        // Called from onDestroy. The null check covers the case where initMediaHelper failed or
        // never ran because there was no network.
        try{
            if(mediaHelper!=null) mediaHelper.release();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private Date classStartTime = null;// 正式上课时间
    private long timeUntilStart;//距上课毫秒值

    /*
     * 距离开课毫秒数
     */
    private void startCountdown() {
        // Recomputes the remaining time from the clock on every tick, so handler delays do not
        // build up. For example, 90,061,000 ms left shows 1天 1时 1分 1秒. At or below 1000 ms the
        // ticking stops and the room parameters are fetched. requestVideoParams then sends message
        // 0, and refreshLiveState sees this small value and enters the room.
        timeUntilStart = classStartTime.getTime() - System.currentTimeMillis();
        if (timeUntilStart <= 1000) {
            requestVideoParams();
        } else {
            mediaController.setCountdown(formatDays(timeUntilStart), formatHours(timeUntilStart), formatMinutes(timeUntilStart),
                    formatSeconds(timeUntilStart));
            // 设置下次更新
            uiHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void adjustVideoHeight() {
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        // Multiplying before dividing keeps precision in integer math. A 1080 px wide screen gives
        // 1080 × 180 / 320 = 607, with the .5 dropped.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth;
        topLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the nickname editor started from requestNickname. OK continues the
        // entry chain, and any other result, such as backing out of the editor, closes this
        // screen.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    initNickname();//百家云signed
                } else {
                    dismissLoadingDialog();
                    BJYLiveChatRoomActivity.this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // player is null until onRoomReady, so before the room is ready back never tries to leave
        // fullscreen.
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            if (!isLiving) {
                super.onBackPressed();
            } else {
                // Both flags start true, so the dialog appears only after message 4886 has passed
                // false. Its buttons set both flags true and call onBackPressed again, which then
                // takes the plain path.
                if (!leaveConfirmed || !exitAllowed) {
                    showEvaluateDialog();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_referm:
                showShareDialog();
                break;
            case R.id.text_act_chat_room:
                // Marks that the chat dialog activity is on top, so onPause keeps the timers
                // running while the user chats.
                inChatActivity = true;
                startActivity(new Intent(BJYLiveChatRoomActivity.this, BaiJiaYunChatDialogActivity.class));
                break;
            case R.id.changepptvideo:
                // 距上次切换不足1秒时忽略本次点击
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    break;
                }
                lastClickTime = System.currentTimeMillis();
                // All three slots are emptied first so neither view still has a parent when it is
                // re-added.
                fullscreenContainer.removeAllViews();
                pptContainer.removeAllViews();
                videoContainer.removeAllViews();
                // In this branch the video is in the small window. The swap moves the slides there
                // and the video into pptContainer, and hides the close button while the small
                // window holds slides.
                if (videoOnMain) {
                    videoContainer.addView(pptView);
                    pptContainer.addView(videoView);
                    // Makes the small window visible again, so the swapped-in slides show even if
                    // the user had closed the video earlier.
                    videoLayout.setVisibility(View.VISIBLE);
                    closeVideoButton.setVisibility(View.GONE);
                    mediaController.setisclicks(false);
                    videoOnMain = false;
                } else {
                    pptContainer.addView(pptView);
                    videoContainer.addView(videoView);
                    closeVideoButton.setVisibility(View.VISIBLE);
                    mediaController.setisclicks(true);
                    videoOnMain = true;
                }

                break;
            case R.id.close_baijiayun_video:
                // Hides the whole small window. It reappears after a swap, or through
                // onScaleChanged or onScreenCutChanged.
                videoVisible = false;
                videoLayout.setVisibility(View.GONE);
                break;
            case R.id.text_chatroom:
                chatRoomTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handOutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                // The chat tab shows the chat list and hides the handouts frame. The handouts tab
                // below does the reverse.
                showChatLayout.setVisibility(View.VISIBLE);
                chatFrame.setVisibility(View.GONE);
                break;
            case R.id.text_handouts:
                chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handOutsTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                showChatLayout.setVisibility(View.GONE);
                chatFrame.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                // The fragment is created once, with the channel number, title, courseware url and
                // tag 10. Later clicks only show it again.
                if (handOutFragment == null) {
                    handOutFragment = new HandOutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("kpid", channelNumber);
                    bundle.putString("title", title);
                    bundle.putString("kejianurl", kejianUrl);
                    bundle.putInt("tag", 10);
                    handOutFragment.setArguments(bundle);
                    transaction.add(R.id.chatroom_frame, handOutFragment);
                } else {
                    transaction.show(handOutFragment);
                }
                // 提交事务
                transaction.commit();
                break;
            default:
                break;
        }
    }


    /**
     * Read from the "isLivePreview" extra. When true, onCreate starts the preview timer with
     * liveCheckTask, and refreshLiveState replaces that timer once the class is live.
     */
    private boolean isLivePreview;
    private String courseId;
    private String courseName;
    private HomeSelectCourse.CourseListBean course;
    private String kejianUrl;
    private String nickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible during the class.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_live_chat_room);
        // Publishes this instance in a static holder field, so code outside this class can reach
        // the running chat room.
        LiveChatRoomActivityHolder.liveChatRoomActivity = this;
        // Points the SDK at the environment named by the BJYhost string resource. This must happen
        // before LiveSDK.enterRoom is called.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        // Makes the SDK's default bitmap size square by copying the width into the height.
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        if (getIntent().getStringExtra("liveParameters") != null && !getIntent().getStringExtra("liveParameters").isEmpty()) {
            liveParameters = new Gson().fromJson(getIntent().getStringExtra("liveParameters"), LiveParametersV2.class);
        }
        // Nothing is started without a network. checkNetwork shows a settings/cancel dialog
        // and returns false, and the activity then stays on its empty layout.
        if (checkNetwork()) {
            isLaunching = true;
            readIntent(getIntent());
            parseStartTime();
            // Start of the entry chain: nickname request, then signature request (requestLiveSign),
            // then initViews, then message 0, then refreshLiveState, which either counts down or
            // enters the room.
            requestNickname();//初始化进房基本信息数据，其中包含了sign等
            // The heartbeatManager null check keeps a second preview timer from starting if one
            // already exists.
            if (isLivePreview && heartbeatManager == null) {
                heartbeatManager = new StudyRecordTimer(BJYLiveChatRoomActivity.this);
                heartbeatManager.setEnabled(true);
                heartbeatManager.setCourse(course);
                heartbeatManager.startTimer(liveCheckTask);
            }
            initMediaHelper();
            // Receives uiHandler, so any messages it posts arrive in onHandlerMessage, where
            // unknown codes end the app.
            CourseOpener.open(activityContext, uiHandler, "2", course.getId(), module, channelNumber);
        }
    }

    @Override
    public void onDestroy() {
        // The room is left first. The timers are stopped next, and the handler is cleared last, so
        // no delayed message 0 or reconnect runnable can fire after destroy.
        leaveRoom();
        releaseMediaHelper();
        if (chatRoomHelper != null)
            chatRoomHelper.cancel();
        if (heartbeatManager != null) {
            heartbeatManager.stopTimer();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private boolean checkNetwork() {
        if (!NetworkUtils.isConnected(this)) {
            // The confirm button opens system settings without finishing this screen. The cancel
            // button finishes it.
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
        } else {
            return true;
        }
    }

    /**
     * Asks the backend for a signed token, using the room id, BJY uid, nickname, user type and
     * avatar, so parameters and nickname must already be set. On errcode 0 it stores the token and
     * runs initViews. Any other errcode, or a network error, leaves liveSign unchanged and nothing
     * else happens. Each success re-runs initViews, which builds a new chat adapter and posts
     * message 0 again.
     */
    private void requestLiveSign() {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", parameters.getRoom_id());
        map.put("userNumber", parameters.getBjy_uid());
        map.put("userName", nickname);
        map.put("userType", String.valueOf(userTypeEnum.getType()));
        map.put("userAvatar", App.loadAccount(activityContext).getIcon());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/bjySign", "【直播】获取百家云签名token", map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int errCode = jsonObject.optInt("errcode");
                            if (errCode == 0) {
                                BJYLiveChatRoomActivity.this.liveSign = jsonObject.optString("sign");
                                initViews();// 初始化界面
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

    /**
     * First step of the entry chain. A non-empty server nickname goes straight on to the token
     * request. An empty one asks the user to set a nickname: "set now" opens the editor with
     * request code 1, and "cancel" falls back to initNickname.
     */
    private void requestNickname() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像",
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int errCode = jsonObject.optInt("errcode");
                            if (errCode == 0) {
                                nickname = jsonObject.optString("nickName");
                                // optString returns "" for a missing key, so the icon is stored on
                                // the account only when the server actually sent one.
                                if (!TextUtils.isEmpty("" + jsonObject.optString("icon"))) {
                                    App.loadAccount(activityContext).setIcon("" + jsonObject.optString("icon"));
                                }
                                if (TextUtils.isEmpty(nickname)) {
                                    showTwoButtonDialog("温馨提示", "请先设置您的昵称~", "立即设置",
                                            (position, v) -> startActivityForResult(
                                            new Intent(activityContext, ModifyNicknameActivity.class).putExtra("title", "编辑昵称"), 1), "取消",
                                            (position, v) -> initNickname());
                                } else {
                                    requestLiveSign();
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
        try {
            // SimpleDateFormat uses the device's default time zone, and the pattern has minute
            // precision. A start time ten minutes ahead gives timeUntilStart of about 600,000 ms.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            classStartTime = format.parse(liveParameters.getStarttime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeUntilStart = classStartTime.getTime() - System.currentTimeMillis();

    }

    /**
     * Fetches the room parameters and courseware url for this channel once the countdown reaches
     * zero. On success it stores room_id and bjy_uid and sends message 0. On a non-zero errcode it
     * sends message 8 with the server's errmsg.
     */
    private void requestVideoParams() {
        Map<String, String> map = new HashMap<>();
        map.put("channelnumber", channelNumber);
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/getvideocodebychannelnumber_v2",
                "【班级】读取直播节点相关参数_v2", map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Both fields are cleared before each response is parsed, so message 8
                            // never shows an earlier message.
                            kejianUrl = "";
                            errorMessage = "";
                            errorCode = jsonObject.optInt("errcode");
                            if (errorCode == 0) {
                                String kejian = jsonObject.optString("kejian");
                                kejianUrl = kejian;

                                String parameters = jsonObject.optString("parameters");

                                // "parameters" arrives as a JSON string nested inside the
                                // response, so it is parsed a second time.
                                JSONObject jsonParameters = new JSONObject(parameters.toString());
                                String bjy_uid = jsonParameters.optString("bjy_uid");
                                String room_id = jsonParameters.optString("room_id");
                                // Without both ids the room cannot be signed or entered, so the
                                // user is sent back out.
                                if (TextUtils.isEmpty(bjy_uid) || TextUtils.isEmpty(room_id)) {
                                    showConfirmDialog("请退出直播聊天室重新进入！", new ButtonDialog.ButtonClickCallback() {
                                        @Override
                                        public void onClick(int position, View v) {
                                            finish();
                                        }
                                    });
                                    return;
                                }
                                // parameters can still be null if the launching JSON had no
                                // parameters object.
                                if (BJYLiveChatRoomActivity.this.parameters == null)
                                    BJYLiveChatRoomActivity.this.parameters = new LiveParametersV2.ParametersBean();
                                BJYLiveChatRoomActivity.this.parameters.setRoom_id(room_id);
                                BJYLiveChatRoomActivity.this.parameters.setBjy_uid(bjy_uid);
                                uiHandler.sendEmptyMessage(0);
                            } else {
                                errorMessage = jsonObject.optString("errmsg");
                                uiHandler.sendEmptyMessage(8);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                    }
                });
    }


    private void enterRoom() {
        // Needs liveSign and parameters to be set. joinLiveRoom parses room_id with
        // Long.parseLong, so it must be a decimal number.
        joinLiveRoom(this, parameters.getRoom_id(), parameters.getBjy_uid(), nickname, userTypeEnum, liveSign, App.loadAccount(activityContext).getIcon());
    }

    /**
     * Builds the player once a speaker is known. It attaches a PPTView to the room, puts the
     * layout's video view into videoContainer, plays the stream of playingUserId into it, and
     * connects the media controller callbacks to this activity.
     */
    private void setupPlayer() {
        pptView = new PPTView(activityContext);
        pptView.attachLiveRoom(liveRoom);
        boolean hasAnimPPT = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        // Animated slides are enabled only when the room's partner config flag is 0 and the device
        // runs API 21 or later.
        pptView.setAnimPPTEnable(liveRoom.getPartnerConfig().PPTAnimationDisable == 0 && hasAnimPPT);
        pptContainer.addView(pptView);
        videoView = findViewById(R.id.playerView);
        videoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        videoView.setMixModeAspectRatio(LPConstants.LPAspectRatio.Fill);
        videoContainer.removeAllViews();
        videoContainer.addView(videoView);
        player.playVideo(playingUserId, videoView);
        videoLayout.setVisibility(View.VISIBLE);

        mediaController.setPlayer(player);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        mediaController.setParentLayout(topLayout);
    }

    private View showChatLayout;

    /**
     * Binds views and click listeners, sets up the controller cover, sizes the player area, posts
     * message 0, and builds the chat list with a new adapter. It runs after every successful token
     * response, not only once.
     */
    private void initViews() {
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        showChatLayout = findViewById(R.id.show_chat_layout);
        pptContainer = findViewById(R.id.pptframelayout);
        videoContainer = findViewById(R.id.videoframelayout);
        fullscreenContainer = findViewById(R.id.fullscreenframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        videoLayout = findViewById(R.id.baijiayun_video_layout);
        closeVideoButton = findViewById(R.id.close_baijiayun_video);
        chatListView = findViewById(R.id.listview);
        chatRoomTab = findViewById(R.id.text_chatroom);
        handOutsTab = findViewById(R.id.text_handouts);
        chatFrame = (FrameLayout) findViewById(R.id.chatroom_frame);
        handOutsTab.setOnClickListener(this);
        chatRoomTab.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);

        actChatRoomText = findViewById(R.id.text_act_chat_room);
        actChatRoomText.setOnClickListener(this);

        mediaController = findViewById(R.id.videocontroller);
        // Hides the share button on the controller, even though this class provides share info
        // through provideShareInfo.
        mediaController.setVideoCover(liveParameters.getKejiancover());
        mediaController.hideShareButton();
        // 按屏幕宽度调整播放区域高度
        adjustVideoHeight();
        // Posted after mediaController is bound, because refreshLiveState calls setCountdown,
        // setTitle and setLiving on it.
        uiHandler.sendEmptyMessage(0);

        emptyChatText = findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatText.setText("聊天室暂无消息" + LiveTextConfig.emojis[5].getEmoji());
        chatListView.setEmptyView(emptyChatText);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows, first visible row 12 and 8 rows visible, 12 + 8 equals
                // 20, so auto scroll turns on. The totalItemCount > 0 check keeps an empty list
                // from counting as being at the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    autoScrollToBottom = true;
                } else {
                    autoScrollToBottom = false;
                }
            }
        });
        findViewById(R.id.changepptvideo).setOnClickListener(this);

        emojiPrefs = new CipherSharedPreferences(activityContext, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatMessageAdapter(activityContext);
        // The adapter's emoji mode comes from the encrypted "RECENT_EMOJI" preferences and
        // defaults to false.
        chatAdapter.setUseSystemDefault(emojiPrefs.getBoolean("useSystemDefault", false));
        chatListView.setAdapter(chatAdapter);
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    super.onChanged();
                    chatListView.setSelection(130);
                }
            });
        }
    }

    private String channelNumber;
    private String module;
    private int errorCode;
    private String errorMessage;
    private ListView chatListView;
    private EmojiconTextView emptyChatText;
    private CipherSharedPreferences emojiPrefs;
    private ChatMessageAdapter chatAdapter;
    /**
     * Chooses between countdown and room entry by timeUntilStart. Above 1000 ms it ticks the
     * countdown. Otherwise it enters the room with the cached token, or requests a new one, which
     * loops back here through initViews and message 0. It then marks the class as living and
     * switches the reporting timer to liveSyncTask.
     */
    private void refreshLiveState() {
        if (liveParameters != null) {
            if (timeUntilStart > 1000) {
                isLiving = false;
                startCountdown();
            } else {
                if (liveSign != null) {
                    enterRoom();
                } else {
                    requestLiveSign();
                }
                isLiving = true;
                mediaController.setTitle(liveParameters.getTitle());
                mediaController.setLiving(isLiving);
                // Any existing timer, whether the preview one or an earlier live one, is stopped
                // and dropped. A fresh timer then runs liveSyncTask, so each pass through here
                // leaves exactly one timer running.
                if (heartbeatManager != null) {
                    heartbeatManager.stopTimer();
                    heartbeatManager = null;
                }
                if (heartbeatManager == null) {
                    heartbeatManager = new StudyRecordTimer(BJYLiveChatRoomActivity.this);
                    heartbeatManager.setEnabled(true);
                    heartbeatManager.setCourse(course);
                    heartbeatManager.startTimer(liveSyncTask);
                }
            }
        }
    }

    private void leaveRoom() {
        // A teacher account ends the class before quitting. Everyone else only quits. Runs from
        // onDestroy.
        if (liveRoom != null && liveRoom.getCurrentUser() != null
                && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassEnd();
        }
        if (liveRoom != null)
            liveRoom.quitRoom();
    }

    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        View v = LayoutInflater.from(activityContext).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(0);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width, content-height dialog with no
        // title and a transparent background.
        lp.width = -1;
        lp.height = -2;
        window.setAttributes(lp);

        v.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                leaveConfirmed = true;
                exitAllowed = true;
                // Both flags are now true, so this call takes the plain back path and closes the
                // screen.
                onBackPressed();
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                leaveConfirmed = true;
                exitAllowed = true;
                // The evaluation screen is started before back is called, so it opens as this one
                // finishes.
                startActivity(new Intent(activityContext, LiveEvaluationActivity.class).putExtra("module", module)
                        .putExtra("courseId", course.getId()).putExtra("liveType", "2").putExtra("videoid", channelNumber));
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Each of the four format methods computes days, hours, minutes and seconds, but returns only
     * one part with its unit. For example, 90,061,000 ms is 90,061 s, which gives 1 day.
     * startCountdown calls them only when more than 1000 ms remain.
     */
    private String formatDays(long millseconds) {
        String formatedTime = "未获取时间";
        try {
            long allSeconds = millseconds / 1000;
            long sec = allSeconds % 60;
            long min = allSeconds / 60 % 60;
            long hours = allSeconds / 60 / 60 % 24;
            long days = allSeconds / 60 / 60 / 24;
            formatedTime = days + "天";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatedTime;
    }

    /**
     * Returns hours within the day, 0 to 23. For example, 90,061 s gives 90,061 / 3600 = 25, and
     * 25 % 24 = 1时.
     */
    private String formatHours(long millseconds) {
        String formatedTime = "未获取时间";
        try {
            long allSeconds = millseconds / 1000;
            long sec = allSeconds % 60;
            long min = allSeconds / 60 % 60;
            long hours = allSeconds / 60 / 60 % 24;
            long days = allSeconds / 60 / 60 / 24;
            formatedTime = hours + "时";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatedTime;
    }

    /**
     * Returns minutes within the hour, 0 to 59. For example, 90,061 s gives 1501 minutes, and 1501
     * % 60 = 1分.
     */
    private String formatMinutes(long millseconds) {
        String formatedTime = "未获取时间";
        try {
            long allSeconds = millseconds / 1000;
            long sec = allSeconds % 60;
            long min = allSeconds / 60 % 60;
            long hours = allSeconds / 60 / 60 % 24;
            long days = allSeconds / 60 / 60 / 24;
            formatedTime = min + "分";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatedTime;
    }

    /**
     * Returns seconds within the minute, 0 to 59. For example, 61,500 ms gives 61 s, and 61 % 60 =
     * 1秒.
     */
    private String formatSeconds(long millseconds) {
        String formatedTime = "未获取时间";
        try {
            long allSeconds = millseconds / 1000;
            long sec = allSeconds % 60;
            long min = allSeconds / 60 % 60;
            long hours = allSeconds / 60 / 60 % 24;
            long days = allSeconds / 60 / 60 / 24;
            formatedTime = sec + "秒";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatedTime;
    }

    @Override
    protected void onError2(int requestCode) {
        // A failure of request code 5 becomes message 6, which shows a dialog, clears user data
        // and exits the app.
        super.onError2(requestCode);
        switch (requestCode) {
            case 5:
                uiHandler.obtainMessage(6).sendToTarget();
                break;
        }

    }

    @Override
    protected void onRequestFailed(int requestCode) {
        // Handles request code 5 the same way onError2 does: message 6 ends the app after clearing
        // user data.
        super.onRequestFailed(requestCode);
        switch (requestCode) {
            case 5:
                uiHandler.obtainMessage(6).sendToTarget();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int requestCode) {
        // A success for request code 5 opens the SMS login screen. A success for request code 6
        // sends message 6, which clears user data and exits the app.
        super.onJsonSuccess(jsonObject, requestCode);
        try {
            switch (requestCode) {
                case 5:
                    startActivity(new Intent(activityContext, ShortMessageLoginActivity.class));
                    break;
                case 6:
                    uiHandler.obtainMessage(6).sendToTarget();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the launch extras into fields. It requires liveParameters to be already parsed.
     * Without a courseId it uses the app's first course, and otherwise it builds a course with the
     * given title, or "直播聊天室" when none is given. For every module except "25" it creates the
     * deduct task.
     */
    private void readIntent(Intent intent) {
        isLivePreview = intent.getBooleanExtra("isLivePreview", false);
        parameters = liveParameters.getParameters();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().firstCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                course.setTitle("直播聊天室");
            } else {
                course.setTitle(courseName);
            }
        }
        kejianUrl = liveParameters.getKejian();
        title = liveParameters.getTitle();
        module = intent.getStringExtra("module");
        if (!"25".equals(module)) {
            chatRoomHelper = new StudyTimeDeductTask(this, module, course);
            chatRoomHelper.setCourse(course);
        }
        channelNumber = intent.getStringExtra("channelnumber");
    }

    private StudyTimeDeductTask chatRoomHelper;
    private StudyRecordTimer heartbeatManager;
    /**
     * Reports live watching through heartbeatManager on each timer tick, and skips until both
     * channelNumber and module are known. It reads the field when it runs, so it reports through
     * whichever timer is current.
     */
    private TimerTask liveSyncTask = new TimerTask() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module)) {
                return;
            }
            heartbeatManager.reportWatchLive(channelNumber, module);
        }
    };
    /**
     * Reports preview watching the same way and is started by onCreate only for previews.
     * refreshLiveState replaces its timer when the class goes live.
     */
    private TimerTask liveCheckTask = new TimerTask() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module)) {
                return;
            }
            heartbeatManager.reportLivePreview(channelNumber, module);
        }
    };

    /**
     * Echoes the user's own accepted message into the list with the local nickname and the account
     * avatar. The adapter change is posted to uiHandler.
     */
    private void addChatMessage(final String chatContent) {
        final Chatlog mChatlog = new Chatlog();
        mChatlog.setChatcontent(chatContent);
        mChatlog.setNickname(nickname);
        mChatlog.setIcourl(App.loadAccount(activityContext).getIcon());
        if (chatAdapter != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(mChatlog);
                }
            });
        }
        // Removing the pending scroll before re-posting it merges a burst into one scroll. Three
        // messages arriving within 150 ms scroll once, 150 ms after the last one.
        chatListView.removeCallbacks(scrollToBottomTask);
        chatListView.postDelayed(scrollToBottomTask, 150);
    }

    /**
     * Moves to the last row only if the user was already at the bottom. On an empty list
     * getCount() - 1 is -1.
     */
    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrollToBottom) {
                chatListView.setSelection(chatListView.getCount() - 1);
            }
        }
    };

    /**
     * Sends chat through the backend rather than the SDK, with the content URL-encoded as UTF-8
     * and livesource "3". On errcode 0 it adds the message locally. Otherwise it shows the
     * server's errmsg as a toast.
     */
    public void sendChatMessage(final String chatContent) {
        showLoadingDialog("   ", true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("channelnumber", channelNumber);
        map.put("nickname", nickname);
        try {
            // If encoding throws, "chatcontent" is left out of the request.
            map.put("chatcontent", URLEncoder.encode(chatContent, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("bjy_uid", parameters.getBjy_uid());
        map.put("livesource", "3");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/addchatlog", "【直播】直播添加聊天记录", map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int errCode = jsonObject.optInt("errcode");
                            String message = jsonObject.optString("errmsg");
                            if (errCode == 0) {
                                addChatMessage(chatContent);
                            } else {
                                ToastUtils.makeText(activityContext, message, Toast.LENGTH_LONG).show();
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
     * Rebuilds the layout from the controller's report. With the video on main and fullscreen, the
     * video goes to fullscreenContainer and the slides to pptContainer. Without fullscreen, the
     * video returns to the small window with its close button. With the slides on main, the same
     * two cases apply with the views exchanged.
     */
    @Override
    public void onScreenCutChanged(boolean isVideoOnMain, boolean isFullscreen) {
        videoOnMain = isVideoOnMain;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (isVideoOnMain) {
            if (isFullscreen) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(videoView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                pptContainer.addView(pptView);
                videoContainer.addView(videoView);
                videoVisible = true;
                closeVideoButton.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        } else {
            if (isFullscreen) {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(videoView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(videoView);
                closeVideoButton.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        }
    }

    public void joinLiveRoom(Context context, String room_id, String bjy_uid, String nick_name, LPConstants.LPUserType userTypeEnum, String token, String avatar) {
        // Long.parseLong throws NumberFormatException for a non-numeric room id. The token is the
        // signature from requestLiveSign.
        LPSignEnterRoomModel lpSignEnterRoomModel = new LPSignEnterRoomModel(Long.parseLong(room_id), nick_name, bjy_uid, avatar, 0, userTypeEnum, token);
        // This activity is both the launch listener, which gets the onLaunch callbacks, and the
        // room listener.
        liveRoom = LiveSDK.enterRoom(context, lpSignEnterRoomModel, this);
        liveRoom.setOnLiveRoomListener(this);
    }

    @Override
    public void onLaunchSuccess(LiveRoom liveRoom) {
        // Hands the ready room to onRoomReady, where the player and all subscriptions are set up.
        onRoomReady(liveRoom);
    }

    @Override
    public void onLaunchError(LPError lpError) {
        dismissLoadingDialog();
        AppLogger.logError(logTag + " onLaunchError", lpError.getCode() + " " + lpError.getMessage());
        // -1 is the only code that clears isLaunching, which lets a later network-up event in
        // onNetworkChanged start a reconnect.
        if (lpError.getCode() == -1) {
            isLaunching = false;
        }
        showMessageDialog(lpError.getMessage());
    }

    @Override
    public void onLaunchSteps(int what, int percent) {
        // Launch steps 1 to 3 show the loading dialog, and any other step hides it. Every step is
        // logged with its percentage.
        if (what == 1 || what == 2 || what == 3) {
            showLoadingDialog("正在初始化聊天室", true);
        } else {
            dismissLoadingDialog();
        }
        AppLogger.logInfo(logTag + " onLaunchSteps:", "step:" + what + "/" + percent);
    }

    @Override
    public void onError(LPError lpError) {
        AppLogger.logError(logTag + " onError", lpError.getCode() + " " + lpError.getMessage());
        // On -11 the room is quit and entered again, with the cached token or a freshly requested
        // one.
        if (lpError.getCode() == -11) {
            if (liveRoom != null) {
                liveRoom.quitRoom();
            }
            if (liveSign != null) {
                enterRoom();
            } else {
                requestLiveSign();
            }
        }
    }

    @Override
    public void onNetworkChanged(int what) {
        // -1 means the connection dropped. It only shows a toast while a launch is active and the
        // class is live.
        if (what == -1) {
            if (isLaunching && isLiving) {
                ToastUtils.makeText(activityContext, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
            }

        } else {
            // When the network returns and no launch is active, the room is quit and re-entered
            // after 3 s. isLaunching is set at once, so another network event during the wait does
            // not schedule a second reconnect.
            if (!isLaunching && isLiving) {
                ToastUtils.makeText(activityContext, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
                if (liveRoom != null) {
                    liveRoom.quitRoom();
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (liveSign != null) {
                            enterRoom();
                        } else {
                            requestLiveSign();
                        }
                    }
                }, 3000);
                isLaunching = true;
            }
        }
    }

    /**
     * Stores the room and its player, then subscribes to active speakers, media publishes, class
     * start and end, and incoming chat. A teacher account also requests class start. The player is
     * built only when a type-1 speaker is reported.
     */
    @SuppressLint("CheckResult")
    public void onRoomReady(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        this.player = liveRoom.getPlayer();
        liveRoom.getObservableOfLoginConflict().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ILoginConflictModel>() {
            @Override
            public void accept(ILoginConflictModel iLoginConflictModel) {

            }
        });
        liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new Consumer<List<IMediaModel>>() {
            @Override
            public void accept(List<IMediaModel> iMediaModels) {
                // The first type-1 user in the list becomes the played speaker, and the loop stops
                // there.
                if (iMediaModels != null) {
                    for (IMediaModel model : iMediaModels) {
                        if (model.getUser().getType().getType() == 1) {
                            playingUserId = model.getUser().getUserId();
                            speakerType = 1;
                            if (renderCount == 0) {
                                setupPlayer();
                                renderCount++;
                            }
                            break;
                        }
                    }
                }
            }
        });
        // The request comes after the subscription above, so its reply reaches that subscriber.
        liveRoom.getSpeakQueueVM().requestActiveUsers();

        // 判断角色变换主播
        liveRoom.getSpeakQueueVM().getObservableOfMediaPublish().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<IMediaModel>() {
            @Override
            public void accept(IMediaModel iMediaModel) throws Exception {
                // Reacts only while no type-1 speaker is recorded, for example after class end has
                // reset speakerType.
                if (iMediaModel.getUser().getType().getType() == 1 && speakerType != 1) {
                    speakerType = 1;
                    playingUserId = iMediaModel.getUser().getUserId();
                    if (renderCount == 0) {
                        setupPlayer();
                        renderCount++;
                    }
                }
            }
        });

        // 老师摄像头状态变化时记日志
        liveRoom.getSpeakQueueVM().getObservableOfMediaPublish().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<IMediaModel>() {
            @Override
            public void accept(IMediaModel iMediaModel) {
                AppLogger.logDebug("------baijiayunLive------", "老师切换摄像头状态");
                if (iMediaModel.getUser().getType() == LPConstants.LPUserType.Teacher) {

                }
            }
        });

        liveRoom.getObservableOfClassStart().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
            }
        });
        liveRoom.getObservableOfClassEnd().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                // Clearing speakerType lets a later type-1 publish update playingUserId.
                // renderCount still keeps setupPlayer from running again.
                speakerType = 0;
                if (chatRoomHelper != null)
                    chatRoomHelper.cancel();
                if (heartbeatManager != null)
                    heartbeatManager.stopTimer();
                showConfirmDialog("直播已结束", new LiveChatRoomFinishListener(BJYLiveChatRoomActivity.this));
            }
        });

        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassStart();
        }
        // 添加对消息的监听
        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe((new Consumer<IMessageModel>() {
            @Override
            public void accept(IMessageModel message) throws Exception {
                // Messages from user id "6" and from this user's own BJY id are not added here.
                // Own messages are added by sendChatMessage after the backend accepts them.
                // Messages from id "7" are shown in teacher style.
                if (!TextUtils.equals("6", message.getFrom().getUserId()) && !TextUtils.equals(message.getFrom().getUserId(), parameters.getBjy_uid())) {
                    if (TextUtils.equals("7", message.getFrom().getUserId()))
                        addTeacherMessage(message.getFrom().getName(), message.getContent());
                    else {
                        appendMessage(chatAdapter, message, true);
                    }
                }
            }
        }));
    }


    /**
     * 获取聊天室消息
     */
    private void appendMessage(ChatMessageAdapter adapter, IMessageModel msg, boolean isOpen) {
        // Builds a chat row from an SDK message. For other users it takes their avatar and name,
        // using "游客" when the name is empty. For this user it uses the account uid, the local
        // nickname and the account icon. A sender whose uid is in the fixed id list below is shown
        // as "主持人".
        final Chatlog mChatlog = new Chatlog();
        boolean isSelf = TextUtils.equals(msg.getFrom().getUserId(), parameters.getBjy_uid());
        String nick_name, avatar_url, uid;
        if (!isSelf) {
            avatar_url = msg.getFrom().getAvatar();
            nick_name = msg.getFrom().getName();
            uid = msg.getFrom().getUserId();
            nick_name = TextUtils.isEmpty(nick_name) ? "游客" : nick_name;
            // The same fourteen ids appear again in the self branch, so the two lists must be
            // changed together.
            if (uid != null && (uid.equals("A896A3DBB17F42F6") || uid.equals("014F4E0FB0BA7CB3")
                    || uid.equals("AAD5DAB6908A11C9") || uid.equals("01A3DC414A2583B6")
                    || uid.equals("0FE4C9BFBDB150EB") || uid.equals("16A7CED5EB64C541")
                    || uid.equals("91C6F54835DE124E") || uid.equals("9BD75018B7F03980")
                    || uid.equals("4D1290D12DE5E11D") || uid.equals("B0F051FBBA753910")
                    || uid.equals("E7C4583D78F90064") || uid.equals("16724682BD964E3A")
                    || uid.equals("3474A154164B159B") || uid.equals("462D049EB2338AFA")
            )) {
                nick_name = "主持人";
            }

        } else {
            uid = App.loadAccount(activityContext).getUid();
            if (uid != null && (uid.equals("A896A3DBB17F42F6") || uid.equals("014F4E0FB0BA7CB3")
                    || uid.equals("AAD5DAB6908A11C9") || uid.equals("01A3DC414A2583B6")
                    || uid.equals("0FE4C9BFBDB150EB") || uid.equals("16A7CED5EB64C541")
                    || uid.equals("91C6F54835DE124E") || uid.equals("9BD75018B7F03980")
                    || uid.equals("4D1290D12DE5E11D") || uid.equals("B0F051FBBA753910")
                    || uid.equals("E7C4583D78F90064") || uid.equals("16724682BD964E3A")
                    || uid.equals("3474A154164B159B") || uid.equals("462D049EB2338AFA")
            )) {
                nick_name = "主持人";
            } else {
                nick_name = BJYLiveChatRoomActivity.this.nickname;
            }
            avatar_url = App.loadAccount(activityContext).getIcon();
        }
        mChatlog.setIcourl(avatar_url);
        mChatlog.setNickname(nick_name);
        mChatlog.setChatcontent(msg.getContent());
        // Uses the adapter passed in rather than the field. The add is posted to uiHandler and the
        // scroll is merged as in addChatMessage.
        if (adapter != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.addMessage(mChatlog);
                }
            });

        }
        chatListView.removeCallbacks(scrollToBottomTask);
        chatListView.postDelayed(scrollToBottomTask, 150);
    }

    /**
     * Adds a teacher-styled row with no avatar and the sender's SDK name.
     */
    private void addTeacherMessage(String name, String message) {
        final Chatlog mChatlog = new Chatlog();
        mChatlog.setIcourl("");
        mChatlog.setNickname(name);
        mChatlog.setTeach(true);
        mChatlog.setChatcontent(message);
        if (chatAdapter != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(mChatlog);
                }
            });
        }
        chatListView.removeCallbacks(scrollToBottomTask);
        chatListView.postDelayed(scrollToBottomTask, 150);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while the chat dialog activity is open, so watching time keeps counting during
        // chat. The heartbeat timer is disabled rather than stopped, so onResume can switch it
        // back on.
        if (!inChatActivity) {
            if (heartbeatManager != null) {
                if (heartbeatManager.isEnabled()) {
                    heartbeatManager.setEnabled(false);
                }
            }
            if (chatRoomHelper != null) {
                chatRoomHelper.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        // Re-enables the heartbeat. Only module "26" restarts the deduct task, so for other
        // modules it stays cancelled after the first pause.
        super.onResume();
        if (heartbeatManager != null) {
            if (!heartbeatManager.isEnabled()) {
                heartbeatManager.setEnabled(true);
            }
        }
        if (TextUtils.equals(module, "26")) {
            if (chatRoomHelper != null)
                chatRoomHelper.start();
        }
    }

    /**
     * Applies the controller's fullscreen change. Fullscreen hides the status view and the bottom
     * chat area and puts the main view in fullscreenContainer. Leaving fullscreen restores both
     * areas and the small window. When the slides are on main, videoLayout is forced visible
     * again.
     */
    @Override
    public void onScaleChanged(boolean isFullScreen, boolean isVideoOnMain) {
        videoOnMain = isVideoOnMain;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (isFullScreen) {
            appStatusView.setVisibility(View.GONE);
            if (isVideoOnMain) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(videoView);
            } else {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(videoView);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            appStatusView.setVisibility(View.VISIBLE);
            if (isVideoOnMain) {
                pptContainer.addView(pptView);
                videoContainer.addView(videoView);
                closeVideoButton.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(videoView);
                videoLayout.setVisibility(View.VISIBLE);
                closeVideoButton.setVisibility(View.GONE);
            }
            fullscreenContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String[] provideShareInfo() {
        try {
            // 返回分享链接、标题（、描述）和分享图标资源ID
            String categoryName;
            String shareUrl;
            if (TextUtils.equals(module, "26")) {
                // The category name comes from the "categoryname" extra, falling back to the app's
                // bought category title.
                categoryName = getIntent().getStringExtra("categoryname");
                if (categoryName == null)
                    categoryName = App.getInstance().buyedCategory.getTitle();

                shareUrl = "http://www.exam-site.example/live/h5liveDetailsView?cid=" + course.getId() + "&channelnumber="
                        + channelNumber + "&roomid=" + liveParameters.getTalkroomid() + "&coursename=" + course.getTitle() + "&livetitle="
                        + title + "&source=YTK&categoryname=" + categoryName;
                return new String[]{shareUrl, "正在直播|" + categoryName + "《" + course.getTitle() + "》", title,
                        String.valueOf(R.mipmap.live_wx_share_logo)};
            } else {
                shareUrl = "http://www.exam-site.example/weixin/chatroom?roomid=" + liveParameters.getTalkroomid() + "&channelnumber="
                        + channelNumber + "&url=&title=" + title;
                return new String[]{shareUrl, "正在直播-" + title, String.valueOf(R.mipmap.live_wx_share_logo)};
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
