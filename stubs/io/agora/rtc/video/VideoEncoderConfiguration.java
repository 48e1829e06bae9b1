// Stand-in for the Agora RTC SDK's VideoEncoderConfiguration.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
}
