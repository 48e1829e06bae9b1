/*
 * Static settings shared by the SDK: log output, an injected log callback, field trials, an audio
 * data pipe and a hardware acceleration flag. applyLogging reads these fields and installs debug
 * output, a rotating file sink and the injected callback. The callback goes into both Java Logging
 * and the native client. resetLogging removes the sink and callback and clears field trials. Field
 * trials pile up through the add methods until buildFieldTrials joins them into one string.
 */
package org.jaltavia.webrtc.sdk;

import com.baijiayun.CallSessionFileRotatingLogSink;
import com.baijiayun.JNILogging;
import com.baijiayun.Loggable;
import com.baijiayun.Logging;

import java.util.LinkedList;
import java.util.List;

import settings.SdkAudioDataPipe;

class LogConfig {

    private static Logging.Severity minSeverity = Logging.Severity.LS_ERROR;
    private static String logDirectory = null;
    private static int maxLogFiles = 0;
    private static Logging.Severity fileSeverity = Logging.Severity.LS_ERROR;
    private static CallSessionFileRotatingLogSink fileSink = null;

    private static Loggable loggable = null;
    /**
     * Takes fileSeverity's value at class initialization, since that field is declared earlier:
     * LS_ERROR.
     */
    private static Logging.Severity loggableSeverity = fileSeverity;

    private static List<String> fieldTrials = new LinkedList<>();
    private static final SdkAudioDataPipe audioDataPipe = new SdkAudioDataPipe();

    private static boolean hardwareAccelerationEnabled = true;

    static void setMinSeverity(Logging.Severity minSeverity) {
        LogConfig.minSeverity = minSeverity;
    }

    static SdkAudioDataPipe getAudioDataPipe() {
        return audioDataPipe;
    }

    static boolean isHardwareAccelerationEnabled() {
        return hardwareAccelerationEnabled;
    }

    static void applyLogging() {
        // Console debug output is enabled only when no callback is injected, so an injected
        // callback replaces it.
        if (loggable == null) {
            Logging.enableLogToDebugOutput(minSeverity);
        }
        if (logDirectory != null) {
            Logging.enableLogTimeStamps();
            Logging.enableLogThreads();
            // Kept in a field so resetLogging can dispose of it.
            fileSink =
                    new CallSessionFileRotatingLogSink(logDirectory, maxLogFiles, fileSeverity);
        }

        if (loggable != null) {
            Logging.injectLoggable(loggable, loggableSeverity);
            // The severity goes to native code as its enum ordinal, so the native side depends on
            // the order of Logging.Severity.
            VloudClient.nativeInjectLoggable(new JNILogging(loggable), loggableSeverity.ordinal());
        }
    }

    /**
     * Resets only the sink, loggable, field trials and hardware-acceleration flag; minSeverity,
     * directory and audio data pipe are kept.
     */
    static void resetLogging() {
        if (fileSink != null) {
            fileSink.dispose();
            fileSink = null;
        }
        if (loggable != null) {
            loggable = null;
            Logging.deleteInjectedLoggable();
            VloudClient.nativeDeleteLoggable();
        }
        fieldTrials.clear();
        hardwareAccelerationEnabled = true;
    }

    /**
     * 注入log回调，在applyLogging前调用，或者再次调用applyLogging
     */
    public static void injectLoggable(Loggable loggable, Logging.Severity severity) {
        LogConfig.loggable = loggable;
        LogConfig.loggableSeverity = severity;
    }

    static void addDegradationPreference(VloudClient.DegradationPreference degradationPreference) {
        // Appends an entry as "key/value/" using the enum constant name; entries are later
        // concatenated with no separator.
        fieldTrials.add("Vloud-DegradationPreference" + '/' + degradationPreference.name() + '/');
    }

    static void addOpusEncodeRedundancy(float opusEncodeRedundancy) {
        // Uses Java's float-to-string form for the value; 0.5f, for example, ends the entry with
        // "/0.5/".
        fieldTrials.add("Vloud-OpusEncodeRedundancy" + '/' + opusEncodeRedundancy + '/');
    }

    /**
     * The caller must supply the full "key/value/" form, because entries are joined as given.
     */
    static void addFieldTrial(String fieldTrial) {
        fieldTrials.add(fieldTrial);
    }

    /**
     * Output starts with the two fixed WebRTC trials, then the added ones in insertion order;
     * duplicates are kept.
     */
    static String buildFieldTrials() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WebRTC-MediaTekH264/Enabled/");
        stringBuilder.append("WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/");
        for (String fieldTrial : fieldTrials) {
            stringBuilder.append(fieldTrial);
        }
        return stringBuilder.toString();
    }
}
