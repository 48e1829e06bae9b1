/*
 * Draws a bar chart from the data array, with a unit label in the top-left corner and x titles
 * under the bars. The number of bars is limited by both setNum and the array length. Every helper
 * recomputes from the current size: count gives the bars, slotWidth the equal horizontal slots,
 * chartBottom the baseline above the titles, and barTop each bar's top scaled to the largest shown
 * value. onTouchEvent uses the same helpers, so taps are tested against the drawn geometry.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar chart of a student's analysis report: one bar per x title, scaled to the largest value; a
 * tap on a bar reports its index, top centre and value.
 */
public class StudentAnalysisHistogram extends View {

    /** A bar was tapped: its index, the x of its centre, the y of its top and its value. */
    public interface OnChartClickListener {
        void onChartClick(int location, float x, float y, float numValue);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] data = new float[0];
    private String[] xTitles = new String[0];
    private String yTitle = "";
    /**
     * Starts at 0, so nothing is drawn until setNum gives a positive count.
     */
    private int num;
    private OnChartClickListener listener;

    public StudentAnalysisHistogram(Context context) {
        this(context, null);
    }

    public StudentAnalysisHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFF5E7AE4);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
    }

    /** Unit of the values: 1 hours, 10 percent, 100 questions. */
    public void setYtitleString(int unitType) {
        // Any other unit code gives an empty label.
        yTitle = unitType == 1 ? "小时" : unitType == 10 ? "%" : unitType == 100 ? "道" : "";
        invalidate();
    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public void setData(float[] data) {
        this.data = data == null ? new float[0] : data;
        invalidate();
    }

    public void setxTitleString(String[] titles) {
        xTitles = titles == null ? new String[0] : titles;
        invalidate();
    }

    public void setOnChartClickListener(OnChartClickListener l) {
        listener = l;
    }

    private int count() {
        // The bar count is min(num, data.length), so num 7 with 5 values gives 5 bars. Titles
        // don't affect the count, and a bar without a title just has no label.
        return Math.min(num, data.length);
    }

    private float slotWidth() {
        // With no bars the slot width is 0, which avoids dividing by zero; onTouchEvent also
        // checks count() > 0 before dividing by it.
        return count() == 0 ? 0 : (float) getWidth() / count();
    }

    private float chartBottom() {
        // Leaves two text heights at the bottom for the x titles.
        return getHeight() - textPaint.getTextSize() * 2;
    }

    /**
     * The maximum is taken over the shown values only, and it is rescanned on every call.
     */
    private float barTop(int i) {
        float max = 0;
        for (int j = 0; j < count(); j++) {
            max = Math.max(max, data[j]);
        }
        float top = textPaint.getTextSize() * 2;
        // With text size 20, a height of 400 and a max of 50, the bottom is 360 and the top is 40,
        // so a value of 25 gives 360 - 320 × 0.5 = 200. When max is 0 or less, every bar collapses
        // to the baseline.
        return max <= 0 ? chartBottom() : chartBottom() - (chartBottom() - top) * data[i] / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotWidth();
        // The label is centre-aligned, so x = text size keeps it inside the left edge.
        canvas.drawText(yTitle, textPaint.getTextSize(), textPaint.getTextSize(), textPaint);
        for (int i = 0; i < count(); i++) {
            // Each bar is half a slot wide and centred in its slot: a width of 600 with 3 bars
            // gives 200 px slots, and bar 1 is centred at 300 and spans 250 to 350.
            float centre = slot * i + slot / 2;
            canvas.drawRect(centre - slot / 4, barTop(i), centre + slot / 4, chartBottom(), barPaint);
            if (i < xTitles.length) {
                // The title baseline sits half a text size above the bottom edge, inside the
                // reserved band.
                canvas.drawText(xTitles[i], centre, getHeight() - textPaint.getTextSize() / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is acted on. The method always returns true, so the view receives the
        // whole gesture, including the up event.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && count() > 0) {
            // The slot is found from x: with 200 px slots, x = 430 gives index 2.
            int i = (int) (event.getX() / slotWidth());
            // A hit counts anywhere across the slot's width, not only on the bar, but only between
            // the bar's top and the baseline.
            if (i >= 0 && i < count() && event.getY() >= barTop(i) && event.getY() <= chartBottom()) {
                // Reports the same centre and top coordinates that onDraw uses for this bar.
                listener.onChartClick(i, slotWidth() * i + slotWidth() / 2, barTop(i), data[i]);
            }
        }
        return true;
    }
}
