// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.VideoSource: the source a capturer feeds; frames pass the processor, then
// the adapted format, then the sinks. A mute image replaces frames while set.
package com.baijiayun;

import android.graphics.Bitmap;

public class VideoSource {
    private final long nativeSource;
    private VideoProcessor processor;
    private VideoSink sink;
    private Bitmap muteImage;
    private int orientationMode;
    private int targetWidth;
    private int targetHeight;
    private int targetFps;
    private boolean disposed;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            if (processor != null) {
                processor.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            if (processor != null) {
                processor.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (disposed || muteImage != null) {
                return;
            }
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else if (sink != null) {
                sink.onFrame(frame);
            }
        }
    };

    public VideoSource(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        // The target size and rate are only stored here, so frames pass unscaled; WebRTC crops,
        // scales and drops frames to match them.
        targetWidth = width;
        targetHeight = height;
        targetFps = fps;
    }

    public void setOrientationMode(int orientationMode) {
        this.orientationMode = orientationMode;
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
        this.muteImage = image;
    }

    public void setVideoProcessor(VideoProcessor newProcessor) {
        processor = newProcessor;
        if (processor != null) {
            processor.setSink(sink);
        }
    }

    public void setSink(VideoSink sink) {
        this.sink = sink;
        if (processor != null) {
            processor.setSink(sink);
        }
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
        disposed = true;
        setVideoProcessor(null);
    }
}
