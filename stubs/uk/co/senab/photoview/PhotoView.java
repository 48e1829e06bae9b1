// Stand-in for PhotoView's PhotoView (uk.co.senab.photoview), written from what the app calls: an
// ImageView from a layout that zooms and reports taps through its PhotoViewAttacher.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    /**
     * Unlike the library's PhotoView, this stub has only the layout constructor.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }
}
