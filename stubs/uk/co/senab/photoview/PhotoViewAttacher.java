// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), written from what the app calls
// (DefaultOnDoubleTapListener, PhotoPagerAdapter, FullPhotoView, DismissOnTapListener): it takes the
// image view's touches; a double tap goes to the double-tap listener (DefaultOnDoubleTapListener unless
// another is set), which zooms the view about the tap; a single tap tells the photo-tap listener where
// the photo was hit or that the tap was beside it.
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;
    private final GestureDetector gestures;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestures.setOnDoubleTapListener(new DefaultOnDoubleTapListener(this));
        // Only taps and double taps are handled here. PhotoView's attacher also drags and
        // pinch-zooms the image.
        imageView.setOnTouchListener((v, event) -> {
            gestures.onTouchEvent(event);
            return true;
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestures.setOnDoubleTapListener(listener);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public float getScale() {
        return imageView.getScaleX();
    }

    public float getMinimumScale() {
        return 1f;
    }

    public float getMediumScale() {
        // Fixed at 2 here. PhotoView's default medium scale is 1.75, and all three scales can be
        // changed there.
        return 2f;
    }

    public float getMaximumScale() {
        return 3f;
    }

    /** Zooms the view to scale about (focalX, focalY), a point of the view; at once, animated or not. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        imageView.setPivotX(focalX);
        imageView.setPivotY(focalY);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
    }

    /** Where the photo is drawn in the view (the view's own, unzoomed coordinates, as its touches come); null with no photo. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** The app sets no view-tap listener. */
    public OnViewTapListener getOnViewTapListener() {
        return null;
    }

    public interface OnPhotoTapListener {
        /** x and y: where the photo was hit, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
