package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import imagecache.CacheStrategy;

/** One image load being set up; the settings are applied when it is put into a view or target. */
public class ImageLoadRequest {

    private final Context context;
    private final Object model;
    /**
     * Each setter keeps the options returned by Glide, so the settings add up.
     */
    private RequestOptions options = new RequestOptions();
    private boolean asBitmap;

    /**
     * Package-private: only ImageLoader2.load creates requests.
     */
    ImageLoadRequest(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    /** Drawable shown while loading. */
    public ImageLoadRequest placeholder(int resId) {
        options = options.placeholder(resId);
        return this;
    }

    /** Drawable shown when the load fails. */
    public ImageLoadRequest error(int resId) {
        options = options.error(resId);
        return this;
    }

    public ImageLoadRequest errorImage(int resId) {
        return error(resId);
    }

    /** Resize to the given pixel size. */
    public ImageLoadRequest override(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    public ImageLoadRequest fitCenter() {
        // The last call among fitCenter, centerCrop, circle and transform replaces the earlier
        // transformation.
        options = options.transform(new FitCenter());
        return this;
    }

    public ImageLoadRequest centerCrop() {
        options = options.transform(new CenterCrop());
        return this;
    }

    /** Crops the image to a circle. */
    public ImageLoadRequest circle(boolean circle) {
        // circle(false) changes nothing. It does not undo an earlier circle(true).
        if (circle) {
            options = options.circleCrop();
        }
        return this;
    }

    /** Bitmap transformations, run in the given order. */
    @SafeVarargs
    public final ImageLoadRequest transform(Transformation<Bitmap>... transformations) {
        // Several transformations run together as one, in the order given.
        options = options.transform(transformations);
        return this;
    }

    public ImageLoadRequest cacheStrategy(CacheStrategy strategy) {
        options = options.diskCacheStrategy(strategy.glideStrategy);
        return this;
    }

    public ImageLoadRequest skipMemoryCache(boolean skip) {
        options = options.skipMemoryCache(skip);
        return this;
    }

    /** Delivers the image as a Bitmap (to a Target). */
    public ImageLoadRequest asBitmap() {
        // Only into(ImageView) reads this flag. into(Target) always loads a Bitmap.
        asBitmap = true;
        return this;
    }

    public void into(ImageView view) {
        if (asBitmap) {
            // Glide ties the load to the lifecycle of this context.
            Glide.with(context).asBitmap().load(model).apply(options).into(view);
        } else {
            Glide.with(context).load(model).apply(options).into(view);
        }
    }

    public <T extends Target<Bitmap>> T into(T target) {
        // A Target of Bitmap needs a bitmap load, whatever asBitmap says.
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(model).apply(options);
        return builder.into(target);
    }
}
