/*
 * Keeps the video canvases and one optional extra sink that should receive frames from a single
 * RTC stream, and moves them whenever that stream object is replaced. Each canvas's view is used
 * as a VideoSink, attached at once if an RTC stream is present, otherwise waiting in the list
 * until setRtcStream attaches it. Fill mode and mirror mode are held here and pushed to every
 * canvas. The canvas list, extra sink and stream swap are guarded by lock, while the audio, video
 * and enabled flags use the instance monitor.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import com.baijiayun.VideoSink;
import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import brtc.api.BaseVideoView;
import brtc.api.FillMode;
import brtc.api.StreamType;

import app.proxy.MirrorMode;

import stream.StreamInfo;

/**
 * Stream/track object in BRTC
 */
class VloudStream {
    private final StreamInfo streamInfo;
    private StreamType streamType;
    private boolean enabled;
    private org.jaltavia.webrtc.sdk.VloudStream rtcStream;
    private FillMode fillMode;
    /**
     * Separate from the instance monitor used by the synchronized flag methods, so the two groups
     * never block each other.
     */
    private final Object lock = new Object();
    private VideoSink extraSink;
    private MirrorMode mirrorMode = MirrorMode.NONE;
    private final List<BaseVideoView> canvases = new ArrayList<>();

    public VloudStream(String userId, String streamId) {
        this.streamInfo = new StreamInfo(userId, streamId);
        this.fillMode = FillMode.BRTCVideoFillMode_Fit;
        this.streamType = StreamType.BRTCVideoStreamTypeBig;
        LogUtil.i("BRTCVloudStream", "Ctor, uid=" + userId + ", streamId=" + streamId);
    }

    /**
     * Returns false when no RTC stream is set; callers still keep the sink so setRtcStream can
     * attach it later.
     */
    private boolean addSink(VideoSink sink) {
        if (rtcStream != null) {
            rtcStream.addSink(sink);
            return true;
        }
        return false;
    }

    private boolean removeSink(VideoSink sink) {
        if (rtcStream != null) {
            rtcStream.removeSink(sink);
            return true;
        }
        return false;
    }

    /**
     * Moves all sinks when the RTC stream changes; they are detached from the old stream, if any,
     * and attached to the new one, if any.
     */
    public void setRtcStream(org.jaltavia.webrtc.sdk.VloudStream rtcStream) {
        synchronized (lock) {
            if (this.rtcStream != rtcStream) {
                if (this.rtcStream != null) {
                    for (BaseVideoView canvas : canvases) {
                        if (canvas != null) {
                            this.rtcStream.removeSink((VideoSink) canvas.getView());
                        }
                    }
                    if (extraSink != null) {
                        this.rtcStream.removeSink(extraSink);
                    }
                }
                if (rtcStream != null) {
                    for (BaseVideoView canvas : canvases) {
                        if (canvas != null) {
                            rtcStream.addSink((VideoSink) canvas.getView());
                        }
                    }
                    if (extraSink != null) {
                        rtcStream.addSink(extraSink);
                    }
                }
                this.rtcStream = rtcStream;
            }
        }
    }

