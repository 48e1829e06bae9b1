/*
 * Holds shared engine settings: a fixed BeautyOptions value, a table of encoder resolutions, and a
 * flag that is set to true once the class loads, after a probe call to the SDK whether or not that
 * call throws.
 */
package agora.live;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class AgoraConfig {

    public static boolean sdkLoaded;

    static {
        try {
            // 调用一次SDK接口，忽略失败
            RtcEngine.getSdkVersion();
        } catch (Throwable e) {
        }
        sdkLoaded = true;
    }

    public static final BeautyOptions beautyOptions = new BeautyOptions(1, 0.7f, 0.5f, 0.1f);

    /**
     * The order is significant: AgoraLiveManager.setResolution maps 720 to index 0, 480 to 1, 240
     * to 2 and 1080 to 3.
     */
    public static VideoEncoderConfiguration.VideoDimensions[] resolutions = new VideoEncoderConfiguration.VideoDimensions[] {
            VideoEncoderConfiguration. VD_1280x720,
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_320x240, new VideoEncoderConfiguration.VideoDimensions(1920, 1080) };
}
