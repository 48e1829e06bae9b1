/*
 * Runs a replay session: it logs in with prepared login info, then fetches the media address, dot
 * info and content metadata through chained asynchronous requests, and keeps each result in fields
 * that the getters return. The metadata chain goes from rule address to rule to per-kind data
 * loaded through ReplayMetaDataApi. A local path does the same from a ccr directory on disk.
 * During playback, dataEngineUpdatePlayTime walks the cached page, animation and draw lists from
 * saved cursor indices and reports what is due at the play time. Call replayPrepare or
 * localReplayPrepare first; network fetches report NOT_LOGIN until doLogin has succeeded.
 */
package com.bokecc.sdk.mobile.live.engine;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.net.replay.callback.RequestListener;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayDotInfo;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayLoginResponse;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayMetaDataRule;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayMetaDataRuleAddress;
import com.bokecc.sdk.mobile.live.net.replay.request.impl.ContentRoleAddressRequest;
import com.bokecc.sdk.mobile.live.net.replay.request.impl.ReplayDotRequest;
import com.bokecc.sdk.mobile.live.net.replay.request.impl.ReplayLoginRequest;
import com.bokecc.sdk.mobile.live.net.replay.request.impl.ReplayMediaRequest;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.BaseRecordInfo;
import com.bokecc.sdk.mobile.live.pojo.RecordInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.callback.PageInfoCallback;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPracticeInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPracticeMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayUrlInfo;
import com.bokecc.sdk.mobile.live.util.JsonStream;
import com.bokecc.sdk.mobile.live.util.json.JsonTextReader;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * One instance holds one session. Login and fetch results land in fields that later steps and the
 * getters read, so the order of calls matters: login fills roomId and liveToken, the rule address
 * feeds fireContentRule, and fireContentRule creates the metaDataApi that every metadata getter
 * reads.
 */
public class DataEngine {

    private static final String LOG_TAG = "DataEngine";
    /**
     * Kept only to pass to ReplayMetaDataApi when fireContentRule builds it.
     */
    private Context context;

    private ReplayLoginInfo loginInfo;
    /**
     * Each request object is held so releaseReplay can cancel it if it is still running.
     */
    private ReplayLoginRequest loginRequest;
    /**
     * checkLoginReady treats a non-null value as logged in. It is set by a successful doLogin or
     * built from replay.json by doFetchLocalMediaInfo, and replayPrepare clears it.
     */
    private ReplayLoginResponse loginResponse;
    private ReplayMediaRequest mediaRequest;
    private ReplayUrlInfo replayMediaInfo;
    private ReplayDotRequest dotRequest;
    private ReplayDotInfo dotInfo;
    private ContentRoleAddressRequest contentRoleRequest;
    private ReplayMetaDataRuleAddress metaDataRuleAddress;
    /**
     * Replaced by each fireContentRule or configureLocalContentData call. While it is null, every
     * fetchReplay getter returns a fresh empty list, or null for the rule.
     */
    private ReplayMetaDataApi metaDataApi;
    /**
     * FETCHING makes a second doFetchMediaInfo return at once. A failure goes back to IDLE so a
     * retry can start; success goes to FINISHED, which does not block a later refetch.
     */
    private FetchState mediaState = FetchState.IDLE;
    /**
     * Becomes FINISHED only in onMetaLoadSuccess. It gates showDraws and the clearing of the draw
     * cache when the page changes.
     */
    private FetchState metaDataState = FetchState.IDLE;
    private String localCcrPath;
    private String localMediaPath;
    /**
     * Both are copied from the login response. roomId goes into the media, dot and rule-address
     * requests; the token goes only into the media request.
     */
    private String liveToken;
    private String roomId;
    /**
     * Created with a count of 5 only by autoConfigureReplayAll. The media, dot, rule-address and
     * rule steps each count it down once per result, and the metadata load counts it down once on
     * success, which makes five. It stays set afterwards, so later standalone fetches also count
     * it down; counting down at zero does nothing.
     */
    private CountDownLatch latch;

    private final Object lock = new Object();

    public interface Callback<T> {
        void onResult(T response);
    }

    /**
     * Lets autoConfigureReplayAll continue after login with the engine in hand. doLogin calls it
     * after the plain callback, with the same Response.
     */
    private interface LoginCallBack<T> {
        void onComplete(DataEngine engine, T response);
    }

    /**
     * 自动配置时的回调接口
     */
    public interface AutoCallBack<T> {
        /**
         * Receives the shared latch so the caller can read how many of the five steps remain. The
         * latch is null when the steps run outside autoConfigureReplayAll.
         */
        void onResult(CountDownLatch latch, T response);
    }

    /**
     * 每个接口的任务都是异步操作，使用该事件表明某一任务已经执行完毕
     */
    public interface EventType {

        /** 使用自动配置方法调用时生成的eventId*/
        int AUTO_CONFIGURE = 7;
        /** 无意义eventId */
        int DEFAULT = 0;
        /** 未登录的eventId */
        int NOT_LOGIN = -1;

        /** 登录生命周期的eventId*/
        int LOGIN = 1;
        /**
         * These are the Response types that doFetchMediaInfo and doFetchDotInfo report, on both
         * success and failure.
         */
        int DO_MEDIA = 2;
        int DO_DOT = 3;

