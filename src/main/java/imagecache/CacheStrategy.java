package imagecache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Disk caching of an image load. */
public enum CacheStrategy {
    /** Caches the transformed result, so transformations are not run again. */
    RESULT(DiskCacheStrategy.RESOURCE);

    /**
     * Glide's setting, applied by ImageLoadRequest.cacheStrategy.
     */
    public final DiskCacheStrategy glideStrategy;

    CacheStrategy(DiskCacheStrategy glideStrategy) {
        this.glideStrategy = glideStrategy;
    }
}
