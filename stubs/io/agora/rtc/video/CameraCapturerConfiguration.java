// Stand-in for the Agora RTC SDK's CameraCapturerConfiguration.
package io.agora.rtc.video;

public class CameraCapturerConfiguration {
}
