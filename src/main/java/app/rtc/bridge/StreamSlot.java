/*
 * Pairs a StreamInfo built from a user id and stream id with its render canvas, and hands a newly
 * set canvas the stored video size once both dimensions are nonzero.
 */
package app.rtc.bridge;

import stream.StreamInfo;

/**
 * 保存流信息及其渲染画布
 */
public class StreamSlot {
    private int width = 0;
    private int height = 0;
    private StreamInfo streamInfo;
    private TxVideoCanvas canvas;

    StreamSlot(String userId, String streamId){
        streamInfo = new StreamInfo(userId, streamId);
    }

    StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setCanvas(TxVideoCanvas canvas) {
        this.canvas = canvas;
        if (canvas != null && width != 0 && height != 0) {
            canvas.setVideoSize(width, height);
        }
    }
}
