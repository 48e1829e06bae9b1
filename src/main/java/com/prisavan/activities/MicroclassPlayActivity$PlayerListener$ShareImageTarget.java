package com.prisavan.activities;

import android.graphics.Bitmap;

import com.bumptech.glide.request.transition.Transition;

import target.BitmapTarget;

/**
 * Receives the loaded share bitmap and hands it to the UI thread together with the URL chosen at
 * tap time.
 */
class MicroclassPlayActivity$PlayerListener$ShareImageTarget extends BitmapTarget<Bitmap> {
    final MicroclassPlayActivity$PlayerListener playerListener;
    final String shareUrl;

    MicroclassPlayActivity$PlayerListener$ShareImageTarget(MicroclassPlayActivity$PlayerListener playerListener, String shareUrl) {
        this.playerListener = playerListener;
        this.shareUrl = shareUrl;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Posted through uiHandler so the dialog runs on the main thread; onDestroy clears these
        // posts.
        playerListener.activity.uiHandler.post(
                new MicroclassPlayActivity$PlayerListener$ShareImageTarget$ShareImageRunnable(this, resource));
    }
}
