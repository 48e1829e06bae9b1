/*
 * Holds the style settings that a wheel dialog passes to it and draws two divider lines around the
 * vertical centre. Its height is 2 × offset + 1 rows, and each row is the text size in sp times
 * the line spacing. Most setters store a value and invalidate. setOffset requests a layout
 * instead, because it changes the measured height.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * The wheel of WheelDialog: holds the style the dialog gives it (text, colours, visible rows) and
 * draws the two divider lines that frame the selected row.
 */
public class WheelView extends View {

    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The default of 2 makes each row twice the text height.
     */
    private float lineSpaceMultiplier = 2.0f;
    private int textPadding = -1;
    private int textSize = 16;
    private Typeface typeface = Typeface.DEFAULT;
    private int unselectedColor;
    private int selectedColor;
    private WheelDividerConfig dividerConfig = new WheelDividerConfig();
    /**
     * Rows shown on each side of the centre row, so the default of 3 gives 7 rows.
     */
    private int offset = 3;
    private boolean cycleDisable = true;
    private boolean useWeight = true;
    private boolean textSizeAutoFit = true;

    public WheelView(Context context) {
        super(context);
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
        invalidate();
    }

    public void setTextPadding(int padding) {
        textPadding = padding;
    }

    public void setTextSize(int size) {
        textSize = size;
        invalidate();
    }

    public void setTypeface(Typeface face) {
        typeface = face;
    }

    public void setColors(int unselected, int selected) {
        unselectedColor = unselected;
        selectedColor = selected;
        invalidate();
    }

    public void setDividerConfig(WheelDividerConfig config) {
        // A null config falls back to the defaults: visible, with the default colour and a 2 px
        // line.
        dividerConfig = config == null ? new WheelDividerConfig() : config;
        invalidate();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // The offset changes the measured height, so a new layout pass is needed, not just a
        // redraw.
        requestLayout();
    }

    public void setCycleDisable(boolean disable) {
        cycleDisable = disable;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setTextSizeAutoFit(boolean autoFit) {
        textSizeAutoFit = autoFit;
    }

    /** One row is the text height times the line spacing; 2 * offset + 1 rows are visible. */
    private float rowHeight() {
        // scaledDensity makes rows follow the user's font scale: 16 sp at scaled density 3 with
        // multiplier 2 gives 96 px.
        return textSize * getResources().getDisplayMetrics().scaledDensity * lineSpaceMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 96 px × 7 rows = 672 px. resolveSize keeps this unless the parent gives an
        // exact size or a smaller maximum.
        int height = (int) (rowHeight() * (offset * 2 + 1));
        // The width simply takes the size the parent offers, through getDefaultSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dividerConfig.visible) {
            return;
        }
        dividerPaint.setColor(dividerConfig.color);
        dividerPaint.setStrokeWidth(dividerConfig.thick);
        float center = getHeight() / 2f;
        // The lines sit half a row above and below the centre, framing the middle row: a height of
        // 672 gives lines at 288 and 384.
        float half = rowHeight() / 2f;
        canvas.drawLine(0, center - half, getWidth(), center - half, dividerPaint);
        canvas.drawLine(0, center + half, getWidth(), center + half, dividerPaint);
    }

    /** The lines above and below the selected row. */
    public static class WheelDividerConfig {
        private boolean visible = true;
        private int color = 0xff83cde6;
        /**
         * Stroke width in pixels.
         */
        private float thick = 2f;

        public void setColor(int color) {
            this.color = color;
        }
    }
}
