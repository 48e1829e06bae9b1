// Stand-in for the Agora RTC SDK's RtcEngine. Channels are kept in this process: joining reports
// onJoinChannelSuccess to the joiner and onUserJoined (and the first frames it sends) to the others
// in the channel, both ways; leaving reports onLeaveChannel and onUserOffline. Nothing is captured
// or sent over a network. A transcoding published to a URL is what that "CDN" receives.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps channels in static maps keyed by app id and channel name, so engines in one process see
 * each other. Callbacks run synchronously on the calling thread, whereas the SDK delivers them
 * from its own thread.
 */
public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Map<String, LiveTranscoding> CDN = new HashMap<>();
    private static final Random RANDOM = new Random();

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean videoEnabled;
    private boolean localVideo = true;
    private boolean localAudio = true;
    private LiveTranscoding transcoding;
    private final List<String> transcodedUrls = new ArrayList<>();
    private VideoEncoderConfiguration encoderConfiguration = new VideoEncoderConfiguration();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(appId, handler);
    }

    /**
     * Does nothing here, while the SDK's destroy releases the engine; an engine stays in any
     * channel it joined until leaveChannel.
     */
    public static void destroy() {
    }

    public static String getSdkVersion() {
        return "3.4.0-stand-in";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    /** What the CDN receives on a URL: the last transcoding published there, or null. */
    public static synchronized LiveTranscoding published(String url) {
        return CDN.get(url);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return -17;
            }
            channel = channelName;
            // A zero uid is replaced by a random one from 1 to Integer.MAX_VALUE - 1.
            uid = optionalUid != 0 ? optionalUid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            others = new ArrayList<>(members());
            members().add(this);
        }
        handler.onJoinChannelSuccess(channelName, uid, 0);
        for (RtcEngine other : others) {
            other.meet(this);
            meet(other);
        }
        return 0;
    }

    public int leaveChannel() {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            members().remove(this);
            others = new ArrayList<>(members());
            channel = null;
            for (String url : transcodedUrls) {
                CDN.remove(url);
            }
            transcodedUrls.clear();
        }
        handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        for (RtcEngine other : others) {
            other.handler.onUserOffline(uid, 0);
        }
        return 0;
    }

    /** Tells this engine's handler that remote joined, with the first frames it sends. */
    private void meet(RtcEngine remote) {
        handler.onUserJoined(remote.uid, 0);
        if (remote.localAudio) {
            handler.onFirstRemoteAudioFrame(remote.uid, 0);
        }
        if (remote.videoEnabled && remote.localVideo) {
            VideoEncoderConfiguration.VideoDimensions d = remote.encoderConfiguration.dimensions;
            handler.onFirstRemoteVideoDecoded(remote.uid, d.width, d.height, 0);
            handler.onFirstRemoteVideoFrame(remote.uid, d.width, d.height, 0);
        }
    }

    private List<RtcEngine> members() {
        String key = appId + "/" + channel;
        List<RtcEngine> list = CHANNELS.get(key);
        if (list == null) {
            list = new ArrayList<>();
            CHANNELS.put(key, list);
        }
        return list;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideo = enabled;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudio = enabled;
        return 0;
    }

    /**
     * Ignores both arguments and returns 0, while the SDK stops or resumes receiving that user's
     * stream.
     */
    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        return 0;
    }

    /** Changes the layout of every transcoded stream this engine publishes. */
    public int setLiveTranscoding(LiveTranscoding transcoding) {
        synchronized (RtcEngine.class) {
            this.transcoding = transcoding;
            for (String url : transcodedUrls) {
                CDN.put(url, transcoding);
            }
        }
        return 0;
    }

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return -7;
            }
            if (transcodingEnabled) {
                transcodedUrls.add(url);
            }
            CDN.put(url, transcodingEnabled ? transcoding : null);
        }
        return 0;
    }
}
