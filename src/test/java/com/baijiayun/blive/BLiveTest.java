/*
 * Drives BLiveImpl end to end against a local BackendServer, which setUp points RetrofitManager
 * at; tearDown drops the shared BLive so each test starts fresh. A Recorder turns listener
 * callbacks into short strings in events, and waitFor pumps the Robolectric main looper while
 * polling them through seen. A room-server session opened by anchor acts as a second user, a
 * separate TRTCCloud joins the RTC room as another anchor, and the last test exercises
 * SDKTaskQueue's pause and retry on its own.
 */
package com.baijiayun.blive;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.baijiayun.blive.bean.LoginReq;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.bean.ResponseModel;
import com.baijiayun.blive.context.BLive;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.context.BLiveError;
import com.baijiayun.blive.context.BLiveImpl;
import com.baijiayun.blive.listener.BLiveListener;
import com.baijiayun.blive.network.RetrofitManager;
import com.baijiayun.blive.network.RoomServer;
import com.baijiayun.blive.player.BLiveView;
import com.baijiayun.blive.utils.SDKTaskQueue;
import com.google.gson.JsonObject;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.proxy.BRTCAdapter;
import app.proxy.TextureRenderView;
import brtc.api.StreamType;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BLive as an audience over the backend stand-in's token API and room server. */
@RunWith(RobolectricTestRunner.class)
public class BLiveTest {
    private BackendServer server;
    /**
     * Written by the Recorder and read by the test; whole iterations lock it explicitly in seen.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        server = BackendServer.start();
        // Set before any test creates BLive or calls the API, so requests go to this server.
        RetrofitManager.host = server.url();
    }

    @After
    public void tearDown() {
        // Without this, the next test's sharedInstance would hand back this test's instance.
        BLiveImpl.Companion.destroySharedInstance();
        server.stop();
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s of real time, each round also advancing the main looper
        // by 20 ms so posted and delayed callbacks run; an already-true condition returns at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                // The recorded events are included so a timeout shows what did arrive.
                throw new AssertionError("timed out waiting for " + what + "; events " + events);
            }
        }
    }

    private boolean seen(String prefix) {
        // A synchronizedList must be locked by hand while iterating, or a concurrent add could
        // throw ConcurrentModificationException.
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A second user of the room: an anchor on its own room-server connection. */
    private RoomServer anchor(String userId) {
        // The JSON body for getTokenBySign carries room_id, user_id and sig, e.g. sig-a1 for user
        // a1.
        JsonObject sign = new JsonObject();
        sign.addProperty("room_id", "room1");
        sign.addProperty("user_id", userId);
        sign.addProperty("sig", "sig-" + userId);
        ResponseModel token = RetrofitManager.getApiService().getTokenBySign(
                RequestBody.create(MediaType.parse("application/json"), sign.toString())).blockingFirst();
        JsonObject data = token.getData();
        RoomServer rs = new RoomServer();
        // The room-server address is the url of the first entry in data.services.agents.
        rs.setAddress(data.getAsJsonObject("services").getAsJsonArray("agents").get(0).getAsJsonObject().get("url").getAsString());
        rs.connect();
        // Logs in to the room id with its app suffix, using the bt token from the same response.
        rs.login(new LoginReq("room1@app1", userId, 1, data.get("bt").getAsString(), new BLiveDef.BLiveExtraParams()));
        return rs;
    }

