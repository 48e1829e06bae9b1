/*
 * Runs one live-room session: a task queue checks the network, fetches a token and agent list over
 * HTTP, logs into the room server over a websocket and, for anchors only, joins the RTC room. The
 * token and agent list written by the token step are read by the room-server step, so the queue
 * order is required. setLiveParams must come before createRoomTaskQueue and before any room-server
 * event, because both read bLiveParams. Room-server events (mix address changes, role switches,
 * transcode start and stop) are handled on the main thread, and mix addresses are cached by task
 * id for RTMP playback.
 */
package com.baijiayun.blive.context;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiayun.blive.R;
import com.baijiayun.blive.bean.Agent;
import com.baijiayun.blive.bean.LoginReq;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.bean.User;
import com.baijiayun.blive.context.BLiveDef.BLiveParams;
import com.baijiayun.blive.context.BLiveDef.MixStreamParams;
import com.baijiayun.blive.listener.BLiveListener;
import com.baijiayun.blive.network.ApiService;
import com.baijiayun.blive.network.RetrofitManager;
import com.baijiayun.blive.network.RoomServer;
import com.baijiayun.blive.player.BLiveRtmpEngine;
import com.baijiayun.blive.player.BLiveView;
import com.baijiayun.blive.utils.BLiveLogger;
import com.baijiayun.blive.utils.SDKTaskQueue;
import com.baijiayun.blive.utils.SDKTaskQueue.BTaskItemListener;
import com.baijiayun.blive.utils.SDKTaskQueue.BTaskQueueListener;
import com.baijiayun.blive.utils.SDKTaskQueue.TaskItem;
import com.baijiayun.blive.utils.SDKTaskQueue.TaskQueueState;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brtc.api.ConnectParams;
import brtc.api.ConnectionState;
import brtc.api.RtcEngine2;
import brtc.api.RtcEventListener;
import stats.RtcStatistics;

