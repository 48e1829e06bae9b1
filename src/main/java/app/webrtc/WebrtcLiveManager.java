/*
 * Runs a WebRTC live session with a single remote peer. init fills the ICE server list and media
 * constraints, joinChannel builds the connection factory and a local stream with an audio track
 * (plus a camera track when video is enabled), and receiveSpeakPeerList then builds a
 * PeerConnectionClient for the first listed peer, so the calls must come in that order. Signalling
 * passes through the stream callback: local SDP and ICE candidates from the client go out via
 * onWebrtcSendSdp and onWebrtcSendIceCandidate, and remote ones come back in through sendRemoteSdp
 * and addRemoteIceCandidate. A single-thread executor runs client creation, remote signalling and
 * release one after another.
 */
package app.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.utils.Tools;

import model.RemoteStream;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebrtcLiveManager extends BaseLiveManager implements PeerConnectionClient.PeerConnectionListener {
    /**
     * Single worker thread whose tasks run in submission order. For example, a destroy queued
     * after sendRemoteSdp runs only after that SDP has been applied.
     */
    private final ScheduledExecutorService executor;
    private Context context;
    //用于视频渲染的EGL上下文
    private EglBase eglBase;
    /**
     * Local camera preview, created only in createLocalVideo. It stays null when video is
     * disabled, and startPreview then returns null.
     */
    private SurfaceViewRenderer localRenderView;
    /**
     * Replaced by each setupRemoteVideo call; onRemoteVideoTrack draws into whichever view is
     * current.
     */
    private SurfaceViewRenderer remoteRenderView;
    private PeerConnectionFactory peerConnectionFactory;
    private MediaConstraints audioConstraints;
    private MediaConstraints pcConstraints;
    /**
     * Filled by init. The same list is passed to every new PeerConnectionClient, so init must run
     * before receiveSpeakPeerList.
     */
    private LinkedList<PeerConnection.IceServer> iceServers;
    private MediaStream localStream;
    private AudioSource audioSource;
    private VideoSource videoSource;
    private boolean videoEnabled;
    private VideoCapturerAndroid videoCapturer;
    private VideoRenderer localRenderer;
    private VideoTrack videoTrack;
    /**
     * The peer currently targeted, taken from the first entry of the latest peer list and reported
     * back in onPeerReady.
     */
    protected String remoteId;
    private PeerConnectionClient peerConnectionClient;

    /**
     * Only allocates the executor, containers and EGL context; no WebRTC globals or factory exist
     * until joinChannel runs.
     */
    public WebrtcLiveManager(Context context, CCStreamCallback ccStreamCallback, boolean videoEnabled) {
        executor = Executors.newSingleThreadScheduledExecutor();
        iceServers = new LinkedList<>();
        pcConstraints = new MediaConstraints();
        audioConstraints = new MediaConstraints();
        liveManagerListener = ccStreamCallback;
        this.context = context;
        eglBase = EglBase.create();
        this.videoEnabled = videoEnabled;
    }

    @Override
    public void destroy() {
        // Release runs on the executor, so it cannot interleave with a client being built or fed
        // remote SDP there. destroy itself returns before the release is done.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    @Override
    public void init() {
        initIceAndConstraints();
    }

    @Override
    public void joinChannel() {
        // Global setup must succeed before a factory can be built. When it fails and a callback is
        // set, onInitFailure(-1) is reported and no factory or stream is created.
        boolean globals = PeerConnectionFactory.initializeAndroidGlobals(this.context, true, true, true);
        if(!globals && liveManagerListener != null) {
            liveManagerListener.onInitFailure(-1);
            return;
        }

        peerConnectionFactory = new PeerConnectionFactory(new PeerConnectionFactory.Options());
        // This one stream holds every local track and is handed to each new PeerConnectionClient,
        // so it must exist before receiveSpeakPeerList runs.
        localStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
        // Video is set up before audio, so when video is enabled the camera track is added to the
        // stream first.
        if(videoEnabled) {
            createLocalVideo();
        }
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        AudioTrack audioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
        localStream.addTrack(audioTrack);
        audioTrack.setEnabled(true);
        if(liveManagerListener != null) {
            // Success is reported as soon as the local tracks exist; no remote connection has been
            // made at this point.
            liveManagerListener.onJoinChannelSuccess();
        }

    }

    @Override
    public void receiveSpeakPeerList(final List<String> peers) {
        // peers must be non-null, because its size is read on the caller's thread before the task
        // is queued.
        Log.d("sdk_bokecc_CCRTC", "receiveSpeakPeerList:"+peers.size());
        executor.execute(new Runnable() {
            public void run() {
                // An empty list is ignored and leaves any current client in place. Only the first
                // peer is used: with [a, b] the client targets a.
                if(peers.size() > 0) {
                    remoteId = peers.get(0);
                    Log.d("sdk_bokecc_CCRTC", "_remoteId:" + remoteId);
                    // Each call closes any previous client and builds a new one.
                    if(peerConnectionClient != null) {
                        peerConnectionClient.close();
                    }
                    // The client shares the factory, ICE list and local stream, and gets this
                    // manager as listener, so its SDP, ICE and peer events reach the on-methods
                    // below.
                    peerConnectionClient = new PeerConnectionClient(peerConnectionFactory, iceServers, remoteId, videoEnabled);
                    peerConnectionClient.setLocalStream(localStream);
                    peerConnectionClient.setListener(WebrtcLiveManager.this);
                    // The stream and listener are attached before connect, so the client has both
                    // when it starts.
                    peerConnectionClient.connect();
                }
            }
        });
    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int flag) {
        // Each call builds and initialises a new renderer on the shared EGL context and replaces
        // the field, so a remote track arriving later is drawn into this newest view.
        remoteRenderView = new SurfaceViewRenderer(context);
        remoteRenderView.init(eglBase.getEglBaseContext(), null);
        return remoteRenderView;
    }

    @Override
    public SurfaceView startPreview(Context context, int flag) {
        // Nothing is created here; this returns the view built in createLocalVideo.
        return localRenderView;
    }

    @Override
    public void stopPreview() {
        // Only detaches the preview renderer; capture and the video track keep running.
        if(localRenderer != null && videoTrack != null) {
            videoTrack.removeRenderer(localRenderer);
        }
    }

    @Override
    public boolean switchCamera() {
        // Returns false when no capturer exists, that is, when video is disabled or joinChannel
        // has not run. A true result only means the switch was requested: its outcome arrives
        // later in the handler, where it is only logged.
        if(videoCapturer == null) {
            return false;
        } else {
            videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    Tools.log("sdk_bokecc_CCRTC", "onCameraSwitchDone?b=" + isFrontCamera);
                }

                @Override
                public void onCameraSwitchError(String errorDescription) {
                    Tools.log("sdk_bokecc_CCRTC", "onCameraSwitchError?error=" + errorDescription);
                }
            });
            return true;
        }
    }

    /**
     * Opens camera id 1, or camera id 0 when only one camera exists (facing reported by
     * describeCamera), starts capture, and attaches a mirrored local preview to the video track.
     */
    private void createLocalVideo() {
        final int cameraId = Camera.getNumberOfCameras() > 1 ? 1 : 0;
        // describeCamera builds the device name used both here and in getSupportedFormats below,
        // so both lookups use the same camera string.
        videoCapturer = VideoCapturerAndroid.create(describeCamera(cameraId), new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String error) {
                // A camera error is reported with the same init failure code, -1, that joinChannel
                // uses.
                if(liveManagerListener != null) {
                    liveManagerListener.onInitFailure(-1);
                }

            }

            @Override
            public void onCameraDisconnected() {
                Log.e("sdk_bokecc_CCRTC", "onCameraDisconnected");
            }

            @Override
            public void onCameraFreezed(String error) {
                Log.e("sdk_bokecc_CCRTC", "onCameraFreezed" + error);
            }

            @Override
            public void onCameraOpening(String info) {
                Log.e("sdk_bokecc_CCRTC", "onCameraOpening" + info);
            }

            @Override
            public void onFirstFrameAvailable() {
                Log.d("sdk_bokecc_CCRTC", "onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                Log.d("sdk_bokecc_CCRTC", "onCameraClosed");
            }
        });
        if(videoCapturer == null) {
            Tools.log("sdk_bokecc_CCRTC", "videoCapturerAndroid is null");
        }

        videoSource = peerConnectionFactory.createVideoSource(videoCapturer);
        if(videoSource == null) {
            Tools.log("sdk_bokecc_CCRTC", "localVideoSource = null");
        }

        Camera1Enumerator enumerator = new Camera1Enumerator();
        // The first supported format sets the capture size. For example, if it is 640x480, capture
        // starts at width 640 and height 480 at 30 fps, and the same pair is passed to
        // onCameraOpen.
        List<CameraEnumerationAndroid.CaptureFormat> formats = enumerator.getSupportedFormats(describeCamera(cameraId));
        int height = formats.get(0).height;
        int width = formats.get(0).width;
        videoCapturer.startCapture(width, height, 30);
        videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
        videoTrack.setEnabled(true);
        localStream.addTrack(videoTrack);
        localRenderView = new SurfaceViewRenderer(this.context);
        localRenderView.init(eglBase.getEglBaseContext(), null);
        // The preview is flipped horizontally, and media-overlay Z order places this surface above
        // other video surfaces in the window, such as a remote view.
        localRenderView.setMirror(true);
        localRenderView.setZOrderMediaOverlay(true);
        localRenderView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        // Kept in a field so stopPreview can later detach it from the track.
        localRenderer = new VideoRenderer(localRenderView);
        videoTrack.addRenderer(localRenderer);
        if(liveManagerListener != null) {
            liveManagerListener.onCameraOpen(width, height);
        }

    }

    /**
     * Releases in a fixed order: the peer client first, then the local stream, both renderers and
     * the EGL context, then the audio source, the capturer (stopped before it is disposed), the
     * video source, and the factory last, after everything it created. Fields are set to null as
     * they are disposed, so a second release skips them.
     */
    private void release() {
        if(peerConnectionClient != null) {
            peerConnectionClient.close();
        }
        if(localStream != null) {
            localStream.dispose();
            localStream = null;
        }

        if(localRenderView != null) {
            localRenderView.release();
        }

        if(remoteRenderView != null) {
            remoteRenderView.release();
        }

        if(eglBase != null) {
            eglBase.releaseSurface();
            eglBase.release();
        }

        Tools.log("sdk_bokecc_CCRTC", "Closing audio source.");
        if(audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }

        Tools.log("sdk_bokecc_CCRTC", "Stopping capture.");
        if(videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            videoCapturer.dispose();
            videoCapturer = null;
        }

        Tools.log("sdk_bokecc_CCRTC", "Closing video source.");
        if(videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        Tools.log("sdk_bokecc_CCRTC", "Closing peerConnection connection factory.");
        if(peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    /**
     * Appends to the existing lists rather than replacing them, so each extra init call adds
     * another copy of both servers and of every constraint.
     */
    private void initIceAndConstraints() {
        // A TURN relay entry and a STUN entry on the same host and port, both given the same
        // credentials.
        iceServers.add(new PeerConnection.IceServer("turn:turn.csslcloud.net:3478", "TURN_USERNAME", "TURN_PASSWORD"));
        iceServers.add(new PeerConnection.IceServer("stun:turn.csslcloud.net:3478", "TURN_USERNAME", "TURN_PASSWORD"));
        // DtlsSrtpKeyAgreement requests DTLS-SRTP key exchange on the peer connection.
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        // The audio constraints turn on echo cancellation, high-pass filtering, noise suppression
        // and level control, and turn automatic gain control off.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("levelControl", "true"));
    }

    @Override
    public void onRemoteVideoTrack(String userId, VideoTrack videoTrack) {
        // Draws into the view from the latest setupRemoteVideo call, so that call must come before
        // the track arrives; userId is not used to choose a view.
        videoTrack.addRenderer(new VideoRenderer(remoteRenderView));
    }

    @Override
    public void onSdpExchanged() {
    }

    @Override
    public void onPeerReady() {
        if(liveManagerListener != null) {
            // The one remote peer this manager tracks is named.
            liveManagerListener.onRemoteStreamSuccess(remoteId);
        }

    }

    @Override
    public void onRemotePeerLeft(String userId) {
        if(liveManagerListener != null) {
            // The stream passed to onUserOffline carries only the user id.
            RemoteStream stream = new RemoteStream();
            stream.setUserId(userId);
            liveManagerListener.onUserOffline(stream, false);
        }
    }

    @Override
    public void onIceFailed() {
        if(liveManagerListener != null) {
            // ICE failure is reported as a remote stream failure with code -1, using the same text
            // as both name and message.
            liveManagerListener.onRemoteStreamFailure("onIceConnectFailed", -1, "onIceConnectFailed");
        }

    }

    @Override
    public void onLocalIceCandidate(String userId, IceCandidate iceCandidate) {
        if(liveManagerListener != null) {
            // The candidate is sent as separate fields (mid, line index, SDP text), and the remote
            // side's candidates come back through addRemoteIceCandidate.
            liveManagerListener.onWebrtcSendIceCandidate(userId, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex, iceCandidate.sdp);
        }

    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int flag, boolean isZOrderMediaOverlay) {
        // Builds the view the same way as the three-argument version; the Z-order flag is not
        // applied.
        remoteRenderView = new SurfaceViewRenderer(context);
        remoteRenderView.init(eglBase.getEglBaseContext(), null);
        return remoteRenderView;
    }

    @Override
    public View setupRemoteVideo2(Context context, RemoteStream stream, int flag, boolean isZOrderMediaOverlay) {
        return null;
    }

    @Override
    public void muteRemoteAudioStream(RemoteStream stream, boolean enable) {
    }

    @Override
    public void muteRemoteVideoStream(RemoteStream stream, boolean enable) {
    }

    @Override
    public void setRemoteVideoMirrorMode(RemoteStream stream, boolean mode) {
    }

    @Override
    public void onLocalSdp(String userId, SessionDescription sdp) {
        if(liveManagerListener != null) {
            // canonicalForm gives the lowercase type name, such as offer or answer, which is sent
            // together with the description text.
            liveManagerListener.onWebrtcSendSdp(userId, sdp.type.canonicalForm(), sdp.description);
        }

    }

    /**
     * Queued on the executor, so it runs after any pending client creation from
     * receiveSpeakPeerList. SDP that arrives when no client exists is dropped.
     */
    public void sendRemoteSdp(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            public void run() {
                if(peerConnectionClient != null) {
                    peerConnectionClient.setRemoteDescription(sdp);
                }

            }
        });
    }

    /**
     * Follows the same ordering as sendRemoteSdp; candidates that arrive with no client are
     * dropped, not buffered.
     */
    public void addRemoteIceCandidate(final IceCandidate iceCandidate) {
        executor.execute(new Runnable() {
            public void run() {
                if(peerConnectionClient != null) {
                    peerConnectionClient.addIceCandidate(iceCandidate);
                }

            }
        });
    }

    /**
     * Builds a device name such as Camera 1, Facing front, Orientation 270. Facing value 1 is
     * Camera.CameraInfo.CAMERA_FACING_FRONT, and any other value is labelled back.
     */
    private String describeCamera(int cameraId) {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, ci);
        return "Camera " + cameraId + ", Facing " + (ci.facing == 1?"front":"back") + ", Orientation " + ci.orientation;
    }

    @Override
    protected SurfaceView createRendererView(Context context) {
        return null;
    }

    @Override
    public void setAppOrientation(int orientation) {

    }

    @Override
    public void startPublish() {

    }

    @Override
    public void stopPublish() {

    }

    @Override
    public void setVideoMirrorMode(int mirrorMode) {

    }

    @Override
    public void setLocalVideoMirrorMode(boolean mirrorMode) {

    }

    @Override
    public void setResolution(int resolution) {

    }

    @Override
    public void setResolution(int resolution, boolean orientationPortrait) {

    }

    @Override
    public void onSpeakOffer(String userId, String offer) {

    }

    @Override
    public void onSpeakAnswer(String userId, String answer) {

    }

    @Override
    public void onSpeakIceCandidate(String userId, int sdpMLineIndex, String candidate) {

    }

    @Override
    public void stopRemoteVideo(RemoteStream stream) {

    }

    @Override
    public boolean startPlay(View view, String streamId, boolean isPublicCourse, CCStreamPlayerCallback ccStreamPlayerCallback) {
        // Playback is not handled by this manager; it returns false without touching the view.
        return false;
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void closePlayer() {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public boolean setViewCorner(View view, int corner) {
        return false;
    }

    @Override
    public boolean rotateView(View view, int rotateDegree, int width, int height) {
        return false;
    }

    @Override
    public void seekToPlayer(long point) {

    }

    @Override
    public long mediaPlayerCurrentPosition() {
        return 0;
    }

    @Override
    public long mediaPlayerDuration() {
        return 0;
    }

    @Override
    public View startPreview2(Context context, int top) {
        return null;
    }

    @Override
    public boolean setCameraType(boolean front) {
        // Always returns false; switchCamera is the method that changes camera here.
        return false;
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public String getStreamId() {
        return null;
    }

    @Override
    public void leaveChannel() {

    }

    @Override
    public void enableLocalAudio(boolean isMute) {

    }

    @Override
    public void enableLocalVideo(boolean isMute) {

    }
}
