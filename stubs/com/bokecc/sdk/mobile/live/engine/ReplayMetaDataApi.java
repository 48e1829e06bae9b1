// Stand-in for the CC live SDK's ReplayMetaDataApi: reads a replay's content (chat, questions,
// broadcasts, practices, slide pages, draws, animations), either from the replay service by the
// rule the content address gives, or from the "<kind>.json" files of a downloaded replay folder.
package com.bokecc.sdk.mobile.live.engine;

import android.content.Context;

import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.net.replay.callback.RequestListener;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayMetaDataRule;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayMetaDataRuleAddress;
import com.bokecc.sdk.mobile.live.net.replay.request.impl.ReplayRequest;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPracticeMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticQAMsg;
import com.bokecc.sdk.mobile.live.util.JsonStream;
import com.bokecc.sdk.mobile.live.util.json.JsonTextReader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReplayMetaDataApi {
    /** Told of each kind as it loads (its DataEngine.EventType.FETCH_META_DATE_* code) and once all loaded. */
    public interface RequestCallBack {
        void onResult(int dataType, boolean isSuccess);

        void onMetaLoadSuccess();
    }

    private static final int KINDS = 7;

    private final ReplayMetaDataRuleAddress ruleAddress;
    private final String localDir;
    private final List<ReplayRequest<?>> requests = new ArrayList<>();
    private ReplayMetaDataRule dataRule;
    private RequestCallBack requestCallBack;
    private int loaded;
    private boolean failed;

    private ArrayList<ReplayStaticBroadCastMsg> broadCasts = new ArrayList<>();
    private ArrayList<ReplayStaticChatMsg> chats = new ArrayList<>();
    private ArrayList<ReplayStaticQAMsg> qas = new ArrayList<>();
    private ArrayList<ReplayStaticPracticeMsg> practices = new ArrayList<>();
    private ArrayList<ReplayStaticPageInfo> pages = new ArrayList<>();
    private ArrayList<ReplayDrawData> draws = new ArrayList<>();
    private ArrayList<ReplayStaticPageAnimation> animations = new ArrayList<>();

    public ReplayMetaDataApi(ReplayLoginInfo info, Context context, ReplayMetaDataRuleAddress ruleAddress) {
        this.ruleAddress = ruleAddress;
        this.localDir = null;
    }

    public ReplayMetaDataApi(String localDir) {
        this.ruleAddress = null;
        this.localDir = localDir;
    }

    public void setRequestCallBack(RequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    public ReplayMetaDataRule getDataRule() {
        return dataRule;
    }

    /** Reads the rule at the content address. */
    public void acquireReplayMetaRule(final DataEngine.Callback<DataEngine.Response> callback) {
        requests.add(new ReplayRequest<>(ruleAddress.getAddress(), ReplayMetaDataRule.class,
                new RequestListener<ReplayMetaDataRule>() {
                    @Override
                    public void onSuccess(ReplayMetaDataRule result) {
                        dataRule = result;
                        callback.onResult(new DataEngine.Response(DataEngine.EventType.DO_RULE, true,
                                ErrorCode.SUCCESS.getCode(), ""));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onResult(new DataEngine.Response(DataEngine.EventType.DO_RULE, false, code, msg));
                    }
                }));
    }

    /** A downloaded replay needs only its folder. */
    public void acquireLocalReplayMetaRule(DataEngine.Callback<DataEngine.Response> callback) {
        boolean ok = localDir != null && new File(localDir).isDirectory();
        callback.onResult(new DataEngine.Response(DataEngine.EventType.DO_RULE, ok,
                ok ? ErrorCode.SUCCESS.getCode() : ErrorCode.GET_PLAY_URL_FAILED.getCode(), ok ? "" : "no replay folder"));
    }

    public void acquireReplayPages(final DataEngine.Callback<DataEngine.Response> callback) {
        fetch("page", new TypeToken<ArrayList<ReplayStaticPageInfo>>() { },
                DataEngine.EventType.FETCH_META_DATE_PAGE, list -> pages = sorted(list, ReplayStaticPageInfo::getTime), callback);
    }

    public void acquireReplayDraw() {
        fetch("draw", new TypeToken<ArrayList<ReplayDrawData>>() { },
                DataEngine.EventType.FETCH_META_DATE_DRAW, list -> draws = sorted(list, ReplayDrawData::getTime), null);
    }

    public void acquireReplayAnimation() {
        fetch("animation", new TypeToken<ArrayList<ReplayStaticPageAnimation>>() { },
                DataEngine.EventType.FETCH_META_DATE_ANIMATION,
                list -> animations = sorted(list, ReplayStaticPageAnimation::getTime), null);
    }

    public void acquireReplayBroadCasts() {
        fetch("broadcast", new TypeToken<ArrayList<ReplayStaticBroadCastMsg>>() { },
                DataEngine.EventType.FETCH_META_DATE_BROADCAST, list -> broadCasts = list, null);
    }

    public void acquireReplayChats() {
        fetch("chat", new TypeToken<ArrayList<ReplayStaticChatMsg>>() { },
                DataEngine.EventType.FETCH_META_DATE_CHAT, list -> chats = list, null);
    }

    public void acquireReplayQas() {
        fetch("qa", new TypeToken<ArrayList<ReplayStaticQAMsg>>() { },
                DataEngine.EventType.FETCH_META_DATE_QA, list -> qas = list, null);
    }

    public void acquireReplayPractices() {
        fetch("practice", new TypeToken<ArrayList<ReplayStaticPracticeMsg>>() { },
                DataEngine.EventType.FETCH_META_DATE_PRACTICE, list -> practices = list, null);
    }

    public void acquireLocalReplayPages(DataEngine.Callback<DataEngine.Response> callback) {
        acquireReplayPages(callback);
    }

    public void acquireLocalReplayDraw() {
        acquireReplayDraw();
    }

    public void acquireLocalReplayAnimation() {
        acquireReplayAnimation();
    }

    public void acquireLocalReplayBroadCasts() {
        acquireReplayBroadCasts();
    }

    public void acquireLocalReplayChats() {
        acquireReplayChats();
    }

    public void acquireLocalReplayQas() {
        acquireReplayQas();
    }

    public void acquireLocalReplayPractices() {
        acquireReplayPractices();
    }

    private interface Store<T> {
        void put(ArrayList<T> list);
    }

    /** Loads one kind from the service (or the folder), stores it and reports it. */
    private <T> void fetch(String kind, TypeToken<ArrayList<T>> token, final int dataType, final Store<T> store,
                           final DataEngine.Callback<DataEngine.Response> callback) {
        RequestListener<ArrayList<T>> listener = new RequestListener<ArrayList<T>>() {
            @Override
            public void onSuccess(ArrayList<T> result) {
                store.put(result == null ? new ArrayList<T>() : result);
                done(dataType, true, ErrorCode.SUCCESS.getCode(), "", callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                done(dataType, false, code, msg, callback);
            }
        };
        if (localDir != null) {
            File file = new File(localDir, kind + ".json");
            try {
                ArrayList<T> list = file.isFile()
                        ? new Gson().<ArrayList<T>>fromJson(new JsonTextReader(JsonStream.getFileReader(file.getPath())).readString(), token.getType())
                        : new ArrayList<T>();
                listener.onSuccess(list);
            } catch (Exception e) {
                listener.onFailure(ErrorCode.GET_PLAY_URL_FAILED.getCode(), String.valueOf(e.getMessage()));
            }
            return;
        }
        String address = dataRule == null ? null : dataRule.getAddress(kind);
        if (address == null) {
            listener.onSuccess(new ArrayList<T>());
            return;
        }
        requests.add(new ReplayRequest<>(address, token.getType(), listener));
    }

    private void done(int dataType, boolean success, int code, String msg, DataEngine.Callback<DataEngine.Response> callback) {
        if (callback != null) {
            callback.onResult(new DataEngine.Response(dataType, success, code, msg));
        }
        if (requestCallBack != null) {
            requestCallBack.onResult(dataType, success);
        }
        failed |= !success;
        loaded++;
        if (loaded == KINDS && !failed && requestCallBack != null) {
            requestCallBack.onMetaLoadSuccess();
        }
    }

    private static <T> ArrayList<T> sorted(ArrayList<T> list, java.util.function.ToIntFunction<T> time) {
        Collections.sort(list, Comparator.comparingInt(time));
        return list;
    }

    public ArrayList<ReplayStaticBroadCastMsg> getStaticBroadCastMsgs() {
        return broadCasts;
    }

    public ArrayList<ReplayStaticChatMsg> getStaticChatMsgs() {
        return chats;
    }

    public ArrayList<ReplayStaticQAMsg> getStaticQaMsgs() {
        return qas;
    }

    public ArrayList<ReplayStaticPracticeMsg> getStaticPracticeMsgs() {
        return practices;
    }

    public ArrayList<ReplayStaticPageInfo> getPagesList() {
        return pages;
    }

    public ArrayList<ReplayStaticPageAnimation> getAnimationList() {
        return animations;
    }

    /** The draws of one page, by time; a new list the caller may change. */
    public List<ReplayDrawData> getDrawDatas(String docId, int pageNum) {
        List<ReplayDrawData> list = Collections.synchronizedList(new ArrayList<ReplayDrawData>());
        for (ReplayDrawData d : draws) {
            if (docId != null && docId.equals(d.getDocId()) && pageNum == d.getPageNum()) {
                list.add(d);
            }
        }
        return list;
    }

    /** The draws made on no page, by time. */
    public ArrayList<ReplayDrawData> getGlobalList() {
        ArrayList<ReplayDrawData> list = new ArrayList<>();
        for (ReplayDrawData d : draws) {
            if (d.getDocId() == null || d.getDocId().isEmpty()) {
                list.add(d);
            }
        }
        return list;
    }

    /** Results that arrive after this are dropped. */
    public void cancelRequest() {
        for (ReplayRequest<?> r : requests) {
            r.cancleRequest();
        }
        requests.clear();
    }
}