        /** 内容生命周期的eventId */
        int DO_RULE_ADDRESS = 4;
        int DO_RULE = 5;
        int FETCH_MEDIA = 201;
        int FETCH_DOT = 301;
        int FETCH_RULE_ADDRESS = 401;
        int FETCH_RULE = 501;

        /** 元数据解析的一级eventId */
        int DO_META_DATA = 6;

        /**<b>二级</b> eventId */
        int FETCH_META_DATE_BROADCAST = 601;
        int FETCH_META_DATE_CHAT = 602;
        int FETCH_META_DATE_QA = 603;
        int FETCH_META_DATE_PRACTICE = 604;
        int FETCH_META_DATE_PAGE = 605;
        int FETCH_META_DATE_DRAW = 606;
        int FETCH_META_DATE_ANIMATION = 607;

        int DO_META_DATA_BROADCAST = 61;
        int DO_META_DATA_CHAT = 62;
        int DO_META_DATA_QA = 63;
        int DO_META_DATA_PRACTICE = 64;
        int DO_META_DATE_PAGE = 65;
        int DO_META_DATE_DRAW = 66;
        int DO_META_DATE_ANIMATION = 66;


    }

    /**
     * Passed to every callback. type is an EventType value naming the step, and code holds an
     * ErrorCode value or the failure code from the request.
     */
    public static class Response {

        public int type;
        public boolean isSuccess;
        public int code;
        public String msg = "";

        public Response(int type, boolean isSuccess, int code, String msg) {
            this.code = code;
            this.msg = msg;
            this.isSuccess = isSuccess;
            this.type = type;
        }

        /**
         * Leaves code at 0 and msg as its field default; fireMetaData uses it for DO_META_DATA.
         */
        public Response(int type, boolean isSuccess) {
            this.type = type;
            this.isSuccess = isSuccess;
        }

        @Override
        public String toString() {
            return " Response{" +
                    "type=" + type +
                    ", isSuccess=" + isSuccess +
                    ", code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    /**
     * 设置回放登录信息，并清除之前的登录结果
     */
    public void replayPrepare(Context ct, ReplayLoginInfo info) {
        context = ct;
        loginInfo = info;
        // Clearing these makes checkLoginReady refuse network fetches until doLogin succeeds for
        // the new info, and makes fireContentRule stop until a new rule address arrives.
        loginResponse = null;
        replayMediaInfo = null;
        metaDataRuleAddress = null;

        ELog.d(LOG_TAG, "replayPrepare:" + info.toString());
    }

    public void doLogin(final Callback<Response> callback) {
        doLogin(callback, null);
    }

    /**
     * Builds the login request and keeps it for releaseReplay. The success path stores the
     * response, token and roomId before notifying anyone, so a callback may start the next fetch
     * at once, as autoConfigureReplayAll does.
     */
    public void doLogin(final Callback<Response> callback, final LoginCallBack<Response> loginCallBack) {
        ELog.d(LOG_TAG, "doLogin");
        loginRequest = new ReplayLoginRequest(loginInfo, new RequestListener<ReplayLoginResponse>() {
            @Override
            public void onSuccess(ReplayLoginResponse result) {
                // Stored first so that checkLoginReady passes for fetches started from inside the
                // callbacks below.
                loginResponse = result;
                liveToken = loginResponse.getLiveToken();
                roomId = loginResponse.getRoomId();

                Response response = new Response(EventType.LOGIN, true, ErrorCode.SUCCESS.getCode(), "");
                if (callback != null) {
                    callback.onResult(response);
                }

                if (loginCallBack != null) {
                    loginCallBack.onComplete(DataEngine.this, response);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure leaves any earlier loginResponse, token and roomId in place.
                Response response = new Response(EventType.LOGIN, false, code, msg);
                ELog.e(LOG_TAG, "doLogin:" + response.toString());
                if (callback != null) {
                    callback.onResult(response);
                }
                if (loginCallBack != null) {
                    loginCallBack.onComplete(DataEngine.this, response);
                }
            }
        });
    }

    /**
     * 获取回放的媒体信息
     */
    public void doFetchMediaInfo(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        // checkLoginReady returns true when login is not ready, after it has already reported
        // NOT_LOGIN to the callback. The FETCHING check drops a duplicate call without reporting
        // anything.
        if (checkLoginReady(callback)) return;
        if (mediaState == FetchState.FETCHING) return;
        ELog.d(LOG_TAG, "doFetchMediaInfo");
        mediaState = FetchState.FETCHING;

        mediaRequest = new ReplayMediaRequest(loginInfo.getUserId(), liveToken,
                loginInfo.getRecordId(), roomId, new RequestListener<ReplayUrlInfo>() {

            @Override
            public void onSuccess(ReplayUrlInfo result) {
                replayMediaInfo = result;

                // The latch is counted down before the callbacks run, so an AutoCallBack already
                // sees this step. For example, the first finished step of five shows a count of 4.
                if (latch != null) {
                    latch.countDown();
                }
                Response response = new Response(EventType.DO_MEDIA, true, ErrorCode.SUCCESS.getCode(), "");
                if (callback != null) {
                    callback.onResult(response);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, response);
                }
                // Set after the callbacks, so isMediaFetched still returns false inside them.
                mediaState = FetchState.FINISHED;
            }

            @Override
            public void onFailure(int code, String msg) {
                Response response = new Response(EventType.DO_MEDIA, false, code, msg);
                ELog.e(LOG_TAG, "doFetchMediaInfo:" + response.toString());
                if (latch != null) {
                    latch.countDown();
                }
                if (callback != null) {
                    callback.onResult(response);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, response);
                }
                mediaState = FetchState.IDLE;
            }
        });
    }

