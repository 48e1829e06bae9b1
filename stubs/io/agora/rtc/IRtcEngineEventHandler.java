// Stand-in for the Agora RTC SDK's IRtcEngineEventHandler.
package io.agora.rtc;

public class IRtcEngineEventHandler {
}
