/*
 * Wraps the TRTC SDK's shared TRTCCloud instance, translating this app's enums and config objects
 * (fill mode, mirror, rotation, stream type, encoder config) into SDK constants and parameter
 * objects before forwarding each call. Render parameters for each remote user are cached in a map,
 * so fill mode, rotation and mirror settings build up on one object and are sent again together by
 * setRemoteRenderParams. The camera encoder parameter built in enterRoom or setEncoderConfig is
 * kept, so resumeCameraPreview can restore it after startScreenShare has encoded with different
 * settings. setCloudListener mutes all remote audio and video before it attaches the listener.
 */
package app.rtc.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import brtc.api.BaseVideoView;
import brtc.api.FillMode;
import brtc.api.GSensorMode;
import brtc.api.LogLevel;
import brtc.api.MirrorType;
import brtc.api.QosConfig;
import brtc.api.RtcEventListener;
import brtc.api.Rotation;
import brtc.api.StreamType;
import brtc.api.SystemVolumeType;

import app.proxy.MirrorMode;

import encoder.ScreenShareParams;
import encoder.EncoderConfig;

/**
 * 从 RTC 工具类转换成RTC引擎类，方便各家SDK参数不同封装成统一的模式
 */
public class TrtcEngine {
    // 决定 setOrientation 使用哪一组编码旋转角度
    public static boolean flipOrientation = true;
    /**
     * Obtained from TRTCCloud.sharedInstance, so it is the SDK-wide instance; destroy() releases
     * it through destroySharedInstance.
     */
    private TRTCCloud cloud;
    /**
     * View passed to the most recent startLocalPreview; resumeCameraPreview reopens the preview
     * into it, and it is null until startLocalPreview has run.
     */
    private TXCloudVideoView localView;
    /**
     * Keyed by remote user id; entries are created on first use by remoteParams and are not
     * removed in this class.
     */
    private final Map<String, TRTCCloudDef.TRTCRenderParams> remoteRenderParams = new HashMap<>();
    /**
     * Last camera encoder parameter, set by enterRoom and setEncoderConfig; null if
     * setEncoderConfig received a null config.
     */
    private TRTCCloudDef.TRTCVideoEncParam encParam;

    TrtcEngine(Context context) {
        TRTCCloud.getSDKVersion();
        cloud = TRTCCloud.sharedInstance(context);
    }

    /**
     * Mutes all remote audio and video before attaching the listener, so nothing from other users
     * plays until a muteRemote* or muteAllRemote* call unmutes it.
     */
    void setCloudListener(TRTCCloudListener listener) {
        cloud.muteAllRemoteAudio(true);
        cloud.muteAllRemoteVideoStreams(true);
        cloud.setListener(listener);
    }

    /**
     * Returns the cached params object for this user, creating and storing an empty one if none
     * exists; callers change the returned object in place, so their edits persist in the map.
     */
    private TRTCCloudDef.TRTCRenderParams remoteParams(String key) {
        TRTCCloudDef.TRTCRenderParams params = remoteRenderParams.get(key);
        if (params == null) {
            params = new TRTCCloudDef.TRTCRenderParams();
            remoteRenderParams.put(key, params);
        }
        return params;
    }

