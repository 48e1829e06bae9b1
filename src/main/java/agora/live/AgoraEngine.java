/*
 * Runs an Agora RtcEngine on a dedicated thread. run() creates the engine with video on and the
 * current encoder settings, releases waiters on the latch, executes queued tasks one at a time
 * until a task sets exiting or the thread is interrupted, and then destroys the engine. The public
 * calls other than setPreviewState and the getters only enqueue work, so the thread must be
 * started for them to take effect. Callers can use waitForReady before touching getRtcEngine. The
 * shared PublishConfig records the joined channel that leaveChannel and exit check, and
 * EventDispatcher fans engine callbacks out to the registered handlers.
 */
package agora.live;

import android.content.Context;
import android.view.View;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owns the Agora engine on its own thread: the engine is created there, and join, leave, preview
 * and encoder changes run there in the order they are asked for. Engine events go to every handler
 * added to the dispatcher.
 */
public class AgoraEngine extends Thread {
    private final Context context;
    private final String appId;
    /**
     * Handed to RtcEngine.create in run, so handlers added before or after the engine starts both
     * receive its events.
     */
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * dimensions is written from the caller's thread by setVideoDimensions. channelName is written
     * only by tasks on the engine thread.
     */
    private final PublishConfig config = new PublishConfig();
    /**
     * Unbounded FIFO queue, so add never blocks and tasks run in call order. Tasks still queued
     * behind exit's task are never run.
     */
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    /**
     * Counted down once, after the engine is created and the encoder is applied; waitForReady
     * blocks on it.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    /**
     * Null until run has created the engine.
     */
    private volatile RtcEngine rtcEngine;
    /**
     * Set only by exit's task. It is checked before each take, so the loop ends right after that
     * task.
     */
    private volatile boolean exiting;
    /**
     * Written on the caller's thread before the encoder task is queued, and read by applyEncoder
     * on the engine thread.
     */
    private volatile boolean mirrored;
    // 1 = previewing, 2 = stopped
    private volatile int previewState;

    public AgoraEngine(Context context, String appId) {
        super("AgoraEngine");
        this.context = context;
        this.appId = appId;
        // Starts at the first preset resolution, which run applies unless setVideoDimensions was
        // called first.
        config.dimensions = AgoraConfig.resolutions[0];
    }

    @Override
    public void run() {
        // Created on this thread, so every later engine call from the task loop runs here too.
        rtcEngine = RtcEngine.create(context, appId, eventDispatcher);
        rtcEngine.enableVideo();
        // Applied before ready is released, so the first encoder settings are in place before any
        // queued task runs.
        applyEncoder();
        ready.countDown();
        while (!exiting) {
            try {
                // take blocks while the queue is empty.
                tasks.take().run();
            } catch (InterruptedException e) {
                // An interrupt ends the loop like exit does, but without the leave and
                // stop-preview steps of exit's task.
                break;
            }
        }
        // Releases the engine once the loop has ended, whichever way it ended.
        RtcEngine.destroy();
    }

    /** Blocks until the engine exists on the engine thread. */
    public void waitForReady() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The method then returns without waiting for the engine,
            // so getRtcEngine may still return null.
            Thread.currentThread().interrupt();
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public PublishConfig getConfig() {
        return config;
    }

    /**
     * uid is parsed as a decimal int inside the task, so "1024" becomes 1024. The channel name is
     * recorded first so that leaveChannel and exit can match it.
     */
    public void joinChannel(final String channel, final String uid, final String token) {
        tasks.add(() -> {
            config.channelName = channel;
            rtcEngine.joinChannel(token, channel, "", Integer.parseInt(uid));
        });
    }

    /** Leaves the channel if it is the one joined. */
    public void leaveChannel(final String channel) {
        tasks.add(() -> {
            // A leave for any other channel is a no-op. Because it runs in queue order, a leave
            // queued after a join sees that join's channel.
            if (channel != null && channel.equals(config.channelName)) {
                rtcEngine.leaveChannel();
                config.clearChannelName();
            }
        });
    }

