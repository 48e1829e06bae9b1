/*
 * Bundles rotation, fill mode and mirroring for rendering. It defaults to no rotation and
 * automatic mirroring, and to fill, unlike BaseVideoView, which starts in fit mode.
 */
package brtc.api;

public class VideoRenderParams {

    public Rotation rotation;
    public FillMode fillMode;
    public MirrorType mirrorType;

    public VideoRenderParams() {
        rotation = Rotation.BRTCVideoRotation_0;
        fillMode = FillMode.BRTCVideoFillMode_Fill;
        mirrorType = MirrorType.BRTCVideoMirrorTypeAuto;
    }
}
