/*
 * Wraps one WebRTC peer connection and serves as both its connection observer and the observer for
 * descriptions it creates itself. connect starts the offer side; setRemoteDescription applies the
 * peer's description and answers an offer with the same constraints. Each locally created
 * description is sent to the listener and then set locally. The localSet and remoteSet flags meet
 * in exchanged, which fires onSdpExchanged once both are true. Every listener call is skipped
 * while no listener is set, so setListener must come before connect or before a remote
 * description, otherwise local SDP and candidates are never forwarded.
 */
package app.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * One peer connection to a remote speaker. connect() sends an offer; a remote offer is answered.
 * Local SDP and ICE candidates go to the listener for signalling; the remote video track, the end
 * of the SDP exchange (onSdpExchanged) and ICE connected (onPeerReady), failed or disconnected come
 * back as events.
 */
public class PeerConnectionClient implements PeerConnection.Observer, SdpObserver {

    public interface PeerConnectionListener {
        void onLocalSdp(String userId, SessionDescription sdp);

        void onLocalIceCandidate(String userId, IceCandidate iceCandidate);

        void onRemoteVideoTrack(String userId, org.webrtc.VideoTrack videoTrack);

        void onSdpExchanged();

        void onPeerReady();

        void onRemotePeerLeft(String userId);

        void onIceFailed();
    }

    private final PeerConnection peerConnection;
    private final String remoteId;
    /**
     * Offer and answer constraints always ask for audio and ask for video only when videoEnabled
     * is true; the connection itself is created with empty constraints.
     */
    private final MediaConstraints sdpConstraints = new MediaConstraints();
    private PeerConnectionListener listener;
    private boolean localSet;
    /**
     * remoteSet is cleared on every new remote description, but localSet is never cleared, so
     * after the first local set a later remote set alone fires onSdpExchanged again.
     */
    private boolean remoteSet;

    public PeerConnectionClient(PeerConnectionFactory factory, List<PeerConnection.IceServer> iceServers, String remoteId,
                                boolean videoEnabled) {
        this.remoteId = remoteId;
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(videoEnabled)));
        // Passing this as the observer routes ICE, connection-state and stream callbacks to the
        // overrides below.
        peerConnection = factory.createPeerConnection(iceServers, new MediaConstraints(), this);
    }

    public void setLocalStream(MediaStream localStream) {
        peerConnection.addStream(localStream);
    }

    public void setListener(PeerConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        peerConnection.createOffer(this, sdpConstraints);
    }

    /** Applies the remote offer or answer; an offer is answered. */
    public void setRemoteDescription(SessionDescription sdp) {
        // Cleared first so that exchanged cannot act on a true value left from the previous remote
        // description before this one is set.
        remoteSet = false;
        // A separate observer keeps the remote set from touching localSet, because this object's
        // own onSetSuccess marks the local side.
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sdp) {
            }

            @Override
            public void onSetSuccess() {
                remoteSet = true;
                exchanged();
            }

            @Override
            public void onCreateFailure(String error) {
            }
        }, sdp);
        // The answer is created through this object's callbacks, just like an offer, so it goes
        // out through onLocalSdp and becomes the local description; for an ANSWER nothing is
        // created, and the exchange completes on the localSet already left by our offer.
        if (sdp.type == SessionDescription.Type.OFFER) {
            peerConnection.createAnswer(this, sdpConstraints);
        }
    }

    public void addIceCandidate(IceCandidate candidate) {
        peerConnection.addIceCandidate(candidate);
    }

    public void close() {
        peerConnection.close();
    }

    /**
     * Offer side trace: createOffer, onCreateSuccess, setLocalDescription, then onSetSuccess sets
     * localSet with remoteSet still false, so nothing fires; when the answer arrives remoteSet
     * becomes true and onSdpExchanged fires.
     */
    private void exchanged() {
        if (localSet && remoteSet && listener != null) {
            listener.onSdpExchanged();
        }
    }

    // ---- SdpObserver: our own offer or answer ----

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // The SDP is handed to signalling before setLocalDescription is even started, so sending
        // does not wait for the local set to succeed.
        if (listener != null) {
            listener.onLocalSdp(remoteId, sdp);
        }
        peerConnection.setLocalDescription(this, sdp);
    }

    @Override
    public void onSetSuccess() {
        localSet = true;
        exchanged();
    }

    /**
     * A failure to create an offer or answer is reported as onIceFailed, the same event used for
     * ICE failure.
     */
    @Override
    public void onCreateFailure(String error) {
        if (listener != null) {
            listener.onIceFailed();
        }
    }

    // ---- PeerConnection.Observer ----

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        if (listener != null) {
            listener.onLocalIceCandidate(remoteId, candidate);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        if (listener == null) {
            return;
        }
        // Only CONNECTED, FAILED and DISCONNECTED produce events; every other state is ignored.
        if (state == PeerConnection.IceConnectionState.CONNECTED) {
            listener.onPeerReady();
        } else if (state == PeerConnection.IceConnectionState.FAILED) {
            listener.onIceFailed();
        } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
            listener.onRemotePeerLeft(remoteId);
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
        // Only the first video track is passed on, and a stream with no video tracks produces no
        // event at all.
        if (listener != null && !stream.videoTracks.isEmpty()) {
            listener.onRemoteVideoTrack(remoteId, stream.videoTracks.get(0));
        }
    }
}
