/*
 * A Glide bitmap transformation that rounds image corners using a pixel radius fixed at
 * construction. equals, hashCode and updateDiskCacheKey depend only on that radius, so Glide's
 * memory and disk caches reuse a result only for the same radius.
 */
package com.prisavan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Glide transformation that rounds the corners of an image by a radius in dp. */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.prisavan.utils.RoundedCornersTransformation";
    private final int radiusPx;

    public RoundedCornersTransformation(Context context, int radiusDp) {
        // Converts dp to px: 8 dp at density 2.75 becomes 22 px after rounding.
        radiusPx = Math.round(radiusDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the corners are cut on the bitmap as given.
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // The radius is added as four big-endian bytes after the class id, so 22 px and 23 px give
        // different disk keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }
}
