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
    private d_2 j;

    public b_2(d_2 controller) {
        a(controller);
    }

    public void a(final d_2 controller) {
        this.j = controller;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // With no j, the event is left unconsumed.
        if (j == null) {
            return false;
        }
        try {
            float scale = j.k();
            float x = ev.getX();
            float y = ev.getY();
            // Below g() it zooms to g(). From g() up to below f() it zooms to f(). Otherwise it
            // goes to h(). The tap point is the anchor each time.
            if (scale < j.g()) {
                j.a(j.g(), x, y, true);
            } else if (scale >= j.g()
                    && scale < j.f()) {
                j.a(j.f(), x, y, true);
            } else {
                j.a(j.h(), x, y, true);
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
        final ImageView imageView = j.e();
        if (j.i() != null) {
            final RectF displayRect = j.c();
            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Tap position as a fraction of the displayed rect. For example, left 100,
                    // width 400 and tap x 300 gives 0.5.
                    float xResult = (x - displayRect.left)/ displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    j.i().a(imageView, xResult, yResult);
                    return true;
                } else {
                    // A miss outside the photo also falls through to the view tap below. A hit
                    // returns early and skips it.
                    j.i().a();
                }
            }
        }
        if (j.j() != null) {
            j.j().onViewTap(imageView, e.getX(), e.getY());
        }
        return false;
    }
}
