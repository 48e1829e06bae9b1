package com.prisavan.activities;

import android.graphics.Bitmap;

import com.bumptech.glide.request.transition.Transition;

import target.BitmapTarget;

/**
 * Receives the loaded share bitmap and hands it to the UI thread together with the URL and title
 * chosen at tap time.
 */
class MicroclassPlayActivity$PlayerListener$ShareImageTarget extends BitmapTarget<Bitmap> {
    final MicroclassPlayActivity$PlayerListener playerListener;
    final String shareUrl;
    final String shareTitle;

    MicroclassPlayActivity$PlayerListener$ShareImageTarget(MicroclassPlayActivity$PlayerListener playerListener, String shareUrl, String shareTitle) {
        this.playerListener = playerListener;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Posted through uiHandler so the dialog runs on the main thread; onDestroy clears these
        // posts.
        playerListener.activity.uiHandler.post(
                new MicroclassPlayActivity$PlayerListener$ShareImageTarget$ShareImageRunnable(this, resource));
    }
}
