/*
 * BLiveImpl keeps one shared live-room object that wraps an RTC engine (brtc) and a room context
 * (sdkContext), and most of its calls pass straight through to the engine. The pureWebrtc flag
 * picks between two paths. When it is set, enterRoom, exitRoom and listener delivery talk to the
 * engine directly. When it is not set, enterRoom runs a task queue from the context with delayed
 * retries, and the listener goes to the context. sharedInstance must come first, because brtc and
 * sdkContext are lateinit, and setPureWebrtc must come before setListener and enterRoom, since
 * both branch on it.
 */
package com.baijiayun.blive.context

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import brtc.api.AudioQuality
import brtc.api.BaseVideoView
import brtc.api.BeautyApi
import brtc.api.CameraSwitch
import brtc.api.ConnectParams
import brtc.api.GSensorMode
import brtc.api.LogCallback
import brtc.api.LogLevel
import brtc.api.QosConfig
import brtc.api.RtcEngine2
import brtc.api.RtcEventListener
import brtc.api.Rotation
import brtc.api.StreamType
import brtc.api.SystemVolumeType
import brtc.api.VideoEncodeParams
import brtc.api.VideoRenderParams
import brtc.api.ScreenShareConfig
import com.baijiayun.blive.listener.BLiveListener
import com.baijiayun.blive.player.BLiveView
import com.baijiayun.blive.utils.BLiveLogger
import com.baijiayun.blive.utils.SDKTaskQueue
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class BLiveImpl : BLive() {

    companion object {

        private const val TAG = "BLive"

        /**
         * Holds the singleton; only sharedInstance creates it and only destroySharedInstance
         * clears it.
         */
        private var bLive: BLiveImpl? = null

        /**
         * 释放共享实例及底层音视频引擎
         */
        fun destroySharedInstance() {
            // Releasing first stops the task queue, disposes the timers and destroys the context
            // while the engine still exists; the engine itself is destroyed last.
            bLive?.release()
            bLive = null
            RtcEngine2.destroy()
        }

        @Synchronized
        fun sharedInstance(context: Context): BLive {
            if (bLive == null) {
                bLive = BLiveImpl()
                Log.i(TAG, "init a new blive instance")
            }
            bLive!!.init(context)
            return bLive!!
        }
    }

    private lateinit var brtc: RtcEngine2
    private lateinit var sdkContext: BLiveContext
    private var context: Context? = null
    /**
     * Counts consecutive failed task items during a non-pure enterRoom; it is also the retry delay
     * in seconds, and it is reset by enterRoom and by any task that succeeds.
     */
    private var reconnectTimer = 0
    private var bLiveListener: BLiveListener? = null
    /**
     * Null until a non-pure enterRoom; release stops it and clears it.
     */
    private var launchQueue: SDKTaskQueue? = null
    /**
     * Pending delayed retry; it is disposed before giving up and in release.
     */
    private var subscriptionOfPauseTimer: Disposable? = null
    private var disposableOfConflict: Disposable? = null
    private var pureWebrtc = false
    /**
     * Wall-clock milliseconds at the start of a non-pure enterRoom; on success the listener
     * receives the elapsed time.
     */
    private var enterRoomTime : Long = 0

    private fun init(context: Context) {
        this.context = context
        // init never hands bLiveListener to the new context, so in non-pure mode setListener has
        // to be called again after each sharedInstance for the fresh context to receive events.
        brtc = RtcEngine2.getInstance(context)
        if (this::sdkContext.isInitialized) {
            disposableOfConflict?.dispose()
            sdkContext.destroy()
        }
        sdkContext = BLiveContextImpl(context)
        // Each init subscribes again, and sharedInstance calls init every time, so the earlier
        // subscription and context are released first.
        disposableOfConflict = sdkContext.roomServer.subjectOfConflictLogin
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // After onError, exitRoom runs release, so the listener then also gets
                    // onExitBLiveRoom(0).
                    bLiveListener?.onError(-12, "登陆冲突", null)
                    exitRoom()
                }
    }

    // 纯 WebRTC 模式或主播身份才允许操作本地/远端音视频
    private fun isAnchor(): Boolean{
        // Outside pure mode only an anchor role in the liveParams that enterRoom stores passes; a
        // null liveParams gives a null type, which never equals the anchor value, so the result is
        // false.
        if (pureWebrtc||sdkContext.liveParams?.type == BLiveDef.BLiveRoleType.BLiveRoleAnchor)
            return true
        return false
    }


    /**
     * These four codes make areYouNeedPauseTheTaskQueue stop the queue at once instead of
     * scheduling another retry.
     */
    private fun isDirectQuitError(e: BLiveError) = (e.code == -41
            || e.code == -65
            || e.code == -24
            || e.code == -23)


    private fun release() {
        // A null queue yields a null state, which is not Initial, so the safe-call stop is reached
        // but does nothing.
        if (launchQueue?.state != SDKTaskQueue.TaskQueueState.Initial) {
            launchQueue?.stop()
        }
        launchQueue = null
        disposableOfConflict?.dispose()
        subscriptionOfPauseTimer?.dispose()
        // Fires with 0 on every release, including conflict login, exitRoom and
        // destroySharedInstance.
        bLiveListener?.onExitBLiveRoom(0)
        // The context is destroyed but not replaced here; only the next init creates a new one.
        sdkContext.destroy()
    }

    override fun isPureWebrtc(): Boolean = pureWebrtc

    override fun callExperimentalAPI(jsonStr: String?) {
        brtc.callExperimentalAPI(jsonStr)
    }

    override fun enableAudioVolumeEvaluation(interval: Int) {
        brtc.enableAudioVolumeEvaluation(interval)
    }

    override fun enableEncSmallVideoStream(enable: Boolean, params: VideoEncodeParams?): Int {
        return brtc.enableEncSmallVideoStream(enable, params)
    }

    override fun getAudioCaptureVolume(): Int {
        return brtc.getAudioCaptureVolume()
    }

    override fun setAudioCaptureVolume(volume: Int) {
        brtc.setAudioCaptureVolume(volume)
    }

    override fun getAudioPlayoutVolume(): Int {
        return brtc.getAudioPlayoutVolume()
    }

    override fun setAudioPlayoutVolume(volume: Int) {
        brtc.setAudioPlayoutVolume(volume)
    }

    override fun getBeautyManager(): BeautyApi {
        return brtc.beautyApi
    }

    override fun getDeviceManager(): CameraSwitch {
        return brtc.cameraSwitch
    }

    override fun muteAllRemoteAudio(mute: Boolean) {
        brtc.muteAllRemoteAudio(mute)
    }

    override fun muteAllRemoteVideoStreams(mute: Boolean) {
        brtc.muteAllRemoteVideoStreams(mute)
    }

    override fun muteLocalAudio(mute: Boolean):BLiveError? {
        // A non-anchor gets error -72 and the engine is left untouched; null means the call was
        // forwarded.
        if (!isAnchor()) return BLiveError.getNewError(-72)
        brtc.muteLocalAudio(mute)
        return null
    }

    override fun muteLocalVideo(mute: Boolean):BLiveError? {
        if (!isAnchor()) return BLiveError.getNewError(-72)
        brtc.muteLocalVideo(mute)
        return null
    }

    override fun muteRemoteAudio(userId: String?, mute: Boolean) {
        brtc.muteRemoteAudio(userId, mute)
    }

    override fun muteRemoteVideoStream(userId: String?, mute: Boolean) {
        brtc.muteRemoteVideo(userId, mute)
    }

    override fun sendCustomCmdMsg(cmdId: Int, data: ByteArray?, reliable: Boolean, ordered: Boolean): Boolean {
        return brtc.sendCustomCmdMsg(cmdId, data, reliable, ordered)
    }

    override fun sendSEIMsg(message: ByteArray?, repeatCount: Int): Boolean {
        return brtc.sendSEIMsg(message, repeatCount)
    }

    override fun setAudioRoute(route: Int) {
        brtc.setAudioRoute(route)
    }

    override fun setConsoleEnabled(enabled: Boolean) {
        brtc.setConsoleEnabled(enabled)
    }

    override fun setGSensorMode(mode: GSensorMode?) {
        brtc.setGSensorMode(mode)
    }

    override fun setListener(listener: BLiveListener?) {
        // The listener is routed to only one target, chosen by the current mode; changing
        // pureWebrtc afterwards does not move it.
        bLiveListener = listener
        if (pureWebrtc) {
            brtc.setListener(bLiveListener)
        } else {
            sdkContext.setBLiveListener(bLiveListener)
        }
    }

    override fun setLocalRenderParams(params: VideoRenderParams?) {
        brtc.setLocalRenderParams(params)
    }

    override fun setLocalVideoProcessListener(pixelFormat: Int, bufferType: Int, callback: RtcEventListener.ComparatorCallback?): Int {
        return brtc.setLocalVideoProcessListener(pixelFormat, bufferType, callback)
    }

    override fun setLogDirPath(path: String?) {
        brtc.setLogDirPath(path)
    }

    override fun setLogLevel(level: LogLevel?) {
        brtc.setLogLevel(level)
    }

    override fun setLogListener(listener: LogCallback?) {
        brtc.setLogCallback(listener)
    }

    override fun setNetworkQosParam(config: QosConfig?) {
        brtc.setNetworkQosParam(config)
    }

    override fun setPureWebrtc(enable: Boolean) {
        // Only stores the flag; it does not reroute the listener or leave a room already entered.
        this.pureWebrtc = enable
    }

    override fun setRemoteAudioVolume(userId: String?, volume: Int) {
        brtc.setRemoteAudioVolume(userId, volume)
    }

    override fun setRemoteRenderParams(userId: String?, streamType: StreamType?, params: VideoRenderParams?) {
        brtc.setRemoteRenderParams(userId, streamType, params)
    }

    override fun setRemoteVideoStreamType(userId: String?, streamType: StreamType?): Int {
        return brtc.setRemoteVideoStreamType(userId, streamType)
    }

    override fun setSystemVolumeType(streamType: SystemVolumeType?) {
        brtc.setSystemVolumeType(streamType)
    }

    override fun setVideoEncoderMirror(mirror: Boolean) {
        brtc.setVideoEncoderMirror(mirror)
    }

    override fun setVideoEncoderParam(params: VideoEncodeParams?) {
        brtc.setVideoEncoderParam(params)
    }

    override fun setVideoEncoderRotation(rotation: Rotation?) {
        brtc.setVideoEncoderRotation(rotation)
    }

    override fun setVideoMuteImage(image: Bitmap?, fps: Int) {
        brtc.setVideoMuteImage(image, fps)
    }

    override fun setWatermark(watermark: Bitmap?, type: Int, x: Float, y: Float, width: Float) {
        brtc.setWatermark(watermark, type, x, y, width)
    }

    override fun snapShotVideo(userId: String?, streamType: StreamType?, callback: RtcEventListener.BitmapCallback?) {
        brtc.takeSnapshot(userId, streamType, callback)
    }

    override fun startLocalAudio(quality: AudioQuality?) {
        brtc.startLocalAudio(quality)
    }

    override fun startLocalPreview(front: Boolean, holder: BaseVideoView?) {
        brtc.startLocalPreview(front, holder)
    }

    override fun startRemoteView(userId: String?, streamType: StreamType?, holder: BaseVideoView?): BLiveError? {
        // Only starting a remote view is gated; stopRemoteView and updateRemoteView forward
        // whatever the role.
        if (!isAnchor()) return BLiveError.getNewError(-72)
        brtc.startRemoteView(userId, streamType, holder)
        return null
    }

    override fun startScreenCapture(params: VideoEncodeParams?, shareConfig: ScreenShareConfig?) {
        brtc.startScreenCapture(params, shareConfig)
    }

    override fun stopLocalAudio() {
        brtc.stopLocalAudio()
    }

    override fun stopLocalPreview() {
        brtc.stopLocalPreview()
    }

    override fun stopRemoteView(userId: String?, streamType: StreamType?) {
        brtc.stopRemoteView(userId, streamType)
    }

    override fun stopScreenCapture() {
        brtc.stopScreenCapture()
    }

    override fun updateRemoteView(userId: String?, holder: BaseVideoView?, streamType: StreamType?) {
        // The engine takes streamType before holder, so the arguments are reordered here.
        brtc.updateRemoteView(userId, streamType, holder)
    }

    override fun enterRoom(params: BLiveDef.BLiveParams) {
        // Stored in both modes so that isAnchor can read the role.
        sdkContext.liveParams = params
        if (pureWebrtc) {
            // Pure mode joins directly with no retry; success or failure comes back through the
            // engine listener.
            val connectParams = ConnectParams(params.appId, params.roomId, params.userId, params.sig)
            brtc.joinRoom(connectParams)
        } else {
            enterRoomTime = System.currentTimeMillis()
            reconnectTimer = 0
            // The context builds the queue, and these callbacks decide after each task whether to
            // pause it, retry it or stop it.
            launchQueue = sdkContext.createRoomTaskQueue(object : SDKTaskQueue.BTaskQueueListener {
                override fun onTaskQueueShouldStart(taskQueue: SDKTaskQueue?) {
                    // nothing to prepare before the queue starts
                }

                override fun areYouNeedPauseTheTaskQueue(taskQueue: SDKTaskQueue, currentTaskItem: SDKTaskQueue.TaskItem<*>): Boolean {
                    // Worked example: the first failure sets the counter to 1 and retries after 1
                    // s, the second after 2 s and the third after 3 s; the fourth failure makes it
                    // 4, which is above 3, so the queue stops and its error code is reported.
                    val needPause = currentTaskItem.error != null
                    if (needPause) {
                        reconnectTimer++
                        // give up after three attempts or on errors that cannot be retried
                        if (reconnectTimer > 3 || isDirectQuitError(currentTaskItem.error)) {
                            subscriptionOfPauseTimer?.dispose()
                            // On failure onEnterBLiveRoom receives the task's error code as a
                            // Long, whereas on success it receives elapsed milliseconds.
                            bLiveListener?.onEnterBLiveRoom(currentTaskItem.error.code.toLong())
                            taskQueue.stop()
                        } else {
                            // retry after a delay that grows with each attempt
                            subscriptionOfPauseTimer = Observable.timer(reconnectTimer.toLong(), TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { launchQueue!!.retry() }
                        }
                    } else {
                        // Resetting here makes the limit apply only to consecutive failures.
                        reconnectTimer = 0
                    }
                    return needPause
                }

                override fun onTaskQueueFinished(taskQueue: SDKTaskQueue?) {
                    // The finished queue is stopped, and the listener gets the milliseconds since
                    // enterRoom, for example 1500 if it began 1.5 s earlier.
                    taskQueue!!.stop()
                    BLiveLogger.d("BLive enter success")
                    bLiveListener?.onEnterBLiveRoom(System.currentTimeMillis() - enterRoomTime)
                }
            })
            // Started only after launchQueue is assigned, because the retry timer calls
            // launchQueue!!.retry().
            launchQueue?.start()
        }
    }

    override fun exitRoom() {
        // release runs before leaving, so onExitBLiveRoom(0) is sent before the engine leaves;
        // outside pure mode the engine leaves only when the context reports it joined the WebRTC
        // room.
        release()
        if (!pureWebrtc) {
            if (sdkContext.isJoinWebRTCRoom()) {
                brtc.leaveRoom()
            }
        } else {
            brtc.leaveRoom()
        }
    }

    override fun playMixStream(view: BLiveView?, mixId: String?, flvId: String?, autoPlay: Boolean, enableRemoveBlackFrame: Boolean) {
        sdkContext.playMixStream(view, mixId, flvId, autoPlay, enableRemoveBlackFrame)
    }

    override fun playMixStream(view: BLiveView?, flvId: String?, autoPlay: Boolean, enableRemoveBlackFrame: Boolean) {
        // Delegates to the full overload with an empty mixId.
        playMixStream(view, "", flvId, autoPlay, enableRemoveBlackFrame)
    }

    override fun pauseScreenCapture() {
        brtc.pauseScreenCapture()
    }

    override fun resumeScreenCapture() {
        brtc.resumeScreenCapture()
    }

    override fun startMixTranscode(mixLayoutBean: BLiveDef.MixStreamParams) {
        // The mix calls go through the room context rather than the engine, in either mode.
        sdkContext.startMixTranscode(mixLayoutBean)
    }

    override fun stopMixTranscode(mixId: String?) {
        sdkContext.stopMixTranscode(mixId)
    }

    override fun stopMixStream(mixId: String?, flvId: String?) {
        sdkContext.stopMixStream(mixId, flvId)
    }

    override fun stopMixStream(mixId: String?) {
        stopMixStream(mixId, "")
    }

    override fun switchRole(role: BLiveDef.BLiveRoleType) {
        // Goes to the room server only; liveParams, which isAnchor reads, is not changed here.
        sdkContext.roomServer.switchRole(role)
    }

}
