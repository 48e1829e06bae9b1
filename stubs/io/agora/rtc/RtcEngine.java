// Stand-in for the Agora RTC SDK's RtcEngine.
package io.agora.rtc;

public class RtcEngine {
}
