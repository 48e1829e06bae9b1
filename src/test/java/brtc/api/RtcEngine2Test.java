package brtc.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.proxy.BRTCAdapter;
import app.proxy.TextureRenderView;
import server.BackendServer;

import static com.prisavan.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RTC stack through its public entry (RtcEngine2) against the backend stand-in's room-token
 * service and the TRTC stand-in. The native RTC libraries are absent on the JVM: Robolectric
 * instruments the Vloud SDK package so its native methods answer nothing (0 / null) instead of
 * failing to link; the TRTC engine calls VloudClient.init too, and the Vloud engine itself can't
 * start without a native client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.jaltavia.webrtc.sdk")
public class RtcEngine2Test {
    private BackendServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final RtcEventListener listener = new RtcEventListener() {
        @Override
        public void onError(int code, String message, Bundle extra) {
            events.add("error " + code + " " + message);
        }

        @Override
        public void onEnterRoom(long elapsed) {
            events.add("enter");
        }

        @Override
        public void onExitRoom(int reason) {
            events.add("exit " + reason);
        }

        @Override
        public void onRemoteUserEnterRoom(String user) {
            events.add("remote enter " + user);
        }

        @Override
        public void onRemoteUserLeaveRoom(String user, int reason) {
            events.add("remote leave " + user + " " + reason);
        }

        @Override
        public void onFirstVideoFrame(String user, int width, int height, int streamType) {
            events.add("first frame " + user + " " + width + "x" + height + " type " + streamType);
        }
    };

    @Before
    public void setUp() {
        server = BackendServer.start();
        BRTCAdapter.rtcApiUrl = server.url();
        BRTCAdapter.reportUrl = server.url() + "/sdkreport";
    }

    @After
    public void tearDown() throws Exception {
        RtcEngine2.destroy();
        setEngineMode(1);
        server.stop();
    }

    private static void setEngineMode(int mode) throws Exception {
        Field f = Class.forName("server.Rtc").getDeclaredField("engineMode");
        f.setAccessible(true);
        f.setInt(null, mode);
    }

    /**
     * Token mode 1: the TRTC engine joins with the encoder settings and volumes set before the
     * join, publishes camera and microphone, and shows a second participant of the same room
     * (another device's TRTC cloud): its entry, first frame (size, stream type), snapshot and leave
     * reach the app's listener, and the other device sees our video. Then it leaves and joins a
     * second room.
     */
    @Test
    public void trtcJoinPublishSeeRemoteLeave() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        RtcEngine2 rtc = RtcEngine2.getInstance(ctx);
        rtc.setListener(listener);
        assertEquals("no engine before the room token", -1, rtc.setRemoteVideoStreamType("teacher_7", StreamType.BRTCVideoStreamTypeBig));
        VideoEncodeParams encode = new VideoEncodeParams();
        encode.width = 960;
        encode.height = 540;
        rtc.setVideoEncoderParam(encode);
        rtc.setAudioCaptureVolume(70);
        rtc.setAudioPlayoutVolume(35);
        rtc.joinRoom(new ConnectParams("app1", "lecture-5150", "stu_0042", "sig-abc"));
        waitFor(() -> events.contains("enter"));
        // The engine exists once the token reply named it; queries then reach TRTC.
        assertEquals(0, rtc.setRemoteVideoStreamType("teacher_7", StreamType.BRTCVideoStreamTypeBig));
        assertEquals(70, rtc.getAudioCaptureVolume());
        assertEquals(35, rtc.getAudioPlayoutVolume());

        TextureRenderView local = new TextureRenderView(ctx);
        rtc.startLocalPreview(true, local);
        rtc.muteLocalVideo(false);
        rtc.muteLocalAudio(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is the surface of a TRTC video view placed in the app's canvas.
        ViewGroup container = (ViewGroup) local.getView();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof SurfaceView);