    /**
     * 获取打点信息
     */
    public void doFetchDotInfo(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        // Unlike media, this fetch has no in-flight guard; each call builds a new request and
        // replaces dotRequest.
        if (checkLoginReady(callback)) return;
        ELog.d(LOG_TAG, "doFetchDotInfo");

        dotRequest = new ReplayDotRequest(roomId, loginInfo.getUserId(), loginInfo.getRecordId(),
                new RequestListener<ReplayDotInfo>() {

                    @Override
                    public void onSuccess(ReplayDotInfo result) {
                        dotInfo = result;
                        if (latch != null) {
                            latch.countDown();
                        }
                        Response response = new Response(EventType.DO_DOT, true, ErrorCode.SUCCESS.getCode(), "");
                        if (callback != null) {
                            callback.onResult(response);
                        }
                        if (autoCallback != null) {
                            autoCallback.onResult(latch, response);
                        }
                        // Set after the callbacks, so isDotFetched inside them still shows the
                        // earlier value.
                        dotFetched = true;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Response response = new Response(EventType.DO_DOT, false, code, msg);
                        ELog.e(LOG_TAG, "doFetchDotInfo:" + response.toString());
                        if (latch != null) {
                            latch.countDown();
                        }
                        if (callback != null) {
                            callback.onResult(response);
                        }
                        if (autoCallback != null) {
                            autoCallback.onResult(latch, response);
                        }
                        dotFetched = false;
                    }
                });
    }

    /**
     * 获取replay媒体内容
     */
    public ReplayUrlInfo fetchReplayMedia() {
        // Null until a media fetch succeeds, and cleared again by replayPrepare.
        return replayMediaInfo;
    }


    /**
     * 打点信息
     */
    public ReplayDotInfo fetchReplayDotInfo() {
        return dotInfo;
    }


    /**
     * 获取replay内容请求地址内容
     */
    public ReplayMetaDataRuleAddress fetchReplayMetaDataRuleAddress() {
        return metaDataRuleAddress;
    }

    /**
     * 内容Rule,用于获取具体数据请求地址
     */
    public ReplayMetaDataRule fetchReplayMetaDataRule() {
        // Null until fireContentRule or configureLocalContentData has created the api.
        if (metaDataApi != null) {
            return metaDataApi.getDataRule();
        }
        return null;
    }

    /**
     * 文字广播消息
     */
    public ArrayList<ReplayStaticBroadCastMsg> fetchReplayBroadCastMsgs() {
        // Each getter below follows this pattern: it returns the api's own list when the api
        // exists, otherwise a new empty list.
        if (metaDataApi != null) {
            return metaDataApi.getStaticBroadCastMsgs();
        }
        return new ArrayList<ReplayStaticBroadCastMsg>();
    }

    /**
     * 聊天消息
     */
    public ArrayList<ReplayStaticChatMsg> fetchReplayChatMsgs() {
        if (metaDataApi != null) {
            return metaDataApi.getStaticChatMsgs();
        }
        return new ArrayList<ReplayStaticChatMsg>();
    }

    /**
     * 问答消息
     */
    public ArrayList<ReplayStaticQAMsg> fetchReplayQaMsgs() {
        if (metaDataApi != null) {
            return metaDataApi.getStaticQaMsgs();
        }
        return new ArrayList<ReplayStaticQAMsg>();
    }

    /**
     * 练习消息
     */
    public ArrayList<ReplayStaticPracticeMsg> fetchReplayPracticeMsgs() {
        if (metaDataApi != null) {
            return metaDataApi.getStaticPracticeMsgs();
        }
        return new ArrayList<ReplayStaticPracticeMsg>();
    }

    /**
     * 翻页信息获取
     */
    public ArrayList<ReplayStaticPageInfo> fetchReplayPagesList() {
        if (metaDataApi != null) {
            return metaDataApi.getPagesList();
        }
        return new ArrayList<ReplayStaticPageInfo>();
    }

    /**
     * 画画信息获取
     */
    public List<ReplayDrawData> fetchReplayDrawDatas(String docId, int pageNum) {
        if (metaDataApi != null) {
            return metaDataApi.getDrawDatas(docId, pageNum);
        }
        return Collections.synchronizedList(new ArrayList<ReplayDrawData>());
    }

    /**
     * 动画 获取
     */
    public ArrayList<ReplayStaticPageAnimation> fetchReplayAnimation() {
        if (metaDataApi != null) {
            return metaDataApi.getAnimationList();
        }
        return new ArrayList<ReplayStaticPageAnimation>();
    }

    /**
     * 全局画画信息获取
     */
    public ArrayList<ReplayDrawData> fetchReplayGlobalList() {
        if (metaDataApi != null) {
            return metaDataApi.getGlobalList();
        }
        return new ArrayList<ReplayDrawData>();
    }


    /**
     * 转换为developer需要的数据文本消息
     */
    public ArrayList<ReplayBroadCastMsg> fetchReplayBroadCastMsgsForUser() {
        // The ForUser methods convert the raw static lists through the pojo classes' converters;
        // with no api they convert an empty list.
        return ReplayBroadCastMsg.toReplayBroadCastMsgList(fetchReplayBroadCastMsgs());
    }

