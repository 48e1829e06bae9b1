package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Double tap steps the zoom according to the current scale. Single tap reports where the photo was
 * hit.
 */
public class b_2 implements GestureDetector.OnDoubleTapListener {
    private PhotoViewAttacher j;

    public b_2(PhotoViewAttacher controller) {
        a(controller);
    }

    public void a(final PhotoViewAttacher controller) {
        this.j = controller;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // With no j, the event is left unconsumed.
        if (j == null) {
            return false;
        }
        try {
            float scale = j.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // Below g() it zooms to g(). From g() up to below f() it zooms to f(). Otherwise it
            // goes to h(). The tap point is the anchor each time.
            if (scale < j.getMediumScale()) {
                j.setScale(j.getMediumScale(), x, y, true);
            } else if (scale >= j.getMediumScale()
                    && scale < j.getMaximumScale()) {
                j.setScale(j.getMaximumScale(), x, y, true);
            } else {
                j.setScale(j.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Returns true even when the zoom threw and was ignored.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (j == null) {
            return false;
        }
        final ImageView imageView = j.getImageView();
        if (j.getOnPhotoTapListener() != null) {
            final RectF displayRect = j.getDisplayRect();
            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Tap position as a fraction of the displayed rect. For example, left 100,
                    // width 400 and tap x 300 gives 0.5.
                    float xResult = (x - displayRect.left)/ displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    j.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                } else {
                    // A miss outside the photo also falls through to the view tap below. A hit
                    // returns early and skips it.
                    j.getOnPhotoTapListener().onOutsidePhotoTap();
                }
            }
        }
        if (j.getOnViewTapListener() != null) {
            j.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }
        return false;
    }
}
