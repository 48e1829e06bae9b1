/*
 * Stacks an inner Wheel view, which draws the sectors, and a centred start button in a
 * RelativeLayout. Config holds the sector colours, titles, optional images and spin settings, and
 * Wheel.onDraw reads the current config through the outer instance. The start button only notifies
 * onRotateStart; a spin starts only through rotateToIndex, which animates the Wheel's rotation and
 * then reports onRotateEnd with the 1-based index and its title. The spinning flag blocks new
 * spins and start clicks until the animation ends.
 */
package com.prisavan.view.luckydraw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize wheel: coloured sectors with a title and an image each, drawn clockwise from the pointer
 * at the top, and a start button in the middle. rotateToIndex spins it to the given sector.
 */
public class WheelSurfView extends RelativeLayout {

    /** Look of the wheel; build() checks it before it is given to setConfig. */
    public static class Config {
        /**
         * Colours and titles start empty, so build fails until both are set.
         */
        private Integer[] colors = new Integer[0];
        private String[] titles = new String[0];
        private List<Bitmap> bitmaps = new ArrayList<>();
        private int rotateDirection = 1;
        /**
         * Must be positive, and the colours and titles must have at least this many entries; any
         * extra entries are ignored.
         */
        private int sectorCount;
        private int textColor;
        private float textSize;
        private int rotateTimes = 5;

        public void setColors(Integer[] colors) {
            this.colors = colors;
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }

        public void setBitmaps(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        /** 1 clockwise, any other value counter-clockwise. */
        public void setRotateDirection(int direction) {
            rotateDirection = direction;
        }

        public void setSectorCount(int count) {
            sectorCount = count;
        }

        public void setTextColor(int color) {
            textColor = color;
        }

        public void setTextSize(float size) {
            textSize = size;
        }

        /** Whole turns before the wheel stops. */
        public void setRotateTimes(int times) {
            rotateTimes = times;
        }

        public Config build() {
            // Bitmaps are not checked, so fewer images than sectors just leaves some sectors
            // without an image.
            if (sectorCount <= 0 || colors.length < sectorCount || titles.length < sectorCount) {
                throw new IllegalStateException("each sector needs a colour and a title");
            }
            return this;
        }
    }

    /**
     * Images are scaled to 120×120 px here, and drawing scales them again to 0.3 of the radius.
     */
    private static final int BITMAP_SIZE = 120;
    private static final long SPIN_MILLIS = 4000;

    private final Wheel wheel;
    private final ImageView startButton;
    private Config config;
    private RotateListener listener;
    /**
     * True from the start of rotateToIndex until the animation ends.
     */
    private boolean spinning;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new Wheel(context);
        // The wheel is added first and fills the layout, so the start button is drawn on top of
        // it.
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(startButton, lp);
        startButton.setOnClickListener(v -> {
            // Clicks during a spin, or with no listener set, do nothing.
            if (!spinning && listener != null) {
                listener.onRotateStart(startButton);
            }
        });
    }

    /** Scales the prize images to one size so they fit the sectors alike. */
    public static List<Bitmap> resizeBitmaps(List<Bitmap> bitmaps) {
        List<Bitmap> resized = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            // Null entries are kept in place so the list indices still match the sectors.
            resized.add(bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, BITMAP_SIZE, BITMAP_SIZE, true));
        }
        return resized;
    }

    public void setConfig(Config config) {
        this.config = config;
        // Resetting the rotation puts the sectors back at their drawn positions, with sector 1
        // starting at the top.
        wheel.setRotation(0);
        wheel.invalidate();
    }

    public void setRotateListener(RotateListener listener) {
        this.listener = listener;
    }

    /** Spins the configured turns and stops with sector index (1-based) under the pointer. */
    public void rotateToIndex(int index) {
        // The call is ignored when there is no config, while a spin is running, or when the index
        // is outside 1 to sectorCount.
        if (config == null || spinning || index < 1 || index > config.sectorCount) {
            return;
        }
        spinning = true;
        float sector = 360f / config.sectorCount;
        // A sector's centre lies (index - 0.5) × sector degrees clockwise from the top, so turning
        // clockwise by the rest of the circle brings it to the top. With 6 sectors and index 2,
        // the centre is at 90 degrees and the target is 5 × 360 + 270 = 2070.
        float target = config.rotateTimes * 360f + (360f - (index - 0.5f) * sector);
        if (config.rotateDirection != 1) {
            // Counter-clockwise, turning back by the centre angle brings the sector to the top:
            // index 2 of 6 gives -(1800 + 90) = -1890.
            target = -(config.rotateTimes * 360f + (index - 0.5f) * sector);
        }
        // The animation runs from 0, so each spin is measured from the unrotated wheel, wherever
        // the last spin stopped.
        ValueAnimator animator = ValueAnimator.ofFloat(0, target);
        animator.setDuration(SPIN_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            // Rotates the whole Wheel view about its centre, the default pivot, so titles and
            // images turn with their sectors.
            wheel.setRotation((Float) a.getAnimatedValue());
            if (listener != null) {
                listener.onAnimationUpdate(a);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before the callback, so onRotateEnd may start the next spin.
                spinning = false;
                if (listener != null) {
                    // index - 1 turns the 1-based sector number into the array index.
                    listener.onRotateEnd(index, config.titles[index - 1]);
                }
            }
        });
        animator.start();
    }

    private class Wheel extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        Wheel(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (config == null) {
                return;
            }
            // The wheel is the largest circle centred in the view.
            float size = Math.min(getWidth(), getHeight());
            float radius = size / 2;
            oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
            float sector = 360f / config.sectorCount;
            for (int k = 0; k < config.sectorCount; k++) {
                // Sector k starts at -90 degrees (the top) plus k sectors clockwise, so sector 1
                // begins at the top.
                float start = -90 + k * sector;
                paint.setColor(config.colors[k]);
                // useCenter true fills a pie wedge from the centre.
                canvas.drawArc(oval, start, sector, true, paint);
                canvas.save();
                // Turns the canvas so the sector's middle points straight up, and the title and
                // image can then be drawn at the top centre. With 4 sectors, k = 1 has start 0 and
                // middle 45, so the canvas turns 135 degrees and a point at the top (-90) moves to
                // 45.
                canvas.rotate(start + sector / 2 + 90, getWidth() / 2f, getHeight() / 2f);
                paint.setColor(config.textColor);
                paint.setTextSize(config.textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                // The title's baseline sits 0.2 radius below the circle's top, and the image below
                // spans 0.28 to 0.58 radius.
                canvas.drawText(config.titles[k], getWidth() / 2f, oval.top + radius * 0.2f, paint);
                Bitmap bitmap = k < config.bitmaps.size() ? config.bitmaps.get(k) : null;
                if (bitmap != null) {
                    float side = radius * 0.3f;
                    RectF dst = new RectF(getWidth() / 2f - side / 2, oval.top + radius * 0.28f,
                            getWidth() / 2f + side / 2, oval.top + radius * 0.28f + side);
                    // A null source rect draws the whole bitmap, scaled into dst.
                    canvas.drawBitmap(bitmap, null, dst, null);
                }
                // Undoes this sector's rotation before the next sector is drawn.
                canvas.restore();
            }
        }
    }
}
