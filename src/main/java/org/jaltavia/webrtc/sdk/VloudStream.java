/*
 * Abstract handle for one media stream covering many controls. These include audio and video
 * enable and active flags, capture, volume and bitrate, sinks and a frame processor, and mirroring
 * and rotation. They also cover watermarks and overlays, SEI messages, snapshots, and publish,
 * subscribe and preview. Instances come from the static create factory, which builds the stream
 * implementation from StreamSettings. getConfig returns those settings, and events reach a single
 * StreamEventListener that implements all four stream callback interfaces.
 */
package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;

import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoSink;

import v8.StreamSettings;

public abstract class VloudStream {
    public enum MirrorMode {
        NO_MIRROR,
        HORIZON_MIRROR,
        VERTICAL_MIRROR,
        HORIZON_VERTICAL_MIRROR
    }

    public enum Rotation {
        KVIDEOROTATION_0,
        KVIDEOROTATION_90,
        KVIDEOROTATION_180,
        KVIDEOROTATION_270
    }

    /**
     * Receives the captured frame as a Bitmap when snapshot completes.
     */
    public interface SnapshotCallback {
        void onSnapshot(Bitmap image);
    }

    abstract public String getStreamId();
    abstract public void setPlayoutVolume(double volume);
    abstract public void dispose();
    abstract public void start();
    abstract public void setAudioActive(boolean audio);
    abstract public void setAudioEnabled(boolean video);

    abstract public void detach();
    abstract public void stop();
    abstract public void setCaptureVolume(int frameRate);

    abstract public void setVideoCapturer(VideoCapturer capturer, int intFrameRate);

    abstract public void setFrameProcessor(org.jaltavia.webrtc.sdk.video.VideoFrameProcessor renderer);

    abstract public void addSink(VideoSink videoSink);

    abstract public void removeSink(VideoSink videoSink);

    abstract public void setMirrorMode(MirrorMode mirrorMode);

    abstract public void setRotation(Rotation rotation);

    abstract public void setVideoEnabled(boolean loopback);

    abstract public void setVideoActive(boolean localPreview);

    abstract public void setLive(boolean useHwAccel);

    abstract public void unpublish();

    abstract public void removeWatermark(String deviceId);

    abstract public void setSendVolume(int maxBitrate);
    abstract public int getCaptureVolume();

    abstract public void setStreamIndex(int zoom);

    abstract public void setWatermark(String text, Bitmap bm, int watermarkX, int watermarkY, double watermarkScale);



    abstract public void release();

    abstract public void subscribe();
    abstract public void stopCapture();
    abstract public String getUserId();

    abstract public boolean sendSeiMessage(byte[] nv21Bytes, int rotation);

    abstract public void snapshot(SnapshotCallback snapshotCallback);

    /* 回调设置 */
    abstract public void setStreamListener(StreamEventListener eventListener);

    /**
     * Always builds a new VloudStreamImp; this is the only concrete type the shown code returns.
     */
    public static VloudStream create(StreamSettings track) {
        return new VloudStreamImp(track);
    }
    abstract public StreamSettings getConfig();

    abstract public void setOverlayImage(android.graphics.Bitmap bitmap, int fps);
    /**
     * Package-private, so only code in this package can reach the stream's native handle.
     */
    abstract long getNativeHandle();

    abstract public void setAudioProfile(int minBitrate);

    abstract public void startPreview();
    abstract public void publish();
}
