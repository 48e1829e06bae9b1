/*
 * Clips the image that NetworkImageView draws to a circle inscribed in the view, or to a rounded
 * rectangle when setRounded is on, and can then stroke a border ring over the circle. The setters
 * only store state and invalidate. onDraw rebuilds the clip path on every frame from the current
 * size and flags, so size changes need no extra handling.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** Round network image (avatars, covers), optionally with a border ring. */
public class CircleNetworkImage extends NetworkImageView {

    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays 0 until setBorderWidth is called, so no border is drawn by default.
     */
    private int borderWidth;
    private boolean rounded;
    private int cornerRadius;

    public CircleNetworkImage(Context context) {
        this(context, null);
    }

    public CircleNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** Border width in pixels; 0 draws no border. */
    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /** rounded true: a rounded rectangle with the given corner radius (px) instead of a circle. */
    public void setRounded(boolean rounded, int radius) {
        this.rounded = rounded;
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller side, so a 100×60 view gets a circle of radius 30 centred
        // at (50, 30).
        float radius = Math.min(cx, cy);
        clip.reset();
        if (rounded) {
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            clip.addCircle(cx, cy, radius, Path.Direction.CW);
        }
        // save and restore confine the clip to the superclass drawing, so the canvas is unclipped
        // again afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // The border is drawn only in circle mode, so in rounded mode a border width has no
        // visible effect.
        if (borderWidth > 0 && !rounded) {
            // The circle is pulled in by half the stroke so the whole stroke lies inside the image
            // circle: width 4 and radius 30 give a circle at 28 whose stroke covers 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
