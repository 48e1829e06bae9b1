/*
 * Keeps the parent's double-tap zoom and replaces the single tap so it dismisses the given popup.
 */
package com.prisavan.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.DefaultOnDoubleTapListener;

/** FullPhotoView's tap handling: double tap zooms as PhotoView does, a single tap closes the popup. */
class DismissOnTapListener extends DefaultOnDoubleTapListener {
    private final PopupWindow popupWindow;

    DismissOnTapListener(PhotoViewAttacher attacher, Context context, PopupWindow popupWindow) {
        super(attacher);
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Returning true reports the tap as consumed.
        popupWindow.dismiss();
        return true;
    }
}
