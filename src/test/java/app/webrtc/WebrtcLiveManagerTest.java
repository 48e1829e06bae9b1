/*
 * Drives WebrtcLiveManager end to end under Robolectric. Shadow cameras are registered first; then
 * the manager is initialised and joins. The Recorder turns every callback it raises into an
 * Object[] tagged with the event name and queues it. Tests pull these events in order through
 * next, which skips any event it wasn't asked for. In the two-peer test a second PeerConnection
 * plays the first speaking peer, and the test relays the offer, the answer and the ICE candidates
 * between it and the manager by hand.
 */
package app.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.bokecc.common.stream.CCStreamCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import model.RemoteStream;
import model.SoundLevel;
import model.StreamQuality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The single-peer WebRTC manager over the org.webrtc stand-in: camera, offer, a second participant's answer, ICE, its leave. */
@RunWith(RobolectricTestRunner.class)
public class WebrtcLiveManagerTest {
    /**
     * The Recorder adds entries as callbacks arrive, and next consumes them, so a blocking queue
     * lets the test thread wait for events. Each entry holds the event name at index 0, followed
     * by the recorded callback arguments in parameter order.
     */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    /**
     * Consumes events in arrival order and drops every one whose name differs. An event skipped
     * here can't be read by a later call, so tests must ask for events in the order the manager
     * raises them. Each poll waits up to five seconds, and the wait starts again after every
     * skipped event.
     */
    private Object[] next(String name) throws InterruptedException {
        for (Object[] e; (e = events.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (e[0].equals(name)) {
                return e;
            }
        }
        // Reached only when a poll returns null after five seconds with no event.
        throw new AssertionError("no " + name);
    }

    @Test
    public void speaksWithTheFirstPeer() throws Exception {
        // Registers camera 0 as back-facing and camera 1 as front-facing, so the manager, built
        // with true, has both a front and a back camera to choose from.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
        Context context = RuntimeEnvironment.getApplication();
        WebrtcLiveManager manager = new WebrtcLiveManager(context, new Recorder(), true);
        manager.init();
        manager.joinChannel();
        // The capture size is the front camera's first preview size.
        Object[] camera = next("cameraOpen");
        // Camera.open(1) reads the same shadow camera info the manager opened, so its first
        // supported preview size is the width and height that onCameraOpen must have reported in
        // camera[1] and camera[2].
        Camera.Size first = Camera.open(1).getParameters().getSupportedPreviewSizes().get(0);
        assertEquals(first.width, camera[1]);
        assertEquals(first.height, camera[2]);
        // Asked for after cameraOpen; asking in the other order would consume and drop the camera
        // event while searching.
        next("joinChannelSuccess");
        assertNotNull(manager.startPreview(context, 0));
        // Called before any peer exists, with null, and it still returns a view.
        SurfaceView remoteView = manager.setupRemoteVideo(context, null, 0);
        assertNotNull(remoteView);

        // Only the first speaking peer is called: our offer (audio and video) and candidates go out.
        manager.receiveSpeakPeerList(java.util.Arrays.asList("peer1", "peer2"));
        // An sdp entry is [name, userId, type, sdp text], following onWebrtcSendSdp's parameters.
        Object[] offer = next("sdp");
        assertEquals("peer1", offer[1]);
        assertEquals("offer", offer[2]);
        assertTrue(((String) offer[3]).contains("m=video"));
        // An ice entry is [name, userId, sdpMid, index, candidate], so index 4 holds the candidate
        // line.
        Object[] candidate = next("ice");
        assertEquals("peer1", candidate[1]);
        assertTrue(((String) candidate[4]).startsWith("candidate:"));

        // peer1 is a second participant on its own peer connection: it publishes a camera track and
        // answers our offer; the test carries the signalling (SDP and candidates) both ways.
        PeerConnectionFactory factory = new PeerConnectionFactory(new PeerConnectionFactory.Options());
        // peer1's own stream carries one video track and no audio; the assertions on received
        // instead check what the manager sent to peer1.
        MediaStream peerStream = factory.createLocalMediaStream("peer1");
        peerStream.addTrack(factory.createVideoTrack("peer1v0", null));
        // Both lists are filled by observer callbacks that may run off the test thread while the
        // test reads them, hence copy-on-write lists.
        List<MediaStream> received = new CopyOnWriteArrayList<>();
        List<PeerConnection.IceConnectionState> states = new CopyOnWriteArrayList<>();
        PeerConnection peer = factory.createPeerConnection(new ArrayList<>(), new MediaConstraints(), new PeerConnection.Observer() {
            @Override public void onIceConnectionChange(PeerConnection.IceConnectionState state) { states.add(state); }
            // Candidates gathered by peer1 go straight into the manager, which carries that half
            // of the ICE signalling.
            @Override public void onIceCandidate(IceCandidate c) { manager.addRemoteIceCandidate(c); }
            @Override public void onAddStream(MediaStream stream) { received.add(stream); }
        });
        peer.addStream(peerStream);
        // The offer must be peer1's remote description before createAnswer can build an answer to
        // it.
        peer.setRemoteDescription(onCreated(null), new SessionDescription(SessionDescription.Type.OFFER, (String) offer[3]));
        // When the answer is created it becomes peer1's local description and is handed to the
        // manager as the remote SDP, which completes the offer/answer exchange.
        peer.createAnswer(onCreated(answer -> {
            peer.setLocalDescription(onCreated(null), answer);
            manager.sendRemoteSdp(answer);
        }), new MediaConstraints());
        // Rebuilds our candidate from the recorded sdpMid, index and candidate line; the cast is
        // to Integer because the int index was boxed into the Object[].
        peer.addIceCandidate(new IceCandidate((String) candidate[2], (Integer) candidate[3], (String) candidate[4]));
        // Our side connects to peer1's stream; peer1 got our audio and video.
        assertEquals("peer1", next("remoteStreamSuccess")[1]);
        // Checked only after remoteStreamSuccess has arrived; the states list is filled by peer1's
        // observer.
        assertTrue(states.contains(PeerConnection.IceConnectionState.CONNECTED));
        // Closing peer1's connection is what the manager reports as userOffline; the entry's
        // RemoteStream names peer1.
        peer.close();
        assertEquals("peer1", ((RemoteStream) next("userOffline")[1]).getUserId());
        // received was filled by onAddStream during negotiation; one audio track and one video
        // track show that the manager's offer carried both.
        assertEquals(1, received.get(0).audioTracks.size());
        assertEquals(1, received.get(0).videoTracks.size());

        // With two cameras registered there is another camera to switch to, and switchCamera
        // reports true.
        assertTrue(manager.switchCamera());
        manager.destroy();
    }

    @Test
    public void aDeviceWithOneCameraCapturesFromIt() throws Exception {
        // Only camera 0, back-facing, is registered here, yet the cameraOpen event still reports
        // that camera's first preview size, so the manager opens the only camera present.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Context context = RuntimeEnvironment.getApplication();
        WebrtcLiveManager manager = new WebrtcLiveManager(context, new Recorder(), true);
        manager.init();
        manager.joinChannel();
        Object[] camera = next("cameraOpen");
        Camera.Size first = Camera.open(0).getParameters().getSupportedPreviewSizes().get(0);
        assertEquals(first.width, camera[1]);
        assertEquals(first.height, camera[2]);
        next("joinChannelSuccess");
        assertNotNull(manager.startPreview(context, 0));
        manager.destroy();
    }

    /** An SdpObserver that hands a created description on. */
    private static SdpObserver onCreated(Consumer<SessionDescription> then) {
        // Passing null is meant only for setLocalDescription and setRemoteDescription, whose
        // success ends in onSetSuccess; onCreateSuccess would call then.
        return new SdpObserver() {
            @Override public void onCreateSuccess(SessionDescription sdp) { then.accept(sdp); }
            @Override public void onSetSuccess() { }
            @Override public void onCreateFailure(String error) { throw new AssertionError(error); }
        };
    }

    /**
     * The Recorder is an inner class, so it writes into the enclosing test's events queue. Some
     * callbacks keep only part of their arguments; remoteStreamFailure and
     * firstRemoteVideoDecoded, for example, keep only the user.
     */
    private class Recorder implements CCStreamCallback {
        /**
         * The varargs array itself is queued, so element 0 is always the event name.
         */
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
        @Override public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { add("firstRemoteVideoDecoded", uid); }
        @Override public void onCaptureSoundLevelUpdate(SoundLevel soundLevel) { add("captureSoundLevel", soundLevel); }
        @Override public void onSoundLevelUpdate(List<SoundLevel> soundLevels) { add("soundLevels", soundLevels); }
        @Override public void onPlayQuality(String streamId, StreamQuality quality) { add("playQuality", streamId, quality); }
        @Override public void onPublishQuality(StreamQuality quality) { add("publishQuality", quality); }
        @Override public void onWebrtcSendSdp(String userId, String type, String sdp) { add("sdp", userId, type, sdp); }
        @Override public void onWebrtcSendIceCandidate(String userId, String sdpMid, int index, String candidate) { add("ice", userId, sdpMid, index, candidate); }
    }
}
