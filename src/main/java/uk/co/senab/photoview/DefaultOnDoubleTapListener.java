/*
 * A gesture listener that reads and drives a PhotoViewAttacher. Double taps cycle the zoom through
 * the attacher's medium, maximum and minimum scales, anchored at the tap. Confirmed single taps
 * report a hit inside the displayed photo as fractions of its rect, or report a miss. They then
 * report a view tap unless the photo was hit. Every method does nothing when no attacher is set.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Double tap steps the zoom according to the current scale. Single tap reports where the photo was
 * hit.
 */
public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    /**
     * May be null; each callback checks before use.
     */
    private PhotoViewAttacher photoViewAttacher;

    public DefaultOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
        setPhotoViewAttacher(photoViewAttacher);
    }

    public void setPhotoViewAttacher(final PhotoViewAttacher photoViewAttacher) {
        this.photoViewAttacher = photoViewAttacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // With no attacher, the event is left unconsumed.
        if (photoViewAttacher == null) {
            return false;
        }
        try {
            // For example, with minimum 1, medium 1.75 and maximum 3: scale 1.2 goes to 1.75,
            // scale 2 goes to 3, and scale 3 goes back to 1.
            float scale = photoViewAttacher.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // Below the medium scale it zooms to the medium scale. From there up to below the
            // maximum scale it zooms to the maximum. Otherwise it goes to the minimum scale. The
            // tap point is the anchor each time.
            if (scale < photoViewAttacher.getMediumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);
            } else if (scale >= photoViewAttacher.getMediumScale()
                    && scale < photoViewAttacher.getMaximumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
            } else {
                photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Returns true even when the zoom threw and was ignored.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Left unconsumed, so only onDoubleTap acts on a double tap.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (photoViewAttacher == null) {
            return false;
        }
        final ImageView imageView = photoViewAttacher.getImageView();
        // Photo-tap handling runs only when a photo tap listener is set. Otherwise control goes
        // straight to the view tap.
        if (photoViewAttacher.getOnPhotoTapListener() != null) {
            final RectF displayRect = photoViewAttacher.getDisplayRect();
            // A null display rect skips both photo callbacks, but the view tap below still runs.
            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Tap position as a fraction of the displayed rect. For example, left 100,
                    // width 400 and tap x 300 gives 0.5.
                    float xResult = (x - displayRect.left)/ displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                } else {
                    // A miss outside the photo also falls through to the view tap below. A hit
                    // returns early and skips it.
                    photoViewAttacher.getOnPhotoTapListener().onOutsidePhotoTap();
                }
            }
        }
        if (photoViewAttacher.getOnViewTapListener() != null) {
            photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }
        // Returns false even after a view tap was delivered.
        return false;
    }
}
