// Stand-in for the WebRTC library (org.webrtc, the old libjingle API). A plain peer connection in this process: an offer or answer lists the local stream's tracks as
// m-lines; setting the local description gathers one host candidate per m-line; setting the remote
// one adds a remote stream with the tracks it lists; once both descriptions and a remote candidate
// are in, ICE goes CHECKING then CONNECTED; when one side closes, the other goes DISCONNECTED. No media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private IceConnectionState iceState = IceConnectionState.NEW;
    private static final List<PeerConnection> OPEN = new ArrayList<>();

    PeerConnection(Observer observer) {
        this.observer = observer;
        OPEN.add(this);
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Constraints are ignored here: the offer lists only local tracks, whereas WebRTC honours
        // OfferToReceiveAudio and OfferToReceiveVideo.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        // onSetSuccess and the candidates come synchronously on the caller's thread; WebRTC
        // reports them asynchronously from its own threads.
        sdpObserver.onSetSuccess();
        String[] mids = mids(sdp.description);
        for (int i = 0; i < mids.length; i++) {
            observer.onIceCandidate(new IceCandidate(mids[i], i,
                    "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 " + (50000 + i) + " typ host"));
        }
        checkIce();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        MediaStream remote = new MediaStream("remote");
        for (String mid : mids(sdp.description)) {
            if (mid.equals("audio")) {
                remote.addTrack(new AudioTrack("remote-audio"));
            } else if (mid.equals("video")) {
                remote.addTrack(new VideoTrack("remote-video"));
            }
        }
        observer.onAddStream(remote);
        checkIce();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) {
            return false;
        }
        remoteCandidates.add(candidate);
        checkIce();
        return true;
    }

    public void close() {
        setIceState(IceConnectionState.CLOSED);
        OPEN.remove(this);
        for (PeerConnection p : OPEN) {
            if (localDescription != null && p.remoteDescription != null
                    && localDescription.description.equals(p.remoteDescription.description)) {
                p.setIceState(IceConnectionState.DISCONNECTED);
            }
        }
    }

    private void checkIce() {
        if (iceState == IceConnectionState.NEW && localDescription != null && remoteDescription != null
                && !remoteCandidates.isEmpty()) {
            setIceState(IceConnectionState.CHECKING);
            setIceState(IceConnectionState.CONNECTED);
        }
    }

    private void setIceState(IceConnectionState state) {
        if (iceState != state && iceState != IceConnectionState.CLOSED) {
            iceState = state;
            observer.onIceConnectionChange(state);
        }
    }

    private String sdp() {
        StringBuilder b = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        boolean audio = false;
        boolean video = false;
        for (MediaStream stream : localStreams) {
            audio |= !stream.audioTracks.isEmpty();
            video |= !stream.videoTracks.isEmpty();
        }
        if (audio) {
            b.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\n");
        }
        if (video) {
            b.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\n");
        }
        return b.toString();
    }

    private static String[] mids(String sdp) {
        List<String> mids = new ArrayList<>();
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                mids.add(line.substring(6));
            }
        }
        return mids.toArray(new String[0]);
    }
}