    /**
     * 转换为developer需要的数据聊天消息
     */
    public TreeSet<ReplayChatMsg> fetchReplayChatMsgsForUser() {
        List<ReplayChatMsg> list = ReplayChatMsg.toReplayChatMsgList(fetchReplayChatMsgs());
        // The comparator is a ReplayChatMsg instance. A TreeSet keeps only one of any messages
        // that the comparator judges equal.
        TreeSet<ReplayChatMsg> sortedSet = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
        sortedSet.addAll(list);
        return sortedSet;
    }

    /**
     * 转换为developer需要的数据问答消息
     */
    public TreeSet<ReplayQAMsg> fetchReplayQaMsgForUser() {
        return ReplayQAMsg.toReplayQAMsgList(fetchReplayQaMsgs());
    }


    /**
     * 转换为developer需要的数据练习消息
     */
    public ArrayList<ReplayPracticeInfo> fetchReplayPracticeMsgsForUser() {
        return ReplayPracticeInfo.toReplayPracticeList(fetchReplayPracticeMsgs());
    }

    /**
     * 转换为developer需要的数据翻页信息
     */
    public ArrayList<ReplayPageInfo> fetchReplayPagesListForUser(PageInfoCallback callBack) {
        // The callback is passed straight to the converter and is not used here.
        return ReplayStaticPageInfo.toReplayPageInfoList(fetchReplayPagesList(), callBack);
    }

    /**
     * 获取回放登陆时响应的信息
     */
    public ReplayLoginResponse getReplayLoginResponse() {
        return loginResponse;
    }

    /**
     * 获取登录需要的数据
     */
    public ReplayLoginInfo getReplayLoginInfo() {
        return loginInfo;
    }

    /**
     * 资源释放
     */
    public void releaseReplay() {
        // Each held request is cancelled and dropped. metaDataApi is cancelled but kept, so the
        // fetch getters still read from it, and the fetch states are left as they are.
        if (loginRequest != null) {
            loginRequest.cancleRequest();
            loginRequest = null;
        }
        if (mediaRequest != null) {
            mediaRequest.cancleRequest();
            mediaRequest = null;
        }
        if (contentRoleRequest != null) {
            contentRoleRequest.cancleRequest();
            contentRoleRequest = null;
        }
        if (dotRequest != null) {
            dotRequest.cancleRequest();
            dotRequest = null;
        }
        if (metaDataApi != null) {
            metaDataApi.cancelRequest();
        }
    }

    /**
     * Runs login first. Only if it succeeds does the chain create a five-count latch and start
     * media, dot and content loading together. A failed login reaches only the callback, and no
     * latch is created. callback must not be null, because it is called directly when
     * replayPrepare was skipped.
     */
    public void autoConfigureReplayAll(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        if (loginInfo == null) {
            ELog.e(LOG_TAG, "autoConfigureReplayAll error,not call replayPrepare ");
            callback.onResult(new Response(EventType.NOT_LOGIN,
                    false, ErrorCode.NOT_LOGIN.getCode(), "replay not login"));
            return;
        }
        doLogin(callback, new LoginCallBack<Response>() {
            @Override
            public void onComplete(DataEngine engine, Response response) {
                if (response.isSuccess) {
                    // Five count-downs match the media, dot, rule-address, rule and
                    // metadata-complete steps, so a count of 0 means every step has reported.
                    latch = new CountDownLatch(5);
                    engine.doFetchMediaInfo(callback, autoCallback);
                    engine.doFetchDotInfo(callback, autoCallback);
                    engine.configureContentData(callback, autoCallback);
                }
            }
        });
    }

    /**
     * 设置本地ccr目录路径
     */
    public void localReplayPrepare(String ccrPath) {
        // A missing directory only logs. Any earlier localCcrPath is kept and no callback is
        // involved.
        File file = new File(ccrPath);
        if (!file.exists()) {
            ELog.e(LOG_TAG, "localReplayPrepare ccr dir is not exists");
            return;
        }

        this.localCcrPath = ccrPath;
        ELog.d(LOG_TAG, "localReplayPrepare：" + ccrPath);

    }