    @Test
    public void audienceEntersSeesAndPlaysTheMixAndLeavesOnAConflict() throws Exception {
        BLive blive = BLiveImpl.Companion.sharedInstance(RuntimeEnvironment.getApplication());
        blive.setListener(new Recorder());
        blive.enterRoom(new BLiveDef.BLiveParams("app1", "room1", "u1", "sig1", BLiveDef.BLiveRoleType.BLiveRoleAudience));
        waitFor("entry", () -> seen("enter "));
        String entry = events.stream().filter(e -> e.startsWith("enter ")).findFirst().get();
        // substring(6) drops the "enter " prefix, leaving the reported number, which must be
        // non-negative.
        assertTrue("entered with an elapsed time: " + events, Long.parseLong(entry.substring(6)) >= 0);

        // An audience may not touch local media.
        BLiveError denied = blive.muteLocalAudio(true);
        // An audience call on local media is refused with error code -72 instead of acting.
        assertEquals(-72, denied.getCode());

        // The anchor starts a mix: the audience hears of it with its play address.
        RoomServer anchor = anchor("a1");
        // The anchor starts mix1 on a 1280x720 canvas with no input streams; the audience learns
        // of it through onMixStreamAdded.
        anchor.startMixTranscode(new BLiveDef.MixStreamParams("mix1", BLiveDef.BLiveLayoutMode.LAYOUT_DEFAULT, false,
                new BLiveDef.MixLayoutCanvasBean(1280, 720, true, "#000000", BLiveDef.BLiveFitMode.MODE_FIT,
                        new BLiveDef.MixLayoutVideoBean()), Collections.emptyList()), "app1", "room1@app1");
        waitFor("mix added", () -> seen("added mix1 "));
        String url = server.url() + "/live/mix1.flv";
        // The stream list must hold exactly one address, the server's FLV path for mix1.
        assertTrue(events.toString(), events.contains("added mix1 [" + url + "]"));

        // Playing the mix without an explicit address plays its first stored address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // Captures the MediaPlayer the SDK creates so the test can inspect it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
        // An empty address asks for the mix's stored address; the player must end up on the first
        // one.
        blive.playMixStream(new BLiveView(RuntimeEnvironment.getApplication()), "mix1", "", true, true);
        waitFor("playing", () -> player.get() != null && player.get().isPlaying());
        assertEquals(DataSource.toDataSource(url), ((ShadowMediaPlayer) Shadow.extract(player.get())).getDataSource());

        anchor.stopMixTranscode("mix1");
        // Stopping the mix from the anchor side must reach the audience as onMixStreamRemoved.
        waitFor("mix removed", () -> seen("removed mix1"));

        // The same user logging in elsewhere ends this session.
        RoomServer again = anchor("u1");
        // Once the exit callback has arrived, the -12 error must already be recorded as well.
        waitFor("conflict", () -> seen("exit "));
        assertTrue(events.toString(), events.contains("error -12"));
        anchor.disconnect();
        again.disconnect();
    }

    /**
     * An anchor enters through the room server and then the RTC room (TRTC stand-in); a second
     * anchor of the room sends its camera: its entry, its first frame (size and stream type) once
     * the view is unmuted, and its leaving reach the BLive listener. The TRTC engine calls the Vloud SDK's native init: instrumenting that package
     * lets its native methods answer nothing instead of failing to link.
     */
    @Test
    @Config(instrumentedPackages = "org.jaltavia.webrtc.sdk")
    public void anchorEntersRtcAndSeesASecondAnchor() throws Exception {
        // rtcApiUrl is a static shared by all tests, so its old value is kept and restored in
        // finally.
        String rtcApi = BRTCAdapter.rtcApiUrl;
        BRTCAdapter.rtcApiUrl = server.url();
        try {
            BLive blive = BLiveImpl.Companion.sharedInstance(RuntimeEnvironment.getApplication());
            blive.setListener(new Recorder());
            blive.enterRoom(new BLiveDef.BLiveParams("app1", "room1", "u1", "sig1", BLiveDef.BLiveRoleType.BLiveRoleAnchor));
            waitFor("entry", () -> seen("enter "));

            TRTCCloud other = new TRTCCloud();
            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
            params.userId = "a2";
            // roomId is -1 and the room is named instead by strGroupId in businessInfo, matching
            // the BLive room room1.
            params.roomId = -1;
            params.role = TRTCCloudDef.TRTCRoleAnchor;
            params.businessInfo = "{\"strGroupId\":\"room1\"}";
            other.enterRoom(params, 1);
            other.startLocalPreview(true, new TXCloudVideoView(new SurfaceView(RuntimeEnvironment.getApplication())));
            // Runs the work both clients have posted to the main looper before the BLive side
            // subscribes.
            shadowOf(getMainLooper()).idle();

            // A null return is what the test expects from a successful call.
            assertEquals(null, blive.startRemoteView("a2", StreamType.BRTCVideoStreamTypeBig,
                    new TextureRenderView(RuntimeEnvironment.getApplication())));
            blive.muteRemoteVideoStream("a2", false);
            waitFor("first frame", () -> seen("first frame a2"));
            assertTrue(events.toString(), events.contains("remote enter a2"));
            // Expects width 640, height 360 and type 0, exactly as the Recorder formats them.
            assertTrue(events.toString(), events.contains("first frame a2 640x360 type 0"));
            other.exitRoom();
            waitFor("remote leave", () -> seen("remote leave a2 0"));
            blive.exitRoom();
            // Checked without waiting, so exitRoom must have reported onExitBLiveRoom(0) by the
            // time it returns.
            assertTrue(events.toString(), events.contains("exit 0"));
        } finally {
            BRTCAdapter.rtcApiUrl = rtcApi;
        }
    }

