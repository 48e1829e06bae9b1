/*
 * Text view that can paint a small red dot near its top-right corner over its text; setShow
 * switches the dot on and off.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisavan.utils.DisplayUtils;

/**
 * 右上角带红点
 */

public class RedPointTextView extends TextView {

    private boolean showRedPoint = false;

    public RedPointTextView(Context context) {
        super(context);
    }

    public RedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showRedPoint) {
            //小红点的画笔
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.RED);

            //小红点半径
            float pointRadius = DisplayUtils.dpToPx(getContext(), 3);

            //画小红点
            canvas.drawCircle(canvas.getWidth() - pointRadius, canvas.getHeight() / 4, pointRadius, circlePaint);
        }
    }

    /**
     * 设置显示红点
     */
    public void setShow(boolean show) {
        showRedPoint = show;
        // postInvalidate lets the flag be changed from a non-UI thread.
        postInvalidate();
    }
}