    public String getUid() {
        return streamInfo.getUserId();
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public String getStreamId() {
        return streamInfo.getStreamId();
    }

    public org.jaltavia.webrtc.sdk.VloudStream getRtcStream() {
        return rtcStream;
    }

    /**
     * True for the big and small types; VloudStreamManager uses this to pick a non-sub stream.
     */
    public boolean hasAudio() {
        return streamType == StreamType.BRTCVideoStreamTypeBig ||
                streamType == StreamType.BRTCVideoStreamTypeSmall;
    }

    public synchronized boolean hasVideo() {
        return streamInfo.isVideoEnabled();
    }

    public synchronized boolean isActive() {
        return streamInfo.isAudioEnabled();
    }

    public synchronized boolean isMainStream() {
        return enabled;
    }

    public boolean isSubStream() {
        return streamType == StreamType.BRTCVideoStreamTypeSub;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public StreamInfo getStreamInfo() {
        return this.streamInfo;
    }

    public MirrorMode getMirrorMode() {
        return this.mirrorMode;
    }

    public synchronized void setAudioEnabled(boolean enable) {
        streamInfo.setAudioEnabled(enable);
    }

    public synchronized void onAudioChanged(boolean isOnline) {
    }

    public synchronized void setVideoEnabled(boolean enable) {
        streamInfo.setVideoEnabled(enable);
    }

    /**
     * Compares by reference, so a distinct canvas object is never matched. addCanvas calls this
     * while holding lock, which works because Java monitors are reentrant.
     */
    public BaseVideoView findCanvas(BaseVideoView canvas) {
        synchronized (lock) {
            BaseVideoView tmp;
            for (BaseVideoView canvas1 : canvases) {
                tmp = canvas1;
                if (canvas == tmp) {
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Canvases are updated only when the mode changes; newly added canvases are aligned in
     * addCanvas instead.
     */
    public void setFillMode(FillMode fillMode) {
        synchronized (lock) {
            if (this.fillMode != fillMode) {
                this.fillMode = fillMode;
                for (BaseVideoView canvas : canvases) {
                    canvas.setFillMode(fillMode);
                }
            }
        }
    }

    public void applyRotation(int rotation) {
        synchronized (lock) {
            for (BaseVideoView canvas : canvases) {
                if (canvas != null) {
                    canvas.setRotation(rotation);
                }
            }
        }
    }

    /**
     * Each canvas view is detached and its container emptied, but the RTC stream is kept, so a
     * later addCanvas attaches to it directly.
     */
    public void clearCanvases() {
        synchronized (lock) {

            LogUtil.i("BRTCVloudStream", "Clear all canvas for stream " + getUid());
            for (BaseVideoView canvas : canvases) {
                if (canvas != null) {
                    removeSink((VideoSink) canvas.getView());
                    if (canvas instanceof VloudCanvas) {
                        ((VloudCanvas) canvas).clearAllViews();
                    }
                }
            }
            canvases.clear();
            if (extraSink != null) {
                removeSink(extraSink);
                extraSink = null;
            }
        }
    }

    /**
     * Returns the canvas count after the call. A duplicate, or a canvas that is not a VloudCanvas
     * or has no view, leaves the count unchanged. Accepted canvases get the current fill and
     * mirror mode before their view is added as a sink.
     */
    public int addCanvas(BaseVideoView canvas) {
        synchronized (lock) {
            BaseVideoView findCanvas = findCanvas(canvas);
            if (findCanvas != null) {
                LogUtil.w("BRTCVloudStream", "Does not need to add this canvas since it exist in the list");
                return canvases.size();
            }

            if (!(canvas instanceof VloudCanvas) || canvas.getView() == null) {
                LogUtil.e("BRTCVloudStream", "Cannot add due to invalid canvas object (null or wrong type)");
            } else {
                if (canvas.getFillMode() != fillMode) {
                    canvas.setFillMode(fillMode);
                }
                // HORIZONTAL sets the first flag, VERTICAL the second, HORIZONTAL_VERTICAL both,
                // and NONE neither.
                canvas.setMirror(mirrorMode == MirrorMode.HORIZONTAL || mirrorMode == MirrorMode.HORIZONTAL_VERTICAL,
                        mirrorMode == MirrorMode.VERTICAL || mirrorMode == MirrorMode.HORIZONTAL_VERTICAL);

                addSink((VideoSink) canvas.getView());
                canvases.add(canvas);
            }
        }
        return canvases.size();
    }

    /**
     * The same sink again is a no-op, and null only removes the current one.
     */
    public void setExtraSink(VideoSink videoSink) {
        synchronized (lock) {
            if (extraSink != videoSink) {
                if (extraSink != null) {
                    removeSink(extraSink);
                    extraSink = null;
                }
                if (videoSink != null) {
                    extraSink = videoSink;
                    addSink(extraSink);
                }
            }
        }
    }

    /**
     * If addCanvas throws IllegalStateException the extra sink is not set; the exception is
     * printed, not rethrown.
     */
    public void addCanvasWithSink(BaseVideoView canvas, VideoSink externalSink) {
        try {
            addCanvas(canvas);
            setExtraSink(externalSink);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * force reapplies the mode to all canvases even when unchanged. The mode field is written
     * outside lock, while the canvas loop runs under it.
     */
    public void setMirrorMode(MirrorMode mode, boolean force) {
        if (mode != mirrorMode || force) {
            LogUtil.i("BRTCVloudStream", "Update video view mirror mode from " + mirrorMode + " to " + mode);
            mirrorMode = mode;
            boolean mirrorHorizontal = mode == MirrorMode.HORIZONTAL || mode == MirrorMode.HORIZONTAL_VERTICAL;
            boolean mirrorVertical = mode == MirrorMode.VERTICAL || mode == MirrorMode.HORIZONTAL_VERTICAL;
            synchronized (lock) {
                for (BaseVideoView canvas : canvases) {
                    if (canvas != null) {
                        canvas.setMirror(mirrorHorizontal, mirrorVertical);
                    }
                }
            }
        }
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }
}
