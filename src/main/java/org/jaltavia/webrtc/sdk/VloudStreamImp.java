/*
 * Java side of one media stream whose state lives in native code and is addressed through
 * nativePtr. Most public operations first call checkOpen and then a native method.
 * setVideoCapturer builds the local capture chain: a native video source, a SurfaceTextureHelper
 * thread, and a FrameProcessor that receives the VideoHandler and logo processor. Video sinks are
 * registered natively, and their returned ids are kept under sinkLock so that removeSink and
 * dispose can unregister them. dispose tears this chain down and sets nativePtr to 0, after which
 * checked calls throw IllegalStateException.
 */
package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baijiayun.CalledByNative;
import com.baijiayun.ContextUtils;
import com.baijiayun.Logging;
import com.baijiayun.SurfaceTextureHelper;
import com.baijiayun.SurfaceViewRenderer;
import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.VideoSource;
import com.baijiayun.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jaltavia.webrtc.sdk.video.FrameProcessor;
import org.jaltavia.webrtc.sdk.video.VideoHandler;
import org.jaltavia.webrtc.sdk.video.VideoLogoProcessor;
import org.jaltavia.webrtc.sdk.video.VideoFrameProcessor;

import app.audio.AudioDataListener;
import v8.StreamSettings;

public class VloudStreamImp extends VloudStream {

    interface EventListener {
    }


    public enum ConnectionState {
        INITED,
        CONNECTING,
        FAILED,
        DISCONNECTED,
        CONNECTED,
        CLOSED
    }


    interface StatsListener {
    }


    interface AudioListener {
    }


    interface FrameCallback {


    }


    /**
     * Native stream handle returned by nativeCreate. A value of 0 means the stream is disposed,
     * and checkOpen turns that into IllegalStateException.
     */
    private long nativePtr;
    /**
     * Registered with native code once, in the constructor. setStreamListener hands new listeners
     * to this same object rather than registering another one.
     */
    private LockedObserver observer;
    private final Object sinkLock;
    /**
     * Keyed by identity, not equals, so two sinks that compare equal still get separate native
     * ids. The values are the ids from nativeAddVideoSink, and the map is guarded by sinkLock.
     */
    private final IdentityHashMap<VideoSink, Long> sinkIds;  // sinkId
    /**
     * Created in setVideoCapturer. Its handler backs the VideoHandler and the shared client
     * callback handler.
     */
    private SurfaceTextureHelper textureHelper;
    private VideoCapturer capturer;
    private VideoSource videoSource;
    private VideoHandler videoHandler;
    private VideoLogoProcessor logoProcessor;
    /**
     * Holds the processor from setFrameProcessor so it can be given to a VideoHandler created
     * later by setVideoCapturer.
     */
    private VideoFrameProcessor videoConfig;
    private FrameProcessor frameProcessor;
    /**
     * Image that the video source shows while video is disabled. Its rate defaults to 5 and
     * setOverlayImage keeps it within 5..10.
     */
    private Bitmap muteImage;
    private int muteImageRate;
    /**
     * snapshotPending is set by snapshot and cleared once one frame has been delivered to
     * snapshotCallback.
     */
    private VideoSink snapshotSink;
    private boolean snapshotPending;
    private SnapshotCallback snapshotCallback;
    /**
     * Read from native code once, in the constructor, so getStreamId keeps working after dispose.
     */
    private String streamId;

    /**
     * nativeCreate runs first. Then the stream id is read, the handle is cached, and observers are
     * registered. That last step also creates the frameProcessor that setVideoCapturer relies on
     * later.
     */
    VloudStreamImp(StreamSettings config) {
        this.sinkIds = new IdentityHashMap<>();
        this.sinkLock = new Object();
        this.observer = new LockedObserver();
        this.textureHelper = null;
        this.capturer = null;
        this.muteImage = null;
        this.muteImageRate = 5;
        this.nativePtr = nativeCreate(config);
        this.streamId = nativeGetStreamId();
        this.nativeCache(this.nativePtr);
        this.registerObservers();
        new HashMap<>();
        LogUtil.i("VloudStream", "VloudStreamImp ctor #1, " + this.streamId);
    }

