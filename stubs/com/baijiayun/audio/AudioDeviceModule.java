// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.audio.AudioDeviceModule: the audio device module handed to the engine.
package com.baijiayun.audio;

public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();

    void release();
}
