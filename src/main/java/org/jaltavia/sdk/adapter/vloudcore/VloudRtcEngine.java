/*
 * Adapts the BRTC-style engine API onto a VloudClient room connection and its native VloudStream
 * objects, for camera or screen publishing and remote subscribing. create() builds the engine and
 * then runs initEngine, which sets global client options and creates the client. enterRoom joins
 * and creates the local wrapper baseStream; the native stream inside it is built lazily by
 * createLocalStream when preview, unmute, encoder changes or screen-capture messages need it.
 * Remote users live in remoteStreams, keyed by uid, with one VloudStreamManager each. Most calls
 * post their work to the inherited workHandler; view setup first posts to mainHandler and then
 * hops to the work thread, so the order of calls is kept.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;

import androidx.core.content.ContextCompat;

import com.baijiayun.HardwareVideoEncoderFactory;
import com.baijiayun.Loggable;
import com.baijiayun.Logging;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.Size;
import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import brtc.api.AudioMode;
import brtc.api.AudioQuality;
import brtc.api.BaseVideoView;
import brtc.api.ConnectParams;
import brtc.api.ExitReason;
import brtc.api.FillMode;
import brtc.api.GSensorMode;
import brtc.api.LogLevel;
import brtc.api.MirrorType;
import brtc.api.QosConfig;
import brtc.api.QosPreference;
import brtc.api.Rotation;
import brtc.api.RtcEventListener;
import brtc.api.StreamType;
import brtc.api.SystemVolumeType;
import brtc.api.UserRole;
import brtc.api.VideoFrame2;

import app.proxy.BaseEngine;
import app.proxy.EnterRoomParams;
import app.proxy.MainThreadEventProxy;
import app.proxy.MirrorMode;
import app.proxy.TextureRenderView;

import org.jaltavia.webrtc.sdk.SdkContextHolder;
import org.jaltavia.webrtc.sdk.StreamEventListener;
import org.jaltavia.webrtc.sdk.VideoEffectSettings;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudClientListener;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.video.VideoFrameProcessor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.Requester;
import r8.AudioConfig;
import encoder.ScreenShareParams;
import encoder.EncoderConfig;
import stats.RtcStatistics;
import stream.StreamInfo;
import t8.AudioRouteManager;
import app.media.VideoFrameConverter;
import app.media.LogConfig;
import v8.RoomConfig;
import v8.StreamSettings;
import monitor.DeviceInfoCollector;

/**
 * context, appId, sessionId, userId, workHandler, workThread, mainHandler and isStarted() are
 * inherited from BaseEngine. The constructor is private, so create() is the only way to get an
 * engine, and it runs initEngine before returning the instance.
 */
public class VloudRtcEngine extends BaseEngine {
    private VloudClient client;
    private RoomConfig roomConfig;
    private BRTCScreenCapture screenCapture;
    private ScreenCapturerAndroid screenCapturer;
    /**
     * Local user's adapter-level wrapper, which holds StreamInfo mute state, canvases and the
     * native stream reached through getRtcStream/setRtcStream. It stays null until enterRoom
     * succeeds and goes back to null in doLeaveRoom, so every local-stream method checks it first.
     */
    org.jaltavia.sdk.adapter.vloudcore.VloudStream baseStream;
    private MainThreadEventProxy eventProxy;
    private AudioRouteManager audioManager;
    private boolean speakerphoneOn;
    /**
     * Held while remoteStreams is cleared, walked during leave, or read by findStream and
     * snapshotVideo. The mute-all loops walk the map without it; ConcurrentHashMap iteration
     * tolerates concurrent changes.
     */
    private final Object streamLock = new Object();
    /**
     * Guards stats while reportStats copies and clears its statistic lists.
     */
    private final Object statsLock = new Object();
    /**
     * One manager per remote uid, each able to hold the big, small and sub streams of that user.
     * It is cleared when a room is entered or left and on release.
     */
    private Map<String, VloudStreamManager> remoteStreams = new ConcurrentHashMap<>();
    private EncoderConfig encoderConfig = new EncoderConfig();
    /**
     * When non-null, buildStreamSettings adds it as a second, lower video layer after the main
     * layer. Null means a single-layer stream.
     */
    private EncoderConfig smallStreamConfig;
    private EncoderConfig screenEncoderConfig = new EncoderConfig();
    private AudioConfig audioConfig = new AudioConfig();
    /**
     * Copied into the chosen encoder config and the small-layer config at every createLocalStream,
     * so a codec change from extra params takes effect only on the next stream build.
     */
    private EncoderConfig.CodecType codecType;
    /**
     * While this is true, muteRemoteVideoStream forces mute to true for any single user, so one
     * user can't be unmuted until the flag is cleared with muteAllRemoteVideoStreams(false).
     */
    private boolean allRemoteVideoMuted;
    /**
     * Sticky flag for audio: while true, muteRemoteAudio applies mute regardless of its argument.
     */
    private boolean allRemoteAudioMuted;
    private UserRole userRole;
    private QosPreference qosPreference;
    private AudioQuality audioQuality;
    private Rotation rotation;
    private GSensorMode gSensorMode;
    /**
     * Lets setWatermark(null) skip removal when no watermark is applied.
     */
    private boolean watermarkSet;
    private CameraCaptureWrapper cameraCapturer;
    private OrientationChangeListener orientationListener;
    /**
     * Encoder mirror that setLocalMute reapplies each time the stream is published, so a mirror
     * chosen before publishing isn't lost.
     */
    private VloudStream.MirrorMode encMirrorMode;
    private boolean statsLogEnabled;
    /**
     * Stats interval in seconds, handed to the client as milliseconds (2 becomes 2000).
     */
    private int reportInterval = 2;
    private RtcStatistics stats;
    /**
     * Ideal time of the next stats tick in epoch milliseconds, where 0 means the loop hasn't
     * started. reportStats uses it to schedule against a fixed grid rather than against the actual
     * run time.
     */
    private long lastStatsTime;
    /**
     * One shared Runnable instance, so removeCallbacks(statsTask) can cancel a pending tick.
     */
    private final Runnable statsTask;
    private boolean debugViewBackColor;
    private String appComments;
    /**
     * Optional per-frame hook; when null, frameProcessor passes frames through untouched.
     */
    private RtcEventListener.ComparatorCallback frameCallback;
    /**
     * Read only by setNativeLogCallback during initEngine. It therefore matters only when it comes
     * from the constructor's extra params, which run before initEngine.
     */
    private boolean nativeLogEnabled;
    private LogLevel logLevel;
    /**
     * Overlay settings are stored only after they were applied to a live native stream;
     * createLocalStream reapplies them to each rebuilt stream.
     */
    private int overlayFps;
    private Bitmap overlayBitmap;
    /**
     * Dedicated thread for screen-capture messages, created once in setupScreenCapture.
     */
    private HandlerThread screenThread;
    private Handler screenHandler;
    private VloudClientListener clientListener;
    private StreamEventListener streamListener;
    /**
     * Attached to each local VloudStream in createLocalStream, so every locally captured frame
     * goes through it.
     */
    private final VideoFrameProcessor frameProcessor;
    /**
     * Prefixes of native log tags that are dropped; a tag is dropped when it starts with any
     * entry, e.g. "turn_port_x" matches "turn_port".
     */
    private final String[] ignoredLogTags;
    private final CameraCaptureWrapper.CameraCaptureListener cameraListener;

