package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;

import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoSink;

import media.MediaTrack;

/**
 * Abstract media stream; create returns the VloudStreamImp implementation.
 */
public abstract class VloudStream {
    public enum MirrorMode {
        NO_MIRROR,
        HORIZON_MIRROR,
        VERTICAL_MIRROR,
        HORIZON_VERTICAL_MIRROR
    }

    public enum Rotation {
        /**
         * Constants ordered 0, 90, 180, 270 degrees, so the ordinal times 90 gives the angle.
         */
        KVIDEOROTATION_0,
        KVIDEOROTATION_90,
        KVIDEOROTATION_180,
        KVIDEOROTATION_270
    }

    public interface SnapshotCallback {
        void onSnapshot(Bitmap image);
    }

    abstract public String getStreamId();
    abstract public void setVolume(double volume);
    abstract public void pause();
    abstract public void resume();
    abstract public void setAudioEnabled(boolean audio);
    abstract public void setVideoEnabled(boolean video);

    abstract public void mute();
    abstract public void unmute();
    abstract public void setFrameRate(int frameRate);

    abstract public void startCapture(VideoCapturer capturer, int intFrameRate);

    abstract public void setRenderer(org.jaltavia.webrtc.sdk.video.VideoRenderer renderer);

    abstract public void addSink(VideoSink videoSink);

    abstract public void removeSink(VideoSink videoSink);

    abstract public void setMirrorMode(MirrorMode mirrorMode);

    abstract public void setRotation(Rotation rotation);

    abstract public void setLoopback(boolean loopback);

    abstract public void setLocalPreview(boolean localPreview);

    abstract public void setHardwareAccel(boolean useHwAccel);

    abstract public void switchCamera();

    abstract public void setDeviceId(String deviceId);

    abstract public void setMaxBitrate(int maxBitrate);
    abstract public int getMaxBitrate();

    abstract public void setZoom(int zoom);

    abstract public void setWatermark(String text, Bitmap bm, int watermarkX, int watermarkY, double watermarkScale);



    abstract public void release();

    abstract public void startRecord();
    abstract public void stopRecord();
    abstract public String getUrl();

    /**
     * Takes raw NV21 bytes plus a rotation and returns whether the frame was accepted.
     */
    abstract public boolean pushFrame(byte[] nv21Bytes, int rotation);

    abstract public void setSnapshotListener(SnapshotCallback snapshotCallback);

    /* 回调设置 */
    abstract public void setStatsListener(StreamEventListener eventListener);

    public static VloudStream create(MediaTrack track) {
        return new VloudStreamImp(track);
    }
    abstract public MediaTrack getTrack();

    abstract public void setOverlayImage(android.graphics.Bitmap bitmap, int alphaPos);
    /**
     * Package-private, so only classes in this package can reach the native handle.
     */
    abstract long getNativeHandle();

    abstract public void setMinBitrate(int minBitrate);

    abstract public void start();
    abstract public void stop();
}
