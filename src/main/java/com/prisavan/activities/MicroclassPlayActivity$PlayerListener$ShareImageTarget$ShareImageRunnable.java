package com.prisavan.activities;

import android.graphics.Bitmap;

/**
 * Opens the share dialog with the bitmap. It reads the title at run time, so it uses the item
 * current then.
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
                shareImageTarget.playerListener.activity.microClasses.get(
                        shareImageTarget.playerListener.activity.currentIndex).getShareTitle(),
                "", bitmap);
    }
}
