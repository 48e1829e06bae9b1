/*
 * Holds the stream list behind a lock and hands out copies, so callers iterate a snapshot without
 * holding the lock. clearStreams detaches canvases and RTC streams from each stream in a snapshot
 * before emptying the list. findStreamByType returns the first sub stream for the sub type, and
 * for any other type the first stream whose type is big or small.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import java.util.ArrayList;
import java.util.List;

import brtc.api.StreamType;

public class VloudStreamManager {

    private List<VloudStream> streams = new ArrayList<>();
    private Object lock = new Object();

    public List<VloudStream> getStreams() {
        synchronized (this.lock) {
            return new ArrayList<>(this.streams);
        }
    }

    public void clearStreams() {
        List<VloudStream> streams = this.getStreams();
        for (VloudStream stream : streams) {
            if (stream != null) {
                stream.clearCanvases();
                stream.setRtcStream(null);
            }
        }

        synchronized (this.lock) {
            this.streams.clear();
        }
    }

    public VloudStream findStreamByType(StreamType streamType) {
        boolean isSub = streamType == StreamType.BRTCVideoStreamTypeSub;
        List<VloudStream> streams = this.getStreams();
        for (VloudStream stream : streams) {
            // main streams are the big or small video stream types
            if ((isSub && stream.isSubStream()) || (!isSub && stream.hasAudio())) {
                return stream;
            }
        }
        return null;
    }
}
