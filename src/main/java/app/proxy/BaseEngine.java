/*
 * Shared base for the RTC engine classes. The constructor copies room parameters, starts a named
 * worker HandlerThread with handlers for it and for the main looper, starts NetworkStateMonitor
 * and, on API 26 and up, a timer that runs DeviceInfoCollector.collect every 2000 ms. Subclasses
 * turn events into JSON strings through buildActionJson, which uses the user field and a
 * per-instance seq counter, and the build*Json helpers make its options object. The flags word set
 * through setFlags decides isDeferred and isRetryEnabled. release undoes the constructor's work
 * and leaves both handler fields null.
 */
package app.proxy;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import monitor.DeviceInfoCollector;
import monitor.NetworkStateMonitor;

import com.prisavan.utils.NetworkUtils;

public abstract class BaseEngine implements RtcEngine2 {
    /**
     * Written into each action record's user property; nothing in this class assigns it.
     */
    public String user;
    protected Gson gson = new Gson();
    protected String appId;
    protected Context context;
    protected int scenario;
    protected String userId;
    protected Handler workHandler, mainHandler;
    protected HandlerThread workThread;
    /**
     * Random per instance and not reset by release.
     */
    protected String sessionId = UUID.randomUUID().toString();
    /**
     * Numbers action records in build order from 0; each buildActionJson call takes the next
     * value, and release resets it to 0.
     */
    private int sequence = 0;
    protected int webrtcType;
    private boolean enableAudio, enableVideo;
    private Timer timer;

