package target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;

/** Target that receives the loaded image; subclasses handle onResourceReady. */
public abstract class BitmapTarget<T> extends CustomTarget<T> {

    /**
     * CustomTarget requires this; it runs when the load is cleared or the target is reused.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        // The subclasses keep no reference to the image, so there is nothing to release.
    }
}
