package com.prisavan.activities;

import android.graphics.Bitmap;

/**
 * Opens the share dialog with the bitmap, and the URL and title of the item current at tap time.
 */
class MicroclassPlayActivity$PlayerListener$ShareImageTarget$ShareImageRunnable implements Runnable {
    final MicroclassPlayActivity$PlayerListener$ShareImageTarget shareImageTarget;
    final Bitmap bitmap;

    MicroclassPlayActivity$PlayerListener$ShareImageTarget$ShareImageRunnable(MicroclassPlayActivity$PlayerListener$ShareImageTarget shareImageTarget, Bitmap bitmap) {
        this.shareImageTarget = shareImageTarget;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The description is always left empty; only the URL, title and image are supplied.
        shareImageTarget.playerListener.activity.shareDialog.share(shareImageTarget.shareUrl,
                shareImageTarget.shareTitle, "", bitmap);
    }
}
