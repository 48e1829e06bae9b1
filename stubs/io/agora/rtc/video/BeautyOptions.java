// Stand-in for the Agora RTC SDK's BeautyOptions.
package io.agora.rtc.video;

public class BeautyOptions {
}
