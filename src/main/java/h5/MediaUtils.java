/*
 * Thin wrappers over ExoPlayer's Util: both time methods give the same text from milliseconds
 * using the caller's builder and formatter, and getUserAgent builds the player's HTTP user agent.
 */
package h5;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;

/**
 * Player texts: position as "[h:]mm:ss" and the HTTP user agent (ExoPlayer's helpers).
 */
public class MediaUtils {

    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        return Util.getStringForTime(builder, formatter, timeMs);
    }

    /**
     * Same result as getStringForTime; the builder is refilled on each call, so keep the returned
     * String rather than the builder's contents.
     */
    public static String formatTime(StringBuilder builder, Formatter formatter, long timeMs) {
        return Util.getStringForTime(builder, formatter, timeMs);
    }

    public static String getUserAgent(Context context, String applicationName) {
        return Util.getUserAgent(context, applicationName);
    }
}
