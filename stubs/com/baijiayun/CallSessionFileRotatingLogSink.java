// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.CallSessionFileRotatingLogSink: writes log lines to files in a directory.
package com.baijiayun;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CallSessionFileRotatingLogSink {
    private FileWriter writer;

    public CallSessionFileRotatingLogSink(String dirPath, int maxFileSize, Logging.Severity severity) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            // The stub appends to one file with no rotation or maxFileSize cap, unlike WebRTC's
            // rotating sink.
            writer = new FileWriter(new File(dir, "webrtc_log_0"), true);
            writer.write("log sink opened, max size " + maxFileSize + ", severity " + severity + "\n");
            writer.flush();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to open log sink in " + dirPath, e);
        }
    }

    public void dispose() {
        try {
            writer.close();
        } catch (IOException ignored) {
        }
    }
}
