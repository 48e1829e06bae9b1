// Stand-in for the Agora RTC SDK's VideoCanvas.
package io.agora.rtc.video;

public class VideoCanvas {
}