    /**
     * First step of most calls; after dispose it throws IllegalStateException.
     */
    private void checkOpen() {
        if (this.nativePtr == 0L) {
            throw new IllegalStateException("VloudStream has been close.");
        }
    }

    /**
     * Has no open check, so it returns 0 after dispose instead of throwing. The stream methods of
     * VloudClientImp pass this value to native code.
     */
    @Override
    @CalledByNative
    long getNativeHandle() {
        return this.nativePtr;
    }

    @Override
    public void setAudioProfile(int value) {
        this.checkOpen();
        this.nativeStartLocalAudio(value);
    }

    @Override
    public String getStreamId() {
        return this.streamId;
    }

    @Override
    public String getUserId() {
        this.checkOpen();
        return this.nativeGetUserId();
    }


    /**
     * Uses the last configured resolution. With [640x360, 1280x720] and frame rate 15, the
     * capturer starts at 1280x720 and 20 fps, and the source adapts its output to 1280x720 at 15
     * fps. Nothing happens when the list is empty. getConfig's open check makes this throw after
     * dispose.
     */
    @Override
    public void startPreview() {
        StreamSettings config = this.getConfig();
        if (!config.getResolutions().isEmpty()) {
            StreamSettings.Resolution resolution = config.getResolutions().get(config.getResolutions().size() - 1);
            if (this.capturer != null) {
                this.capturer.startCapture(resolution.getWidth(), resolution.getHeight(), config.getFrameRate() + 5);
                // Native preview starts only when a capturer has been set.
                this.nativePreview();
            }

            if (this.videoSource != null) {
                this.videoSource.adaptOutputFormat(resolution.getWidth(), resolution.getHeight(), config.getFrameRate());
            }

        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LogUtil.d("VloudStream", "finalize(): [] " + this);
    }

    /**
     * The report is logged before checkOpen, so a publish on a disposed stream is still logged
     * before it throws. subscribe, unpublish and release behave the same way.
     */
    @Override
    public void publish() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "publish");
        this.checkOpen();
        this.startPreview();
        this.nativePublish();
    }

    /**
     * Tears down in order: processors and handler, snapshot sink, capturer, video source, texture
     * helper, then the remaining sinks, the observer and the native stream (nativePtr back to 0).
     * The capturer is stopped before its source is disposed.
     */
    @Override
    public void dispose() {
        // A second dispose throws here, because the first one leaves nativePtr at 0.
        this.checkOpen();
        LogUtil.i("VloudStream", "Release VloudStream(" + this.streamId + ") start");
        if (this.logoProcessor != null) {
            this.logoProcessor.release();
            this.logoProcessor = null;
        }

        if (this.videoHandler != null) {
            this.videoHandler.release();
            // Also removed from the shared client state, where setVideoCapturer added it.
            VloudClient.getSharedState().removeListener(this.videoHandler);
            this.videoHandler = null;
        }

        if (this.frameProcessor != null) {
            this.frameProcessor.release();
            this.frameProcessor = null;
        }

        if (this.snapshotSink != null) {
            // removeSink runs while nativePtr is still set, which its own checkOpen requires.
            this.removeSink(this.snapshotSink);
            this.snapshotSink = null;
        }

        if (this.capturer != null) {
            try {
                // An interrupt restores the thread's interrupt flag and throws RuntimeException.
                // The rest of dispose, including the native release, then does not run.
                this.capturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }

            this.capturer.dispose();
            this.capturer = null;
        }

        if (this.videoSource != null) {
            this.videoSource.dispose();
            this.videoSource = null;
        }

        if (this.textureHelper != null) {
            this.textureHelper.dispose();
        }

        // Remaining sinks are removed natively by their stored ids under sinkLock, and the map is
        // then emptied.
        synchronized (this.sinkLock) {
            for (Long id : this.sinkIds.values()) {
                this.nativeRemoveVideoSink(id);
            }
            this.sinkIds.clear();
        }

        // The observer is unregistered before the native stream is released.
        this.nativeUnRegisterObserver();
        this.nativeRelease();
        this.nativePtr = 0L;

        LogUtil.i("VloudStream", "Release VloudStream(" + this.streamId + ") end");
    }


    /**
     * start and stop turn native status reporting on and off.
     */
    @Override
    public void start() {
        this.checkOpen();
        this.nativeStartGetStatus();
    }

    /**
     * Stops the audio-level reporting that setSendVolume starts.
     */
    @Override
    public void detach() {
        this.checkOpen();
        this.nativeStopGetAudioLevel();
    }

    @Override
    public void stop() {
        this.checkOpen();
        this.nativeStopGetStatus();
    }

    @Override
    public void subscribe() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "subscribe " + this.streamId);
        this.checkOpen();
        this.nativeSubscribe();
    }

    /**
     * Has no open check. nativeUnPreview runs only when a capturer exists. An interrupt is
     * recorded on the thread and otherwise only printed, so callers carry on.
     */
    @Override
    public void stopCapture() {
        try {
            if (this.capturer != null) {
                this.capturer.stopCapture();
                this.nativeUnPreview();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

    }

    /**
     * Capture stops before nativeUnPublish(true); setLive(true) takes the same two steps.
     */
    @Override
    public void unpublish() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "unpublish");
        this.checkOpen();
        this.stopCapture();
        this.nativeUnPublish(true);
    }

    /**
     * Only unsubscribes natively; the native stream itself is freed by dispose.
     */
    @Override
    public void release() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "unsubscribe " + this.streamId);
        this.checkOpen();
        this.nativeUnSubscribe();
    }


    /**
     * Called from the constructor. It creates the frameProcessor that setVideoCapturer later
     * installs on the video source.
     */
    public void registerObservers() {
        this.nativeRegisterObserver(this.observer);
        this.frameProcessor = new FrameProcessor();
    }

    /**
     * The value is passed as the interval to nativeStartGetAudioLevel.
     */
    @Override
    public void setSendVolume(int value) {
        this.checkOpen();
        this.nativeStartGetAudioLevel(value);
    }


    @Override
    public void setStreamIndex(int value) {
        this.checkOpen();
        this.nativeToggleVideoStream(value);
    }

    @Override
    public void setStreamListener(StreamEventListener listener) {
        this.observer.setListener(listener);
    }

    @Override
    public int getCaptureVolume() {
        this.checkOpen();
        return this.nativeGetRecordVolume();
    }

    /**
     * When enable is true, this stops capture and unpublishes like unpublish. When false, it
     * passes false to nativeUnPublish without touching capture.
     */
    @Override
    public void setLive(boolean enable) {
        this.checkOpen();
        if (enable) {
            this.stopCapture();
        }

        this.nativeUnPublish(enable);
    }

    @Override
    public StreamSettings getConfig() {
        this.checkOpen();
        return this.nativeGetConfig();
    }


    /**
     * For a SurfaceViewRenderer, this strips every "|streamId" piece that addSink appended to the
     * resource name; for example, "view|s1" becomes "view" for stream s1. The renaming happens
     * even when the sink was never registered.
     */
    @Override
    public void removeSink(VideoSink sink) {
        this.checkOpen();
        long sinkId;
        LogUtil.d("VloudStream", "removeRender for " + this.streamId + "  " + sink + this.nativePtr + "  " + this.sinkIds.size());
        if (sink instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer renderer = (SurfaceViewRenderer) sink;
            String[] split = renderer.getResourceName().split("\\|" + this.streamId);
            StringBuilder builder = new StringBuilder();

            int i;
            for (i = 0; i < split.length; ++i) {
                builder.append(split[i]);
            }

            renderer.setResourceName(builder.toString());
        }

        // An unknown sink returns here with no native call. A known sink is removed natively
        // outside the lock, using the id taken from the map.
        synchronized (this.sinkLock) {
            Long removedId = this.sinkIds.remove(sink);
            if (removedId == null) {
                return;
            }

            sinkId = removedId;
        }

        this.nativeRemoveVideoSink(sinkId);
    }

    /**
     * Disabling while both a mute image and a video source exist only switches the source to that
     * image; capture and the native track stay on. Otherwise, enabling restarts preview and
     * disabling stops capture. The native video track then follows the flag, and any mute image is
     * cleared.
     */
    @Override
    public void setVideoEnabled(boolean enable) {
        this.checkOpen();
        if (this.muteImage != null && this.videoSource != null && !enable) {
            this.videoSource.setVideoMuteImage(this.muteImage, this.muteImageRate);
        } else {
            if (enable) {
                this.startPreview();
            } else {
                this.stopCapture();
            }

            this.nativeEnableVideoTrack(enable);
            if (this.videoSource != null) {
                this.videoSource.setVideoMuteImage(null, this.muteImageRate);
            }

        }
    }

    /**
     * Same branching as setVideoEnabled, but uses nativeEnableVideo and never starts or stops
     * capture.
     */
    @Override
    public void setVideoActive(boolean enable) {
        this.checkOpen();
        if (this.muteImage != null && this.videoSource != null && !enable) {
            this.videoSource.setVideoMuteImage(this.muteImage, this.muteImageRate);
        } else {
            this.nativeEnableVideo(enable);
            if (this.videoSource != null) {
                this.videoSource.setVideoMuteImage(null, this.muteImageRate);
            }

        }
    }

    /**
     * Creates a non-screencast native source and wraps it. It then builds a capture thread on the
     * client's shared EGL context and attaches the frame processor. Next it wires the handler and
     * logo processor, and initializes the capturer with the source's observer. Finally it binds
     * the native stream to the source handle.
     */
    @Override
    public void setVideoCapturer(VideoCapturer videoCapturer, int orientationMode) {
        this.checkOpen();
        this.capturer = videoCapturer;
        long sourceHandle = nativeCreateVideoSource(false);
        this.videoSource = new VideoSource(sourceHandle);
        this.videoSource.setOrientationMode(orientationMode);
        this.textureHelper = SurfaceTextureHelper.create("CaptureThread", VloudClient.getEglBase().getEglBaseContext());
        this.videoSource.setVideoProcessor(this.frameProcessor);
        this.logoProcessor = new VideoLogoProcessor(sourceHandle);
        if (this.textureHelper != null) {
            this.videoHandler = new VideoHandler(this.textureHelper.getHandler());
            VloudClient.getSharedState().setCallbackHandler(this.textureHelper.getHandler());
        }

        // Registered with the shared client state; dispose removes it again.
        VloudClient.getSharedState().addListener(this.videoHandler);
        VloudClient.getSharedState().setConverter(this.videoHandler.getFrameListener());
        // Applies a processor that was set earlier through setFrameProcessor.
        if (this.videoConfig != null) {
            this.videoHandler.setRenderer(this.videoConfig);
        }

        this.frameProcessor.setVideoHandler(this.videoHandler);
        this.frameProcessor.setLogoProcessor(this.logoProcessor);
        videoCapturer.initialize(this.textureHelper, ContextUtils.getApplicationContext(), this.videoSource.getCapturerObserver());
        this.nativeSetVideoSource(sourceHandle);
    }

    @Override
    public void setAudioEnabled(boolean enable) {
        this.checkOpen();
        this.nativeEnableAudioTrack(enable);
    }

    /**
     * Maps the mode to an encoder code: HORIZON_MIRROR gives 1, VERTICAL_MIRROR gives 2, both
     * gives 3, and any other value, including null, gives 0.
     */
    @Override
    public void setMirrorMode(MirrorMode mirrorMode) {
        this.checkOpen();
        byte mode;
        if (mirrorMode == MirrorMode.HORIZON_MIRROR) {
            mode = 1;
        } else if (mirrorMode == MirrorMode.VERTICAL_MIRROR) {
            mode = 2;
        } else if (mirrorMode == MirrorMode.HORIZON_VERTICAL_MIRROR) {
            mode = 3;
        } else {
            mode = 0;
        }

        this.nativeSetVideoEncoderMirror(mode);
    }

    /**
     * Maps the rotation to an encoder code: 90 gives 1, 180 gives 2, 270 gives 3, and any other
     * value, including null, gives 0.
     */
    @Override
    public void setRotation(Rotation rotation) {
        this.checkOpen();
        byte mode;
        if (rotation == Rotation.KVIDEOROTATION_90) {
            mode = 1;
        } else if (rotation == Rotation.KVIDEOROTATION_180) {
            mode = 2;
        } else if (rotation == Rotation.KVIDEOROTATION_270) {
            mode = 3;
        } else {
            mode = 0;
        }

        this.nativeSetVideoEncoderRotation(mode);
    }

    @Override
    public void setOverlayImage(Bitmap image, int rate) {
        // the rate is clamped to 5..10
        if (rate < 5) {
            rate = 5;
        } else if (rate > 10) {
            rate = 10;
        }

        // The image is only stored; it takes effect on the next video disable in setVideoEnabled or
        // setVideoActive.
        this.muteImageRate = rate;
        this.muteImage = image;
    }

    @Override
    public boolean sendSeiMessage(byte[] data, int length) {
        this.checkOpen();
        return this.nativeSendSEIMsg(data, length);
    }

    /**
     * Has no open check. Before a capturer is set, the processor is only stored and is applied
     * later by setVideoCapturer.
     */
    @Override
    public void setFrameProcessor(VideoFrameProcessor renderer) {
        this.videoConfig = renderer;
        if (this.videoHandler != null) {
            this.videoHandler.setRenderer(this.videoConfig);
        }

    }

    /**
     * checkOpen runs before the null check, so a null sink on a disposed stream throws
     * IllegalStateException.
     */
    @Override
    public void addSink(VideoSink sink) {
        this.checkOpen();
        LogUtil.d("VloudStream", "addRender for " + this.streamId + "  " + sink + this.nativePtr + "  " + this.sinkIds.size());
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        } else {
            // The suffix is appended on every call, even for a sink that is already registered;
            // removeSink strips all copies.
            if (sink instanceof SurfaceViewRenderer) {
                SurfaceViewRenderer renderer = (SurfaceViewRenderer) sink;
                renderer.setResourceName(renderer.getResourceName() + "|" + this.streamId);
            }

            // Only the first add of a given instance creates a native sink; repeated adds keep the
            // existing id.
            synchronized (this.sinkLock) {
                if (!this.sinkIds.containsKey(sink)) {
                    this.sinkIds.put(sink, this.nativeAddVideoSink(sink));
                }

            }
        }
    }

    @Override
    public void setPlayoutVolume(double volume) {
        this.checkOpen();
        this.nativeSetVolume(volume);
    }

    @Override
    public void setCaptureVolume(int value) {
        this.checkOpen();
        this.nativeSetRecordVolume(value);
    }

    @Override
    public void setAudioActive(boolean enable) {
        this.checkOpen();
        this.nativeEnableAudio(enable);
    }

    /**
     * Draws the logo at the bitmap's own width and height.
     */
    @Override
    public void setWatermark(String logoId, Bitmap bitmap, int x, int y, double alpha) {
        this.addImageLogo(logoId, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), alpha);
    }

    /**
     * No open check. The logo processor is prepared only if setVideoCapturer has created one. The
     * pixels are copied into a heap buffer of getByteCount bytes, and the raw array is sent along
     * with both the bitmap size and the target size.
     */
    public void addImageLogo(String logoId, Bitmap bitmap, int x, int y, int width, int height, double alpha) {
        if (this.logoProcessor != null) {
            this.logoProcessor.prepare();
        }

        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        // alpha from 0.0 to 1.0 is scaled and cast to a signed byte. For example, 0.5 gives 127,
        // while 1.0 gives 255, which is stored as -1.
        this.nativeAddImageLogo(logoId, buffer.array(), x, y, bitmap.getWidth(), bitmap.getHeight(), width, height, (byte) ((int) (255.0D * alpha)));
    }

    @Override
    public void removeWatermark(String logoId) {
        this.nativeRemoveLogo(logoId);
    }

    @Override
    public void snapshot(final SnapshotCallback callback) {
        // Each call arms one capture. The sink is created once and delivers to the latest
        // callback.
        this.snapshotCallback = callback;
        this.snapshotPending = true;
        if (this.snapshotSink == null) {
            this.snapshotSink = new VideoSink() {
                @Override
                public void onFrame(VideoFrame frame) {
                    SnapshotCallback cb = VloudStreamImp.this.snapshotCallback;
                    // While a request is pending, the frame is JPEG-encoded at quality 100 and
                    // decoded back into a Bitmap; after that, frames are ignored.
                    if (VloudStreamImp.this.snapshotPending && cb != null) {
                        byte[] jpeg = FrameJpegEncoder.toJpeg(frame, 100);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        cb.onSnapshot(bitmap);
                        VloudStreamImp.this.snapshotPending = false;
                    }

                }

                @Override
                public boolean isPreview() {
                    return true;
                }
            };
            // Added through addSink, so it needs an open stream and is removed during dispose.
            this.addSink(this.snapshotSink);
        }

    }

    private static native long nativeCreate(StreamSettings config);

    private native StreamSettings nativeGetConfig();

    private native void nativeSetConfig(StreamSettings config);

    private native boolean nativeHasAudio();

    private native boolean nativeHasVideo();

    private native boolean nativeIsAudioEnable();

    private native boolean nativeIsVideoEnable();

    private native boolean nativeIsLocal();

    /**
     * registerObservers discards the returned CacheHolder.
     */
    private native CacheHolder nativeRegisterObserver(StreamEventListener listener);

    private native void nativeUnRegisterObserver();

    private native void nativeRequestKeyframe();

    private native void nativeToggleVideoStream(int value);

    private native void nativeStartGetStatus();

    private native void nativeStopGetStatus();

    private native void nativeStartGetAudioLevel(int interval);

    private native void nativeStartLocalAudio(int value);

    private native void nativeStopGetAudioLevel();

    private native void nativeSetVideoSource(long sourceHandle);

    private native void nativeUnSetVideoCapture();

    private native long nativeAddAudioSink(AudioDataListener audioSink);

    private native void nativeRemoveAudioSink(long sinkId);

    /**
     * Returns the id that is stored in sinkIds and later passed to nativeRemoveVideoSink.
     */
    private native long nativeAddVideoSink(VideoSink sink);

    private native void nativeRemoveVideoSink(long sinkId);

    private native void nativeAddTextLogo(String logoId, String text, String font, int x, int y, int width, int height, byte alpha);

    private native void nativeAddImageLogo(String logoId, byte[] pixels, int x, int y, int bitmapWidth, int bitmapHeight, int width, int height, byte alpha);

    private native void nativeSetVideoEncoderMirror(int mode);

    private native void nativeSetVideoEncoderRotation(int mode);

    private native void nativePublish();

    private native void nativeSubscribe();

    private native void nativeUnSubscribe();

    private native void nativePreview();

    private native void nativeUnPreview();

    private native void nativeRemoveLogo(String logoId);

    private native void nativeStartBridge(String url, int first, int second);

    private native void nativeStopBridge();

    private native void nativeCache(long handle);

    private native void nativeRelease();

    private native String nativeGetUserId();

    private native String nativeGetRoomId();

    private native String nativeGetBridgeUrl();

    private native String nativeGetStreamId();

    private native Map<String, String> nativeRelationalMap();

    private native int nativeGetRecordVolume();

    private native void nativeSetRecordVolume(int volume);

    private native void nativeEnableAudio(boolean enable);

    private native void nativeSetVolume(double volume);

    private static native long nativeCreateVideoSource(boolean isScreencast);

    private native boolean nativeSendSEIMsg(byte[] data, int length);

    private native void nativeEnableVideoTrack(boolean enable);

    private native void nativeEnableAudioTrack(boolean enable);

    private native void nativeEnableVideo(boolean enable);

    private native void nativeReplaceVideoTrack(long trackHandle);

    private native void nativeReplaceAudioTrack(boolean enable);

    private native void nativeUnPublish(boolean enable);


}
