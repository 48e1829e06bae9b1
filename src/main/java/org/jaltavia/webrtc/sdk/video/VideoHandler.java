/*
 * Runs on a stream's capture thread. process() rewrites the frame's I420 planes with the
 * brightness and saturation effect when it is enabled, then passes the frame to the app's
 * VideoFrameProcessor if one is set. Effect values arrive as VideoEffectListener callbacks and are
 * posted to the handler, so they change only between frames on that thread. Texture frames are
 * read back through the owned YuvConverter, and release() drops the processor and frees the
 * converter.
 */
package org.jaltavia.webrtc.sdk.video;

import android.os.Handler;

import com.baijiayun.VideoFrame;
import com.baijiayun.YuvConverter;

import java.nio.ByteBuffer;

/**
 * Per-stream frame stage on the capture thread: applies the shared video effect (brightness lifts
 * the luma toward white, saturation widens the chroma) while it is enabled, then the app's
 * VideoFrameProcessor.
 */
public class VideoHandler implements VideoEffectListener {
    private final Handler handler;
    private final YuvConverter converter = new YuvConverter();
    private VideoFrameProcessor renderer;
    private boolean enabled;
    private float brightness;
    private float saturation;

    public VideoHandler(Handler handler) {
        this.handler = handler;
    }

    public void setRenderer(VideoFrameProcessor renderer) {
        this.renderer = renderer;
    }

    /** The converter this stage reads texture frames with. */
    public YuvConverter getFrameListener() {
        return converter;
    }

    // Effect changes come from any thread and are applied on the capture thread, between frames.
    @Override
    public void onEnabledChanged(boolean enabled) {
        handler.post(() -> this.enabled = enabled);
    }

    @Override
    public void onBrightnessChanged(float brightness) {
        handler.post(() -> this.brightness = brightness);
    }

    @Override
    public void onSaturationChanged(float saturation) {
        handler.post(() -> this.saturation = saturation);
    }

    void onCapturerStarted(boolean success) {
        if (renderer != null) {
            renderer.onCapturerStarted(success);
        }
    }

    void onCapturerStopped() {
        if (renderer != null) {
            renderer.onCapturerStopped();
        }
    }

    VideoFrame process(VideoFrame frame) {
        if (enabled) {
            frame = applyEffect(frame);
        }
        // Without a processor, the frame, adjusted or not, is returned as it is.
        return renderer != null ? renderer.processFrame(frame) : frame;
    }

    private VideoFrame applyEffect(VideoFrame frame) {
        VideoFrame.Buffer buffer = frame.getBuffer();
        // Texture frames go through the owned converter and all others through toI420, so the
        // planes below can be read and written by index.
        VideoFrame.I420Buffer i420 = buffer instanceof VideoFrame.TextureBuffer
                ? converter.convert((VideoFrame.TextureBuffer) buffer) : buffer.toI420();
        int w = i420.getWidth();
        int h = i420.getHeight();
        adjust(i420.getDataY(), i420.getStrideY(), w, h, true);
        // Chroma planes are half size, rounded up; for example, a 641x481 frame has 321x241 U and
        // V samples.
        adjust(i420.getDataU(), i420.getStrideU(), (w + 1) / 2, (h + 1) / 2, false);
        adjust(i420.getDataV(), i420.getStrideV(), (w + 1) / 2, (h + 1) / 2, false);
        return new VideoFrame(i420, frame.getRotation(), frame.getTimestampNs());
    }

    private void adjust(ByteBuffer plane, int stride, int w, int h, boolean luma) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Indexing by stride rather than width skips row padding, so only the first w
                // bytes of each row change.
                int i = y * stride + x;
                int v = plane.get(i) & 0xff;
                // Luma moves toward 255 by brightness/2 of the remaining gap: v=100 with
                // brightness 0.5 gives 100+155*0.25, which is 138. Chroma is scaled around 128:
                // v=160 with saturation 0.5 gives 128+32*1.5=176.
                v = luma ? (int) (v + (255 - v) * brightness / 2) : (int) (128 + (v - 128) * (1 + saturation));
                // Clamped because negative or large brightness and saturation values can push
                // results outside 0..255 before the byte cast.
                plane.put(i, (byte) Math.max(0, Math.min(255, v)));
            }
        }
    }

    public void release() {
        renderer = null;
        converter.release();
    }
}
