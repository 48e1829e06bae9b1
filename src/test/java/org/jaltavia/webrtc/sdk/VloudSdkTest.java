package org.jaltavia.webrtc.sdk;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSource;

import org.jaltavia.webrtc.sdk.video.FrameProcessor;
import org.jaltavia.webrtc.sdk.video.VideoFrameProcessor;
import org.jaltavia.webrtc.sdk.video.VideoHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import v8.StreamSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Java side of the Vloud WebRTC client. Its native library is absent: Robolectric instruments
 * this package so native methods answer 0 / null instead of failing to link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.jaltavia.webrtc.sdk")
public class VloudSdkTest {

    /** A captured frame passes the shared effect, then the app's processor, then the source's sink. */
    @Test
    public void capturedFramePassesEffectAndAppProcessor() {
        VideoHandler handler = new VideoHandler(new Handler(Looper.getMainLooper()));
        // The effect settings are one shared instance, so whatever this test sets stays for later
        // tests unless it is undone at the end.
        VideoEffectSettings effect = VloudClient.getSharedState();
        effect.addListener(handler);
        effect.setBrightness(1.5f);      // clamped to 1
        effect.setSaturation(-0.3f);     // clamped to 0
        effect.setEnabled(true);
        // The handler was given the main looper; idling it lets work queued by these changes run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, effect.getBrightness(), 0f);
        assertEquals(0f, effect.getSaturation(), 0f);

        List<String> calls = new ArrayList<>();
        handler.setRenderer(new VideoFrameProcessor() {
            @Override
            public VideoFrame processFrame(VideoFrame frame) {
                calls.add("process");
                return frame;
            }

            @Override
            public void onCapturerStarted(boolean success) {
                calls.add("started " + success);
            }

            @Override
            public void onCapturerStopped() {
                calls.add("stopped");
            }
        });
        FrameProcessor processor = new FrameProcessor();
        processor.setVideoHandler(handler);
        VideoSource source = new VideoSource(0);
        List<VideoFrame> sent = new ArrayList<>();
        source.setSink(sent::add);
        source.setVideoProcessor(processor);

        // A 4 x 2 frame is enough, since only the first luma byte is set and checked.
        JavaI420Buffer buffer = JavaI420Buffer.allocate(4, 2);
        buffer.getDataY().put(0, (byte) 100);
        source.getCapturerObserver().onCapturerStarted(true);
        // Rotation 90 goes in here and must survive the effect and the app's processor.
        source.getCapturerObserver().onFrameCaptured(new VideoFrame(buffer, 90, 1L));
        source.getCapturerObserver().onCapturerStopped();

        // Start and stop reach the app's processor around the frame, in capture order.
        assertEquals("[started true, process, stopped]", calls.toString());
        assertEquals(1, sent.size());
        // Brightness 1 lifts luma halfway to white: 100 -> 177.
        assertEquals(177, sent.get(0).getBuffer().toI420().getDataY().get(0) & 0xff);
        assertEquals(90, sent.get(0).getRotation());
        // Undo the shared state so that later tests do not get a brightened, enabled effect.
        effect.removeListener(handler);
        effect.setEnabled(false);
    }

    /** Layers keep their order (main first), which the engine's layer switch relies on. */
    @Test
    public void streamSettingsKeepLayerOrder() {
        StreamSettings settings = StreamSettings.Builder.newBuilder()
                .addVideoLayer(1280, 720, 1200).addVideoLayer(320, 180, 150).setFrameRate(15).build();
        // The two layers keep the order they were added in, so index 0 is the 1280 x 720 main
        // layer.
        assertEquals(2, settings.getLayerCount());
        assertEquals(1280, settings.getResolutions().get(0).getWidth());
        assertEquals(180, settings.getResolutions().get(1).getHeight());
        assertEquals(15, settings.getFrameRate());
    }

    /** Without the native library a stream gets no native handle and refuses every call. */
    @Test
    public void streamWithoutNativeHandleIsClosed() {
        // Under this runner the native create answers 0, so the stream starts with no handle.
        VloudStream stream = VloudStream.create(StreamSettings.Builder.newBuilder().build());
        try {
            stream.publish();
            fail("a stream without a native handle must refuse to publish");
        } catch (IllegalStateException e) {
            // The message is compared word for word.
            assertEquals("VloudStream has been close.", e.getMessage());
        }
        // A new client needs the native client too: create has nothing to wrap.
        try {
            VloudClient.create("token", new VloudClientListener());
            fail();
        } catch (NullPointerException e) {
            // Only the field name is checked, not the whole message.
            assertTrue(e.getMessage(), e.getMessage().contains("cacheHolder"));
        }
    }
}
