/*
 * A chain of optional frame stages. Capturer start and stop events go only to the video handler. A
 * frame goes through the handler, then through the logo stage, and reaches the sink only if no
 * stage returned null. A stage that returns a new frame owns that frame until it is forwarded, and
 * it is released here after the sink has seen it.
 */
package org.jaltavia.webrtc.sdk.video;

import com.baijiayun.VideoFrame;
import com.baijiayun.VideoProcessor;
import com.baijiayun.VideoSink;

/**
 * Sits between a local stream's capturer and its video source: each frame passes the video
 * handler (effect and app processor), then the logo stage, then goes to the source's sink.
 */
public class FrameProcessor implements VideoProcessor {
    /**
     * Set by the video source through setSink; until then processed frames are dropped.
     */
    private VideoSink sink;
    private VideoHandler videoHandler;
    private VideoLogoProcessor logoProcessor;

    public void setVideoHandler(VideoHandler videoHandler) {
        this.videoHandler = videoHandler;
    }

    public void setLogoProcessor(VideoLogoProcessor logoProcessor) {
        this.logoProcessor = logoProcessor;
    }

    @Override
    public void setSink(VideoSink sink) {
        this.sink = sink;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        if (videoHandler != null) {
            videoHandler.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        if (videoHandler != null) {
            videoHandler.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // With no handler, the captured frame goes on unchanged.
        VideoFrame out = videoHandler != null ? videoHandler.process(frame) : frame;
        if (logoProcessor != null && out != null) {
            out = logoProcessor.process(out);
        }
        if (sink != null && out != null) {
            sink.onFrame(out);
        }
        // Only frames made by a stage are released; the captured frame itself stays with its
        // caller.
        if (out != null && out != frame) {
            out.release();
        }
    }

    public void release() {
        // Later frames pass through unchanged, and capturer events are no longer forwarded.
        videoHandler = null;
        logoProcessor = null;
    }
}
