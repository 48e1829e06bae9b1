/*
 * Draws one arc on a circle inset by the stroke width, rotated by a ValueAnimator that runs 0 to
 * 360 degrees in one second and repeats without end. Each frame stores the angle and invalidates
 * both this drawable and the parent view, so the spinner redraws even when the parent is not its
 * callback. Nothing turns until start is called; stop cancels the animator and leaves the arc at
 * its last angle.
 */
package com.prisavan.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Spinner of the loading dialog: an arc (range = part of the circle, 0..1) in the given colour
 * turning once a second while started.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View parent;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private final RectF bounds = new RectF();
    private float startFraction = 0f;
    private float endFraction = 0.75f;
    private float scale = 1f;
    private float rotation;

    public LoadingDrawable(Context context, View parent) {
        this.parent = parent;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp. draw also insets the bounds by this width so the round caps stay
        // inside them.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            invalidateSelf();
            if (this.parent != null) {
                this.parent.invalidate();
            }
        });
    }

    public void setColors(int[] colors) {
        // Only the first colour is used; a null or empty array keeps the current colour.
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setRange(float start, float end) {
        startFraction = start;
        endFraction = end;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        canvas.save();
        // Scales around the centre, so a scale below 1 shrinks the arc in place, and a scale above
        // 1 can reach past the bounds.
        canvas.scale(scale, scale, cx, cy);
        // The start angle is the rotation plus start × 360, and the sweep is (end − start) × 360.
        // With the defaults 0 and 0.75, that is a 270° arc beginning at the current rotation.
        canvas.drawArc(bounds, rotation + startFraction * 360f, (endFraction - startFraction) * 360f, false, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard stops a second start call from restarting the turn at 0°.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
