package imageloader;

/** Other name of {@link ImageLoader2} used by some screens. */
public class ImageLoader extends ImageLoader2 {

    /**
     * No instances can be made. ImageLoader.with(ctx) still reaches the inherited static methods
     * and returns an ImageLoader2.
     */
    private ImageLoader() {
        super(null);
    }
}
