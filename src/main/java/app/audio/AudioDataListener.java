/*
 * Receives a buffer of audio from native code together with its sample format.
 */
package app.audio;

import com.baijiayun.CalledByNative;

import java.nio.ByteBuffer;

public interface AudioDataListener {
    @CalledByNative
    void onAudioData(ByteBuffer buffer, int bitsPerSample, int sampleRate, int channelCount, int audioFormat);
}