    /**
     * The thread argument both names the worker thread and picks webrtcType.
     * enterRoomParams.context must be non-null, because its main looper is read here.
     */
    protected BaseEngine(EnterRoomParams enterRoomParams, String thread) {
        this.scenario = 2;
        this.userId = enterRoomParams.userId;
        // appId takes the token field of the parameters, not the appId held by ConnectParams.
        this.appId = enterRoomParams.token;
        this.context = enterRoomParams.context;
        String roomId = enterRoomParams.roomId;
        // Replaces the 2 set above, so scenario always ends as the value in the parameters.
        this.scenario = enterRoomParams.scenario;
        workThread = new HandlerThread(thread);
        workThread.start();
        // getLooper blocks until the started thread has prepared its looper, so start must run
        // first.
        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(context.getMainLooper());
        // A thread name matching the literal here in any letter case gives ordinal 1; any other
        // name gives ordinal 0.
        webrtcType = (thread.compareToIgnoreCase("TBRTC") == 0 ? EngineType.TRTC : EngineType.BRTC).ordinal();
        // isStarted reads these two: enableAudio follows autoPublish and enableVideo follows
        // autoSubscribe, both true by default in EnterRoomParams.
        enableAudio = enterRoomParams.autoPublish;
        enableVideo = enterRoomParams.autoSubscribe;

        NetworkStateMonitor.getInstance(context).start();
        // The timer exists only on API 26 and up; release uses the same check before cancelling
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (timer == null) {
                timer = new Timer();
            }
            // Runs on the Timer's own thread, first at once and then every 2000 ms until release
            // cancels it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DeviceInfoCollector.collect();
                }
            }, 0, 2000);
        }
    }

    /**
     * Bit values for the flags word, combined with OR; for example FLAG_ENABLED | FLAG_DEFERRED =
     * 5.
     */
    private static int FLAG_ENABLED = 1;
    private static int FLAG_RETRY = 2;
    private static int FLAG_DEFERRED = 4;
    private int flags;

    private boolean hasFlag(int flag) {
        // True only when every bit of flag is set; for flags = 5, hasFlag(4) is true and
        // hasFlag(2) is false.
        return (flags & flag) == flag;
    }

    private boolean isEnabled() {
        return hasFlag(FLAG_ENABLED);
    }

    protected void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * With FLAG_ENABLED clear the answer is true whatever the other bits, so flags = 0 means
     * deferred while flags = 1 means not deferred.
     */
    protected boolean isDeferred() {
        if (isEnabled()) {
            return hasFlag(FLAG_DEFERRED);
        } else {
            return true;
        }
    }

    public boolean isStarted() {
        // False only when both autoPublish and autoSubscribe were false at construction.
        return enableAudio || enableVideo;
    }

    /**
     * Same shape as isDeferred: with FLAG_ENABLED clear it is true, otherwise FLAG_RETRY decides;
     * flags = 3 gives true, flags = 1 gives false.
     */
    protected boolean isRetryEnabled() {
        if (isEnabled()) {
            return hasFlag(FLAG_RETRY);
        } else {
            return true;
        }
    }

    /**
     * Builds one action record as a JSON string. url goes into the room property, start and end
     * become sendTs and receiveTs, and ts is the wall-clock time of this call. Each call takes a
     * fresh random eid and the next seq value, so seq values repeat only after release resets the
     * counter. options is added only when non-null.
     */
    protected String buildActionJson(String type, JsonObject options, String url, String callId, long start, long end, int success, String successError, int errorCode, int vErrorcode) {
        JsonObject root = new JsonObject();
        root.addProperty("type", "action");
        root.addProperty("room", url);
        root.addProperty("user", user);
        root.addProperty("callId", callId);
        root.addProperty("ts", System.currentTimeMillis());
        root.addProperty("action", type);
        root.addProperty("sendTs", start);
        root.addProperty("receiveTs", end);
        root.addProperty("eid", UUID.randomUUID().toString());
        root.addProperty("seq", sequence++);
        root.addProperty("success", success);
        root.addProperty("platform", "Android");
        root.addProperty("version", "1.3.15");
        root.addProperty("webrtcType", webrtcType);
        root.addProperty("comments", successError);
        root.addProperty("errorcode", errorCode);
        root.addProperty("vErrorcode", vErrorcode);

        if (options != null) {
            root.add("options", options);
        }
        return gson.toJson(root);
    }

    /**
     * The shorter overloads pass 0 for the missing codes: this one for vErrorcode, the next one
     * for both errorcode and vErrorcode.
     */
    protected String buildActionJson(String type, JsonObject options, String url, String callId, long start, long end, int success, String successError, int errorCode) {
        return buildActionJson(type, options, url, callId, start, end, success, successError, errorCode, 0);
    }

    protected String buildActionJson(String type, JsonObject options, String url, String callId, long start, long end, int success, String successError) {
        return buildActionJson(type, options, url, callId, start, end, success, successError, 0);
    }

    /**
     * Video settings go under attribute.video and local audio settings under attribute.audio. The
     * unmuted flags are written as given.
     */
    protected JsonObject buildStartJson(String callId, String userId, boolean audioEnable, boolean videoEnable, boolean audioUnmuted, boolean videoUnmuted, int w, int h, int fps, int bitrate, String videoEncoding, int localAudioBitrate, String localEncoding) {
        // Returns the object rather than a string so it can be passed as buildActionJson's
        // options.
        JsonObject root = new JsonObject();
        root.addProperty("microphoneId", "audio device");
        root.addProperty("cameraId", "camera");
        root.addProperty("stream", userId);
        root.addProperty("audio", audioEnable);
        root.addProperty("video", videoEnable);
        root.addProperty("audio_enable", audioUnmuted);
        root.addProperty("video_enable", videoUnmuted);
        JsonObject size = new JsonObject();
        size.addProperty("w", w);
        size.addProperty("h", h);
        size.addProperty("fps", fps);
        size.addProperty("bitrate", bitrate);
        size.addProperty("codec", videoEncoding);
        JsonObject local = new JsonObject();
        local.addProperty("bitrate", localAudioBitrate);
        local.addProperty("codec", localEncoding);

        JsonObject attribute = new JsonObject();
        attribute.add("video", size);
        attribute.add("audio", local);
        root.add("attribute", attribute);
        return root;
    }

    /**
     * This and the next five builders each return the same one-property object, stream set to
     * streamId, for use as action options.
     */
    protected JsonObject buildPublishJson(String streamId) {
        JsonObject root = new JsonObject();
        root.addProperty("stream", streamId);
        return root;
    }

    protected JsonObject buildSubscribeJson(String streamId) {
        JsonObject root = new JsonObject();
        root.addProperty("stream", streamId);
        return root;
    }

    protected JsonObject buildStreamJson(String streamId) {
        JsonObject root = new JsonObject();
        root.addProperty("stream", streamId);
        return root;
    }

    protected JsonObject buildUnmuteJson(String streamId) {
        JsonObject root = new JsonObject();
        root.addProperty("stream", streamId);
        return root;
    }

    protected JsonObject buildCloseJson(String streamId) {
        JsonObject root = new JsonObject();
        root.addProperty("stream", streamId);
        return root;
    }

    protected JsonObject buildMuteJson(String streamId) {
        JsonObject root = new JsonObject();
        root.addProperty("stream", streamId);
        return root;
    }

    /**
     * The same stream property plus the audio and video on flags.
     */
    protected JsonObject buildMediaStateJson(boolean audioOn, boolean videoOn, String streamId) {
        JsonObject root = new JsonObject();
        root.addProperty("audio", audioOn);
        root.addProperty("video", videoOn);
        root.addProperty("stream", streamId);
        return root;
    }

    protected JsonObject buildSizeJson(int width, int height) {
        JsonObject root = new JsonObject();
        root.addProperty("w", width);
        root.addProperty("h", height);
        return root;
    }

    /**
     * Unlike the option builders this returns a finished JSON string. device joins
     * Build.MANUFACTURER and Build.MODEL with no separator, and role is always anchor.
     */
    protected String buildDeviceInfoJson(String comments) {
        JsonObject root = new JsonObject();
        root.addProperty("platform", "Android");
        root.addProperty("device", android.os.Build.MANUFACTURER + android.os.Build.MODEL);
        root.addProperty("network", NetworkUtils.getNetworkType());
        root.addProperty("role", "anchor");
        root.addProperty("comments", comments);
        return new Gson().toJson(root);
    }


    /**
     * Steps run in this order: the timer and monitor started by the constructor are stopped, seq
     * restarts at 0, then the worker looper quits.
     */
    public void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        NetworkStateMonitor.getInstance(context).stop();
        sequence = 0;
        if (workThread != null) {
            // quitSafely lets messages already due run before the looper ends; join then waits at
            // most 2000 ms for the thread to finish.
            workThread.quitSafely();
            try {
                workThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that InterruptedException cleared, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
            // The handlers are nulled along with the thread, so a later post through either field
            // throws NullPointerException.
            workThread = null;
            workHandler = null;
        }
        mainHandler = null;
    }

    /**
     * Only the ordinal of these constants is kept, in webrtcType.
     */
    private enum EngineType {
        BRTC,
        TRTC
    }
}
