/*
 * Acts as the static entry point that loads the native library, builds the process-wide media
 * parts once, and tracks every client created through it. init only loads native code and applies
 * logging. initGlobals also builds the audio device module, the video codec factories and the
 * field trials and hands them to nativeInit. uninitGlobals destroys every tracked client before
 * closing the native side. The audio flags and decoder limits are read during initGlobals, so
 * their setters must run before it; concrete clients supply the abstract room and stream
 * operations.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import app.audio.AudioErrorDispatcher;
import app.audio.AudioStateDispatcher;

import com.baijiayun.BuiltinAudioDecoderFactoryFactory;
import com.baijiayun.BuiltinAudioEncoderFactoryFactory;
import com.baijiayun.ContextUtils;
import com.baijiayun.DefaultVideoDecoderFactory;
import com.baijiayun.DefaultVideoEncoderFactory;
import com.baijiayun.EglBase;
import com.baijiayun.JNILogging;
import com.baijiayun.Loggable;
import com.baijiayun.Logging;
import com.baijiayun.NativeLibrary;
import com.baijiayun.SoftwareVideoDecoderFactory;
import com.baijiayun.SoftwareVideoEncoderFactory;
import com.baijiayun.VideoDecoderFactory;
import com.baijiayun.VideoEncoderFactory;
import com.baijiayun.audio.AudioDeviceModule;
import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract public class VloudClient {
  /**
   * Holds each client returned by create until destroy removes it. It is changed only inside
   * synchronized static methods.
   */
  private static List<VloudClient> clients = new LinkedList<>();
  /**
   * Set only at the end of a successful initGlobals and cleared by uninitGlobals.
   */
  private static boolean initialized;
  private static AudioDeviceModule audioDeviceModule;
  private static EglBase eglBase;
  private static VideoEffectSettings sharedState;
  /**
   * The audio device module is built with these two dispatcher objects, and the set*Callback
   * methods change what the dispatchers hold instead of rebuilding the module.
   */
  private static AudioErrorDispatcher audioErrorCallbacks = new AudioErrorDispatcher();
  private static AudioStateDispatcher audioStateCallbacks = new AudioStateDispatcher();
  /**
   * Read only in initGlobals on the hardware path. Limits added after initialization do not reach
   * the decoder factory already built.
   */
  private static ConcurrentHashMap<String, Integer> hardwareDecoderLimits = new ConcurrentHashMap<>();
  /**
   * This flag and the other audio flags below are read when the audio device module is built in
   * initGlobals. Set them before that call.
   */
  private static boolean useHardwareAec = false;
  private static boolean useHardwareNs = true;
  private static boolean useHardwareAgc = true;
  /**
   * True selects MediaRecorder.AudioSource.MIC in createAudioDeviceModule; false selects
   * VOICE_COMMUNICATION.
   */
  private static boolean useVoiceCommunicationSource = false;
  // Models that always get the microphone audio source
  private static List<String> deviceBlacklist = new ArrayList<>(Arrays.asList(
      "SM-G9500",
      "SM-G9810",
      "SM-T720"
      ));


  //region init & release

  public static synchronized void init(Context context) {
    // A null context is ignored without any error.
    if (context == null) return;
    initNative(context);
    LogConfig.applyLogging();
  }

  public static synchronized void initGlobals(Context context) {
    // Stops early when the native library could not be loaded.
    if (context == null || !initNative(context)) return;

    String fieldTrials = LogConfig.buildFieldTrials();

    // This log line is written on every call, including calls made after initialization has
    // finished.
    LogUtil.i("VloudClient", "initGlobals(" + initialized + "), "
        + "use hardware accelerate: " + LogConfig.isHardwareAccelerationEnabled() + ", "
        + "hw aec: " + JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported() + ", "
        + "hw ns: " + JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported() + ", "
        + "field trials: " + fieldTrials + ", "
        + "version: 1.14.3012");

    // Repeated calls after success do nothing more, so flags or limits changed later are not used
    // until uninitGlobals and a new initGlobals.
    if (initialized) return;

    // Models in the list force the flag to true no matter what setUseVoiceCommunicationSource set
    // before.
    if (deviceBlacklist.contains(Build.MODEL)) {
      useVoiceCommunicationSource = true;
    }

    audioDeviceModule = createAudioDeviceModule();

    VideoEncoderFactory videoEncoderFactory = null;
    VideoDecoderFactory videoDecoderFactory = null;
    if (LogConfig.isHardwareAccelerationEnabled()) {
      EglBase base = getEglBase();
      // If getEglBase failed, the hardware factories are built with a null EGL context.
      EglBase.Context eglContext = base == null ? null : base.getEglBaseContext();
      DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(eglContext, true, true);
      videoEncoderFactory = defaultVideoEncoderFactory;
      DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(eglContext);
      videoDecoderFactory = defaultVideoDecoderFactory;
      // Copies every limit stored so far into the hardware decoder factory.
      for (Map.Entry<String, Integer> entry : hardwareDecoderLimits.entrySet()) {
        defaultVideoDecoderFactory.setMaxHardwareDecoderLimit(entry.getKey(), entry.getValue());
      }
    } else {
      videoEncoderFactory = new SoftwareVideoEncoderFactory();
      videoDecoderFactory = new SoftwareVideoDecoderFactory();
    }

    nativeInitializeFieldTrials(fieldTrials);
    // Fresh audio encoder and decoder factories are created on each initialization.
    nativeInit(audioDeviceModule.getNativeAudioDeviceModulePointer(),
        new BuiltinAudioEncoderFactoryFactory().createNativeAudioEncoderFactory(),
        new BuiltinAudioDecoderFactoryFactory().createNativeAudioDecoderFactory(),
        videoEncoderFactory,
        videoDecoderFactory,
        0,
        0,
        0,
        0,
        0);

    LogConfig.applyLogging();
    // Set only after nativeInit returns, so an exception thrown before this point leaves the state
    // uninitialized.
    initialized = true;
  }

  private static AudioDeviceModule createAudioDeviceModule() {
    return JavaAudioDeviceModule.builder(ContextUtils.getApplicationContext())
        .setAudioSource(useVoiceCommunicationSource ?
          MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.VOICE_COMMUNICATION)
        .setSamplesReadyCallback(LogConfig.getAudioDataPipe())
        .setAudioRecordErrorCallback(audioErrorCallbacks)
        .setAudioTrackErrorCallback(audioErrorCallbacks)
        .setAudioTrackStateCallback(audioStateCallbacks)
        .setAudioRecordStateCallback(audioStateCallbacks)
        .setUseHardwareAcousticEchoCanceler(useHardwareAec)
        .setUseHardwareNoiseSuppressor(useHardwareNs)
        .setUseHardwareAutomaticGainControl(useHardwareAgc)
        .createAudioDeviceModule();
  }

  public static void setUseHardwareNs(boolean use) {
    useHardwareNs = use;
  }

  public static void setUseVoiceCommunicationSource(boolean use) {
    useVoiceCommunicationSource = use;
  }

  public static synchronized void uninitGlobals() {
    if (!initialized) return;
    LogUtil.i("VloudClient", "uninitGlobals, current clients count: " + clients.size());
    // destroy removes the client it is given, so taking the head each time empties the list and
    // ends the loop.
    while (!clients.isEmpty()) {
      destroy(clients.get(0));
    }
    LogConfig.resetLogging();
    LogUtil.i("VloudClient", "close native");
    nativeClose();
    initialized = false;
  }

  //endregion

  private static boolean initNative(Context context) {
    // The library is loaded only once per process; ContextUtils gets the context before loading,
    // and the return value reports whether the library is loaded now.
    if (!NativeLibrary.isLoaded()) {
      ContextUtils.initialize(context);
      NativeLibrary.initialize(new NativeLibrary.DefaultLoader(), "vloud_so");
      nativeInitializeAndroidGlobals();
    }
    return NativeLibrary.isLoaded();
  }

  /**
   * Tries EGL 1.4 first and falls back to EGL 1.0 when that yields no context. Only a base created
   * without a recorded error is stored, so a failed attempt is retried on the next call.
   */
  static synchronized EglBase getEglBase() {
    if (eglBase == null) {
      final int[] configs = EglBase.CONFIG_PLAIN;
      EglBase base = null;
      RuntimeException error = null;
      try {
        base = EglBase.createEgl14(configs);
      } catch (RuntimeException e) {
        error = e;
      }
      if (base == null) {
        try {
          base = EglBase.createEgl10(configs);
        } catch (RuntimeException e) {
          error = e;
        }
      }
      if (error != null) {
        LogUtil.e("VloudClient", "Failed to create EglBase", error);
      } else {
        eglBase = base;
      }
    }
    return eglBase;
  }

  /**
   * Created lazily on first request, and every later caller gets the same instance.
   */
  public static synchronized VideoEffectSettings getSharedState() {
    if (sharedState == null) {
      sharedState = new VideoEffectSettings();
    }
    return sharedState;
  }

  public static void setLogSeverity(Logging.Severity severity) {
    LogConfig.setMinSeverity(severity);
  }

  public static void setLoggable(Loggable loggable, Logging.Severity severity) {
    LogConfig.injectLoggable(loggable, severity);
  }

  public static void setDegradationPreference(DegradationPreference degradationPreference) {
    LogConfig.addDegradationPreference(degradationPreference);
  }

  public static void setAudioScale(float audioScale) {
    LogConfig.addOpusEncodeRedundancy(audioScale);
  }

  public static void setAudioRecordErrorCallback(JavaAudioDeviceModule.AudioRecordErrorCallback cb) {
    audioErrorCallbacks.setRecordErrorCallback(cb);
  }

  public static void setAudioTrackErrorCallback(JavaAudioDeviceModule.AudioTrackErrorCallback cb) {
    audioErrorCallbacks.setTrackErrorCallback(cb);
  }

  public static void setAudioRecordStateCallback(JavaAudioDeviceModule.AudioRecordStateCallback cb) {
    audioStateCallbacks.setRecordStateCallback(cb);
  }

  public static void setAudioTrackStateCallback(JavaAudioDeviceModule.AudioTrackStateCallback cb) {
    audioStateCallbacks.setTrackStateCallback(cb);

  }

  /**
   * The native side returns an array whose last element is the native client pointer. For a
   * length-4 array the pointer is cache[3], and the holder keeps a new array of indices 0 to 2.
   */
  public static synchronized VloudClient create(String token, VloudClientListener onVloudClientListener) {
    CacheHolder cacheHolder = nativeCreate(token, onVloudClientListener);
    Long[] cache = new Long[cacheHolder.cache.length - 1];
    long vloudClientNativeObjectPtr = cacheHolder.cache[cache.length];
    System.arraycopy(cacheHolder.cache, 0, cache, 0, cache.length);
    cacheHolder.cache = cache;
    VloudClientImp client = new VloudClientImp(vloudClientNativeObjectPtr, cacheHolder, new Adapter(onVloudClientListener));
    clients.add(client);
    LogUtil.i("VloudClient", "Create new VloudClient, native object:" + vloudClientNativeObjectPtr + ", current VloudClient count:" + clients.size());
    return client;
  }

  /**
   * Acts only on clients still in the list, so a second destroy of the same client does nothing.
   * Native destruction runs before releaseRoom.
   */
  public static synchronized void destroy(VloudClient client) {
    if (clients.remove(client)) {
      nativeDestroy(client);
      client.releaseRoom();
    }
  }

  /**
   * A later put for the same MIME type replaces the earlier limit.
   */
  public static void putHardwareDecoderLimit(String mime, int limit) {
    if (VloudClient.hardwareDecoderLimits != null) {
      VloudClient.hardwareDecoderLimits.put(mime, limit);
    }
  }

  public static void setUseHardwareAec(boolean useAec) {
    VloudClient.useHardwareAec = useAec;
  }

  public static void setUseHardwareAgc(boolean useAgc) {
    VloudClient.useHardwareAgc = useAgc;
  }

  public static void setFieldTrials(String fieldTrials) {
    LogConfig.addFieldTrial(fieldTrials);
  }

  public enum DegradationPreference {
    DISABLED,
    FRAMERATE,
    RESOLUTION,
    BALANCED
  }

  //region abstract methods
  public abstract void leaveRoom();

  public abstract void releaseRoom();

  public abstract void addDevice(SdkContextHolder sdkContextHolder);

  public abstract void setAudioTrackUsageAttribute(int streamType);

  public abstract void setComments(String userId);

  public abstract void addStream(VloudStream streamListener);

  public abstract void removeStream(VloudStream streamListener);

  public abstract void joinRoom(v8.RoomConfig videoRenderer, String storeName);

  public abstract void setStatisticsStatus(boolean videoEnabled, int height, int width);

  public abstract void toggleBackground(boolean enabled);

  public abstract void sendMessage(int commandType, String target, String content);
  //endregion

  //region native methods

  private static native CacheHolder nativeCreate(String token, VloudClientListener onVloudClientListener);

  private static native void nativeInitializeAndroidGlobals();

  private static native void nativeInit(
      long audioDeviceModulePtr,
      long audioEncoderFactoryPtr,
      long audioDecoderFactoryPtr,
      VideoEncoderFactory videoEncoderFactory,
      VideoDecoderFactory videoDecoderFactory,
      long firstExtraPtr,
      long secondExtraPtr,
      long thirdExtraPtr,
      long fourthExtraPtr,
      long fifthExtraPtr);

  private static native void nativeDestroy(VloudClient client);

  private static native void nativeClose();

  static native void nativeInjectLoggable(JNILogging jniLogging, int severityLevel);

  static native void nativeDeleteLoggable();

  private static native void nativeInitializeFieldTrials(String fieldTrialsInitString);
  //endregion
}