        // teacher_7 enters the room (TRTC names it by group) and sends its 1280x720 camera.
        List<String> seen = new CopyOnWriteArrayList<>();
        TRTCCloud other = new TRTCCloud();
        other.setListener(new TRTCCloudListener() {
            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                seen.add("first frame " + userId + " " + width + "x" + height);
            }
        });
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userId = "teacher_7";
        params.roomId = -1;
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        params.businessInfo = "{\"strGroupId\":\"lecture-5150\"}";
        other.enterRoom(params, 1);
        TRTCCloudDef.TRTCVideoEncParam teacherVideo = new TRTCCloudDef.TRTCVideoEncParam();
        teacherVideo.videoResolution = 112;
        other.setVideoEncoderParam(teacherVideo);
        other.startLocalPreview(true, new TXCloudVideoView(new SurfaceView(ctx)));
        other.startRemoteView("stu_0042", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, new TXCloudVideoView(new SurfaceView(ctx)));
        waitFor(() -> seen.contains("first frame stu_0042 960x540"));
        waitFor(() -> events.contains("remote enter teacher_7"));

        // Remote video starts muted: the view shows the first frame once the app unmutes teacher_7.
        TextureRenderView remote = new TextureRenderView(ctx);
        rtc.startRemoteView("teacher_7", StreamType.BRTCVideoStreamTypeBig, remote);
        shadowOf(Looper.getMainLooper()).idle();
        rtc.muteRemoteVideo("teacher_7", false);
        waitFor(() -> events.contains("first frame teacher_7 1280x720 type 0"));
        List<Bitmap> shots = new CopyOnWriteArrayList<>();
        rtc.takeSnapshot("teacher_7", StreamType.BRTCVideoStreamTypeBig, (user, bitmap) -> shots.add(bitmap));
        waitFor(() -> !shots.isEmpty());
        assertEquals(1280, shots.get(0).getWidth());
        assertEquals(720, shots.get(0).getHeight());

        other.exitRoom();
        waitFor(() -> events.contains("remote leave teacher_7 0"));
        rtc.leaveRoom();
        waitFor(() -> events.contains("exit 0"));

        // A second room is joined with its own token.
        rtc.joinRoom(new ConnectParams("app1", "lecture-5151", "stu_0042", "sig-abc"));
        waitFor(() -> events.lastIndexOf("enter") > events.indexOf("exit 0"));
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("error")));
        rtc.leaveRoom();
    }

    /** Token mode 0 picks the Vloud (WebRTC) engine, which has no native client here: the join fails. */
    @Test
    public void vloudEngineNeedsItsNativeClient() throws Exception {
        setEngineMode(0);
        RtcEngine2 rtc = RtcEngine2.getInstance(RuntimeEnvironment.getApplication());
        rtc.setListener(listener);
        rtc.joinRoom(new ConnectParams("app1", "1002", "u1", "sig-abc"));
        waitFor(() -> !events.isEmpty());
        assertTrue(events.toString(), events.get(0).startsWith("error -3301 java.lang.NullPointerException"));
        assertEquals(-1, rtc.setRemoteVideoStreamType("u2", StreamType.BRTCVideoStreamTypeBig));
    }

    /** A join is checked in this order: app id, room, signature, user. */
    @Test
    public void joinParametersAreChecked() {
        assertEquals(-3317, new ConnectParams("", "1001", "u1", "s").checkParams());
        assertEquals(-3318, new ConnectParams("a", "", "u1", "s").checkParams());
        assertEquals(-3320, new ConnectParams("a", "1001", "", "").checkParams());
        assertEquals(-3319, new ConnectParams("a", "1001", "", "s").checkParams());
        assertEquals(0, new ConnectParams("a", "1001", "u1", "s").checkParams());
        assertEquals(StreamType.BRTCVideoStreamTypeSub, StreamType.fromValue(7));
    }

    /** A render view hands its latest mute to each canvas attached, also one asked while another was attached. */
    @Test
    public void renderViewHandsOnItsLatestMute() {
        Context ctx = RuntimeEnvironment.getApplication();
        Boolean[] muted = {null};
        TextureRenderView view = new TextureRenderView(ctx);
        view.setVideoMuted(true);
        view.setDelegate(new TextureRenderView(ctx));
        view.setVideoMuted(false);
        view.setDelegate(new TextureRenderView(ctx) {
            @Override
            public void setVideoMuted(boolean mute) {
                muted[0] = mute;
            }
        });
        assertEquals(Boolean.FALSE, muted[0]);
    }
}
