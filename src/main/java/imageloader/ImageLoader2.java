package imageloader;

import android.content.Context;

/**
 * Entry of the app's image loading, handed on to Glide: {@code ImageLoader2.with(ctx).load(x)}
 * gives an {@link ImageLoadRequest} to set up and put {@code into} a view.
 */
public class ImageLoader2 {

    private final Context context;

    /**
     * Protected so that ImageLoader can extend this class.
     */
    protected ImageLoader2(Context context) {
        this.context = context;
    }

    /**
     * A new loader on every call. The context is held until the request is put into a view.
     */
    public static ImageLoader2 with(Context context) {
        return new ImageLoader2(context);
    }

    /**
     * Same as with().
     */
    public static ImageLoader2 from(Context context) {
        return with(context);
    }

    /**
     * Same as with().
     */
    public static ImageLoader2 withContext(Context context) {
        return with(context);
    }

    /** A URL, file path or Uri string. */
    public ImageLoadRequest load(String url) {
        return new ImageLoadRequest(context, url);
    }

    public ImageLoadRequest load(android.net.Uri uri) {
        return new ImageLoadRequest(context, uri);
    }

    public ImageLoadRequest load(java.io.File file) {
        return new ImageLoadRequest(context, file);
    }

    /**
     * The resource id goes to Glide as an Integer model.
     */
    public ImageLoadRequest load(int resId) {
        return new ImageLoadRequest(context, resId);
    }

    public ImageLoadRequest loadUrl(String url) {
        return load(url);
    }

    public ImageLoadRequest loadResource(int resId) {
        return load(resId);
    }
}