import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BLiveContextImpl implements BLiveContext {
  private BLiveRtmpEngine rtmpEngine;
  private BLiveListener bLiveListener;
  private BLiveDef.BLiveParams bLiveParams;
  private RoomServer bRoomServer;
  private final Gson gson = new Gson();
  private SDKTaskQueue initiateTaskQueue;
  private Context context;
  /**
   * Held on the outer class rather than the task so that each run of TaskItemRoomServer can
   * dispose the failure subscription left by an earlier run.
   */
  private Disposable subscriptionOfRoomServerFailure;
  /**
   * Filled by TaskItemRoomTokenEnter from the "bt" field of the token response and sent later in
   * the LoginReq built by TaskItemRoomServer.
   */
  private String token = "";
  /**
   * Replaced wholesale by the token step; TaskItemRoomServer uses the first entry as the primary
   * address and the whole list as backups.
   */
  private List<Agent> agentsList = new ArrayList<>();
  /**
   * Set true by onEnterRoom and false by onExitRoom in both RTC listeners, so it tracks the RTC
   * room whether it was joined by the queue or by a role switch.
   */
  private boolean isJoinWebRTCRoom = false;
  /**
   * Mix stream addresses keyed by their task id; an update overwrites the entry and a removal
   * deletes it.
   */
  private final Map<String, MixSteamAddressBean> streamMap = new HashMap<>();

  /**
   * Every room-server subscription made in the constructor goes here so destroy() can drop them
   * all in one call.
   */
  private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
  /**
   * Keys read from the token response: the token string, the services object, and the agents array
   * inside services.
   */
  private static final String TOKEN = "bt";
  private static final String SERVICES = "services";
  private static final String AGENTS = "agents";
  private static final String REPORT_URL = "https://collection.example/collection/player/reports";
  /**
   * Optional key inside services whose string value replaces the default player report URL.
   */
  private static final String PLAYER_REPORT = "collection";


  /**
   * Keys of the JSON body sent to getTokenBySign.
   */
  private static final String ROOM_ID = "room_id";
  private static final String USER_ID = "user_id";
  private static final String SIG = "sig";

  /**
   * Reads the deploy type from the "brtc" shared preferences (0 when absent) into the static
   * RetrofitManager field, then subscribes to room-server subjects; getRoomServer() creates the
   * RoomServer here, so the same instance is later reused by the tasks.
   */
  public BLiveContextImpl(Context context) {
    this.context = context;
    RetrofitManager.deployType = context.getSharedPreferences("brtc", Context.MODE_PRIVATE).getInt("kDeployType", 0);
    disposables.add(getRoomServer().getSubjectOfMixAddressAdd()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(mixSteamAddressBean -> {
          // Cached whatever the current role is, so an anchor that later switches to audience can
          // still be told about mixes announced earlier.
          streamMap.put(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
          // Only the audience role is told about mix streams; anchors receive the address but no
          // callback.
          if (bLiveListener != null && bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
            bLiveListener.onMixStreamAdded(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
          }
        }));

    disposables.add(getRoomServer().getSubjectOfMixAddressUpdate()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(mixSteamAddressBean -> {
          streamMap.put(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
          if (bLiveListener != null && bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
            bLiveListener.onMixStreamUpdate(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
          }
        }));

    disposables.add(getRoomServer().getSubjectOfMixAddressRemove()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(mixSteamAddressBean -> {
          // Removal is keyed only by task id, so removing an id that was never added is a harmless
          // no-op on the map.
          streamMap.remove(mixSteamAddressBean.getTaskId());
          if (bLiveListener != null && bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
            bLiveListener.onMixStreamRemoved(mixSteamAddressBean.getTaskId());
          }
        }));

    disposables.add(getRoomServer().getSubjectOfSwitchRole()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(user -> {
          // The new role is written back into bLiveParams first, so the mix-stream filters above
          // and any later createRoomTaskQueue see it.
          bLiveParams.setType(user.getRoleType());
          if (user.getRoleType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
            // Leaving the RTC room is attempted only when this context has actually entered it.
            if (isJoinWebRTCRoom) {
              RtcEngine2.getInstance(context).leaveRoom();
            }
            if (bLiveListener != null) {
              bLiveListener.onSwitchRole(user.getRoleType());
            }
            //切换为观众后重新通知已有的合流
            if (!streamMap.isEmpty()) {
              // Each cached mix is re-announced through onMixStreamAdded, in HashMap iteration
              // order, so an ex-anchor gets the same callbacks a fresh audience member would have
              // received.
              for (String key : streamMap.keySet()) {
                MixSteamAddressBean mixSteamAddressBean = streamMap.get(key);
                if (mixSteamAddressBean != null) {
                  bLiveListener.onMixStreamAdded(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
                }
              }
            }
          } else {
            // Any non-audience role joins the RTC room; for this path onSwitchRole reaches the
            // listener only once onEnterRoom fires, not when the role message arrives.
            loginBRTCRoom(user);
          }
        }));
    disposables.add(getRoomServer().getSubjectOfStartMixTranscode()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(mixStreamId -> {
          if (bLiveListener != null) {
            bLiveListener.onStartTranscode(mixStreamId);
          }
        }));

    disposables.add(getRoomServer().getSubjectOfStopMixTranscode()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(mixStreamId -> {
          if (bLiveListener != null) {
            bLiveListener.onStopTranscode(mixStreamId);
          }
        }));
  }

  /**
   * Joins the RTC room outside the task queue, used on a role switch. The listener it installs
   * replaces any earlier one and forwards engine events unchanged; with no task to fail, errors go
   * only to bLiveListener.
   */
  private void loginBRTCRoom(User user) {
    ConnectParams connectParams = new ConnectParams(bLiveParams.getAppId(), bLiveParams.getRoomId(), bLiveParams.getUserId(), bLiveParams.getSig());
    RtcEngine2.getInstance(context).setListener(new RtcEventListener() {
      @Override
      public void onEnterRoom(long elapsed) {
        BLiveLogger.d("onEnterRoom");
        isJoinWebRTCRoom = true;
        if (bLiveListener != null) {
          bLiveListener.onSwitchRole(user.getRoleType());
        }
        if (bLiveListener != null) {
          bLiveListener.onEnterRoom(elapsed);
        }
      }

      @Override
      public void onExitRoom(int reason) {
        BLiveLogger.d("onExitRoom");
        isJoinWebRTCRoom = false;
        //退出房间，做错误提示
        BLiveError onBLiveError = BLiveError.getNewError(-70);
        onBLiveError(onBLiveError);
        if (bLiveListener != null) {
          bLiveListener.onExitRoom(reason);
        }
      }

      @Override
      public void onUserAudioAvailable(String user, boolean available) {
        if (bLiveListener != null) {
          bLiveListener.onUserAudioAvailable(user, available);
        }
      }

      @Override
      public void onUserVideoAvailable(String user, boolean available) {
        if (bLiveListener != null) {
          bLiveListener.onUserVideoAvailable(user, available);
        }
      }

      @Override
      public void onUserSubStreamAvailable(String user, boolean available) {
        if (bLiveListener != null) {
          bLiveListener.onUserSubStreamAvailable(user, available);
        }
      }

      @Override
      public void onFirstVideoFrame(String videoSrc, int width, int height, int flag) {
        if (bLiveListener != null) {
          bLiveListener.onFirstVideoFrame(videoSrc, width, height, flag);
        }
      }

      @Override
      public void onFirstAudioFrame(String user) {
        if (bLiveListener != null) {
          bLiveListener.onFirstAudioFrame(user);
        }
      }

      @Override
      public void onUserVoiceVolume(ArrayList<Object> userVolumes, int totalVolume) {
        if (bLiveListener != null) {
          bLiveListener.onUserVoiceVolume(userVolumes, totalVolume);
        }
      }

      @Override
      public void onStatistics(RtcStatistics brtcStatistics) {
        if (bLiveListener != null) {
          bLiveListener.onStatistics(brtcStatistics);
        }
      }

      @Override
      public void onConnectionLost() {
        if (bLiveListener != null) {
          bLiveListener.onConnectionLost();
        }
      }

      @Override
      public void onTryToReconnect() {
        if (bLiveListener != null) {
          bLiveListener.onTryToReconnect();
        }
      }

      @Override
      public void onConnectionRecovery() {
        if (bLiveListener != null) {
          bLiveListener.onConnectionRecovery();
        }
      }

      @Override
      public void onError(int errorCode, String msg, Bundle extraInfo) {
        if (bLiveListener != null) {
          bLiveListener.onError(errorCode, msg, extraInfo);
        }
      }

      public void onSwitchRole(int errCode, String errMsg) {

      }

      @Override
      public void onRemoteUserEnterRoom(String user) {
        if (bLiveListener != null) {
          bLiveListener.onRemoteUserEnterRoom(user);
        }
      }

      @Override
      public void onRemoteUserLeaveRoom(String user, int reason) {
        if (bLiveListener != null) {
          bLiveListener.onRemoteUserLeaveRoom(user, reason);
        }
      }

      @Override
      public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] dataByte) {
        if (bLiveListener != null) {
          bLiveListener.onRecvCustomCmdMsg(userId, cmdID, seq, dataByte);
        }
      }

      @Override
      public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
        if (bLiveListener != null) {
          bLiveListener.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
        }
      }

      @Override
      public void onRecvSEIMsg(String user, byte[] message) {
        if (bLiveListener != null) {
          bLiveListener.onRecvSEIMsg(user, message);
        }
      }

      @Override
      public void onStreamConnectionChange(String user, ConnectionState brtcStreamState) {
        if (bLiveListener != null) {
          bLiveListener.onStreamConnectionChange(user, brtcStreamState);
        }
      }

      @Override
      public void onSendFirstLocalAudioFrame() {
        if (bLiveListener != null) {
          bLiveListener.onSendFirstLocalAudioFrame();
        }
      }

      @Override
      public void onSendFirstLocalVideoFrame(int streamType) {
        if (bLiveListener != null) {
          bLiveListener.onSendFirstLocalVideoFrame(streamType);
        }
      }

      @Override
      public void onScreenCaptureStarted() {
        if (bLiveListener != null) {
          bLiveListener.onScreenCaptureStarted();
        }
      }

      @Override
      public void onScreenCapturePaused() {
        if (bLiveListener != null) {
          bLiveListener.onScreenCapturePaused();
        }
      }

      @Override
      public void onScreenCaptureResumed() {
        if (bLiveListener != null) {
          bLiveListener.onScreenCaptureResumed();
        }
      }

      @Override
      public void onScreenCaptureStoped(int reason) {
        if (bLiveListener != null) {
          bLiveListener.onScreenCaptureStoped(reason);
        }
      }
    });
    // The listener is installed before joinRoom so that onEnterRoom cannot arrive with no handler
    // in place.
    RtcEngine2.getInstance(context).joinRoom(connectParams);
  }

  /**
   * Turns an SDK error into the listener's onError with no extra bundle; silently dropped when no
   * listener is set.
   */
  private void onBLiveError(BLiveError onBLiveError) {
    if (bLiveListener != null) {
      bLiveListener.onError(onBLiveError.getCode(), onBLiveError.getMessage(), null);
    }
  }

  @Override
  public SDKTaskQueue createRoomTaskQueue(BTaskQueueListener taskQueueListener) {
    // Each call builds a new queue and overwrites the stored one. Items run in the order added,
    // which matters because the token step fills token and agentsList for the room-server step.
    initiateTaskQueue = new SDKTaskQueue(taskQueueListener);
    //1.检查网络情况
    initiateTaskQueue.addTaskItem(new TaskItemNetCheck(null));
    //2.请求Token
    initiateTaskQueue.addTaskItem(new TaskItemRoomTokenEnter(null));
    //3.以token登录RoomService
    initiateTaskQueue.addTaskItem(new TaskItemRoomServer(null));
    // Audience members stop after the room-server login; only an anchor adds the RTC join step,
    // which settles when onEnterRoom fires.
    if (bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAnchor) {
      //4.登录RTC房间
      initiateTaskQueue.addTaskItem(new TaskItemBRTCRoomServer(null));
    }
    return initiateTaskQueue;
  }

  @Override
  public void destroy() {
    // stop() is called only for a queue that has left its Initial state; a queue that was built
    // but never started is just dropped.
    if (initiateTaskQueue != null && initiateTaskQueue.getState() != TaskQueueState.Initial) {
      initiateTaskQueue.stop();
    }
    initiateTaskQueue = null;
    // The composite is disposed, not cleared, so subscriptions added to it after destroy() are
    // disposed at once by RxJava.
    disposables.dispose();
    if (bRoomServer != null) {
      bRoomServer.disconnect();
    }
    if (rtmpEngine != null) {
      rtmpEngine.dispose();
    }
    streamMap.clear();
  }

  @Override
  public BLiveParams getLiveParams() {
    return bLiveParams;
  }

  /**
   * Lazily creates the single RoomServer; since the constructor already calls this, it is normally
   * non-null for the whole life of the context.
   */
  @Override
  public RoomServer getRoomServer() {
    if (bRoomServer == null) {
      bRoomServer = new RoomServer();
    }
    return bRoomServer;
  }

  @Override
  public ApiService getWebServer() {
    return RetrofitManager.getApiService();
  }

  @Override
  public boolean isJoinWebRTCRoom() {
    return isJoinWebRTCRoom;
  }

  @Override
  public void setBLiveListener(BLiveListener bLiveListener) {
    this.bLiveListener = bLiveListener;
  }

  @Override
  public void setLiveParams(BLiveParams bLiveParams) {
    this.bLiveParams = bLiveParams;
  }

  @Override
  public void startMixTranscode(MixStreamParams mixLayoutBean) {
    // The room is named as roomId@appId, the same form used in LoginReq; for room "100" and app
    // "7" the id is "100@7".
    getRoomServer().startMixTranscode(mixLayoutBean, bLiveParams.getAppId(), bLiveParams.getRoomId()
        + "@" + bLiveParams.getAppId());
  }

  /**
   * Closes playback for the given id through the RTMP engine; a no-op when no stream was ever
   * played, because the engine is created only by playMixStream.
   */
  @Override
  public void stopMixStream(String mixStreamId, String url) {
    if (rtmpEngine != null) {
      rtmpEngine.playAVClose(mixStreamId, 0);
    }
  }


  @Override
  public void stopMixTranscode(String mixStreamId) {
    getRoomServer().stopMixTranscode(mixStreamId);
  }

  @Override
  public void playMixStream(BLiveView liveView, String mixStreamId, String rtmpUrl, boolean isVideo, boolean isAudio) {
    // The public entry always starts from index 0 of the cached address list.
    playMixStream(liveView, mixStreamId, rtmpUrl, isVideo, isAudio, 0);
  }

  /**
   * Picks the URL to play: a non-empty rtmpUrl wins; otherwise the cached bean's stream list is
   * indexed with wrap-around. Error -71 is raised only when there is no rtmpUrl and no usable
   * cached list.
   */
  private void playMixStream(BLiveView bLiveView, String mixStreamId, String rtmpUrl, boolean isVideo, boolean isAudio, int index) {
    MixSteamAddressBean mixSteamAddressBean = streamMap.get(mixStreamId);
    if (TextUtils.isEmpty(rtmpUrl) && (mixSteamAddressBean == null
        || mixSteamAddressBean.getStreamList() == null
        || mixSteamAddressBean.getStreamList().isEmpty())) {
      onBLiveError(BLiveError.getNewError(-71, "合流地址出错"));
      return;
    }
    if (mixSteamAddressBean != null) {
      mixSteamAddressBean.setIndex(index);
      // With index 0 and a list of three URLs, 0 % 3 picks the first entry; an index of 4 would
      // pick the second (4 % 3 = 1).
      rtmpUrl = TextUtils.isEmpty(rtmpUrl) ? mixSteamAddressBean.getStreamList().get(mixSteamAddressBean.getIndex()
          % mixSteamAddressBean.getStreamList().size()) : rtmpUrl;
    }


    // The RTMP engine is fetched on first playback and kept for stopMixStream and destroy.
    if (rtmpEngine == null) {
      rtmpEngine = BLiveRtmpEngine.getInstance(context);
    }
    rtmpEngine.playAV(mixStreamId, rtmpUrl, isAudio, isVideo, bLiveView, 0);
  }

  /**
   * Settles on the first CONNECTED state or on a disconnected or unknown state; the connectivity
   * subscription stays active until onCancel disposes it.
   */
  public class TaskItemNetCheck extends TaskItem<Boolean> {
    private Disposable connectivitySubscription;

    TaskItemNetCheck(BTaskItemListener itemListener) {
      super(itemListener);
    }

    @Override
    public void onCancel() {
      if (connectivitySubscription != null) {
        connectivitySubscription.dispose();
      }
    }

    @Override
    public void run() {
      BLiveLogger.d(getTaskName());
      connectivitySubscription = com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeNetworkConnectivity(context)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(connectivity -> {
            // DISCONNECTED and UNKNOWN fail the task with error -1, whose message includes the
            // network type name; other states such as CONNECTING are ignored and the task keeps
            // waiting.
            if (connectivity.state() == NetworkInfo.State.DISCONNECTED
                || connectivity.state() == NetworkInfo.State.UNKNOWN) {
              BLiveError bLiveError = BLiveError.getNewError(-1,
                  context.getString(R.string.blive_live_network_failure, connectivity.typeName()));
              setError(bLiveError);
            } else if (connectivity.state() == NetworkInfo.State.CONNECTED) {
              setResult(true);
            }
          });

    }

    @Override
    public String getTaskName() {
      return "TaskItemNetCheck";
    }
  }


  /**
   * Exchanges room id, user id and sig for a token, the agent list and the report URL. Every
   * failure branch both fails the task and reports to the listener.
   */
  public class TaskItemRoomTokenEnter extends TaskItem<Boolean> {
    private Disposable subscriptionOfRequest;

    TaskItemRoomTokenEnter(BTaskItemListener itemListener) {
      super(itemListener);
    }


    @Override
    public void onCancel() {
      if (subscriptionOfRequest != null) {
        subscriptionOfRequest.dispose();
      }
    }

    @Override
    public void run() {
      BLiveLogger.d(getTaskName());
      Map<String, String> enterInfo = new HashMap<>();
      enterInfo.put(ROOM_ID, bLiveParams.getRoomId());
      enterInfo.put(USER_ID, bLiveParams.getUserId());
      enterInfo.put(SIG, bLiveParams.getSig());
      // The body is a flat JSON object with room_id, user_id and sig, sent as UTF-8 JSON.
      RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(enterInfo));
      subscriptionOfRequest = getWebServer().getTokenBySign(body)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(responModel -> {
            // Outcomes: an unsuccessful response gives -15; missing data, token or services gives
            // -5; services without agents also gives -5; only a complete response sets the result.
            if (responModel.isSuccess()) {
              JsonObject model = responModel.getData();
              if (model != null && model.has(TOKEN) && model.has(SERVICES)) {
                token = model.get(TOKEN).getAsString();
                JsonObject service = model.getAsJsonObject(SERVICES);
                if (service.has(AGENTS)) {
                  // The default report URL is used unless services carries its own "collection"
                  // entry.
                  String url = REPORT_URL;
                  if (service.has(PLAYER_REPORT)) {
                    url = service.get(PLAYER_REPORT).getAsString();
                  }
                  // Report parameters are set on the shared RTMP engine before the agent list is
                  // parsed, including the user number from the extra params.
                  BLiveRtmpEngine.getInstance(context)
                      .setReportParams(bLiveParams.getAppId(), bLiveParams.getRoomId(),
                          bLiveParams.getUserId(), bLiveParams.getExtra().getUserNumber(),
                          url);
                  JsonElement agentJSON = service.get(AGENTS).getAsJsonArray();
                  // The agents array is re-serialized to a string and parsed into Agent objects,
                  // replacing any list from an earlier run.
                  agentsList = gson.fromJson(agentJSON.toString(), new TypeToken<List<Agent>>() {
                  }.getType());
                  setResult(true);
                } else {
                  BLiveError bLiveError = BLiveError.getNewError(-5);
                  setError(bLiveError);
                  onBLiveError(bLiveError);
                }
              } else {
                BLiveError bLiveError = BLiveError.getNewError(-5);
                setError(bLiveError);
                onBLiveError(bLiveError);
              }
            } else {
              BLiveError bLiveError = BLiveError.getNewError(-15);
              setError(bLiveError);
              onBLiveError(bLiveError);
            }
          }, throwable -> {
            // A transport or parsing failure is wrapped into an SDK error and sent both to the
            // task and to the listener.
            setError(BLiveError.getNewError(throwable));
            onBLiveError(BLiveError.getNewError(throwable));
          });
    }

    @Override
    public String getTaskName() {
      return "TaskItemRoomTokenEnter";
    }
  }

  /**
   * Connects the websocket to the first agent with the rest as backups, then logs in with the
   * token; the task settles from the login subject or from the failure subject.
   */
  public class TaskItemRoomServer extends TaskItem<Boolean> {
    private Disposable subscription;

    TaskItemRoomServer(BTaskItemListener itemListener) {
      super(itemListener);
    }

    @Override
    public void onCancel() {
      super.onCancel();
      if (subscription != null) {
        subscription.dispose();
      }
    }

    @Override
    public void run() {
      BLiveLogger.d(getTaskName());
      RoomServer roomServer = getRoomServer();
      // An open connection is closed and the server reset first, so a rerun of this task always
      // starts from a fresh connection.
      if (roomServer.getWSConnectionState() == BJNetworkClientState.Connected) {
        roomServer.disconnect();
      }
      roomServer.reset();
      // The earlier failure subscription is dropped so one failure does not reach several handlers
      // from earlier runs.
      if (subscriptionOfRoomServerFailure != null) {
        subscriptionOfRoomServerFailure.dispose();
      }
      subscriptionOfRoomServerFailure = getRoomServer().getSubjectOfFailure()
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(throwable -> {
            BLiveError bLiveError = BLiveError.getNewError(throwable);
            // Any IOException from the room server is reported as error -11 instead of the generic
            // wrapped error.
            if (throwable instanceof IOException) {
              bLiveError = new BLiveError(-11, "rs服务已断开，请确认网络连接，并尝试重连");
            }
            // The listener is called directly only when getQueue() returns null; in every case the
            // failure is also set on the task.
            if (getQueue() == null) {
              bLiveListener.onError(bLiveError.getCode(), bLiveError.getMessage(), null);
            }
            setError(bLiveError);
          });
      // An empty agent list, or a null first agent, is reported to the listener as -6 and the task
      // returns before any connection attempt.
      if (agentsList.isEmpty()) {
        bLiveListener.onError(-6, "", null);
        return;
      }
      Agent agent = agentsList.get(0);
      if (agent == null) {
        bLiveListener.onError(-6, "", null);
        return;
      }
      // The first agent's URL is the primary address, and the full list, first entry included, is
      // handed over as backups.
      roomServer.setAddress(agent.getUrl());
      roomServer.setBackupIpAddrs(agentsList);
      try {
        roomServer.connect();
      } catch (Exception e) {
        BLiveLogger.d(e.getMessage());
        roomServer.disconnect();
        // A connect exception disconnects the server and fails the task with -48.
        setError(BLiveError.getNewError(-48));
        e.printStackTrace();
      }

      subscription = roomServer.getSubjectOfLogin()
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(isSuccess -> {
            // A false login result fails the task with -7 and also reports it to the listener.
            if (isSuccess) {
              setResult(true);
            } else {
              BLiveError bLiveError = BLiveError.getNewError(-7, "roomserver登录失败");
              setError(bLiveError);
              onBLiveError(bLiveError);
            }
          });
      // The login uses the same roomId@appId form as startMixTranscode, plus the numeric role
      // type, the token and the extra params.
      LoginReq loginReq = new LoginReq(bLiveParams.getRoomId() + "@" + bLiveParams.getAppId(),
          bLiveParams.getUserId(),
          bLiveParams.getType().getType(),
          token, bLiveParams.getExtra());
      roomServer.login(loginReq);
    }

    @Override
    public String getTaskName() {
      return "TaskItemRoomServer";
    }
  }

  /**
   * Joins the RTC room as the last queue step for anchors; onEnterRoom settles the task, while
   * onExitRoom, onConnectionLost and onError fail it.
   */
  public class TaskItemBRTCRoomServer extends TaskItem<Boolean> {

    TaskItemBRTCRoomServer(BTaskItemListener itemListener) {
      super(itemListener);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void run() {
      BLiveLogger.d(getTaskName());
      ConnectParams connectParams = new ConnectParams(bLiveParams.getAppId(), bLiveParams.getRoomId(), bLiveParams.getUserId(), bLiveParams.getSig());
      RtcEngine2.getInstance(context).setListener(new RtcEventListener() {
        @Override
        public void onEnterRoom(long elapsed) {
          BLiveLogger.d("onEnterRoom");
          // The join flag is set before the task result so code reacting to the result sees
          // isJoinWebRTCRoom as true.
          isJoinWebRTCRoom = true;
          setResult(true);
          if (bLiveListener != null) {
            bLiveListener.onEnterRoom(elapsed);
          }
        }

        @Override
        public void onExitRoom(int reason) {
          BLiveLogger.d("onExitRoom");
          isJoinWebRTCRoom = false;
          //退出房间，做错误提示
          BLiveError onBLiveError = BLiveError.getNewError(-70);
          // Exit fails the task with -70 and also sends that error and onExitRoom to the listener.
          setError(onBLiveError);
          onBLiveError(onBLiveError);
          if (bLiveListener != null) {
            bLiveListener.onExitRoom(reason);
          }
        }


        @Override
        public void onUserAudioAvailable(String user, boolean available) {
          if (bLiveListener != null) {
            bLiveListener.onUserAudioAvailable(user, available);
          }
        }

        @Override
        public void onUserVideoAvailable(String user, boolean available) {
          if (bLiveListener != null) {
            bLiveListener.onUserVideoAvailable(user, available);
          }
        }

        @Override
        public void onUserSubStreamAvailable(String user, boolean available) {
          if (bLiveListener != null) {
            bLiveListener.onUserSubStreamAvailable(user, available);
          }
        }

        @Override
        public void onFirstVideoFrame(String user, int width, int height, int streamType) {
          if (bLiveListener != null) {
            bLiveListener.onFirstVideoFrame(user, width, height, streamType);
          }
        }

        @Override
        public void onFirstAudioFrame(String user) {
          if (bLiveListener != null) {
            bLiveListener.onFirstAudioFrame(user);
          }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<Object> userVolumes, int totalVolume) {
          if (bLiveListener != null) {
            bLiveListener.onUserVoiceVolume(userVolumes, totalVolume);
          }
        }

        @Override
        public void onStatistics(RtcStatistics brtcStatistics) {
          if (bLiveListener != null) {
            bLiveListener.onStatistics(brtcStatistics);
          }
        }

        @Override
        public void onConnectionLost() {
          // A lost connection fails the task with -70, but the listener receives only
          // onConnectionLost, not an error.
          BLiveError onBLiveError = BLiveError.getNewError(-70);
          setError(onBLiveError);
          if (bLiveListener != null) {
            bLiveListener.onConnectionLost();
          }
        }

        @Override
        public void onTryToReconnect() {
          if (bLiveListener != null) {
            bLiveListener.onTryToReconnect();
          }
        }

        @Override
        public void onConnectionRecovery() {
          if (bLiveListener != null) {
            bLiveListener.onConnectionRecovery();
          }
        }

        @Override
        public void onError(int errorCode, String msg, Bundle extraInfo) {
          // The task fails with -69 while the listener receives the engine's own code, message and
          // extra bundle.
          BLiveError bLiveError = BLiveError.getNewError(-69);
          setError(bLiveError);
          if (bLiveListener != null) {
            bLiveListener.onError(errorCode, msg, extraInfo);
          }
        }

        public void onSwitchRole(int errCode, String errMsg) {

        }

        @Override
        public void onRemoteUserEnterRoom(String user) {
          if (bLiveListener != null) {
            bLiveListener.onRemoteUserEnterRoom(user);
          }
        }

        @Override
        public void onRemoteUserLeaveRoom(String user, int reason) {
          if (bLiveListener != null) {
            bLiveListener.onRemoteUserLeaveRoom(user, reason);
          }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] dataByte) {
          if (bLiveListener != null) {
            bLiveListener.onRecvCustomCmdMsg(userId, cmdID, seq, dataByte);
          }
        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
          if (bLiveListener != null) {
            bLiveListener.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
          }
        }

        @Override
        public void onRecvSEIMsg(String user, byte[] message) {
          if (bLiveListener != null) {
            bLiveListener.onRecvSEIMsg(user, message);
          }
        }

        @Override
        public void onStreamConnectionChange(String user, ConnectionState brtcStreamState) {
          if (bLiveListener != null) {
            bLiveListener.onStreamConnectionChange(user, brtcStreamState);
          }
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
          if (bLiveListener != null) {
            bLiveListener.onSendFirstLocalAudioFrame();
          }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
          if (bLiveListener != null) {
            bLiveListener.onSendFirstLocalVideoFrame(streamType);
          }
        }

        @Override
        public void onScreenCaptureStarted() {
          if (bLiveListener != null) {
            bLiveListener.onScreenCaptureStarted();
          }
        }

        @Override
        public void onScreenCapturePaused() {
          if (bLiveListener != null) {
            bLiveListener.onScreenCapturePaused();
          }
        }

        @Override
        public void onScreenCaptureResumed() {
          if (bLiveListener != null) {
            bLiveListener.onScreenCaptureResumed();
          }
        }

        @Override
        public void onScreenCaptureStoped(int reason) {
          if (bLiveListener != null) {
            bLiveListener.onScreenCaptureStoped(reason);
          }
        }
      });
      // Joining after the listener is set lets onEnterRoom settle this task; the listener stays
      // installed until loginBRTCRoom replaces it.
      RtcEngine2.getInstance(context).joinRoom(connectParams);
    }


    @Override
    public String getTaskName() {
      return "TaskItemBRTCRoomServer";
    }
  }
}