    /**
     * 本地播放，必须先调用 {@link #localReplayPrepare(String)}
     */
    public void doFetchLocalMediaInfo(Callback<Response> callback) {
        // Returns without calling the callback when localReplayPrepare has not set a path.
        if (localCcrPath == null) {
            ELog.e(LOG_TAG, "doFetchLocalMediaInfo mLocalCcrPath is null");
            return;
        }
        // c.mp4 is preferred, then a file named c. If neither exists the path becomes empty, which
        // leads to the failure result at the end.
        File file = new File(localCcrPath + "/c.mp4");
        if (file.exists()) {
            localMediaPath = file.getAbsolutePath();
        } else {
            File file1 = new File(localCcrPath + "/c");
            if (file1.exists()) {
                localMediaPath = file1.getAbsolutePath();
            } else {
                localMediaPath = "";
            }
        }

        // A login response is built locally so that getReplayLoginResponse returns room and
        // template data for local playback. These setters give the defaults that stay when the
        // JSON is missing or lacks a field.
        File replayJson = new File(localCcrPath + File.separator + "replay.json");
        if (replayJson.exists()) {
            loginResponse = new ReplayLoginResponse();
            String json = readReplayJson(replayJson.getAbsolutePath());
            TemplateInfo info = new TemplateInfo();
            RoomInfo roomInfo = new RoomInfo();
            loginResponse.setTemplateInfo(info);
            loginResponse.setRoomInfo(roomInfo);

            info.setChatView("0");
            info.setName("");
            info.setDescription("");
            info.setPdfView("0");
            info.setQaView("0");
            info.setStatus("1");
            info.setType("1");

            roomInfo.setName("");
            roomInfo.setBaseRecordInfo(new BaseRecordInfo());
            roomInfo.getBaseRecordInfo().setTitle("");
            roomInfo.getBaseRecordInfo().setDescription("");
            roomInfo.setReCordInfo(new RecordInfo());
            roomInfo.getRecordInfo().setTitle("");
            roomInfo.getRecordInfo().setDescription("");

            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String title = jsonObject.optString("title", "");
                    roomInfo.setName(title);
                    roomInfo.getBaseRecordInfo().setTitle(title);
                    roomInfo.getRecordInfo().setTitle(title);

                    String desc = jsonObject.optString("description", "");
                    roomInfo.getBaseRecordInfo().setDescription(desc);
                    roomInfo.getRecordInfo().setDescription(desc);

                    // optInt falls back to 1 when the key is missing or not a number.
                    roomInfo.setDocumentDisplayMode(jsonObject.optInt("documentDisplayMode", 1));

                    // When template is absent, optJSONObject returns null and the resulting
                    // exception is caught here. The template defaults then stay, while the title,
                    // description and display mode already read are kept.
                    try {
                        JSONObject jsonTemplate = jsonObject.optJSONObject("template");
                        info.setChatView(jsonTemplate.optString("chat", "0"));
                        info.setQaView(jsonTemplate.optString("qa", "0"));
                        info.setPdfView(jsonTemplate.optString("dp", "0"));
                        info.setType(jsonTemplate.optString("type", "1"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The result depends only on whether a media file was found; replay.json is optional.
        if (!TextUtils.isEmpty(localMediaPath)) {
            callback.onResult(new Response(EventType.DO_MEDIA, true, ErrorCode.SUCCESS.getCode(), ""));
        } else {
            callback.onResult(new Response(EventType.DO_MEDIA, false, ErrorCode.GET_PLAY_URL_FAILED.getCode(), ""));
        }
    }

    /**
     * 本地播放，对应 {@link #doFetchLocalMediaInfo(Callback)},获取本地播放路径
     */
    public String fetchLocalReplayMedia() {
        return localMediaPath;
    }

    /**
     * 读取本地回放json文件内容
     */
    private String readReplayJson(String jsonPath) {
        // Returns null both when reading fails and when the text is empty, and the caller checks
        // with TextUtils.isEmpty.
        try {
            Reader in = JsonStream.getFileReader(jsonPath);
            JsonTextReader jr = new JsonTextReader(in);
            String json = jr.readString();
            if (!TextUtils.isEmpty(json)) {
                return json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void configureContentData(final Callback<Response> callback) {
        configureContentData(callback, null);
    }

    /**
     * 加载内容数据,当调用该方法后，{@link #isMetaDataFetched() }返回为true,表示内容信息已获取
     */
    public void configureContentData(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        // Starts the network metadata chain: rule address, then rule, then per-kind data. The
        // caller's callback receives DO_RULE_ADDRESS, then the rule result, then the pages result,
        // then DO_META_DATA when all data has loaded.
        if (checkLoginReady(callback)) return;
        ELog.d(LOG_TAG, "configureContentData");
        // Set before the first request. A failure at the address or rule step returns the state to
        // IDLE.
        metaDataState = FetchState.FETCHING;
        fireContentRoleAddress(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                // The next step starts before the caller is told of the address result.
                if (response.isSuccess) {
                    configureFirstLevelData(callback, autoCallback);
                } else {
                    metaDataState = FetchState.IDLE;
                }
                callback.onResult(response);
                //获取角色的地址，通过获取的地址获取元数据json的rule
            }
        }, autoCallback);
    }

    /**
     * 加载本地ccr目录中的内容数据，必须先调用 {@link #localReplayPrepare(String)}
     */
    public void configureLocalContentData(final Callback<Response> callback) {
        // Needs no login. It reads from localCcrPath, so localReplayPrepare must have run first.
        ELog.d(LOG_TAG, "configureLocalContentData");
        metaDataState = FetchState.FETCHING;
        metaDataApi = new ReplayMetaDataApi(localCcrPath);
        metaDataApi.acquireLocalReplayMetaRule(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    fireLocalMetaData(callback);
                } else {
                    metaDataState = FetchState.IDLE;
                }
                callback.onResult(response);
            }
        });
    }

    /**
     * 加载一级内容数据json解析，当调用该方法后，{@link #isMetaDataFetched() }返回为true,表示内容信息已获取
     */
    public void configureFirstLevelData(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        ELog.d(LOG_TAG, "configureFirstLevelData");
        // Needs a rule address already fetched; otherwise fireContentRule logs and returns without
        // calling back.
        fireContentRule(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    //若是成功的，则进行后续的数据开始进行加载
                    fireMetaData(callback, autoCallback);
                } else {
                    metaDataState = FetchState.IDLE;
                }
                callback.onResult(response);
                //获取rule信息后，准备进行真正的json解析
            }
        }, autoCallback);
    }

