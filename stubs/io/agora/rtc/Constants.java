// Stand-in for the Agora RTC SDK's Constants.
package io.agora.rtc;

public class Constants {
    public static final int VIDEO_MIRROR_MODE_AUTO = 0;
    public static final int VIDEO_MIRROR_MODE_ENABLED = 1;
    public static final int VIDEO_MIRROR_MODE_DISABLED = 2;
}