    /**
     * BRTCVideoFillMode_Fill maps to 0 and every other mode to 1; a null mode throws
     * NullPointerException at the switch.
     */
    private static int fillModeToRender(FillMode mode){
        switch (mode) {
            case BRTCVideoFillMode_Fill:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * The three manager getters return null only when no cloud instance is held.
     */
    public TXBeautyManager getBeautyManager() {
        if (cloud != null) {
            return cloud.getBeautyManager();
        }
        return null;
    }

    public TXDeviceManager getDeviceManager() {
        if (cloud != null) {
            return cloud.getDeviceManager();
        }
        return null;
    }
    public TXAudioEffectManager getAudioEffectManager() {
        if (cloud != null) {
            return cloud.getAudioEffectManager();
        }
        return null;
    }

    public void setPlayoutVolume(int value) { cloud.setAudioPlayoutVolume(value); }
    public void setCaptureVolume(int value) {
        cloud.setAudioCaptureVolume(value);
    }
    public int getPlayoutVolume(){
        return cloud.getAudioPlayoutVolume();
    }
    public int getCaptureVolume(){
        return cloud.getAudioCaptureVolume();
    }
    public void pauseScreenCapture(){
        cloud.pauseScreenCapture();
    }
    public void resumeScreenCapture(){
        cloud.resumeScreenCapture();
    }
    public void resumeCameraPreview() {
        // 结束屏幕共享，恢复摄像头的编码参数后重新开启本地预览
        cloud.stopScreenCapture();
        // Skipped when no camera parameter has been stored, which leaves the encoder on whatever
        // parameter the SDK last received.
        if(encParam != null){
            cloud.setVideoEncoderParam(encParam);
        }
        // Reopens the front camera (true) into the view saved by startLocalPreview.
        cloud.startLocalPreview(true, localView);
    }

    /**
     * Maps any width and height to one resolution constant, choosing a square, 4:3 or 16:9 table
     * by shape and then a row by the short side, so swapping width and height gives the same
     * result. Examples: 1280x720 has ratio 1.78, so the 16:9 table applies, and 720 <= 720 returns
     * 112; 640x480 has ratio 1.33, so the 4:3 table applies, and 480 <= 480 returns 62; 200x200
     * returns 5.
     */
    private int computeResolution(int width, int height) {
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        // Equal sides, including 0x0, use the square table; 0x0 falls into the first row and
        // returns 1.
        if (min == max) {
            // 标准1:1
            if (min <= 120) {
                return 1;
            } else if (min <= 160) {
                return 3;
            } else if (min <= 270) {
                return 5;
            } else {
                return 7;
            }
        } else {
            // Double division, so a zero short side with a nonzero long side gives Infinity, which
            // reaches the 16:9 table and returns 100.
            double ratio = max * 1.0 / min;
            // 1.4 lies between 4:3 (1.33) and 16:9 (1.78), so every ratio below 1.4, such as 1.2,
            // is bucketed as 4:3, and every ratio from 1.4 up, such as 2.0, as 16:9.
            if (ratio < 1.4) {
                // 标准4:3
                if (min <= 120) {
                    return 50;
                } else if (min <= 180) {
                    return 52;
                } else if (min <= 210) {
                    return 54;
                } else if (min <= 240) {
                    return 56;
                } else if (min <= 300) {
                    return 58;
                } else if (min <= 360) {
                    return 60;
                } else if (min <= 480) {
                    return 62;
                } else {
                    return 64;
                }
            } else {
                // 标准16:9
                if (min <= 90) {
                    return 100;
                } else if (min <= 144) {
                    return 102;
                } else if (min <= 180) {
                    return 104;
                } else if (min <= 270) {
                    return 106;
                } else if (min <= 360) {
                    return 108;
                } else if (min <= 540) {
                    return 110;
                } else if (min <= 720) {
                    return 112;
                } else {
                    return 114;
                }
            }
        }
    }

    /**
     * Returns null for a null config; the width and height only choose a resolution bucket through
     * computeResolution, so sizes that land in the same bucket give the same parameter.
     */
    private TRTCCloudDef.TRTCVideoEncParam buildEncParam(EncoderConfig config) {
        if (config == null) {
            return null;
        }
        TRTCCloudDef.TRTCVideoEncParam params = new TRTCCloudDef.TRTCVideoEncParam();
        int width = config.resolution.width;
        int height = config.resolution.height;
        int bitrate = config.bitrate;
        params.videoResolution = computeResolution(width, height);
        params.videoBitrate = bitrate;
        params.videoFps = config.frameRate;
        // Any orientation other than portrait, including null, becomes landscape.
        params.videoResolutionMode=orientationToInt(config.orientationMode);
        return params;
    }

    /**
     * Applies a mirror mode to the encoded stream as a mirror flag plus a fixed encoder rotation,
     * and disables G-sensor rotation so the chosen rotation is not replaced. With flipOrientation
     * true the rotation is 0 for HORIZONTAL and for any other mode, and 2 for VERTICAL and
     * HORIZONTAL_VERTICAL. With flipOrientation false it is 1 for HORIZONTAL and
     * HORIZONTAL_VERTICAL, and 3 for VERTICAL and for any other mode.
     */
    public void setOrientation(MirrorMode mode) {
        // HORIZONTAL_VERTICAL is not mirrored; it is expressed by rotation alone.
        boolean mirror = mode == MirrorMode.HORIZONTAL || mode == MirrorMode.VERTICAL;
        int rotation = flipOrientation ? 0 : 3;
        if (mode == MirrorMode.HORIZONTAL) {
            rotation = flipOrientation ? 0 : 1;
        }else if(mode == MirrorMode.VERTICAL) {
            rotation = flipOrientation ? 2 : 3;
        }else if(mode == MirrorMode.HORIZONTAL_VERTICAL) {
            rotation = flipOrientation ? 2 : 1;
        }
        cloud.setVideoEncoderMirror(mirror);
        cloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);// 停止自动判断
        cloud.setVideoEncoderRotation(rotation);//旋转会导致方向改变
    }

    void setLocalFillMode(FillMode mode) {
        cloud.setLocalViewFillMode(fillModeToRender(mode));
    }
    void setRemoteFillMode(String key, FillMode mode) {
        // The fill mode is also kept in this user's render params, so setRemoteRenderParams sends it
        // again together with the mirror type.
        remoteParams(key).fillMode = fillModeToRender(mode);
        cloud.setRemoteViewFillMode(key, fillModeToRender(mode));
    }

    void setLocalRotation(int value) {
        cloud.setLocalViewRotation(value);
    }

    /**
     * Stored as well, so that a later setRemoteRenderParams for this user sends the same rotation
     * again.
     */
    void setRemoteRotation(String key, int value) {
        remoteParams(key).rotation = value;
        cloud.setRemoteViewRotation(key, value);
    }
    /**
     * canvas.getView() must return a TXCloudVideoView, or the cast throws ClassCastException.
     */
    void startRemoteView(String key, int streamId, BaseVideoView canvas) {
        cloud.startRemoteView(key, streamId, (TXCloudVideoView) canvas.getView());
    }

    void stopRemoteView(String key) {
        cloud.stopRemoteView(key);
    }
    /**
     * A null config passes a null encoder parameter for the small stream.
     */
    int enableSmallStream(boolean enable, EncoderConfig config) {
        return cloud.enableEncSmallVideoStream(enable, buildEncParam(config));
    }
    void muteLocalVideo(boolean mute) {
        cloud.muteLocalVideo(mute);
    }

    /**
     * Builds two separate parameter objects, so the stored copy is independent of the one handed
     * to the SDK.
     */
    void setEncoderConfig(EncoderConfig config) {
        encParam = buildEncParam(config);
        cloud.setVideoEncoderParam(buildEncParam(config));
    }
    void startLocalPreview(boolean front, BaseVideoView canvas) {
        // Saved so that resumeCameraPreview can reopen the preview into the same view after screen
        // sharing.
        localView = (TXCloudVideoView) canvas.getView();
        cloud.startLocalPreview(front, localView);
    }

    void stopLocalPreview() {
        cloud.stopLocalPreview();
    }


    void setNetworkQos(QosConfig cfg) {
        TRTCCloudDef.TRTCNetworkQosParam param = new TRTCCloudDef.TRTCNetworkQosParam();
        // Preference is taken from the enum's value, while controlMode is passed through from
        // flags unchanged.
        param.preference = cfg.qosPreference.getValue();
        param.controlMode = cfg.flags;
        cloud.setNetworkQosParam(param);
    }
    void muteRemoteVideo(String key, boolean value) {
        cloud.muteRemoteVideoStream(key, value);
    }

    void muteLocalAudio(boolean mute){
        cloud.muteLocalAudio(mute);
    }
    void muteRemoteAudio(String userId, boolean mute){
        cloud.muteRemoteAudio(userId, mute);
    }

    void startLocalAudio(int quality){
        cloud.startLocalAudio(quality);
    }

    void stopLocalAudio(){
        cloud.stopLocalAudio();
    }

    /**
     * Only floatingView is copied from shareParams. The camera preview is stopped before capture
     * starts, and encParam is left as it was, so resumeCameraPreview can restore the camera
     * settings afterwards.
     */
    public void startScreenShare(EncoderConfig config, ScreenShareParams shareParams){
        TRTCCloudDef.TRTCScreenShareParams params = new TRTCCloudDef.TRTCScreenShareParams();
        params.floatingView = shareParams.floatingView;
        cloud.stopLocalPreview();
        cloud.startScreenCapture(buildEncParam(config), params);
    }

    // SEI
    public boolean sendSeiMessage(byte[] bytes, int repeat){
       // Returns the SDK's boolean result unchanged; repeat is passed through as given.
       return cloud.sendSEIMsg(bytes, repeat);
    };

    public boolean sendCustomCmd(int cmdId, byte[] msg, boolean reliable, boolean ordered){
        return cloud.sendCustomCmdMsg(cmdId, msg, reliable, ordered);
    };

    /**
     * Sets local rendering as a rotation plus a mirror flag. VERTICAL uses 180 degrees with
     * mirroring, because a top-to-bottom flip equals a left-right mirror turned 180 degrees.
     * HORIZONTAL_VERTICAL uses 180 degrees without a mirror. Any other mode resets to 0 degrees
     * with no mirror. Nothing happens when cloud is null.
     */
    void setLocalRenderOrientation(MirrorMode mode) {
        if(cloud != null){
            TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
            params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
            params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
            // 左右镜像
            if(mode == MirrorMode.HORIZONTAL){
                params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
                params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
            }else if(mode == MirrorMode.VERTICAL){
                // 上下翻转
                params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
            }else if(mode == MirrorMode.HORIZONTAL_VERTICAL){
                // 左右镜像+上下翻转
                params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
            }
            cloud.setLocalRenderParams(params);
        }
    }
    public void setRemoteRenderParams(String key, StreamType type, MirrorType mirrorType) {
        // Only BRTCVideoStreamTypeSub selects the sub stream; any other type, including null,
        // selects the big stream.
        int st_type = type == StreamType.BRTCVideoStreamTypeSub ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        // The cached object also carries the fill mode and rotation from earlier setRemoteFillMode
        // and setRemoteRotation calls, so those are sent again here.
        TRTCCloudDef.TRTCRenderParams params = remoteParams(key);
        // A mirror type outside the three handled values, or null, keeps the mirror setting
        // already cached for this user.
        if(mirrorType == MirrorType.BRTCVideoMirrorTypeAuto){
            params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        }else if(mirrorType == MirrorType.BRTCVideoMirrorTypeEnable){
            params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
        }else if(mirrorType == MirrorType.BRTCVideoMirrorTypeDisable){
            params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
        }
        cloud.setRemoteRenderParams(key, st_type, params);
    }
    void setRemoteAudioVolume(String key, int volume){
        cloud.setRemoteAudioVolume(key, volume);
    }
    /**
     * Only PORTRAIT maps to the portrait mode; every other value, including null, maps to
     * landscape.
     */
    private int orientationToInt(EncoderConfig.OrientationMode orientationMode){
        if(orientationMode == EncoderConfig.OrientationMode.ORIENTATION_MODE_PORTRAIT){
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        } else if (orientationMode == EncoderConfig.OrientationMode.ORIENTATION_MODE_LANDSACPE) {
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        }
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
    }
    public void setGSensorMode(GSensorMode mode) {
        // Any mode other than the two layout modes, including null, disables G-sensor rotation.
        int gsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE;
        if (mode == GSensorMode.BRTC_GSENSOR_MODE_UIFIXLAYOUT) {
            gsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT;
        } else if (mode == GSensorMode.BRTC_GSENSOR_MODE_UIAUTOLAYOUT) {
            gsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_UIAUTOLAYOUT;
        }
        cloud.setGSensorMode(gsensorMode);
    }
    public void setWatermark(Bitmap bitmap, int streamType, float x, float y, float width){
        cloud.setWatermark(bitmap, streamType, x, y, width);
    }

    void setAudioRoute(int route) {
        cloud.setAudioRoute(route);
    }

    void snapshotVideo(String key, int stremType, TRTCCloudListener.TRTCSnapshotListener listener) {
        cloud.snapshotVideo(key, stremType, listener);
    }

    void setDefaultStreamRecvMode(boolean audioRecv, boolean videoRecv) {
        cloud.setDefaultStreamRecvMode(audioRecv, videoRecv);
    }
    void setSystemVolumeType(SystemVolumeType type) {
        // A null type throws NullPointerException at the switch; any value outside the three cases
        // makes no call.
        switch (type) {
            case BRTCSystemVolumeTypeAuto:
                cloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeAuto);
                break;
            case BRTCSystemVolumeTypeVOIP:
                cloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeVOIP);
                break;
            case BRTCSystemVolumeTypeMedia:
                cloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeMedia);
                break;
        }
    }

    void enableAudioVolumeEvaluation(int interval) {
        cloud.enableAudioVolumeEvaluation(interval);
    }

    public void setLogLevel(LogLevel level) {
        // The ordinal is passed as the SDK level, so LogLevel's declaration order must match the
        // SDK's numbering of levels.
        TRTCCloud.setLogLevel(level.ordinal());
    }

    public void setVideoRotation(Rotation rotation) {
        // G-sensor rotation is disabled even when the rotation matches none of the four cases, and
        // in that case the previous encoder rotation stays in place.
        cloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);// 停止自动判断
        if (rotation == Rotation.BRTCVideoRotation_0) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else if (rotation == Rotation.BRTCVideoRotation_90) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        } else if (rotation == Rotation.BRTCVideoRotation_180) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
        } else if (rotation == Rotation.BRTCVideoRotation_270) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
        }
    }

    public void setMuteImage(Bitmap bitmap, int fps) {
        cloud.setVideoMuteImage(bitmap, fps);
    }

    void setRole(int role) {
        cloud.switchRole(role);
    }

    void exitRoom() {
        cloud.exitRoom();
    }

    int setRemoteStreamType(String key, int streamType) {
        return cloud.setRemoteVideoStreamType(key, streamType);
    }

    void muteAllRemoteVideo(boolean mute) {
        cloud.muteAllRemoteVideoStreams(mute);
    }

    void muteAllRemoteAudio(boolean mute) {
        cloud.muteAllRemoteAudio(mute);
    }

    void  enterRoom(TRTCCloudDef.TRTCParams params){
        // Always enters with scene value 1.
        cloud.enterRoom(params, 1);
        // 入房后的默认调用
        setRole(params.role);
        // Resets the encoder to a default EncoderConfig and stores it, so any setEncoderConfig
        // made before enterRoom is overwritten and must be repeated after entering.
        encParam = buildEncParam(new EncoderConfig());
        cloud.setVideoEncoderParam(encParam);
    }
    /**
     * Registers a frame listener with no overridden methods and returns 0, or returns -1 without
     * registering when no cloud instance is held.
     */
    public int setVideoProcessListener(
            int pixelFormat, int bufferType, RtcEventListener.ComparatorCallback callback) {

        if (cloud != null) {
            cloud.setLocalVideoProcessListener(pixelFormat, bufferType, new TRTCCloudListener.TRTCVideoFrameListener() {

            });
            return 0;
        }
        return -1;
    }

    void destroy() {
        // Releases the SDK's shared instance that cloud refers to.
        TRTCCloud.destroySharedInstance();
    }
}
