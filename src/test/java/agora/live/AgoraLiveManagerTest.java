/*
 * Robolectric tests that drive AgoraLiveManager with local RtcEngine instances acting as other
 * users in the same channel. Manager callbacks are recorded by Recorder into a shared queue as a
 * name followed by its arguments, and next waits for a named event. The first test checks join,
 * the uid length rule for teacher and student, and the users in the mixed CDN layout as people
 * join and leave. The second test checks from a teacher's engine that leaving and joining again
 * are seen in that order.
 */
package agora.live;

import android.content.Context;

import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoEncoderConfiguration;
import model.RemoteStream;
import model.SoundLevel;
import model.StreamQuality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Agora live manager over the Agora stand-in: join, remote users by uid length, the CDN layout. */
@RunWith(RobolectricTestRunner.class)
public class AgoraLiveManagerTest {
    private static final String CDN = "rtmp://cdn.example/live/room1";
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    /**
     * Polls with a 5-second wait per event and discards events with other names. It fails only
     * once the queue stays empty for 5 seconds.
     */
    private Object[] next(String name) throws InterruptedException {
        for (Object[] e; (e = events.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (e[0].equals(name)) {
                return e;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void joinsMeetsTeacherAndStudentAndKeepsTheCdnLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gson parses this lenient JSON with unquoted names and single quotes. pubCdnSwitch 1
        // turns on CDN publishing to the CDN address.
        CCStreamInfo info = new Gson().fromJson("{roomId:'room1',role:0,agoraInfo:{agoraAppId:'app',agoraUid:1234567890,"
                + "agoraToken:'t',pubCdnSwitch:1,agoRtmpCdn:'" + CDN + "',updateRtmpLayout:false}}", CCStreamInfo.class);
        AgoraLiveManager manager = new AgoraLiveManager(context, info, new Recorder());
        manager.init();
        next("initSuccess");
        manager.joinChannel();
        next("joinChannelSuccess");
        assertEquals("1234567890", manager.getStreamId());
        assertTrue(manager.setCameraType(false));

        // Alone in the room, the local user is the centred main picture of the mixed CDN stream.
        LiveTranscoding mix = RtcEngine.published(CDN);
        assertEquals(1, mix.getUsers().size());
        assertEquals(1234567890, mix.getUsers().get(0).uid);
        assertEquals(426, mix.getUsers().get(0).x);

        // A remote engine with video joins: a uid of fewer than 10 digits is a teacher.
        RtcEngine teacher = RtcEngine.create(context, "app", new IRtcEngineEventHandler() { });
        teacher.enableVideo();
        VideoEncoderConfiguration teacherVideo = new VideoEncoderConfiguration();
        teacherVideo.dimensions = VideoEncoderConfiguration.VD_640x480;
        teacher.setVideoEncoderConfiguration(teacherVideo);
        teacher.joinChannel(null, "room1", "", 1001);
        // userJoined carries the RemoteStream in slot 1.
        RemoteStream joined = (RemoteStream) next("userJoined")[1];
        assertTrue(joined.isTeacher());
        assertEquals(1001, joined.getUid());
        // The first frame carries the teacher's video size.
        Object[] frame = next("firstRemoteVideoDecoded");
        assertEquals(1001, frame[1]);
        assertEquals(640, frame[2]);
        assertEquals(480, frame[3]);
        // A teacher joining does not add a tile; the layout still has only the local user.
        assertEquals(1, RtcEngine.published(CDN).getUsers().size());

        // A 10-digit uid is a student and gets a tile at the bottom left, above the main picture.
        RtcEngine student = RtcEngine.create(context, "app", new IRtcEngineEventHandler() { });
        student.joinChannel(null, "room1", "", 2000000777);
        assertTrue(((RemoteStream) next("userJoined")[1]).isStudent());
        List<LiveTranscoding.TranscodingUser> users = RtcEngine.published(CDN).getUsers();
        assertEquals(2, users.size());
        assertEquals(2000000777, users.get(1).uid);
        assertEquals(0, users.get(1).x);
        // The y position puts the tile's top 144 below 720, so the tile ends at that bottom edge.
        assertEquals(720 - 144, users.get(1).y);
        // A zOrder of 1 places the tile above the main picture.
        assertEquals(1, users.get(1).zOrder);

        // The student leaves: not ourselves, and the tile is gone.
        student.leaveChannel();
        Object[] offline = next("userOffline");
        assertEquals(2000000777, ((RemoteStream) offline[1]).getUid());
        // Slot 2 is the self flag; false means a remote user left.
        assertFalse((Boolean) offline[2]);
        assertFalse(((RemoteStream) offline[1]).isTeacher());
        assertEquals(1, RtcEngine.published(CDN).getUsers().size());

        // A second join request answers at once.
        manager.joinChannel();
        next("joinChannelSuccess");
        manager.destroy();
        teacher.leaveChannel();
    }

    /** The user leaves the room and joins it again: the teacher in the room sees the user come back. */
    @Test
    public void joinsAgainAfterLeaving() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Joins are recorded as uid and leaves as minus uid, so a single queue shows both the
        // order and the kind of each event.
        LinkedBlockingQueue<Integer> seen = new LinkedBlockingQueue<>();
        RtcEngine teacher = RtcEngine.create(context, "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                seen.add(uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                seen.add(-uid);
            }
        });
        teacher.joinChannel(null, "room2", "", 1002);
        CCStreamInfo info = new Gson().fromJson("{roomId:'room2',role:0,agoraInfo:{agoraAppId:'app',agoraUid:1234567891,"
                + "agoraToken:'t',pubCdnSwitch:0,updateRtmpLayout:false}}", CCStreamInfo.class);
        AgoraLiveManager manager = new AgoraLiveManager(context, info, new Recorder());
        manager.init();
        next("initSuccess");
        manager.joinChannel();
        next("joinChannelSuccess");
        // The teacher's engine must see the manager's uid join, then leave, then join again.
        assertEquals(Integer.valueOf(1234567891), seen.poll(5, TimeUnit.SECONDS));

        manager.leaveChannel();
        assertEquals(Integer.valueOf(-1234567891), seen.poll(5, TimeUnit.SECONDS));
        manager.joinChannel();
        next("joinChannelSuccess");
        assertEquals(Integer.valueOf(1234567891), seen.poll(5, TimeUnit.SECONDS));
        manager.destroy();
        teacher.leaveChannel();
    }

