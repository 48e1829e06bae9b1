// Stand-in for the Agora RTC SDK's LiveTranscoding.
package io.agora.rtc.live;

public class LiveTranscoding {
}
