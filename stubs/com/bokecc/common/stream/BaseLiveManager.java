// Stand-in for the CC live SDK's BaseLiveManager: the stream-engine interface a CC room drives
// (join, publish, preview, remote views, pull-stream player, WebRTC speaking signalling), with the
// view helpers its engines share.
package com.bokecc.common.stream;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.util.List;

import model.RemoteStream;

public abstract class BaseLiveManager {
    protected CCStreamCallback liveManagerListener;

    protected abstract SurfaceView createRendererView(Context context);

    protected TextureView createTextureView(Context context) {
        return new TextureView(context);
    }

    /** Turns the picture of a texture view by rotation degrees about its centre. */
    protected boolean rotateTextureView(TextureView view, int rotation, int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, viewWidth / 2f, viewHeight / 2f);
        if (rotation % 180 != 0 && viewWidth > 0 && viewHeight > 0) {
            // A quarter turn swaps the sides, so the picture is scaled back into the view.
            matrix.postScale(viewWidth / (float) viewHeight, viewHeight / (float) viewWidth, viewWidth / 2f, viewHeight / 2f);
        }
        view.setTransform(matrix);
        return true;
    }

    /** Rounds the corners of a texture view with the given radius in pixels. */
    protected boolean setTextureViewCorner(TextureView view, final int ratio) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), ratio);
            }
        });
        view.setClipToOutline(true);
        return true;
    }

    public abstract void init();

    public abstract void destroy();

    public abstract void joinChannel();

    public abstract void leaveChannel();

    public abstract String getStreamId();

    public abstract void enableLocalAudio(boolean enabled);

    public abstract void enableLocalVideo(boolean enabled);

    public abstract void startPublish();

    public abstract void stopPublish();

    public abstract SurfaceView startPreview(Context context, int viewMode);

    public abstract View startPreview2(Context context, int viewMode);

    public abstract void stopPreview();

    public abstract boolean switchCamera();

    public abstract boolean setCameraType(boolean frontCamera);

    public abstract void setAppOrientation(int orientation);

    public abstract void setResolution(int videoMode);

    public abstract void setResolution(int videoMode, boolean frontCamera);

    public abstract void setVideoMirrorMode(int videoMode);

    public abstract void setLocalVideoMirrorMode(boolean mirror);

    public abstract void setRemoteVideoMirrorMode(RemoteStream stream, boolean mirror);

    public abstract SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int viewMode);

    public abstract SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int viewMode, boolean mirror);

    public abstract View setupRemoteVideo2(Context context, RemoteStream stream, int viewMode, boolean mirror);

    public abstract void stopRemoteVideo(RemoteStream stream);

    public abstract void muteRemoteAudioStream(RemoteStream stream, boolean muted);

    public abstract void muteRemoteVideoStream(RemoteStream stream, boolean muted);

    public abstract boolean rotateView(View view, int rotation, int viewWidth, int viewHeight);

    public abstract boolean setViewCorner(View view, int ratio);

    public abstract boolean startPlay(View view, String url, boolean mute, CCStreamPlayerCallback playerCallback);

    public abstract void stopPlay();

    public abstract void pausePlay();

    public abstract void resumePlay();

    public abstract void closePlayer();

    public abstract void seekToPlayer(long pos);

    public abstract long mediaPlayerCurrentPosition();

    public abstract long mediaPlayerDuration();

    public abstract void setVolume(int volume);

    public abstract void receiveSpeakPeerList(List<String> peerList);

    public abstract void onSpeakOffer(String peer, String offer);

    public abstract void onSpeakAnswer(String peer, String answer);

    public abstract void onSpeakIceCandidate(String peer, int label, String candidate);
}
