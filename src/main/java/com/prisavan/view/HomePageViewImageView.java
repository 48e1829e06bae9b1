/*
 * Clips the NetworkImageView drawing to a rounded rectangle that covers the whole view, with 4 dp
 * corners. The path and rectangle are reused and rebuilt on each draw from the current size.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** Network cover image of the home page lists, drawn with rounded corners. */
public class HomePageViewImageView extends NetworkImageView {

    private static final float CORNER_DP = 4;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float corner;

    public HomePageViewImageView(Context context) {
        this(context, null);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is fixed when the view is built, for example 4 dp times density 3
        // gives 12 px.
        corner = CORNER_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, corner, corner, Path.Direction.CW);
        // save and restore confine the clip to the superclass drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
