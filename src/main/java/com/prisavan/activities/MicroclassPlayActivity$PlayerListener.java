/*
 * Reacts to events from the current page's video player for MicroclassPlayActivity, reading and
 * writing its package-private fields. When the player reaches the playing state, the cover text
 * view is hidden. A share tap opens the dialog and starts loading the share image; the image
 * target later posts the actual share to the activity's UI handler. A like tap goes to the
 * activity's toggleLike.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.App;
import com.prisavan.exoplayer.ExoVideoPlayer;
import com.prisavan.view.ShareDialog;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

class MicroclassPlayActivity$PlayerListener implements ExoVideoPlayer.PlayerListener {
    final MicroclassPlayActivity activity;

    MicroclassPlayActivity$PlayerListener(MicroclassPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoPlayer.PlaybackState state) {
        if (state == ExoVideoPlayer.PlaybackState.PLAYING) {
            activity.Coverimg.setVisibility(View.GONE);
        } else if (state == ExoVideoPlayer.PlaybackState.ENDED) {
            activity.player.togglePlayback();
        }
    }

    @Override
    public void onShareClicked() {
        // The dialog is created on the first tap and reused for later shares.
        if (activity.shareDialog == null) {
            activity.shareDialog = new ShareDialog(activity.activityContext);
        }
        activity.shareDialog.showAtViewId(R.id.microclassplayactivity);
        // The URL points to production unless the app is switching, in which case staging is
        // used.
        String shareUrl;
        if (!App.isSwitching) {
            shareUrl = "http://app.example/app/share/" + activity.currentId;
        } else {
            shareUrl = "http://staging.app.example/app/share/" + activity.currentId;
        }
        // The URL and title are fixed here, at tap time, so a swipe before the bitmap arrives does
        // not change what gets shared.
        ImageLoader2.with(activity.activityContext)
                .load(activity.microClasses.get(activity.currentIndex).getShareImg())
                .asBitmap().into(new MicroclassPlayActivity$PlayerListener$ShareImageTarget(this, shareUrl,
                        activity.microClasses.get(activity.currentIndex).getShareTitle()));
    }

    @Override
    public void onLikeClicked() {
        activity.toggleLike();
    }
}
