package org.jaltavia.webrtc.sdk.video;

import com.baijiayun.VideoFrame;

/**
 * Logo stage of a local stream: the logos themselves are blended by the native video source
 * (VloudStreamImp.nativeAddImageLogo), which needs frames in memory; once a logo is prepared,
 * texture frames are read back to I420 here.
 */
public class VideoLogoProcessor {
    private boolean prepared;

    public VideoLogoProcessor(long sourceHandle) {
    }

    public void prepare() {
        prepared = true;
    }

    VideoFrame process(VideoFrame frame) {
        // Frames already in I420 pass through unchanged; before prepare() or after release() every
        // frame passes as it is, texture or not.
        if (!prepared || frame.getBuffer() instanceof VideoFrame.I420Buffer) {
            return frame;
        }
        // The copy keeps the rotation and timestamp of the original frame, so only the buffer type
        // changes.
        return new VideoFrame(frame.getBuffer().toI420(), frame.getRotation(), frame.getTimestampNs());
    }

    public void release() {
        prepared = false;
    }
}
