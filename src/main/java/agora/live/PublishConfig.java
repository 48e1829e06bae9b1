/*
 * Holds a channel name, video dimensions, bitrate and level; only code in agora.live can construct
 * it.
 */
package agora.live;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class PublishConfig {

    public String channelName;
    public VideoEncoderConfiguration.VideoDimensions dimensions;
    public int bitrate;
    public int level;

    PublishConfig() {
    }

    public void clearChannelName() {
        this.channelName = null;
    }

}
