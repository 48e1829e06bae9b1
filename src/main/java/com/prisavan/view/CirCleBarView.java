/*
 * Draws a progress ring: a full circle as the track, an arc over it that starts at the top and
 * sweeps in proportion to the clamped progress, and the percentage text in the middle. setProgress
 * stores the value and requests a redraw, and onDraw reads only that field and the three paints
 * that the constructor sets up once.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring showing a study progress of 0..100 with the percentage in the middle. */
public class CirCleBarView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CirCleBarView(Context context) {
        this(context, null);
    }

    public CirCleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are in dp and are multiplied by the screen density, so a 4
        // dp stroke is 12 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0xFFE2E2E2);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF5E7AE4);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    /** Percent done; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        // Clamping keeps the sweep within one full circle: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width because a stroke is centred on the oval's
        // edge and would otherwise be cut at the view border. size takes the smaller side, so the
        // ring stays round in a non-square view and sits in its top-left square.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise 3.6 degrees per percent,
        // so 25 gives 90 degrees and ends at 3 o'clock.
        canvas.drawArc(oval, -90, progress * 3.6f, false, arcPaint);
        // ascent is negative and descent positive, so subtracting their average moves the baseline
        // until the text's vertical centre lies at size / 2.
        float baseline = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", size / 2, baseline, textPaint);
    }
}
