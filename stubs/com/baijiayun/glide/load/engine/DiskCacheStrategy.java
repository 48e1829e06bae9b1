// Stand-in for the BaijiaYun-bundled copy of Glide 4: the real Glide disk cache strategies under this name.
package com.baijiayun.glide.load.engine;

public final class DiskCacheStrategy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy RESOURCE =
            com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE;

    private DiskCacheStrategy() {
    }
}