    /**
     * Sets defaults first and then applies params.extraParams last, so the JSON settings override
     * them. Because this runs before initEngine, native-log options and field trials from extra
     * params are in place when the client is created. The client doesn't exist yet at this point,
     * so "comments" are only stored and sent later through enterRoom.
     */
    private VloudRtcEngine(EnterRoomParams params) {
        super(params, "BBRTC");
        this.codecType = EncoderConfig.CodecType.H264;
        this.allRemoteVideoMuted = false;
        this.allRemoteAudioMuted = false;
        this.userRole = UserRole.BRTCRoleAnchor;
        this.qosPreference = QosPreference.BRTCVideoQosPreferenceSmooth;
        this.audioQuality = AudioQuality.BRTCAudioQualityDefault;
        this.rotation = Rotation.BRTCVideoRotation_0;
        this.gSensorMode = GSensorMode.BRTC_GSENSOR_MODE_DISABLE;
        this.encMirrorMode = VloudStream.MirrorMode.NO_MIRROR;
        this.lastStatsTime = 0L;
        // Lambda bound to this engine; reportStats reschedules this same instance.
        this.statsTask = () -> this.reportStats();
        this.logLevel = LogLevel.BRTCLogLevelInfo;
        this.overlayFps = 5;
        this.clientListener = new VloudClientListener() {
        };
        this.streamListener = new StreamEventListener() {
        };
        // The callback gets the original frame and a clone and fills the clone. The clone is
        // converted back and sent on instead of the original. The original frame is kept when
        // conversion to VideoFrame2 fails, when cloning throws, or when converting back returns
        // null.
        this.frameProcessor = new VideoFrameProcessor() {
            @Override
            public VideoFrame processFrame(VideoFrame frame) {
                if (VloudRtcEngine.this.frameCallback != null) {
                    VideoFrame2 videoFrame2 = VideoFrameConverter.toEncodedFrame(frame);
                    if (videoFrame2 == null) {
                        return frame;
                    }

                    VideoFrame newFrame;
                    try {
                        VideoFrame2 videoFrame2Processed = (VideoFrame2) videoFrame2.clone();
                        VloudRtcEngine.this.frameCallback.compare(videoFrame2, videoFrame2Processed);
                        // sameTexture is set to 1 only when the callback left the buffer width
                        // unchanged; a resized result keeps the cloned value.
                        if (videoFrame2.buffer.width == videoFrame2Processed.buffer.width) {
                            videoFrame2Processed.buffer.sameTexture = 1;
                        }

                        newFrame = VideoFrameConverter.toVideoFrame(videoFrame2Processed);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        newFrame = frame;
                    }

                    if (newFrame != null) {
                        frame = newFrame;
                    }
                }

                return frame;
            }

            // Capturer start and stop are forwarded to the same callback as onStart/onStop; the
            // success flag isn't passed on.
            @Override
            public void onCapturerStarted(boolean success) {
                if (VloudRtcEngine.this.frameCallback != null) {
                    VloudRtcEngine.this.frameCallback.onStart();
                }

            }

            @Override
            public void onCapturerStopped() {
                if (VloudRtcEngine.this.frameCallback != null) {
                    VloudRtcEngine.this.frameCallback.onStop();
                }

            }
        };
        this.ignoredLogTags = new String[]{"turn_port", "p2p_transport", "dtls_srtp_transport", "channel", "basic_port_allocator", "acm_receiver", "remote_ntp_time_estimator", "audio_device_buffer", "video_render_frames", "render_delay_buffer"};
        // Turns camera events into app errors. Errors and switch errors carry their description, a
        // disconnect reports -1325 with an empty description, a freeze calls onError directly with
        // -1324, and a close is only logged.
        this.cameraListener = new CameraCaptureWrapper.CameraCaptureListener() {
            @Override
            public void onCameraError(String errorDescription) {
                LogUtil.e("BRTC-Impl", "Camera error: " + errorDescription);
                VloudRtcEngine.this.notifyError(-1301, errorDescription);
            }

            @Override
            public void onCameraDisconnected() {
                LogUtil.w("BRTC-Impl", "Camera disconnected");
                VloudRtcEngine.this.reportError(-1325);
            }

            @Override
            public void onCameraFreezed(String errorDescription) {
                LogUtil.w("BRTC-Impl", "Camera frozen:" + errorDescription);
                VloudRtcEngine.this.getEventListener().onError(-1324, errorDescription, null);
            }

            @Override
            public void onCameraClosed() {
                LogUtil.w("BRTC-Impl", "Camera closed");
            }

            // After a switch, the current mirror mode is applied again with true as the second
            // argument; setLocalMirrorMode passes false.
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                if (VloudRtcEngine.this.baseStream != null) {
                    VloudRtcEngine.this.baseStream.setMirrorMode(VloudRtcEngine.this.baseStream.getMirrorMode(), true);
                }

            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                LogUtil.e("BRTC-Impl", "Camera switch error: " + errorDescription);
                VloudRtcEngine.this.notifyError(-1316, errorDescription);
            }
        };
        new ConcurrentHashMap<>();
        this.stats = new RtcStatistics();
        this.setExtraParams(params.extraParams);
    }

    /**
     * Empties each manager's stream list and then the map, all under streamLock. Unlike
     * doLeaveRoom, it doesn't unsubscribe the native streams first.
     */
    private void releaseRemoteStreams() {
        synchronized(this.streamLock) {
            for (Map.Entry<String, VloudStreamManager> entry : this.remoteStreams.entrySet()) {
                VloudStreamManager manager = entry.getValue();
                if (manager != null) {
                    manager.clearStreams();
                }
            }

            this.remoteStreams.clear();
        }
    }

    /**
     * Converts the screen-rotation code from Requester to degrees: 1 gives 90, 2 gives 180, 4
     * gives 270, and 0, 3 or any other code gives 0. For example, a code of 2 returns 180.
     */
    private int getDisplayRotation() {
        int rotation = Requester.getScreenRotation(this.context);
        switch(rotation) {
            case 0:
            default:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 0;
            case 4:
                return 270;
        }
    }

    /**
     * Never returns null: before setListener runs, each call returns a new NullBrtcListener, so
     * callers can fire events without checks.
     */
    final RtcEventListener getEventListener() {
        return this.eventProxy == null ? new NullBrtcListener() : this.eventProxy;
    }

    /**
     * Runs once from create(). It builds the orientation and camera helpers, applies the static
     * VloudClient options and the native logger, initializes the globals, and only then creates
     * the client. The client is then given the device holder, stats every reportInterval*1000 ms,
     * the audio route manager and the screen-capture setup.
     */
    private void initEngine() {
        this.orientationListener = new OrientationChangeListener(this.context, this);
        this.cameraCapturer = new CameraCaptureWrapper(this.context);
        this.cameraCapturer.setListener(this.cameraListener);
        VloudClient.setFieldTrials("WebRTC-FlexFEC-03/Enabled/");
        VloudClient.setFieldTrials("WebRTC-FlexFEC-03-Advertised/Enabled/");
        VloudClient.setFieldTrials("WebRTC-SendNackDelayMs/10/");
        VloudClient.setAudioScale(10.0F);
        VloudClient.setDegradationPreference(VloudClient.DegradationPreference.BALANCED);
        this.setNativeLogCallback();
        this.setAudioCallbacks();
        VloudClient.initGlobals(this.context);
        // appId comes from BaseEngine; clientListener is an empty listener, so client events
        // aren't handled by this class.
        this.client = VloudClient.create(this.appId, this.clientListener);
        this.client.addDevice(new SdkContextHolder(this.context));
        this.client.setStatisticsStatus(true, this.reportInterval * 1000, 1);
        this.audioManager = new AudioRouteManager(this.context);
        this.remoteStreams.clear();
        this.setupScreenCapture();
        // Registered under this class as the key; release() unregisters the same key. Going to the
        // background or foreground toggles the client's background mode.
        Requester.getInstance().register(VloudRtcEngine.class, new Requester.AppStateListener() {
            @Override
            public void onBackground() {
                VloudRtcEngine.this.client.toggleBackground(true);
            }

            @Override
            public void onForeground() {
                VloudRtcEngine.this.client.toggleBackground(false);
            }
        });
    }

    /**
     * Routes audio device events into the native Logging stream. Only a microphone conflict
     * reaches the app, as error -1319.
     */
    private void setAudioCallbacks() {
        VloudClient.setAudioRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioRecord init error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioRecord start error: " + errorCode + ", " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioRecord error: " + errorMessage);
            }
        });
        VloudClient.setAudioTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioTrack init error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioTrack start error: " + errorCode + ", " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioTrack error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackRun() {
            }
        });
        VloudClient.setAudioRecordStateCallback(new JavaAudioDeviceModule.AudioRecordStateCallback() {
            @Override
            public void onWebRtcAudioRecordStart() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioRecord start");
            }

            @Override
            public void onWebRtcAudioRecordStop() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioRecord stop");
            }

            @Override
            public void onWebRtcAudioRecordMicConflict() {
                Logging.report(Logging.Severity.LS_WARNING, "AudioEvent", "AudioRecord: Microphone conflict");
                VloudRtcEngine.this.notifyError(-1319, "Microphone conflict when init AudioRecord");
            }
        });
        VloudClient.setAudioTrackStateCallback(new JavaAudioDeviceModule.AudioTrackStateCallback() {
            @Override
            public void onWebRtcAudioTrackStart() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioTrack start");
            }

            @Override
            public void onWebRtcAudioTrackStop() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioTrack stop");
            }
        });
    }

    /**
     * Installs a logger only when native logging was enabled by extra params. Upload-stats verbose
     * lines go to logcat unfiltered when statsLogEnabled is set. Other lines must pass the
     * logLevel filter, are dropped if their tag starts with an ignored prefix, and are then
     * prefixed with thread name and id. For example, an INFO line on thread "worker" with id 12
     * and tag "vld" becomes "[worker:12][vld]text".
     */
    private void setNativeLogCallback() {
        if (this.nativeLogEnabled) {
            VloudClient.setLoggable(new Loggable() {
                @Override
                public void onLogMessage(String message, Logging.Severity severity, String tag) {
                    if (VloudRtcEngine.this.statsLogEnabled && severity == Logging.Severity.LS_VERBOSE && tag.startsWith("vld_client") && message.contains("UploadReportStats")) {
                        Log.v("BRTC-stats", "[" + tag + "]" + message);
                    } else if (LogConfig.isEnabled(VloudRtcEngine.this.logLevel, severity)) {
                        for (String ignoredTag : VloudRtcEngine.this.ignoredLogTags) {
                            if (tag.startsWith(ignoredTag)) {
                                return;
                            }
                        }

                        message = this.threadInfo() + "[" + tag + "]" + message;
                        // Severities other than the four listed aren't written.
                        switch(severity) {
                            case LS_VERBOSE:
                                LogUtil.v("BRTC-native", message);
                                break;
                            case LS_INFO:
                                LogUtil.i("BRTC-native", message);
                                break;
                            case LS_WARNING:
                                LogUtil.w("BRTC-native", message);
                                break;
                            case LS_ERROR:
                                LogUtil.e("BRTC-native", message);
                        }

                    }
                }

                private String threadInfo() {
                    Thread thread = Thread.currentThread();
                    return "[" + thread.getName() + ":" + thread.getId() + "]";
                }
            }, Logging.Severity.LS_VERBOSE);
        }

    }

    /**
     * The capture object, thread and handler are created only once, but setHandler runs on every
     * call. Messages 2 and 4 rebuild the local stream: if capture has started, the capturer comes
     * from the permission result (arg1, arg2 and the Intent); otherwise it is cleared, so the
     * rebuild falls back to the camera. Message 3 asks for capture permission.
     */
    private void setupScreenCapture() {
        if (this.screenCapture == null) {
            this.screenCapture = new BRTCScreenCapture(this.context);
            // The second argument is the thread priority passed to HandlerThread.
            this.screenThread = new HandlerThread("screen_setup_thread", 5);
            this.screenThread.start();
            this.screenHandler = new Handler(this.screenThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        case 2:
                        case 4:
                            // The messages are ignored until a native local stream exists, meaning
                            // before preview or publishing.
                            if (VloudRtcEngine.this.baseStream == null || VloudRtcEngine.this.baseStream.getRtcStream() == null) {
                                return;
                            }

                            if (VloudRtcEngine.this.screenCapture.isCaptureStarted()) {
                                VloudRtcEngine.this.screenCapturer = VloudRtcEngine.this.screenCapture.handlePermissionResult(msg.arg1, msg.arg2, (Intent)msg.obj);
                            } else {
                                VloudRtcEngine.this.screenCapturer = null;
                            }

                            LogUtil.d("BRTC-Impl", "isScreen: " + VloudRtcEngine.this.screenCapture.isCaptureStarted());
                            // The old stream must be released first, because createLocalStream
                            // returns early and unchanged when a native stream already exists. The
                            // new stream is then added to the client and published.
                            VloudRtcEngine.this.releaseLocalStream(true);
                            if (VloudRtcEngine.this.createLocalStream()) {
                                VloudRtcEngine.this.client.addStream(VloudRtcEngine.this.baseStream.getRtcStream());
                                VloudRtcEngine.this.baseStream.getRtcStream().publish();
                            } else {
                                LogUtil.e("BRTC-Impl", "Failed to create local video stream");
                            }
                            break;
                        case 3:
                            VloudRtcEngine.this.screenCapture.requestPermission();
                    }

                }
            };
        }

        this.screenCapture.setHandler(this.screenHandler);
    }

    /**
     * Idempotent: returns true without change if a VloudStream already exists. The camera
     * permission check applies even in screen mode. Each build gets a new random sessionId, the
     * local stream id.
     */
    private boolean createLocalStream() {
        if (this.baseStream == null) {
            Log.e("BRTC-Impl", "Failed to create local stream because base stream object is null.");
            return false;
        } else if (this.baseStream.getRtcStream() != null) {
            return true;
        } else if (!CameraCaptureWrapper.hasCameraPermission(this.context)) {
            this.reportError(-1314);
            return false;
        } else {
            // The screen capturer is used while screen capture runs; otherwise the camera
            // wrapper's capturer is used. A null capturer stops the build.
            VideoCapturer videoCapturer = this.screenCapture.isCaptureStarted() ? this.screenCapturer : this.cameraCapturer.getCapturer();
            if (videoCapturer == null) {
                LogUtil.e("BRTC-Impl", "Failed to create local stream because video capture is null.");
                return false;
            } else {
                EncoderConfig encoderConfig;
                if (this.screenCapture.isCaptureStarted()) {
                    encoderConfig = this.screenEncoderConfig;
                    this.sessionId = UUID.randomUUID().toString();
                } else {
                    // Only the camera path snaps the requested resolution to one the camera
                    // supports; the screen path uses screenEncoderConfig as given.
                    this.updateCaptureResolution();
                    encoderConfig = this.encoderConfig;
                    this.sessionId = UUID.randomUUID().toString();
                }

                LogUtil.i("BRTC-Impl", "Create local stream with stream id " + this.sessionId);
                encoderConfig.codecType = this.codecType;
                if (this.smallStreamConfig != null) {
                    this.smallStreamConfig.codecType = this.codecType;
                }

                boolean enableAudio;
                boolean enableVideo;
                StreamInfo baseStream = this.baseStream.getStreamInfo();
                // Mute state already recorded in StreamInfo carries into the new stream, so a mute
                // set while no native stream existed is honoured here. Without StreamInfo the
                // stream starts with audio off and video on.
                if (baseStream != null) {
                    enableVideo = !baseStream.isVideoMuted();
                    enableAudio = !baseStream.isAudioMuted();
                } else {
                    enableAudio = false;
                    enableVideo = true;
                }

                StreamSettings setting = this.buildStreamSettings(this.sessionId, this.audioConfig, encoderConfig, this.smallStreamConfig, enableAudio, enableVideo);
                VloudStream vstream = VloudStream.create(setting);
                vstream.setStreamListener(this.streamListener);
                // The orientation mode is passed by its ordinal.
                vstream.setVideoCapturer(videoCapturer, encoderConfig.orientationMode.ordinal());
                vstream.setFrameProcessor(this.frameProcessor);
                vstream.setOverlayImage(this.overlayBitmap, this.overlayFps);
                // Music quality turns off noise suppression and the high-pass filter; this is
                // applied in buildStreamSettings without changing the shared audioConfig.
                vstream.setAudioProfile(this.audioQuality.getValue());
                this.baseStream.setRtcStream(vstream);
                // Applies the stored encoder rotation again; setVideoEncoderRotation does nothing
                // while g-sensor mode is enabled.
                this.setVideoEncoderRotation(this.rotation);
                vstream.setSendVolume(100);
                return this.baseStream.getRtcStream() != null;
            }
        }
    }

    /**
     * Disables orientation tracking, stops capture on the native stream, clears local canvases and
     * disposes the camera wrapper. The native stream itself isn't unpublished or released here.
     */
    private void stopLocalStream() {
        this.orientationListener.disable();

        try {
            if (this.baseStream == null) {
                return;
            }

            VloudStream vstream = this.baseStream.getRtcStream();
            if (vstream != null) {
                vstream.stopCapture();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from stopCapture is only printed, so cleanup of canvases
            // and camera still runs.
            e.printStackTrace();
        }

        this.baseStream.clearCanvases();
        if (this.cameraCapturer != null) {
            this.cameraCapturer.dispose();
        }

    }

    /**
     * Each tick copies the scalar stats and moves the local and remote lists into a fresh object
     * under statsLock. The lists are therefore cleared and hold only entries since the previous
     * tick, while scalars are copied without reset. Removing pending callbacks first keeps a
     * single tick queued even when enterRoom starts the loop again.
     */
    private void reportStats() {
        this.workHandler.removeCallbacks(this.statsTask);
        final RtcStatistics statsCopy = new RtcStatistics();
        synchronized(this.statsLock) {
            statsCopy.cpuUsage = DeviceInfoCollector.getCpuUsage();
            statsCopy.rtt = this.stats.rtt;
            statsCopy.upLoss = this.stats.upLoss;
            statsCopy.downLoss = this.stats.downLoss;
            statsCopy.sendBytes = this.stats.sendBytes;
            statsCopy.receiveBytes = this.stats.receiveBytes;
            statsCopy.localStatistics.addAll(this.stats.localStatistics);
            statsCopy.remoteStatistics.addAll(this.stats.remoteStatistics);
            this.stats.remoteStatistics.clear();
            this.stats.localStatistics.clear();
        }

        if (this.mainHandler != null) {
            // The copy, not the shared stats object, is posted to the main thread, so the listener
            // never sees later writes.
            this.mainHandler.post(() -> {
                this.getEventListener().onStatistics(statsCopy);
            });
        }

        if (this.workHandler != null) {
            if (this.lastStatsTime == 0L) {
                this.lastStatsTime = System.currentTimeMillis();
            }

            // keep a fixed 2 s cadence, compensating for drift
            long nextDelay = this.lastStatsTime + 2000L - System.currentTimeMillis();
            this.workHandler.postDelayed(this.statsTask, nextDelay <= 0L ? 0L : nextDelay);
            this.lastStatsTime += 2000L;
        }

    }

    /**
     * Overwrites encoderConfig.resolution in place with the camera's closest size. For example, if
     * the camera reports 1280x720 as closest to a 1200x700 request, the config becomes 1280x720,
     * and later builds and watermark placement use the snapped size.
     */
    private void updateCaptureResolution() {
        if (this.cameraCapturer != null && this.encoderConfig != null && this.encoderConfig.resolution != null) {
            Size closestResolution = this.cameraCapturer.getClosestSize(this.encoderConfig.resolution.width, this.encoderConfig.resolution.height);
            LogUtil.i("BRTC-Impl", "Update closest camera capture resolution, request(" + this.encoderConfig.resolution.width + "x" + this.encoderConfig.resolution.height + "), closest(" + closestResolution.width + "x" + closestResolution.height + ")");
            this.encoderConfig.resolution.width = closestResolution.width;
            this.encoderConfig.resolution.height = closestResolution.height;
        }
    }

    /**
     * Leaves with reason QUIT; the reason is only logged by doLeaveRoom.
     */
    @Override
    public void leaveRoom() {
        this.doLeaveRoom(ExitReason.QUIT);
    }

    /**
     * On the work thread, stores the flag and applies it to every stream of every remote user,
     * including small and sub streams. Passing false unmutes them all, whatever individual mutes
     * were set before.
     */
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteAudio: " + mute);
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                this.allRemoteAudioMuted = mute;
                for (Map.Entry<String, VloudStreamManager> entry : this.remoteStreams.entrySet()) {
                    VloudStreamManager manager = entry.getValue();
                    if (manager != null) {
                        for (org.jaltavia.sdk.adapter.vloudcore.VloudStream stream : manager.getStreams()) {
                            this.setRemoteAudioMute(stream, mute);
                        }
                    }
                }
            });
        }

    }

    /**
     * Acts only on the user's main (big) stream. The effective mute is allRemoteAudioMuted ||
     * mute. An unknown uid is only logged.
     */
    @Override
    public void muteRemoteAudio(String uid, boolean mute) {
        LogUtil.i("BRTC-Impl", "muteRemoteAudio: uid:" + uid + ", mute:" + mute + ", isAudioAllMute:" + this.allRemoteAudioMuted);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute remote audio(" + uid + "): " + mute + ", " + this.allRemoteAudioMuted);
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                org.jaltavia.sdk.adapter.vloudcore.VloudStream stream = this.findStream(uid, StreamType.BRTCVideoStreamTypeBig);
                if (stream == null) {
                    LogUtil.w("BRTC-Impl", "Not found this stream(uid:" + uid + "), cannot mute");
                } else {
                    this.setRemoteAudioMute(stream, this.allRemoteAudioMuted ? true : mute);
                }
            });
        }

    }

    @Override
    public void switchCamera() {
        if (this.cameraCapturer != null) {
            this.cameraCapturer.switchCamera();
        }

    }

    /**
     * Does nothing unless screen capture is running; otherwise it disables the screen stream and
     * notifies the listener.
     */
    @Override
    public void pauseScreenCapture() {
        if (this.screenCapture != null && this.screenCapture.isCaptureStarted()) {
            this.screenCapture.disableScreenStream();
            this.getEventListener().onScreenCapturePaused();
        }

    }

    @Override
    public void resumeScreenCapture() {
        if (this.screenCapture.isCaptureStarted() && this.screenCapture != null) {
            this.screenCapture.enableScreenStream();
            this.getEventListener().onScreenCaptureResumed();
        }

    }

    /**
     * Stops capture and removes any floating view. The local stream isn't rebuilt here.
     */
    @Override
    public void stopScreenCapture() {
        if (this.screenCapture != null) {
            this.screenCapture.stop();
            this.screenCapture.removeFloatingView();
        }

    }

    /**
     * An audience member may only mute: an unmute request from an audience role is dropped without
     * error. Unmuting requires the RECORD_AUDIO permission, else -1317 is reported. setLocalMute
     * may publish or unpublish first. If no native stream exists yet, only StreamInfo changes, and
     * createLocalStream picks it up later.
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteLocalAudio:" + mute);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local audio: " + mute);
        if (this.workHandler != null) {
            if (this.userRole != UserRole.BRTCRoleAudience || mute) {
                this.workHandler.post(() -> {
                    if (mute || this.checkAudioPermission()) {
                        if (this.baseStream == null) {
                            return;
                        }

                        StreamInfo streamInfo = this.baseStream.getStreamInfo();
                        this.setLocalMute(streamInfo, true, mute);
                        VloudStream vstream = this.baseStream.getRtcStream();
                        if (vstream != null) {
                            try {
                                vstream.setAudioEnabled(!mute);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogUtil.i("BRTC-Impl", "muteLocalAudio VloudStream is null! wait publish change audio.");
                        }

                    } else {
                        this.reportError(-1317);
                    }
                });
            }
        }
    }

    /**
     * Work-thread counterpart of muteAllRemoteAudio for video; the stored flag then overrides
     * per-user video unmutes.
     */
    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteVideoStreams: " + mute);
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                this.allRemoteVideoMuted = mute;
                for (Map.Entry<String, VloudStreamManager> entry : this.remoteStreams.entrySet()) {
                    VloudStreamManager manager = entry.getValue();
                    if (manager != null) {
                        for (org.jaltavia.sdk.adapter.vloudcore.VloudStream stream : manager.getStreams()) {
                            this.setRemoteVideoMute(stream, mute);
                        }
                    }
                }
            });
        }

    }

    /**
     * The posted teardown releases the camera, clears remote streams, unregisters the app-state
     * listener and uninitializes VloudClient globals. The stats loop is cancelled right away on
     * the calling thread.
     */
    @Override
    public void release() {
        LogUtil.i("BRTC-Impl", "VloudRTC destroy");
        if (this.workThread != null && this.workHandler != null) {
            this.workHandler.post(() -> {
                if (this.cameraCapturer != null) {
                    this.cameraCapturer.release();
                    this.cameraCapturer = null;
                }

                this.releaseRemoteStreams();
                Requester.getInstance().unregister(VloudRtcEngine.class);
                VloudClient.uninitGlobals();
            });
            this.workHandler.removeCallbacks(this.statsTask);
        }

        // super.release() runs only on API 18 and above, and immediately, without waiting for the
        // posted teardown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.release();
        }

    }

    public VideoEffectSettings getEffectSettings() {
        return VloudClient.getSharedState();
    }

    /**
     * A missing camera wrapper, as after release(), counts as front-facing.
     */
    public boolean isFrontCamera() {
        return (this.cameraCapturer == null ? CameraCaptureWrapper.CameraFacing.FRONT : this.cameraCapturer.getFacing()) == CameraCaptureWrapper.CameraFacing.FRONT;
    }

    /**
     * Returns 0 when already facing the requested way and 1 after asking for a switch. The switch
     * completes asynchronously and reports through onCameraSwitchDone or onCameraSwitchError.
     */
    public int setCameraFacing(boolean isFront) {
        boolean currentIsFront = this.isFrontCamera();
        if (currentIsFront == isFront) {
            LogUtil.w("BRTC-Impl", "Want to switch camera facing but current facing is already is it");
            return 0;
        } else {
            this.switchCamera();
            return 1;
        }
    }

    /**
     * Order: unpublish, remove from the client, detach from baseStream, then dispose, which closes
     * the native stream. If dispose throws IllegalStateException, the method still returns true.
     */
    private boolean releaseLocalStream(boolean unpublish) {
        LogUtil.i("BRTC-Impl", "Release local stream, unpublish(" + unpublish + ")");
        if (this.baseStream != null && this.baseStream.getRtcStream() != null) {
            VloudStream vstream = this.baseStream.getRtcStream();
            if (unpublish) {
                vstream.unpublish();
            }

            try {
                if (this.client != null) {
                    this.client.removeStream(vstream);
                }

                // Detaching before dispose means later calls see no native stream and skip it,
                // even if dispose then throws.
                this.baseStream.setRtcStream(null);
                vstream.dispose();
                LogUtil.i("BRTC-Impl", "Local stream release finished");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            Log.e("BRTC-Impl", "Failed to release local stream because base stream object is null.");
            return false;
        }
    }

    /**
     * Takes the same main-then-work route as startLocalPreview, so a stop queued after a start
     * runs after that start's canvas setup and stream creation. When a handler is missing, it runs
     * inline.
     */
    @Override
    public void stopLocalPreview() {
        if (this.mainHandler == null) {
            this.stopLocalStream();
        } else {
            this.mainHandler.post(() -> {
                if (this.workHandler == null) {
                    this.stopLocalStream();
                } else {
                    this.workHandler.post(() -> {
                        this.stopLocalStream();
                    });
                }

            });
        }

    }

    /**
     * Switches only when the native stream has more than one layer. The small type selects index 0
     * and any other type selects index 1. For example, a request for the small type on a two-layer
     * stream sets the wrapper's type and calls setStreamIndex(0).
     */
    private void switchStreamIndex(org.jaltavia.sdk.adapter.vloudcore.VloudStream stream, int streamType) {
        if (stream == null) {
            LogUtil.w("BRTC-Impl", "Not found BRTCVloudStream by type(" + streamType + ")");
        } else {
            VloudStream vstream = stream.getRtcStream();
            if (vstream == null) {
                LogUtil.w("BRTC-Impl", "Not found VloudStream by type(" + streamType + ")");
            } else {
                try {
                    int streamCnt = vstream.getConfig().getLayerCount();
                    if (streamCnt > 1) {
                        stream.setStreamType(StreamType.fromValue(streamType));
                        int index = streamType == StreamType.BRTCVideoStreamTypeSmall.ordinal() ? 0 : 1;
                        LogUtil.i("BRTC-Impl", "Switch stream index to " + index);
                        vstream.setStreamIndex(index);
                    } else {
                        LogUtil.w("BRTC-Impl", "Want to switch stream index but it only has one");
                    }
                } catch (IllegalStateException e) {
                    LogUtil.e("BRTC-Impl", "Failed to switch stream index for stream id: " + vstream.getStreamId());
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sensor-driven rotation is ignored in the default DISABLE mode, and then only
     * setVideoEncoderRotation rotates the stream.
     */
    private void handleOrientation(int orientation) {
        if (this.gSensorMode != GSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
            this.applyVideoRotation(orientation);
        }

    }

    /**
     * Every view entry point requires a TextureRenderView, because setupCanvas and the sink code
     * cast to it.
     */
    private boolean checkVideoView(BaseVideoView view) {
        if (!(view instanceof TextureRenderView)) {
            LogUtil.e("BRTC-Impl", "Wrong video view type, use BRTCAdaptCanvas");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps an orientation bucket from OrientationChangeListener plus the current screen
     * orientation to a stream rotation. Bucket 0 gives 0 in portrait and 90 in landscape; bucket 1
     * gives 0; bucket 2 gives 0 or 270. For bucket 3 in portrait, the front camera with display
     * rotation above 0 gives 90, and the back camera with rotation 0 also gives 90; the other
     * cases give 270.
     */
    private void applyVideoRotation(int orientation) {
        if (this.baseStream != null && this.baseStream.getRtcStream() != null) {
            boolean screenPortrait = Requester.isPortrait(this.context);
            int myOrientation = 0;
            switch(orientation) {
                case 0:
                    myOrientation = screenPortrait ? 0 : 90;
                    break;
                case 1:
                    myOrientation = 0;
                    break;
                case 2:
                    myOrientation = screenPortrait ? 0 : 270;
                    break;
                case 3:
                    if (screenPortrait) {
                        boolean rotate90 = this.isFrontCamera() ? this.getDisplayRotation() > 0 : this.getDisplayRotation() <= 0;
                        myOrientation = rotate90 ? 90 : 270;
                    } else {
                        // In landscape, bucket 3 gives 180 unless the display rotation is 90, in
                        // which case it gives 90 for the front camera and 270 for the back camera.
                        myOrientation = this.getDisplayRotation() == 90 ? (this.isFrontCamera() ? 90 : 270) : 180;
                    }
            }

            // Degree values other than 90, 180 and 270 stay at 0.
            VloudStream.Rotation rotation = VloudStream.Rotation.KVIDEOROTATION_0;
            switch(myOrientation) {
                case 90:
                    rotation = VloudStream.Rotation.KVIDEOROTATION_90;
                    break;
                case 180:
                    rotation = VloudStream.Rotation.KVIDEOROTATION_180;
                    break;
                case 270:
                    rotation = VloudStream.Rotation.KVIDEOROTATION_270;
            }

            VloudStream vstream = this.baseStream.getRtcStream();
            if (vstream != null) {
                vstream.setRotation(rotation);
            }

        }
    }

    @Override
    public void setLocalViewRotation(int rotation) {
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                if (this.baseStream != null) {
                    this.baseStream.applyRotation(rotation);
                }

            });
        }
    }

    /**
     * Returns 0 once the switch is queued, not when it succeeds, and -1 when there is no work
     * handler.
     */
    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        if (this.workHandler == null) {
            return -1;
        } else {
            this.workHandler.post(() -> {
                org.jaltavia.sdk.adapter.vloudcore.VloudStream stream = this.findStream(uid, StreamType.fromValue(streamType));
                this.switchStreamIndex(stream, streamType);
            });
            return 0;
        }
    }

    /**
     * The engine is fully usable only after initEngine, which needs the fields set by the
     * constructor, including the extra params.
     */
    public static VloudRtcEngine create(EnterRoomParams params) {
        VloudRtcEngine engine = new VloudRtcEngine(params);
        engine.initEngine();
        return engine;
    }

    /**
     * Each call replaces the proxy, which delivers events through mainHandler, and gives the same
     * proxy to screen capture. Events fired before the first call go to a NullBrtcListener.
     */
    @Override
    public void setListener(RtcEventListener listener) {
        this.eventProxy = new MainThreadEventProxy(this.mainHandler, listener);
        if (this.screenCapture != null) {
            this.screenCapture.setListener(this.eventProxy);
        }

    }

    @Override
    public void setRemoteViewRotation(String uid, int rotation) {
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                org.jaltavia.sdk.adapter.vloudcore.VloudStream stream = this.findStream(uid, StreamType.BRTCVideoStreamTypeBig);
                if (stream != null) {
                    stream.applyRotation(rotation);
                }

            });
        }
    }

    /**
     * Uses the camera wrapper's check, the same one createLocalStream uses.
     */
    private boolean checkCameraPermission() {
        return CameraCaptureWrapper.hasCameraPermission(this.context);
    }

    /**
     * Tests RECORD_AUDIO at call time; buildStreamSettings uses the result to mark audio as
     * available.
     */
    private boolean checkAudioPermission() {
        return ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports the code with an empty description.
     */
    private void reportError(int type) {
        this.notifyError(type, "");
    }

    /**
     * params must be an EnterRoomParams, or the cast throws on the work thread. userId and role
     * are stored and remote streams are cleared before validation, so they change even when entry
     * fails. A null userId reports -3319 and a null token reports -2001.
     */
    @Override
    public void enterRoom(ConnectParams params) {
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                EnterRoomParams roomParams = (EnterRoomParams)params;
                this.userId = roomParams.userId;
                this.userRole = params.role;
                this.releaseRemoteStreams();
                if (roomParams.userId == null) {
                    this.reportError(-3319);
                } else if (roomParams.token == null) {
                    this.reportError(-2001);
                } else {
                    this.roomConfig = new RoomConfig();
                    this.roomConfig.roomId = roomParams.roomId;
                    this.roomConfig.userId = roomParams.userId;
                    this.roomConfig.platform = "Android";
                    this.roomConfig.sdkVersion = "1.3.15";
                    // Comments from the brtc.app.config extra params are folded into the
                    // device-info JSON.
                    this.roomConfig.comments = this.buildDeviceInfoJson(this.appComments);
                    this.roomConfig.appId = roomParams.appId;
                    this.roomConfig.userSig = roomParams.userSign;
                    this.roomConfig.nickName = roomParams.nickName;
                    this.roomConfig.serverUrl = roomParams.serverUrl;
                    this.roomConfig.roomName = roomParams.roomName;
                    this.roomConfig.customData = roomParams.customData;
                    this.roomConfig.businessInfo = roomParams.businessInfo;
                    this.roomConfig.recordId = roomParams.recordId;
                    this.roomConfig.deviceModel = roomParams.deviceModel;
                    this.roomConfig.osVersion = roomParams.osVersion;
                    this.roomConfig.networkType = roomParams.networkType;
                    this.roomConfig.region = roomParams.region;
                    this.roomConfig.scene = roomParams.scene;
                    // A rateFactor of 0 leaves the 10.0 audio scale set in initEngine.
                    if (roomParams.rateFactor != 0.0F) {
                        VloudClient.setAudioScale(roomParams.rateFactor);
                    }

                    this.client.joinRoom(this.roomConfig, roomParams.token);
                    // sessionId may be stale here; createLocalStream() assigns a new id when
                    // it builds the VloudStream.
                    this.baseStream = new org.jaltavia.sdk.adapter.vloudcore.VloudStream(this.userId, this.sessionId);
                    // Starts the stats loop; reportStats keeps rescheduling itself after this.
                    this.reportStats();
                }
            });
        }
    }

    /**
     * Runs on the caller's thread and does nothing without a native stream. The volume isn't
     * stored, so a stream built later doesn't receive it.
     */
    @Override
    public void setAudioCaptureVolume(int volume) {
        if (this.baseStream != null) {
            VloudStream vstream = this.baseStream.getRtcStream();
            if (vstream != null) {
                Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "Set audio capture volume: " + volume);
                vstream.setCaptureVolume(volume);
            }
        }

    }

    /**
     * On the work thread, unsubscribes every remote native stream and empties the managers and the
     * map, all under streamLock. It then clears local canvases, unpublishes and releases the local
     * stream, and nulls baseStream, so preview calls require a new enterRoom. The client leaves
     * the room last.
     */
    private void doLeaveRoom(ExitReason reason) {
        LogUtil.i("BRTC-Impl", "leaveRoom, reason:" + reason);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "leave room: " + reason);
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                synchronized(this.streamLock) {
                    for (Map.Entry<String, VloudStreamManager> entry : this.remoteStreams.entrySet()) {
                        VloudStreamManager manager = entry.getValue();
                        if (manager != null) {
                            for (org.jaltavia.sdk.adapter.vloudcore.VloudStream stream : manager.getStreams()) {
                                if (stream != null) {
                                    this.unsubscribe(stream);
                                }
                            }

                            manager.clearStreams();
                        }
                    }

                    this.remoteStreams.clear();
                }

                if (this.baseStream != null) {
                    this.baseStream.clearCanvases();
                    this.releaseLocalStream(true);
                    this.baseStream = null;
                }

                this.client.leaveRoom();
                LogUtil.i("BRTC-Impl", "Native leave room finished");
            });
        }
    }

    /**
     * Route as reported by the audio manager for the last speakerphone choice.
     */
    public int getAudioRoute() {
        return this.audioManager.getAudioRoute(this.speakerphoneOn);
    }

    @Override
    public int getPlayoutVolume() {
        return this.audioManager.getPlayoutVolume();
    }

    /**
     * Only stores the quality. It affects the audio profile and constraints of the next stream
     * built by createLocalStream, not a stream already running.
     */
    @Override
    public void startLocalAudio(AudioQuality quality) {
        LogUtil.i("BRTC-Impl", "startLocalAudio with quality :" + quality);
        this.audioQuality = quality;
    }

    /**
     * Records the mute in StreamInfo first. When isStarted() (logged as auto_recv_mode) is true,
     * it toggles the stream with setAudioActive; otherwise it uses setAudioEnabled. Unmuting a
     * stream that isn't active also subscribes it.
     */
    private void setRemoteAudioMute(org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo, boolean mute) {
        if (streamInfo == null) {
            LogUtil.w("BRTC-Impl", "Try to mute remote stream audio but stream object is null");
        } else {
            streamInfo.getStreamInfo().setAudioMuted(mute);
            VloudStream vstream = streamInfo.getRtcStream();
            if (vstream != null) {
                try {
                    LogUtil.i("BRTC-Impl", vstream.getUserId() + " enableAudio:" + !mute);
                    if (this.isStarted()) {
                        vstream.setAudioActive(!mute);
                    } else {
                        vstream.setAudioEnabled(!mute);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            if (!mute && !streamInfo.isActive()) {
                LogUtil.i("BRTC-Impl", "Subscribe stream(" + streamInfo.getStreamId() + ") because unmute audio");
                this.subscribe(streamInfo);
            }

        }
    }

    @Override
    public void stopLocalAudio() {
        LogUtil.i("BRTC-Impl", "stopLocalAudio");
    }

    /**
     * Same rules as muteLocalAudio: audience can only mute. Unmuting needs camera permission, else
     * -1314 is reported. The task returns without change if baseStream or its StreamInfo is null.
     */
    @Override
    public void muteLocalVideo(boolean mute) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local video: " + mute);
        if (this.workHandler != null) {
            if (this.userRole != UserRole.BRTCRoleAudience || mute) {
                this.workHandler.post(() -> {
                    if (mute || this.checkCameraPermission()) {
                        if (this.baseStream == null) {
                            return;
                        }

                        StreamInfo streamInfo = this.baseStream.getStreamInfo();
                        if (streamInfo == null) {
                            return;
                        }

                        this.setLocalMute(streamInfo, false, mute);
                        VloudStream vstream = this.baseStream.getRtcStream();
                        if (vstream != null) {
                            try {
                                vstream.setVideoEnabled(!mute);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        this.reportError(-1314);
                    }
                });
            }
        }
    }

    /**
     * Resolves the type through findStream, so any non-sub type targets the big stream wrapper.
     * allRemoteVideoMuted forces the mute to true.
     */
    private void muteRemoteVideoByType(final int type, String uid, final boolean mute) {
        LogUtil.i("BRTC-Impl", "muteRemoteVideoStreamByType(" + type + "), uid:" + uid + ", mute:" + mute);
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo = this.findStream(uid, StreamType.fromValue(type));
                if (streamInfo == null) {
                    LogUtil.w("BRTC-Impl", "Not found stream info by id(" + uid + "), cannot set video mute state");
                } else {
                    this.setRemoteVideoMute(streamInfo, this.allRemoteVideoMuted ? true : mute);
                }
            });
        }
    }

    /**
     * Mirrors setRemoteAudioMute for video: it records the state, toggles active or enabled
     * depending on isStarted(), and subscribes when unmuting a stream that isn't active.
     */
    private void setRemoteVideoMute(org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo, boolean mute) {
        if (streamInfo == null) {
            LogUtil.w("BRTC-Impl", "Try to mute remote stream audio but stream object is null");
        } else {
            Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute remote video(" + streamInfo.getUid() + ", " + streamInfo.getStreamId() + "): " + mute + ", " + this.allRemoteVideoMuted);
            streamInfo.getStreamInfo().setVideoMuted(mute);
            VloudStream vstream = streamInfo.getRtcStream();
            if (vstream != null) {
                try {
                    if (this.isStarted()) {
                        vstream.setVideoActive(!mute);
                    } else {
                        vstream.setVideoEnabled(!mute);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            if (!mute && !streamInfo.isActive()) {
                LogUtil.i("BRTC-Impl", "Subscribe stream(" + streamInfo.getStreamId() + ") since unmute video");
                this.subscribe(streamInfo);
            }

        }
    }

    @Override
    public void muteRemoteVideoStream(String uid, boolean mute) {
        this.muteRemoteVideoByType(StreamType.BRTCVideoStreamTypeBig.ordinal(), uid, mute);
    }

    /**
     * Acts only on the user's main stream; the int volume is passed to the native stream as a
     * double.
     */
    @Override
    public void setRemoteAudioVolume(String uid, int volume) {
        LogUtil.i("BRTC-Impl", "setRemoteAudioVolume: uid:" + uid + ", volume:" + volume);
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo = this.findStream(uid, StreamType.BRTCVideoStreamTypeBig);
                if (streamInfo != null) {
                    VloudStream vstream = streamInfo.getRtcStream();
                    if (vstream != null) {
                        vstream.setPlayoutVolume((double)volume);
                    }
                }
            });
        }

    }

    /**
     * Compares by reference on the caller's thread, so passing the same object again after
     * changing its fields is ignored. Without a native stream the config is only stored for the
     * next build; with one, the stream is released, rebuilt, added and published again.
     */
    @Override
    public void setVideoEncoderParam(EncoderConfig config) {
        if (this.workHandler != null) {
            if (this.encoderConfig == config) {
                return;
            }

            LogUtil.i("BRTC-Impl", "setVideoEncoderParam: " + config.toString());
            this.workHandler.post(() -> {
                this.encoderConfig = config;
                if (this.baseStream != null && this.baseStream.getRtcStream() != null) {
                    this.releaseLocalStream(true);
                    if (this.createLocalStream()) {
                        this.client.addStream(this.baseStream.getRtcStream());
                        this.baseStream.getRtcStream().publish();
                    } else {
                        LogUtil.e("BRTC-Impl", "Failed to create local video stream");
                    }
                }

            });
        }

    }

    /**
     * enterRoom posts its work, so calling this before that task has run finds baseStream null and
     * only logs. A view that already has a canvas is ignored. Camera facing is set before the
     * stream is built. The canvas is created on the main thread, then the work thread builds the
     * stream, starts preview and attaches the canvas with a sink that reports the first frame.
     */
    @Override
    public void startLocalPreview(boolean frontCam, BaseVideoView videoView) {
        if (this.checkVideoView(videoView)) {
            if (this.baseStream == null) {
                LogUtil.w("BRTC-Impl", "Start local video preview need to join room first");
            } else {
                if (this.baseStream.findCanvas(videoView) != null) {
                    LogUtil.w("BRTC-Impl", "Already set preview video view(" + videoView + ")");
                } else {
                    if (this.cameraCapturer != null) {
                        this.cameraCapturer.setFacing(frontCam ? CameraCaptureWrapper.CameraFacing.FRONT : CameraCaptureWrapper.CameraFacing.BACK);
                    }

                    this.orientationListener.enable();
                    if (this.mainHandler != null) {
                        this.mainHandler.post(() -> {
                            this.setupCanvas(videoView, "local_" + this.baseStream.getUid());
                            if (this.workHandler != null) {
                                this.workHandler.post(() -> {
                                    if (this.createLocalStream()) {
                                        try {
                                            this.baseStream.getRtcStream().startPreview();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }

                                        this.baseStream.addCanvasWithSink(((TextureRenderView)videoView).getDelegate(), new FirstFrameSink(new FirstFrameForwarder(this), (TextureRenderView)videoView));
                                    } else {
                                        LogUtil.e("BRTC-Impl", "Failed to create local stream, cannot start preview");
                                    }

                                });
                            }

                        });
                    }

                }
            }
        }
    }

    /**
     * Looks up the stream on the main thread and replaces its canvases with a fresh canvas for the
     * new view. The work thread then switches the layer to the requested type and attaches the
     * view with a first-frame sink. An unknown uid does nothing.
     */
    @Override
    public void updateRemoteView(String uid, int streamType, BaseVideoView videoView) {
        if (this.checkVideoView(videoView)) {
            if (this.mainHandler != null) {
                this.mainHandler.post(() -> {
                    org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo = this.findStream(uid, StreamType.fromValue(streamType));
                    if (streamInfo != null) {
                        streamInfo.clearCanvases();
                        this.setupCanvas(videoView, uid);
                        if (this.workHandler != null) {
                            this.workHandler.post(() -> {
                                this.switchStreamIndex(streamInfo, streamType);
                                streamInfo.addCanvasWithSink(((TextureRenderView)videoView).getDelegate(), new FirstFrameSink(new SourcedFirstFrameForwarder(this, uid, streamInfo), (TextureRenderView)videoView));
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies view mirroring to the local canvases; it needs baseStream, so a value from the
     * constructor's extra params has no stream to act on.
     */
    public void setLocalMirrorMode(MirrorMode mirrorType) {
        if (this.baseStream != null) {
            this.baseStream.setMirrorMode(mirrorType, false);
        }
    }

    /**
     * When isStarted() is false and the stream has video, the stream is unsubscribed and its audio
     * is marked as changed. Otherwise the subscription stays and only the canvases are cleared.
     */
    @Override
    public void stopRemoteView(String uid, int streamType) {
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo = this.findStream(uid, StreamType.fromValue(streamType));
                if (streamInfo != null) {
                    LogUtil.i("BRTC-Impl", "stopRemoteView, uid:" + uid + ", type:" + streamType + ", auto_recv_mode:" + this.isStarted());
                    Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "stopRemoteView, " + uid + ", " + streamInfo.getStreamId());
                    if (!this.isStarted() && streamInfo.hasVideo()) {
                        LogUtil.i("BRTC-Impl", "Manual receive mode, unsubscribe this stream");
                        streamInfo.onAudioChanged(true);
                        this.unsubscribe(streamInfo);
                    }

                    streamInfo.clearCanvases();
                }
            });
        }
    }

    /**
     * Runs on the caller's thread. Only the Enable value mirrors horizontally; any other value
     * turns mirroring off.
     */
    @Override
    public void setRemoteViewMirror(String uid, StreamType streamType, MirrorType mirrorType) {
        org.jaltavia.sdk.adapter.vloudcore.VloudStream stream = this.findStream(uid, streamType);
        if (stream != null) {
            stream.setMirrorMode(mirrorType == MirrorType.BRTCVideoMirrorTypeEnable ? MirrorMode.HORIZONTAL : MirrorMode.NONE, false);
        }
    }

    /**
     * Subscribes when the type is sub (screen share) or when manualSub is true. manualSub is true
     * only if isStarted() is false, the type isn't sub, and the stream lacks video or isn't the
     * main stream. For example, with isStarted() false, a main stream with video isn't subscribed
     * here, while a stream without video is.
     */
    @Override
    public void startRemoteView(String uid, int streamType, BaseVideoView videoView) {
        if (this.checkVideoView(videoView)) {
            if (this.mainHandler != null) {
                this.mainHandler.post(() -> {
                    this.setupCanvas(videoView, uid);
                    if (this.workHandler != null) {
                        this.workHandler.post(() -> {
                            org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo = this.findStream(uid, StreamType.fromValue(streamType));
                            if (streamInfo == null) {
                                LogUtil.e("BRTC-Impl", "Cannot start remote video view (uid: " + uid + ", type: " + streamType + " since stream info not found");
                            } else {
                                boolean isScreen = streamType == StreamType.BRTCVideoStreamTypeSub.ordinal();
                                boolean manualSub = !(this.isStarted() || isScreen || (streamInfo.hasVideo() && streamInfo.isMainStream()));
                                LogUtil.i("BRTC-Impl", "startRemoteView, uid:" + uid + ", type:" + streamType + ", manual_sub:" + manualSub);
                                if (isScreen || manualSub) {
                                    LogUtil.i("BRTC-Impl", "Subscibe screen share stream for user " + uid);
                                    this.subscribe(streamInfo);
                                }

                                Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "startRemoteView, " + uid + ", " + streamInfo.getStreamId());
                                streamInfo.addCanvasWithSink(((TextureRenderView)videoView).getDelegate(), new FirstFrameSink(new NamedFirstFrameForwarder(this, uid, streamType), (TextureRenderView)videoView));
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        Math.max(100, interval);
    }

    /**
     * Detaches, stops and releases the native stream; the wrapper stays in its manager.
     */
    private void unsubscribe(org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo) {
        VloudStream vstream = streamInfo.getRtcStream();
        if (vstream != null) {
            LogUtil.i("BRTC-Impl", "unsubscribe " + vstream.getUserId() + ", " + vstream.getStreamId());
            vstream.detach();
            vstream.stop();
            vstream.release();
        }

    }

    /**
     * Applied on the work thread to the local wrapper's canvases, if joined.
     */
    @Override
    public void setLocalViewFillMode(FillMode mode) {
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                if (this.baseStream != null) {
                    this.baseStream.setFillMode(mode);
                }

            });
        }
    }

    /**
     * Changes the fill mode of the user's main stream only.
     */
    @Override
    public void setRemoteViewFillMode(String uid, FillMode mode) {
        if (this.workHandler != null) {
            this.workHandler.post(() -> {
                org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo = this.findStream(uid, StreamType.BRTCVideoStreamTypeBig);
                if (streamInfo != null) {
                    streamInfo.setFillMode(mode);
                }

            });
        }
    }

    /**
     * The config is stored whenever enable is true, even when -1 is returned, and it takes effect
     * at the next stream build. Returns 0 only if the main resolution is larger in both
     * dimensions: main 1280x720 with small 320x180 gives 0, while small 1280x360 gives -1 because
     * the widths are equal. Disabling returns 0 and drops the second layer.
     */
    @Override
    public int enableEncSmallVideoStream(boolean enable, EncoderConfig config) {
        LogUtil.i("BRTC-Impl", "enableEncSmallVideoStream, enable:" + enable + ", config:" + config);
        if (this.workHandler == null) {
            return -1;
        } else {
            if (enable) {
                this.smallStreamConfig = config;
                if (this.encoderConfig.resolution.width > config.resolution.width && this.encoderConfig.resolution.height > config.resolution.height) {
                    return 0;
                }

                return -1;
            }

            this.smallStreamConfig = null;
            return 0;
        }
    }

    /**
     * Acts only on an existing native stream, and the choice is remembered in encMirrorMode only
     * when it is applied.
     */
    @Override
    public void setVideoEncoderMirror(boolean enable) {
        if (this.baseStream != null) {
            VloudStream vstream = this.baseStream.getRtcStream();
            if (vstream != null) {
                VloudStream.MirrorMode mode = VloudStream.MirrorMode.NO_MIRROR;
                if (enable) {
                    mode = VloudStream.MirrorMode.HORIZON_MIRROR;
                }

                vstream.setMirrorMode(mode);
                this.encMirrorMode = mode;
            }
        }

    }

    /**
     * Ignored entirely, not even stored, while g-sensor mode is on. Otherwise the degree is stored
     * so createLocalStream can reapply it, and applied now if a stream exists; unknown values map
     * to 0.
     */
    @Override
    public void setVideoEncoderRotation(Rotation degree) {
        if (this.gSensorMode == GSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
            this.rotation = degree;
            if (this.baseStream != null) {
                VloudStream vstream = this.baseStream.getRtcStream();
                if (vstream != null) {
                    VloudStream.Rotation kvrotation = VloudStream.Rotation.KVIDEOROTATION_0;
                    if (degree == Rotation.BRTCVideoRotation_90) {
                        kvrotation = VloudStream.Rotation.KVIDEOROTATION_90;
                    } else if (degree == Rotation.BRTCVideoRotation_180) {
                        kvrotation = VloudStream.Rotation.KVIDEOROTATION_180;
                    } else if (degree == Rotation.BRTCVideoRotation_270) {
                        kvrotation = VloudStream.Rotation.KVIDEOROTATION_270;
                    }

                    vstream.setRotation(kvrotation);
                }
            }

        }
    }

    /**
     * Without a native stream nothing is stored, so the overlay won't appear on a later stream.
     */
    @Override
    public void setOverlayImage(Bitmap bitmap, int fps) {
        if (this.baseStream != null) {
            VloudStream vstream = this.baseStream.getRtcStream();
            if (vstream != null) {
                vstream.setOverlayImage(bitmap, fps);
                this.overlayBitmap = bitmap;
                this.overlayFps = fps;
            }
        }

    }

    /**
     * Stored only; the next build picks MAINTAIN_RESOLUTION for the Clear preference and
     * MAINTAIN_FRAMERATE for anything else.
     */
    @Override
    public void setNetworkQosParam(QosConfig config) {
        this.qosPreference = config.qosPreference;
    }

    /**
     * uid must not be null. The local stream is used when uid equals the joined userId; otherwise
     * the remote user's big stream is looked up under streamLock. A missing stream is only logged,
     * and the callback never fires.
     */
    @Override
    public void snapshotVideo(String uid, RtcEventListener.BitmapCallback callback) {
        VloudStream vstream = null;
        if (uid.equals(this.userId) && this.baseStream != null) {
            vstream = this.baseStream.getRtcStream();
        } else {
            synchronized(this.streamLock) {
                VloudStreamManager manager = this.remoteStreams.get(uid);
                if (manager != null) {
                    org.jaltavia.sdk.adapter.vloudcore.VloudStream baseStream = manager.findStreamByType(StreamType.BRTCVideoStreamTypeBig);
                    if (baseStream != null) {
                        vstream = baseStream.getRtcStream();
                    }
                }
            }
        }

        if (vstream != null) {
            vstream.snapshot((bitmap) -> {
                callback.onBitmap(uid, bitmap);
            });
        } else {
            LogUtil.e("BRTC-Impl", "Not found this user: " + uid + ", cannot make a snapshot");
        }

    }

    /**
     * Only the speakerphone and earpiece modes change the flag; for any other mode the previous
     * choice is applied again.
     */
    @Override
    public void setAudioRoute(AudioMode audioMode) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "setAudioRoute: " + audioMode.name());
        switch(audioMode) {
            case BRTCAudioModeSpeakerphone:
                this.speakerphoneOn = true;
                break;
            case BRTCAudioModeEarpiece:
                this.speakerphoneOn = false;
        }

        this.audioManager.setSpeakerphoneOn(this.speakerphoneOn);
    }

    /**
     * Auto and VOIP both pass 2 to the client, Media passes 1, and other values change nothing.
     */
    @Override
    public void setSystemVolumeType(SystemVolumeType type) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "setSystemVolumeType: " + type);
        switch(type) {
            case BRTCSystemVolumeTypeAuto:
            case BRTCSystemVolumeTypeVOIP:
                this.client.setAudioTrackUsageAttribute(2);
                break;
            case BRTCSystemVolumeTypeMedia:
                this.client.setAudioTrackUsageAttribute(1);
        }

    }

    /**
     * Returns 0 when there is no joined stream or native stream.
     */
    @Override
    public int getAudioCaptureVolume() {
        if (this.baseStream == null) {
            return 0;
        } else {
            VloudStream vstream = this.baseStream.getRtcStream();
            return vstream != null ? vstream.getCaptureVolume() : 0;
        }
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "Set audio playout volume: " + volume);
        this.audioManager.setPlayoutVolume(volume);
    }

    /**
     * Changes only LogUtil's level; the native-log filter in setNativeLogCallback uses logLevel
     * from extra params instead.
     */
    @Override
    public void setLogLevel(LogLevel level) {
        LogUtil.setLevel(LogConfig.toLogUtilLevel(level));
    }

    /**
     * Stops orientation tracking for the share. A null config keeps the previous screen encoder
     * settings. The local stream is rebuilt from the screen capturer later, when the screen
     * handler receives message 2 or 4.
     */
    @Override
    public void startScreenCapture(EncoderConfig screenEncoderConfig, ScreenShareParams shareParams) {
        if (this.screenCapture != null) {
            this.orientationListener.disable();
            if (screenEncoderConfig != null) {
                this.screenEncoderConfig = screenEncoderConfig;
            }

            if (shareParams.floatingView != null) {
                this.screenCapture.addFloatingView(shareParams.floatingView);
            }

            BRTCScreenCapture.CaptureResult ret = this.screenCapture.start();
            // Only an unsupported OS version is reported (-1309); other failing results are
            // silent. shareParams must not be null.
            if (BRTCScreenCapture.CaptureResult.NO_ERROR != ret && ret == BRTCScreenCapture.CaptureResult.OS_VERSION_UNSUPPORT) {
                this.reportError(-1309);
            }

        }
    }

    /**
     * Expects a JSON object whose top-level values are all objects, matched by case-insensitive
     * key, for example {"brtc.video.params":{"codec_name":1}}. A non-object value or a wrongly
     * typed field throws JSONException, which is printed and stops all remaining keys. Each
     * setting is changed only when its field is present.
     */
    @Override
    public void setExtraParams(String extParams) {
        if (extParams != null && !extParams.isEmpty()) {
            try {
                JSONObject paramObj = new JSONObject(extParams);
                Iterator<String> keyItr = paramObj.keys();

                while(keyItr.hasNext()) {
                    String key = keyItr.next();
                    JSONObject value = paramObj.getJSONObject(key);
                    LogUtil.i("BRTC-Impl", "extParams, (" + key + ")=(" + value.toString() + ")");
                    if (key.compareToIgnoreCase("brtc.audio.config") == 0) {
                        if (this.audioConfig == null) {
                            this.audioConfig = new AudioConfig();
                        }

                        if (value instanceof JSONObject) {
                            if (value.has("aec")) {
                                this.audioConfig.aec = value.getBoolean("aec");
                            }

                            if (value.has("ns")) {
                                this.audioConfig.ns = value.getBoolean("ns");
                            }

                            if (value.has("agc")) {
                                this.audioConfig.agc = value.getBoolean("agc");
                            }

                            if (value.has("highpass_filter")) {
                                this.audioConfig.highpassFilter = value.getBoolean("highpass_filter");
                            }

                            // daaec may be set here and then forced off below if the device is on
                            // the daaec blacklist.
                            if (value.has("daaec")) {
                                this.audioConfig.daaec = value.getBoolean("daaec");
                            }

                            if (value.has("builtInaec")) {
                                VloudClient.setUseHardwareAec(value.getBoolean("builtInaec"));
                            }

                            if (value.has("builtInns")) {
                                VloudClient.setUseHardwareNs(value.getBoolean("builtInns"));
                            }

                            if (value.has("builtInagc")) {
                                VloudClient.setUseHardwareAgc(value.getBoolean("builtInagc"));
                            }

                            if (value.has("aec_dump_enable")) {
                                this.audioConfig.aecDump = value.getBoolean("aec_dump_enable");
                            }

                            JSONArray prodJArray;
                            String model;
                            int i;
                            // Compares MANUFACTURER and MODEL joined with no separator, so
                            // manufacturer "Foo" with model "Bar1" matches the entry "FooBar1". A
                            // match turns hardware AEC on even if builtInaec was false.
                            if (value.has("android_builtinaec_whitelist")) {
                                prodJArray = value.getJSONArray("android_builtinaec_whitelist");
                                if (prodJArray instanceof JSONArray) {
                                    for(i = 0; i < prodJArray.length(); ++i) {
                                        model = prodJArray.getString(i);
                                        if (model != null && model.equals(Build.MANUFACTURER + Build.MODEL)) {
                                            VloudClient.setUseHardwareAec(true);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (value.has("android_daaec_blacklist")) {
                                prodJArray = value.getJSONArray("android_daaec_blacklist");
                                if (prodJArray instanceof JSONArray) {
                                    for(i = 0; i < prodJArray.length(); ++i) {
                                        model = prodJArray.getString(i);
                                        if (model != null && model.equals(Build.MANUFACTURER + Build.MODEL)) {
                                            this.audioConfig.daaec = false;
                                            break;
                                        }
                                    }
                                }
                            }

                            // This list matches Build.MODEL alone, without the manufacturer.
                            if (value.has("android_audio_source_whitelist")) {
                                prodJArray = value.getJSONArray("android_audio_source_whitelist");
                                if (prodJArray instanceof JSONArray) {
                                    for(i = 0; i < prodJArray.length(); ++i) {
                                        model = prodJArray.getString(i);
                                        if (model != null && model.equals(Build.MODEL)) {
                                            VloudClient.setUseVoiceCommunicationSource(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        LogUtil.i("BRTC-Impl", "Set extra audio params, current config: " + this.audioConfig.toString());
                    }

                    if (key.compareToIgnoreCase("brtc.video.params") == 0 && value instanceof JSONObject) {
                        if (value.has("local_mirror")) {
                            // Clamps the value to the MirrorMode ordinals from NONE to
                            // HORIZONTAL_VERTICAL, so an out-of-range number picks the nearest end
                            // before indexing values().
                            int rawType = Math.min(Math.max(value.getInt("local_mirror"), MirrorMode.NONE.ordinal()), MirrorMode.HORIZONTAL_VERTICAL.ordinal());
                            this.setLocalMirrorMode(MirrorMode.values()[rawType]);
                        }

                        if (value.has("enc_mirror")) {
                            // 0–3 choose none, horizontal, vertical or both; any other number
                            // keeps the current mode, which is still pushed to a live stream.
                            int encMirror = value.getInt("enc_mirror");
                            if (encMirror == 0) {
                                this.encMirrorMode = VloudStream.MirrorMode.NO_MIRROR;
                            } else if (encMirror == 1) {
                                this.encMirrorMode = VloudStream.MirrorMode.HORIZON_MIRROR;
                            } else if (encMirror == 2) {
                                this.encMirrorMode = VloudStream.MirrorMode.VERTICAL_MIRROR;
                            } else if (encMirror == 3) {
                                this.encMirrorMode = VloudStream.MirrorMode.HORIZON_VERTICAL_MIRROR;
                            }

                            if (this.baseStream != null) {
                                VloudStream vstream = this.baseStream.getRtcStream();
                                if (vstream != null) {
                                    vstream.setMirrorMode(this.encMirrorMode);
                                }
                            }
                        }

                        if (value.has("codec_name")) {
                            // 0 selects H264 and 1 selects VP8; other values keep the current
                            // codec.
                            int codecName = value.getInt("codec_name");
                            if (codecName == 0) {
                                this.codecType = EncoderConfig.CodecType.H264;
                            } else if (codecName == 1) {
                                this.codecType = EncoderConfig.CodecType.VP8;
                            }
                        }

                        // Adds each listed model to the shared H264 exception list, at most once
                        // per string.
                        if (value.has("android_hardware_encode_blacklist")) {
                            JSONArray jBlackListArray = value.getJSONArray("android_hardware_encode_blacklist");
                            if (jBlackListArray != null && jBlackListArray instanceof JSONArray) {
                                for(int i = 0; i < jBlackListArray.length(); ++i) {
                                    String blackListModel = jBlackListArray.getString(i);
                                    if (!HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.contains(blackListModel)) {
                                        HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.add(blackListModel);
                                    }
                                }
                            }
                        }
                    }

                    // Each key is joined directly to its string value, so {"WebRTC-X/":"Enabled/"}
                    // becomes the trial "WebRTC-X/Enabled/".
                    if (key.compareToIgnoreCase("brtc.field.trials") == 0 && value instanceof JSONObject) {
                        Iterator<String> keys = value.keys();

                        while(keys.hasNext()) {
                            String externalTrial = keys.next();
                            if (value.has(externalTrial)) {
                                String trial = value.getString(externalTrial);
                                LogUtil.i("BRTC-Impl", "Add field trial: " + externalTrial + ", value:" + trial);
                                VloudClient.setFieldTrials(externalTrial + trial);
                            }
                        }
                    }

                    if (key.compareToIgnoreCase("brtc.global.config") == 0 && value instanceof JSONObject) {
                        // "enable" and "level" keys are matched case-insensitively. Like
                        // nativeLogEnabled, they shape the logger only when set before initEngine.
                        if (value.has("native_log")) {
                            JSONObject jNativeObj = value.getJSONObject("native_log");
                            if (jNativeObj != null && jNativeObj instanceof JSONObject) {
                                Iterator<String> keys = jNativeObj.keys();

                                while(keys.hasNext()) {
                                    String nativeKey = keys.next();
                                    if (nativeKey.compareToIgnoreCase("enable") == 0) {
                                        this.nativeLogEnabled = jNativeObj.getBoolean(nativeKey);
                                    } else if (nativeKey.compareToIgnoreCase("level") == 0) {
                                        int nativeLogLevel = jNativeObj.getInt(nativeKey);
                                        this.logLevel = LogConfig.fromIndex(nativeLogLevel);
                                    }
                                }
                            }
                        }

                        // Each entry needs "Codec" and "MaxCount"; a missing field throws and
                        // stops the rest of the parsing.
                        if (value.has("hw_dec_limit")) {
                            JSONArray hwDecArray = value.getJSONArray("hw_dec_limit");
                            if (hwDecArray instanceof JSONArray) {
                                for(int i = 0; i < hwDecArray.length(); ++i) {
                                    JSONObject hwDecObj = hwDecArray.getJSONObject(i);
                                    if (hwDecObj != null && hwDecObj instanceof JSONObject) {
                                        String codec = hwDecObj.getString("Codec");
                                        int count = hwDecObj.getInt("MaxCount");
                                        LogUtil.i("BRTC-Impl", "Set video hardware decoder max instance count: " + codec + "," + count);
                                        VloudClient.putHardwareDecoderLimit(codec, count);
                                    }
                                }
                            }
                        }

                        // Used by setupCanvas, so only canvases created afterwards get the debug
                        // background.
                        if (value.has("debug_view_back_color")) {
                            this.debugViewBackColor = value.getBoolean("debug_view_back_color");
                        }
                    }

                    // Stored for the device-info JSON built at enterRoom, and also sent to the
                    // client at once when it exists.
                    if (key.compareToIgnoreCase("brtc.app.config") == 0) {
                        if (value.has("comments")) {
                            this.appComments = value.getString("comments");
                            if (this.client != null) {
                                this.client.setComments(this.appComments);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * width and height are ignored. A null callback clears the hook and returns -1.
     */
    @Override
    public int setLocalVideoProcessListener(int width, int height, RtcEventListener.ComparatorCallback callback) {
        this.frameCallback = callback;
        return callback != null ? 0 : -1;
    }

    /**
     * Returns false when there is no native local stream; otherwise it returns the stream's
     * result.
     */
    @Override
    public boolean sendSEIMsg(byte[] frame, int lenth) {
        if (this.baseStream != null) {
            VloudStream vstream = this.baseStream.getRtcStream();
            if (vstream != null) {
                return vstream.sendSeiMessage(frame, lenth);
            }
        }

        return false;
    }

    /**
     * The bytes are turned into a String with the platform default charset and sent with a null
     * second argument. true is returned once sendMessage returns.
     */
    @Override
    public boolean sendCustomCmdMsg(int command, byte[] frame, boolean reliable, boolean ordered) {
        this.client.sendMessage(command, null, new String(frame));
        return true;
    }

    /**
     * Refused while screen capture runs, so the screen share keeps its fixed orientation.
     */
    @Override
    public void setGSensorMode(GSensorMode gSensor) {
        if (this.screenCapture.isCaptureStarted()) {
            LogUtil.w("BRTC-Impl", "setGSensorMode : curr is screen");
        } else {
            this.gSensorMode = gSensor;
        }
    }

    /**
     * Null removes the watermark only if one is set. Otherwise the mark is halved and rotated 90
     * degrees, and x and y are swapped onto the frame axes. With a 640x360 encoder, x=0.2, y=0.1
     * and a 200x100 bitmap (50x100 after transform), offsetX = 640*0.9−50 = 526 and offsetY =
     * 360*0.2 = 72. The width argument is only logged.
     */
    @Override
    public void setWatermark(Bitmap watermark, int streamType, float x, float y, float width) {
        LogUtil.i("BRTC-Impl", "setWatermark: streamType: " + streamType + ", x: " + x + ", y: " + y + ", width: " + width);
        if (this.baseStream != null) {
            VloudStream vstream = this.baseStream.getRtcStream();
            if (vstream != null) {
                if (watermark == null) {
                    if (!this.watermarkSet) {
                        return;
                    }

                    vstream.removeWatermark(vstream.getUserId());
                    this.watermarkSet = false;
                } else {
                    Bitmap scaledMark = this.transformBitmap(watermark);
                    int offsetX = (int)(this.encoderConfig.resolution.width * (1.0F - y) - scaledMark.getWidth());
                    int offsetY = (int)(this.encoderConfig.resolution.height * x);
                    vstream.setWatermark(vstream.getUserId(), scaledMark, offsetX, offsetY, 1.0D);
                    this.watermarkSet = true;
                }
            }
        }

    }

    /**
     * Scales by 0.5 and then rotates 90 degrees clockwise, so a 200x100 bitmap becomes 50x100. The
     * filter flag smooths the scaling.
     */
    private Bitmap transformBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5F, 0.5F);
        matrix.postRotate(90.0F);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * All errors reach the app through getEventListener, with no extra data.
     */
    private void notifyError(int error, String descripion) {
        this.getEventListener().onError(error, descripion, null);
    }

    /**
     * Sets the preferred layer from the wrapper's type before subscribing: small picks SUB and
     * anything else picks BIG. It then enables the wrapper's audio, attaches the stream listener,
     * subscribes and starts. An IllegalStateException is printed and leaves the stream partly set
     * up.
     */
    private void subscribe(org.jaltavia.sdk.adapter.vloudcore.VloudStream streamInfo) {
        VloudStream vstream = streamInfo.getRtcStream();
        if (vstream != null) {
            if (vstream.getConfig() != null) {
                StreamSettings.StreamLayer streamLayer = streamInfo.getStreamType() == StreamType.BRTCVideoStreamTypeSmall ? StreamSettings.StreamLayer.SUB : StreamSettings.StreamLayer.BIG;
                vstream.getConfig().setPreferredLayer(streamLayer);
            }

            try {
                LogUtil.i("BRTC-Impl", "subscribe " + vstream.getUserId() + ", " + vstream.getStreamId());
                streamInfo.setAudioEnabled(true);
                streamInfo.onAudioChanged(false);
                vstream.setStreamListener(this.streamListener);
                vstream.subscribe();
                vstream.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sub requests return the sub wrapper; big and small both return the big wrapper. A small view
     * is therefore the big wrapper switched to layer 0 by switchStreamIndex. Returns null for an
     * unknown uid.
     */
    private org.jaltavia.sdk.adapter.vloudcore.VloudStream findStream(String uid, StreamType streamType) {
        synchronized(this.streamLock) {
            org.jaltavia.sdk.adapter.vloudcore.VloudStream rest = null;
            VloudStreamManager manager = this.remoteStreams.get(uid);
            if (manager != null) {
                boolean isSub = streamType == StreamType.BRTCVideoStreamTypeSub;
                rest = manager.findStreamByType(isSub ? StreamType.BRTCVideoStreamTypeSub : StreamType.BRTCVideoStreamTypeBig);
            }

            return rest;
        }
    }

    /**
     * Touches views, so callers run it from mainHandler. It gives the render view a new
     * VloudCanvas delegate, which addCanvasWithSink and FirstFrameSink later read back. The cast
     * assumes checkVideoView passed; it always returns true.
     */
    private boolean setupCanvas(BaseVideoView canvas, String uid) {
        LogUtil.i("BRTC-Impl", "Setup a new BRTCVloudCanvas for [" + uid + "] (" + canvas + ")");
        TextureRenderView renderView = (TextureRenderView)canvas;
        renderView.setDebugViewBackColor(this.debugViewBackColor);
        VloudCanvas vloudCanvas = new VloudCanvas(renderView.getAppContext(), uid);
        vloudCanvas.setDebugViewBackColor(this.debugViewBackColor);
        vloudCanvas.setViewContainer(renderView.getView());
        renderView.setDelegate(vloudCanvas);
        return true;
    }

    /**
     * Publishing means at least one of audio and video is unmuted, and only a change of that state
     * acts. Going from unpublished to published ensures a stream exists, then adds, activates,
     * publishes, mirrors and starts it. Going the other way detaches and stops it; an audience
     * member's stream is kept and set not live, while other roles release it with unpublish.
     */
    private void setLocalMute(StreamInfo streamInfo, boolean isAudio, boolean mute) {
        if (isAudio) {
            streamInfo.setAudioMuted(mute);
        } else {
            streamInfo.setVideoMuted(mute);
        }

        boolean shouldLivingBefore = streamInfo.isPublishing();
        streamInfo.setPublishing(!streamInfo.isAudioMuted() || !streamInfo.isVideoMuted());
        LogUtil.i("BRTC-Impl", "muteLocalBRTCStreamAV, set " + (isAudio ? "audio" : "video") + " mute state to " + mute + ", living(before:" + shouldLivingBefore + ", after:" + streamInfo.isPublishing() + ")");
        if (shouldLivingBefore != streamInfo.isPublishing()) {
            LogUtil.i("BRTC-Impl", "Local stream living state change from " + shouldLivingBefore + " to " + streamInfo.isPublishing());

            try {
                if (this.baseStream == null) {
                    Log.e("BRTC-Impl", "Failed to set local stream mute state because base stream object is null.");
                    return;
                }

                // Called in both directions so a native stream exists to publish or stop; a failed
                // build ends in the null check below.
                this.createLocalStream();
                VloudStream vstream = this.baseStream.getRtcStream();
                if (vstream == null) {
                    Log.e("BRTC-Impl", "Failed to set local stream mute state because base vloud stream object is null.");
                    return;
                }

                if (shouldLivingBefore) {
                    LogUtil.i("BRTC-Impl", "Unpublish stream");
                    vstream.detach();
                    vstream.stop();
                    if (this.userRole == UserRole.BRTCRoleAudience) {
                        if (this.baseStream == null || this.baseStream.getRtcStream() == null) {
                            Log.e("BRTC-Impl", "Failed to release local stream because base stream object is null.");
                            return;
                        }

                        this.baseStream.getRtcStream().setLive(false);
                    } else {
                        this.releaseLocalStream(true);
                    }
                } else {
                    LogUtil.i("BRTC-Impl", "Publish stream");
                    this.client.addStream(vstream);
                    vstream.setAudioActive(!streamInfo.isAudioMuted());
                    vstream.setVideoActive(!streamInfo.isVideoMuted());
                    vstream.publish();
                    vstream.setMirrorMode(this.encMirrorMode);
                    vstream.start();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Availability flags follow the current permissions, while the enabled flags follow mute
     * state. A null audio config turns on every effect except AEC dump and uses OPUS at 32. A null
     * encoder config gives H264 at 15 fps with one 640x360 layer at 400. The main layer is added
     * before the optional small layer, which matches switchStreamIndex, where index 0 selects the
     * small type.
     */
    private StreamSettings buildStreamSettings(String sid, AudioConfig audioConfig, EncoderConfig encoderConfig, EncoderConfig smallEncoderConfig, boolean enableAudio, boolean enableVideo) {
        StreamSettings.Builder settingBuilder = StreamSettings.Builder.newBuilder();
        settingBuilder.setStreamId(sid);
        settingBuilder.setAudioAvailable(this.checkAudioPermission());
        settingBuilder.setVideoAvailable(this.checkCameraPermission());
        settingBuilder.setAudioEnabled(enableAudio);
        settingBuilder.setVideoEnabled(enableVideo);
        settingBuilder.setDegradationMode(this.qosPreference == QosPreference.BRTCVideoQosPreferenceClear ? StreamSettings.DegradationMode.MAINTAIN_RESOLUTION : StreamSettings.DegradationMode.MAINTAIN_FRAMERATE);
        Map<String, Boolean> audioEffects = new HashMap<>();
        boolean musicQuality = this.audioQuality == AudioQuality.BRTCAudioQualityMusic;
        audioEffects.put("highpass_filter", !musicQuality && (audioConfig == null || audioConfig.highpassFilter));
        audioEffects.put("noise_suppression", !musicQuality && (audioConfig == null || audioConfig.ns));
        audioEffects.put("echo_cancellation", audioConfig == null || audioConfig.aec);
        audioEffects.put("auto_gain_control", audioConfig == null || audioConfig.agc);
        audioEffects.put("delay_agnostic_aec", audioConfig == null || audioConfig.daaec);
        audioEffects.put("aec_dump_file_enable", audioConfig != null && audioConfig.aecDump);
        settingBuilder.setAudioConstraints(audioEffects);
        settingBuilder.setSendAudio(true);
        settingBuilder.setSendVideo(true);
        if (audioConfig == null) {
            settingBuilder.setAudioCodec(AudioConfig.AudioCodec.OPUS.name());
            settingBuilder.setAudioBitrate(32);
        } else {
            settingBuilder.setAudioBitrate(audioConfig.bitrate);
            settingBuilder.setAudioCodec(audioConfig.codec.name());
        }

        if (encoderConfig == null) {
            settingBuilder.setVideoCodec(EncoderConfig.CodecType.H264.name());
            settingBuilder.setFrameRate(EncoderConfig.FrameRate.FRAME_RATE_FPS_15.getValue());
            settingBuilder.addVideoLayer(640, 360, 400);
        } else {
            settingBuilder.addVideoLayer(encoderConfig.resolution.width, encoderConfig.resolution.height, encoderConfig.bitrate);
            settingBuilder.setVideoCodec(encoderConfig.codecType.name());
            settingBuilder.setFrameRate(encoderConfig.frameRate);
        }

        if (smallEncoderConfig != null) {
            settingBuilder.addVideoLayer(smallEncoderConfig.resolution.width, smallEncoderConfig.resolution.height, smallEncoderConfig.bitrate);
        }

        return settingBuilder.build();
    }

    /**
     * Passes the rotated size of only the first frame to its callback. It also logs the visible
     * area of the canvas view so blank views can be diagnosed. isPreview always returns false.
     */
    private static class FirstFrameSink implements VideoSink {
        private FrameSizeCallback callback;
        private final TextureRenderView view;
        private boolean frameReceived;

        FirstFrameSink(FrameSizeCallback callback, TextureRenderView view) {
            this.callback = callback;
            this.view = view;
            this.frameReceived = false;
        }

        @Override
        public void onFrame(VideoFrame frame) {
            // The delegate is the VloudCanvas installed by setupCanvas for this view.
            if (!this.frameReceived && this.view != null) {
                VloudCanvas vloudCanvas = (VloudCanvas)this.view.getDelegate();
                Rect visibleRect = new Rect();
                vloudCanvas.getView().getLocalVisibleRect(visibleRect);
                LogUtil.i("BRTC-Impl", vloudCanvas.getViewId() + " first frame decoded, view local visible rect: " + visibleRect);
            }

            if (!this.frameReceived) {
                this.callback.onFirstFrame(frame.getRotatedWidth(), frame.getRotatedHeight(), this.view);
            }

            this.frameReceived = true;
        }

        @Override
        public boolean isPreview() {
            return false;
        }
    }

    interface FrameSizeCallback {
        void onFirstFrame(int width, int height, TextureRenderView view);
    }

    /**
     * Holds the engine weakly, so the sensor listener doesn't keep a released engine alive.
     * Degrees are bucketed: up to 45 or above 315 gives 1, 46–135 gives 2, 136–225 gives 3, and
     * 226–315 gives 0. For example, 100 degrees gives 2, which applyVideoRotation turns into 270
     * in landscape. -1, the unknown reading, is ignored, and only bucket changes reach the engine.
     */
    private static class OrientationChangeListener extends OrientationEventListener {
        private WeakReference<VloudRtcEngine> engineRef;
        /**
         * Starts at -1, outside every bucket, so the first valid reading is always forwarded.
         */
        public int lastOrientation = -1;

        OrientationChangeListener(Context context, VloudRtcEngine engine) {
            super(context);
            this.engineRef = new WeakReference<>(engine);
        }

        @Override
        public void onOrientationChanged(int degree) {
            if (degree != -1) {
                int newOrientation = 1;
                if (degree > 45) {
                    if (degree <= 135) {
                        newOrientation = 2;
                    } else if (degree <= 225) {
                        newOrientation = 3;
                    } else if (degree <= 315) {
                        newOrientation = 0;
                    }
                }

                if (this.lastOrientation != newOrientation) {
                    this.lastOrientation = newOrientation;
                    VloudRtcEngine engine = this.engineRef.get();
                    if (engine != null) {
                        engine.getDisplayRotation();
                        engine.handleOrientation(this.lastOrientation);
                    }
                }

            }
        }
    }
}
