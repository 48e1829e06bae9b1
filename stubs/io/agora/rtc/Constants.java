// Stand-in for the Agora RTC SDK's Constants.
package io.agora.rtc;

public class Constants {
}