    /**
     * 加载内容规则的请求地址，请先确保目前已完成login请求
     */
    public void fireContentRoleAddress(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        // Stores the result in metaDataRuleAddress, which fireContentRule needs.
        if (checkLoginReady(callback)) return;
        contentRoleRequest = new ContentRoleAddressRequest(roomId, loginInfo.getRecordId(),
                new RequestListener<ReplayMetaDataRuleAddress>() {
                    @Override
                    public void onSuccess(ReplayMetaDataRuleAddress result) {
                        metaDataRuleAddress = result;
                        if (latch != null) {
                            latch.countDown();
                        }
                        Response response = new Response(EventType.DO_RULE_ADDRESS, true, ErrorCode.SUCCESS.getCode(), "");
                        if (callback != null) {
                            callback.onResult(response);
                        }
                        if (autoCallback != null) {
                            autoCallback.onResult(latch, response);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Response response = new Response(EventType.DO_RULE_ADDRESS, false, code, msg);
                        ELog.e(LOG_TAG, "fireContentRoleAddress:" + response.toString());
                        if (latch != null) {
                            latch.countDown();
                        }
                        if (callback != null) {
                            callback.onResult(response);
                        }
                        if (autoCallback != null) {
                            autoCallback.onResult(latch, response);
                        }
                    }
                }
        );
    }


    /**
     * 加载rule具体请求，请先确保目前已完成login请求
     */
    public void fireContentRule(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        if (checkLoginReady(callback)) {
            ELog.e(LOG_TAG, "fireContentRule error, not login");
            return;
        }
        if (metaDataRuleAddress == null) {
            ELog.e(LOG_TAG, "fireContentRule error,not call fireContentRoleAddress ");
            return;
        }
        ELog.d(LOG_TAG, "fireContentRule");
        // Each call makes a new api and replaces the old one, so every getter switches to the new
        // data.
        metaDataApi = new ReplayMetaDataApi(loginInfo, context, metaDataRuleAddress);
        metaDataApi.acquireReplayMetaRule(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                // Counts down whether the rule request succeeded or failed.
                if (latch != null) {
                    latch.countDown();
                }
                if (callback != null) {
                    callback.onResult(response);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, response);
                }
            }
        });
    }

    /**
     * 准备获取元数据json解析,并获取真正的数据
     */
    public void fireMetaData(final Callback<Response> callback, final AutoCallBack<Response> autoCallback) {
        ELog.d(LOG_TAG, "fireMetaData");
        if (metaDataApi == null) {
            ELog.e(LOG_TAG, "fireMetaData metaDataApi == null");
            return;
        }

        // Per-kind results are only logged. Completion is signalled through onMetaLoadSuccess,
        // which marks the metadata FINISHED and reports DO_META_DATA.
        metaDataApi.setRequestCallBack(new ReplayMetaDataApi.RequestCallBack() {
            @Override
            public void onResult(int dataType, boolean isSuccess) {
                if (!isSuccess) {
                    ELog.e(LOG_TAG, "fireMetaData error dataType:" + dataType);
                }
            }

            @Override
            public void onMetaLoadSuccess() {
                metaDataState = FetchState.FINISHED;
                ELog.i(LOG_TAG, "fireMetaData onMetaLoadSuccess...");
                if (latch != null) {
                    latch.countDown();
                }
                Response response = new Response(EventType.DO_META_DATA, true);

                if (callback != null) {
                    callback.onResult(response);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, response);
                }
            }
        });
        metaDataState = FetchState.FETCHING;

        // Draws are requested only after pages succeed. pagesLoaded gates showDocPages, and the
        // pages result also goes to the caller's callback.
        metaDataApi.acquireReplayPages(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    pagesLoaded = true;
                    metaDataApi.acquireReplayDraw();
                } else {
                    pagesLoaded = false;
                }
                callback.onResult(response);
            }
        });
        // The remaining kinds start at once, without waiting for pages.
        metaDataApi.acquireReplayAnimation();
        metaDataApi.acquireReplayBroadCasts();
        metaDataApi.acquireReplayChats();
        metaDataApi.acquireReplayQas();
        metaDataApi.acquireReplayPractices();
    }

    /**
     * Local counterpart of fireMetaData. It has no AutoCallBack, but it still counts down a latch
     * left over from an earlier auto-configure.
     */
    public void fireLocalMetaData(final Callback<Response> callback) {
        ELog.d(LOG_TAG, "fireMetaData");
        if (metaDataApi == null) {
            ELog.e(LOG_TAG, "fireMetaData metaDataApi == null");
            return;
        }

        metaDataApi.setRequestCallBack(new ReplayMetaDataApi.RequestCallBack() {
            @Override
            public void onResult(int dataType, boolean isSuccess) {
                if (!isSuccess) {
                    ELog.e(LOG_TAG, "fireMetaData error dataType:" + dataType);
                }
            }

            @Override
            public void onMetaLoadSuccess() {
                metaDataState = FetchState.FINISHED;
                ELog.i(LOG_TAG, "fireMetaData onMetaLoadSuccess...");
                if (latch != null) {
                    latch.countDown();
                }
                Response response = new Response(EventType.DO_META_DATA, true);

                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
        metaDataState = FetchState.FETCHING;

        metaDataApi.acquireLocalReplayPages(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    pagesLoaded = true;
                    metaDataApi.acquireLocalReplayDraw();
                } else {
                    pagesLoaded = false;
                }
                callback.onResult(response);
            }
        });
        metaDataApi.acquireLocalReplayAnimation();
        metaDataApi.acquireLocalReplayBroadCasts();
        metaDataApi.acquireLocalReplayChats();
        metaDataApi.acquireLocalReplayQas();
        metaDataApi.acquireLocalReplayPractices();
    }


    /**
     * 异步加载的状态
     */
    enum FetchState {IDLE, FETCHING, FINISHED}

    /**
     * 检查登录状况,已登录，返回false;否则返回true
     */
    private boolean checkLoginReady(Callback<Response> callback) {
        // Returns true when not ready, after reporting NOT_LOGIN. callback must not be null here.
        if (loginInfo == null) {
            ELog.e(LOG_TAG, "doGetMediaInfo error,not call replayPrepare ");
            callback.onResult(new Response(EventType.NOT_LOGIN,
                    false, ErrorCode.NOT_LOGIN.getCode(), "replay not login"));
            return true;
        }

        if (loginResponse == null) {
            ELog.e(LOG_TAG, "doGetMediaInfo error,not call doLogin ");
            callback.onResult(new Response(EventType.NOT_LOGIN,
                    false, ErrorCode.NOT_LOGIN.getCode(), "replay not login"));
            return true;
        }
        return false;
    }

    /**
     * 页面回调数据
     */
    public interface DataCallBack {
        /**
         * Called only when the page found differs from the current one.
         */
        void dataEngineDidFetchPageDataAtTime(long playTime, ReplayStaticPageInfo pageInfo);

        /**
         * Called on every update in which a due animation matches the current page, so the same
         * animation can repeat.
         */
        void dataEngineDidFetchAnimationDataAtTime(long playTime, ReplayStaticPageAnimation animation);

        /**
         * One update may deliver several lists when more than 3000 draws are due.
         */
        void dataEngineDidFetchDrawDataAtTime(long playTime, List<ReplayDrawData> drawDataList);
    }


    /**
     * 处理两个比较特殊的字段
     */
    private boolean dotFetched;
    /**
     * Set by the pages result in fireMetaData or fireLocalMetaData; showDocPages does nothing
     * while it is false.
     */
    private boolean pagesLoaded;

    public boolean isDotFetched() {
        return dotFetched;
    }

    /**
     * 更新播放时间时出现的一些缓存值
     */
    private int pageIndex;
    /**
     * These indices are cursors: each scan starts from the saved index rather than from the start
     * of its list.
     */
    private int animationIndex;
    private int drawIndex;
    private ArrayList<ReplayStaticPageInfo> pagesCache;
    private ReplayStaticPageInfo currentPage;
    private List<ReplayStaticPageAnimation> animations;
    private List<ReplayDrawData> drawDatas;

    public boolean isMediaFetched() {
        return mediaState == FetchState.FINISHED;
    }

    public boolean isMetaDataFetched() {
        return metaDataState == FetchState.FINISHED;
    }

    /**
     * Clears only the page and its draws, not the page and animation cursors. The next
     * showDocPages reports the page again, and showDraws reloads its draws.
     */
    public void resetPage() {
        currentPage = null;
        drawDatas = null;
        drawIndex = 0;
    }

    /**
     * Starts at -1 so a first call with a play time of zero or more is not taken as a backward
     * seek.
     */
    private long lastPlayTime = -1;
    /**
     * Turns false for good once the global draw list is found empty.
     */
    private boolean mergeGlobalDraws = true;

    /**
     * 更新播放时间，拉取对应时间的数据
     */
    public synchronized void dataEngineUpdatePlayTime(final long playTime, final DataCallBack callBack) {
        // Pages run first because they set currentPage, which the animation filter and the draw
        // loading both read, and because a backward seek resets the cursors the other two use.
        showDocPages(playTime, callBack);
        showDocAnimation(playTime, callBack);
        showDraws(playTime, callBack);
    }

    public void showDocPages(long playTime, final DataCallBack callBack) {
        if (!pagesLoaded) {
            return;
        }
        // On a backward seek every cursor returns to 0 and currentPage is dropped, so the scan
        // starts again and the page is reported once more.
        if (lastPlayTime > playTime) {
            currentPage = null;
            animationIndex = 0;
            pageIndex = 0;
            drawIndex = 0;
        }
        lastPlayTime = playTime;

        // The list is fetched once and then kept.
        if (pagesCache == null) {
            pagesCache = fetchReplayPagesList();
        }

        ReplayStaticPageInfo newPage = null;
        ListIterator<ReplayStaticPageInfo> iterator = pagesCache.listIterator(pageIndex);
        while (iterator.hasNext()) {
            ReplayStaticPageInfo pageInfo = iterator.next();
            // The loop skips pages at or after playTime but does not stop there, so it ends on the
            // last page before playTime. With pages at 0, 1000 and 5000 and playTime 3000, it
            // picks the page at 1000 and pageIndex becomes 1.
            if (playTime != 0 && playTime <= pageInfo.getTime()) {
                continue;
            }
            // At time zero the first page from the cursor is taken.
            if (playTime == 0) {
                newPage = pageInfo;
                break;
            }
            // After next(), previousIndex is the index of the page just read, so pageIndex follows
            // newPage.
            if (iterator.hasPrevious()) {
                pageIndex = iterator.previousIndex();
            }
            newPage = pageInfo;
        }
        // The check compares object identity, so the same page found again is not reported twice.
        if (newPage != null && newPage != currentPage) {
            currentPage = newPage;
            callBack.dataEngineDidFetchPageDataAtTime(playTime, currentPage);

            // Dropping the cached draws makes showDraws load the new page's draws from index 0.
            if (metaDataState == FetchState.FINISHED) {
                // 数据已拉取到本地才配置绘图信息
                drawDatas = null;
                drawIndex = 0;
            }

        }
    }

    public void showDocAnimation(long playTime, final DataCallBack callBack) {
        // Fetched on first use and then kept.
        if (animations == null) {
            animations = fetchReplayAnimation();
        }
        ReplayStaticPageAnimation animationFchAnimation = null;
        ListIterator<ReplayStaticPageAnimation> iterator = animations.listIterator(animationIndex);
        while (iterator.hasNext()) {
            ReplayStaticPageAnimation animation = iterator.next();
            // Ends on the last animation strictly before playTime. With animations at 100, 200 and
            // 900 and playTime 500, it picks 200 and animationIndex becomes 1.
            if (playTime > animation.getTime()) {
                animationFchAnimation = animation;
                if (iterator.hasPrevious()) {
                    animationIndex = iterator.previousIndex();
                }
            }
        }
        // 只回调属于当前页的、播放时间之前的最后一个动画
        if (animationFchAnimation != null) {
            // With no current page, the filter is skipped and any due animation is reported.
            if (currentPage != null) {
                String docId = currentPage.getDocId();
                int pageNum = currentPage.getPageNum();
                if (!docId.equals(animationFchAnimation.getDocId()) ||
                        pageNum != animationFchAnimation.getPageNum()) {
                    return;
                }
            }
            callBack.dataEngineDidFetchAnimationDataAtTime(playTime, animationFchAnimation);
        }
    }

    public void showDraws(long playTime, final DataCallBack callBack) {
        if (metaDataState != FetchState.FINISHED) {
            // 元数据尚未加载完成
            return;
        }

        if (currentPage == null) {
            ELog.i(LOG_TAG, "showDraws null,currentPageInfo is null");
            return;
        }

        // Loaded once per page and merged with the global draws. The page change in showDocPages
        // or resetPage clears it.
        if (drawDatas == null) {
            drawDatas = fetchReplayDrawDatas(currentPage.getDocId(), currentPage.getPageNum());
            appendGlobalDraws(drawDatas);
        }

        ArrayList<ReplayDrawData> curDrawDatas = new ArrayList<ReplayDrawData>();
        // drawIndex points at the first draw found later than playTime. For example, with draws at
        // 100, 200 and 300 and playTime 250, draws 100 and 200 are sent and drawIndex becomes 2.
        // If every remaining draw is due, drawIndex moves past the last one.
        ListIterator<ReplayDrawData> iterator = drawDatas.listIterator(drawIndex);
        while (iterator.hasNext()) {
            ReplayDrawData drawData = iterator.next();
            if (drawData.getTime() <= playTime) {
                curDrawDatas.add(drawData);
                drawIndex = iterator.nextIndex();
                // A batch is sent once it holds 3001 draws. For example, 7000 due draws arrive as
                // 3001, 3001 and then 998.
                if (curDrawDatas.size() > 3000) {
                    // 分批回调，避免单次数据过多
                    callBack.dataEngineDidFetchDrawDataAtTime(playTime, curDrawDatas);
                    curDrawDatas = new ArrayList<ReplayDrawData>();
                }
            } else {
                if (iterator.hasPrevious()) {
                    drawIndex = iterator.previousIndex();
                }
                break;
            }
        }
        if (curDrawDatas.size() > 0) {
            callBack.dataEngineDidFetchDrawDataAtTime(playTime, curDrawDatas);
        }
    }

    /**
     * 把当前页的画画和全局画画合并，使调用更方便
     */
    private void appendGlobalDraws(List<ReplayDrawData> drawDatas) {
        // Modifies the list passed in. The page's draws are expected in time order, because the
        // first and last entries are read as the earliest and latest.
        if (!mergeGlobalDraws) {
            return;
        }
        if (drawDatas.size() == 0) {
            return;
        }

        ArrayList<ReplayDrawData> globalDraws = fetchReplayGlobalList();

        // An empty global list switches merging off for every later page.
        mergeGlobalDraws = globalDraws != null && globalDraws.size() > 0;
        if (!mergeGlobalDraws) {
            return;
        }

        int drawEndTime = drawDatas.get(drawDatas.size() - 1).getTime();
        int globalStartTime = globalDraws.get(0).getTime();
        if (drawEndTime < globalStartTime) {
            // 当前页画画均早于全局画画，无需合并
            return;
        }

        int globalEndIndex = globalDraws.size() - 1;
        // When all page draws come after every global draw, only the last global draw is put in
        // front. For example, page draws 600 and 700 with globals 50 and 300 give 300, 600, 700.
        if (drawDatas.get(0).getTime() > globalDraws.get(globalEndIndex).getTime()) {
            drawDatas.add(0, globalDraws.get(globalEndIndex));
        } else {
            // Global draws before the last page draw are appended, then everything is sorted. For
            // example, page draws 100 and 400 with globals 50, 300 and 500 give 50, 100, 300, 400.
            for (int i = 0; i < globalDraws.size(); i++) {
                ReplayDrawData _drawData = globalDraws.get(i);
                if (_drawData.getTime() < drawEndTime) {
                    drawDatas.add(_drawData);
                }
            }
            // Collections.sort is stable, so at equal times page draws stay ahead of the appended
            // global draws.
            Collections.sort(drawDatas, new Comparator<ReplayDrawData>() {
                @Override
                public int compare(ReplayDrawData lhs, ReplayDrawData rhs) {
                    return lhs.getTime() - rhs.getTime();
                }
            });
        }
    }
}
