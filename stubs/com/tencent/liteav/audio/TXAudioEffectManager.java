// Stand-in for the Tencent LiteAV SDK's TXAudioEffectManager (music and voice effects). The app
// only obtains it and calls none of its effects.
package com.tencent.liteav.audio;

public class TXAudioEffectManager {
}