    /**
     * Every callback becomes an array of its name and arguments, so tests can index the arguments
     * by position after next.
     */
    private class Recorder implements CCStreamCallback {
        private void add(Object... e) {
            events.add(e);
        }

        @Override public void onInitSuccess() { add("initSuccess"); }
        @Override public void onInitFailure(int code) { add("initFailure", code); }
        @Override public void onJoinChannelSuccess() { add("joinChannelSuccess"); }
        @Override public void onJoinFailure(int code) { add("joinFailure", code); }
        @Override public void onDisconnect() { add("disconnect"); }
        @Override public void onCameraOpen(int width, int height) { add("cameraOpen", width, height); }
        @Override public void onPublishSuccess(String streamId) { add("publishSuccess", streamId); }
        @Override public void onUserJoined(RemoteStream stream) { add("userJoined", stream); }
        @Override public void onUserOffline(RemoteStream stream, boolean self) { add("userOffline", stream, self); }
        @Override public void onRemoteStreamSuccess(String userId) { add("remoteStreamSuccess", userId); }
        @Override public void onRemoteStreamFailure(String userId, int code, String message) { add("remoteStreamFailure", userId); }
        @Override public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { add("firstRemoteVideoDecoded", uid, width, height); }
        @Override public void onCaptureSoundLevelUpdate(SoundLevel soundLevel) { add("captureSoundLevel", soundLevel); }
        @Override public void onSoundLevelUpdate(List<SoundLevel> soundLevels) { add("soundLevels", soundLevels); }
        @Override public void onPlayQuality(String streamId, StreamQuality quality) { add("playQuality", streamId, quality); }
        @Override public void onPublishQuality(StreamQuality quality) { add("publishQuality", quality); }
        @Override public void onWebrtcSendSdp(String userId, String type, String sdp) { add("sdp", userId, type, sdp); }
        @Override public void onWebrtcSendIceCandidate(String userId, String sdpMid, int index, String candidate) { add("ice", userId, sdpMid, index, candidate); }
    }
}
