/*
 * Takes recorded 16-bit PCM sample batches from the device module and, on a dedicated handler
 * thread, appends them to a raw dump file and passes a copy to each listener. The file is opened
 * lazily on the first batch that arrives while recording is set, and bytesWritten is zeroed under
 * the lock at that point. The per-batch task is posted only when at least one listener exists, so
 * with no listeners nothing is written to the file either.
 */
package app.audio;

import android.media.AudioFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.baijiayun.ContextUtils;
import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class LocalAudioDataPipe implements JavaAudioDeviceModule.SamplesReadyCallback {
    private OutputStream outputStream;
    private long bytesWritten;
    /**
     * Guards the check-and-open of outputStream so that deliveries on different threads open at
     * most one file.
     */
    private final Object lock = new Object();
    private boolean recording;
    /**
     * Runs each file write and listener call in posting order on the single HandlerThread started
     * in the constructor.
     */
    private final Handler handler;
    private final LinkedList<AudioDataListener> listeners;

    public LocalAudioDataPipe() {
        HandlerThread handlerThread = new HandlerThread("LocalAudioDataPipe");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.listeners = new LinkedList<>();
    }

    /**
     * The file name is built from the rate, the channel count and the current time. For example,
     * 48000 Hz with one channel gives BRTC_recorded_audio_16bits_48000Hz_mono_ followed by a
     * yyyyMMdd-HHmmss stamp and .pcm. Any channel count other than 1 is labelled stereo. The app's
     * external files directory is used if it exists, otherwise the external storage root. If
     * opening fails, outputStream stays null, so the next batch seen while recording tries again.
     */
    private void openOutputFile(int sampleRate, int channelCount) {
        if (outputStream != null)
            return;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        File appDirectory = ContextUtils.getApplicationContext().getExternalFilesDir(null);
        String outputFile = (appDirectory != null && appDirectory.exists() ? appDirectory.getPath() : Environment.getExternalStorageDirectory().getPath()) + File.separator
                + "BRTC_recorded_audio_16bits_"
                + String.valueOf(sampleRate) + "Hz"
                + (channelCount == 1 ? "_mono_" : "_stereo_")
                + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".pcm";
        File outputFile0 = new File(outputFile);
        try {
            this.outputStream = new FileOutputStream(outputFile0);
        } catch (FileNotFoundException e) {
            LogUtil.e("LocalAudioDataPipe", "Failed to open raw audio output file: " + e.getMessage());
        }

        LogUtil.i("LocalAudioDataPipe", "Open raw audio output file: " + outputFile);
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
        // Only 16-bit PCM samples go any further. Others reach neither the file nor the
        // listeners.
        if (samples.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT) {
            return;
        }

        synchronized (lock) {
            if (recording && outputStream == null) {
                openOutputFile(samples.getSampleRate(), samples.getChannelCount());
                // The counter restarts with each open attempt, so the size cap counts from the
                // start of the new file.
                bytesWritten = 0;
            }
        }

        if (listeners.size() == 0) {
            return;
        }

        handler.post(() -> {
            // Read the field once so the null check and the write use the same stream.
            OutputStream stream = this.outputStream;
            if (stream != null) {
                try {
                    // caps the size of the raw dump file
                    if (bytesWritten < 58348800L) {
                        stream.write(samples.getData());
                        bytesWritten += samples.getData().length;
                    }
                } catch (IOException e) {
                    Log.w("LocalAudioDataPipe", "Failed to write audio to file: " + e.getMessage());
                }
            }

            // Each batch is copied into a fresh direct buffer, and that one buffer is handed to
            // every listener in turn.
            ByteBuffer audioByteBuffer = ByteBuffer.allocateDirect(samples.getData().length);
            audioByteBuffer.put(samples.getData());
            for (AudioDataListener listener : listeners) {
                listener.onAudioData(audioByteBuffer, 16, samples.getSampleRate(), samples.getChannelCount(), samples.getAudioFormat());
            }
        });

    }
}