    @Test
    public void aFailedStepPausesTheQueueUntilRetried() {
        List<String> log = new ArrayList<>();
        SDKTaskQueue queue = new SDKTaskQueue(new SDKTaskQueue.BTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(SDKTaskQueue taskQueue) {
                log.add("start");
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(SDKTaskQueue taskQueue, SDKTaskQueue.TaskItem<?> item) {
                // Pauses the queue exactly when the item just run has recorded an error.
                return item.getError() != null;
            }

            @Override
            public void onTaskQueueFinished(SDKTaskQueue taskQueue) {
                log.add("finished");
            }
        });
        int[] runs = {0};
        queue.addTaskItem(new SDKTaskQueue.TaskItem<Boolean>(null) {
            @Override
            public void run() {
                // fails the first time only
                if (runs[0]++ == 0) {
                    // First run: error -15, so the listener pauses the queue.
                    setError(BLiveError.getNewError(-15));
                } else {
                    setResult(true);
                }
            }

            @Override
            public String getTaskName() {
                return "flaky";
            }
        });
        // start runs the task within this call; the state is checked right after.
        queue.start();
        assertEquals(SDKTaskQueue.TaskQueueState.Paused, queue.getState());
        // retry reruns the failed task, which now succeeds and finishes the queue within this
        // call.
        queue.retry();
        assertEquals(SDKTaskQueue.TaskQueueState.Finished, queue.getState());
        assertEquals(2, runs[0]);
        // onTaskQueueShouldStart fires once in total: retry does not report a new start.
        assertEquals("[start, finished]", log.toString());
        // An error made from code -99 has an empty message.
        assertEquals("", BLiveError.getNewError(-99).getMessage());
    }

    /**
     * Formats each callback as a short string; seen and contains match these exact forms, so
     * changing a format means changing the assertions.
     */
    private class Recorder implements BLiveListener {
        @Override public void onEnterBLiveRoom(long result) { events.add("enter " + result); }
        @Override public void onExitBLiveRoom(int reason) { events.add("exit " + reason); }
        @Override public void onSwitchRole(BLiveDef.BLiveRoleType roleType) { events.add("role " + roleType); }
        @Override public void onMixStreamAdded(String id, MixSteamAddressBean bean) { events.add("added " + id + " " + bean.getStreamList()); }
        @Override public void onMixStreamUpdate(String id, MixSteamAddressBean bean) { events.add("updated " + id); }
        @Override public void onMixStreamRemoved(String id) { events.add("removed " + id); }
        @Override public void onStartTranscode(String id) { events.add("start " + id); }
        @Override public void onStopTranscode(String id) { events.add("stop " + id); }
        @Override public void onError(int code, String msg, android.os.Bundle extra) { events.add("error " + code); }
        @Override public void onFirstVideoFrame(String user, int width, int height, int type) { events.add("first frame " + user + " " + width + "x" + height + " type " + type); }
        @Override public void onRemoteUserEnterRoom(String user) { events.add("remote enter " + user); }
        @Override public void onRemoteUserLeaveRoom(String user, int reason) { events.add("remote leave " + user + " " + reason); }
    }
}
