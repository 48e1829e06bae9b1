// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.baijiayun.constant.VideoDefinition;

import java.util.ArrayList;
import java.util.List;

public final class VideoPlayerFactory {
    private VideoPlayerFactory() {
    }

    public static class Builder {
        boolean looping;
        boolean backgroundAudio;
        boolean breakPointPlay;
        List<VideoDefinition> preferredDefinitions = new ArrayList<>();
        Lifecycle lifecycle;

        public Builder setSupportLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setSupportBackgroundAudio(boolean backgroundAudio) {
            this.backgroundAudio = backgroundAudio;
            return this;
        }

        /** Whether a video starts again where it was left the last time in this process. */
        public Builder setSupportBreakPointPlay(boolean breakPointPlay) {
            this.breakPointPlay = breakPointPlay;
            return this;
        }

        /**
         * This stub ignores the context, unlike the SDK's builder, which uses it to create the
         * player.
         */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setPreferredDefinitions(List<VideoDefinition> definitions) {
            this.preferredDefinitions = definitions;
            return this;
        }

        /** The player pauses when the screen goes to the background (unless background audio is on). */
        public Builder setLifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public IBJYVideoPlayer build() {
            return new BJYVideoPlayer(this);
        }
    }
}
