package settings;

import app.audio.LocalAudioDataPipe;

/** The RTC SDK's process-wide handler of recorded audio samples (LocalAudioDataPipe). */
public class SdkAudioDataPipe extends LocalAudioDataPipe {
}