    public void setPreviewState(int previewState) {
        this.previewState = previewState;
    }

    /** Starts (with the beauty options) or stops the local preview; the view is set up by the caller. */
    public void preview(final boolean start, View view, int uid) {
        tasks.add(() -> {
            if (start) {
                // Beauty options are applied again on every start, before the preview begins.
                rtcEngine.setBeautyEffectOptions(true, AgoraConfig.beautyOptions);
                rtcEngine.startPreview();
            } else {
                rtcEngine.stopPreview();
            }
        });
    }

    public void stopPreview() {
        tasks.add(() -> rtcEngine.stopPreview());
    }

    /** Mirrors the encoded (sent) picture. */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        // Rebuilds the whole encoder configuration, so mirror, dimensions and bitrate are always
        // sent together.
        tasks.add(this::applyEncoder);
    }

    public void setVideoDimensions(VideoEncoderConfiguration.VideoDimensions dimensions) {
        config.dimensions = dimensions;
        tasks.add(this::applyEncoder);
    }

    /**
     * Builds a fresh configuration from config and mirrored each time, and runs only on the engine
     * thread, either from run or from a queued task.
     */
    private void applyEncoder() {
        VideoEncoderConfiguration encoder = new VideoEncoderConfiguration();
        encoder.dimensions = config.dimensions;
        encoder.bitrate = config.bitrate;
        encoder.mirrorMode = mirrored ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED;
        rtcEngine.setVideoEncoderConfiguration(encoder);
    }

    /** Leaves the channel, stops a running preview and ends the engine thread. */
    public void exit() {
        tasks.add(() -> {
            if (config.channelName != null) {
                rtcEngine.leaveChannel();
                config.clearChannelName();
            }
            // Uses the value last passed to setPreviewState.
            if (previewState == 1) {
                rtcEngine.stopPreview();
            }
            // Set last, so the loop ends only after the leave and the preview stop have been done.
            exiting = true;
        });
    }

    /** Forwards the engine's events to every added handler. */
    public static class EventDispatcher extends IRtcEngineEventHandler {
        /**
         * Copy-on-write, so handlers can be added or removed from any thread while a callback is
         * iterating.
         */
        private final List<AgoraEventHandler> handlers = new CopyOnWriteArrayList<>();

        public void addHandler(AgoraEventHandler handler) {
            handlers.add(handler);
        }

        public void removeHandler(AgoraEventHandler handler) {
            handlers.remove(handler);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AgoraEventHandler h : handlers) {
                h.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        /**
         * The engine's stats are dropped; handlers get an onLeaveChannel with no arguments.
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {
            for (AgoraEventHandler h : handlers) {
                h.onLeaveChannel();
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AgoraEventHandler h : handlers) {
                h.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AgoraEventHandler h : handlers) {
                h.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            for (AgoraEventHandler h : handlers) {
                h.onFirstRemoteAudioFrame(uid, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AgoraEventHandler h : handlers) {
                h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            for (AgoraEventHandler h : handlers) {
                h.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }
        }

        @Override
        public void onConnectionLost() {
            for (AgoraEventHandler h : handlers) {
                h.onConnectionLost();
            }
        }

        @Override
        public void onError(int err) {
            for (AgoraEventHandler h : handlers) {
                h.onError(err);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (AgoraEventHandler h : handlers) {
                h.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (AgoraEventHandler h : handlers) {
                h.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            for (AgoraEventHandler h : handlers) {
                h.onLastmileProbeResult(result);
            }
        }

        @Override
        public void onLastmileQuality(int quality) {
            for (AgoraEventHandler h : handlers) {
                h.onLastmileQuality(quality);
            }
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            for (AgoraEventHandler h : handlers) {
                h.onRemoteAudioStats(stats);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            for (AgoraEventHandler h : handlers) {
                h.onRemoteVideoStats(stats);
            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            for (AgoraEventHandler h : handlers) {
                h.onRtcStats(stats);
            }
        }
    }
}
