/*
 * Network image whose alpha drops to 0.6 while it is pressed and returns to fully opaque on
 * release. It does this by overriding setPressed, which the view system calls as the touch state
 * changes.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** Tappable network image that dims while pressed. */
public class SelectNetWorkImage extends NetworkImageView {

    public SelectNetWorkImage(Context context) {
        super(context);
    }

    public SelectNetWorkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The alpha is set after super, so the pressed state is already recorded when the image
        // dims.
        setAlpha(pressed ? 0.6f : 1f);
    }
}
