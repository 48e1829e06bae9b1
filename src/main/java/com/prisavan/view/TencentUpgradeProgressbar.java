/*
 * Draws a circular progress indicator: a filled disc, a background arc for the remaining sweep, a
 * progress arc starting at the top, a dot at the top edge, and centred text. XML attributes set
 * the radius, colours, text, stroke width, initial progress and whether the arcs are stroked or
 * filled as wedges. initPaints builds the paints from those values, so it runs only after the
 * attributes are read. onMeasure computes arcRect, a square centred in the view, which onDraw
 * needs before it can draw. setProgress changes the sweep and label and requests a redraw through
 * postInvalidate, which may be called off the UI thread.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.Styleables;
import com.prisavan_health.R;

public class TencentUpgradeProgressbar extends View {
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint textPaint;
    private int centerX, centerY;
    private RectF arcRect;//Rectangle frame circle
    private float radius;
    private int strokeWidth = 5;
    private int progressColor = Color.parseColor("#ffaf33");
    private int backColor = Color.parseColor("#dadada");
    private int arcColor = Color.parseColor("#ffaf33");
    /**
     * Copies backColor's initial value when the field is initialised. A backColor set from XML
     * later does not change the text colour; only the text colour attribute does.
     */
    private int textColor = backColor;
    private float textSize = 20;
    /**
     * Sweep angle in degrees, not a percentage: 360 is a full circle.
     */
    private int progress = 0;
    private String text = "0%";
    private Paint dotPaint;
    private int viewHeight;
    private int viewWidth;
    private Style style = Style.STROKE;
    private void initPaints() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(progressColor);
        dotPaint.setStyle(Style.FILL);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(progressColor);
        fillPaint.setStyle(Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(backColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(style);
        strokePaint.setStrokeWidth(strokeWidth);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
    }

    public TencentUpgradeProgressbar(Context context) {
        this(context, null);
    }

    public TencentUpgradeProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TencentUpgradeProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.TencentCircleProgressBar);
        radius = ta.getDimension(R.styleable.TencentCircleProgressBar_tcp_a_radius, 80);
        textSize = ta.getDimension(R.styleable.TencentCircleProgressBar_tcp_i_textSize, textSize);
        textColor = ta.getColor(R.styleable.TencentCircleProgressBar_tcp_h_textColor, textColor);
        // A missing text attribute keeps the "0%" default.
        text = ta.getString(R.styleable.TencentCircleProgressBar_tcp_g_text) == null ? text : ta.getString(R.styleable.TencentCircleProgressBar_tcp_g_text);
        strokeWidth = ta.getInteger(R.styleable.TencentCircleProgressBar_tcp_f_strokeWidth, strokeWidth);
        backColor = ta.getColor(R.styleable.TencentCircleProgressBar_tcp_b_backColor, backColor);
        arcColor = ta.getColor(R.styleable.TencentCircleProgressBar_tcp_d_arcColor, arcColor);
        progress = ta.getInt(R.styleable.TencentCircleProgressBar_tcp_c_progress, progress);
        // Enum value 0 selects STROKE; any other value selects FILL.
        style = ta.getInt(R.styleable.TencentCircleProgressBar_tcp_e_style, 0) == 0 ? Style.STROKE : Style.FILL;
        ta.recycle();
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // No attribute or setter changes progressColor, so the disc and the dot always use its
        // field default.
        fillPaint.setColor(progressColor);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        strokePaint.setColor(backColor);
        // The background arc starts where the progress arc ends. With progress 90 it starts at
        // 360° (the 3 o'clock position) and sweeps 270° clockwise back to the top. At progress 360
        // or more it is not drawn.
        if (progress < 360) {
            canvas.drawArc(arcRect, progress + 270, 360 - progress, style == Style.FILL, strokePaint);//remaining background arc
        }

        strokePaint.setColor(arcColor);
        // Canvas angles run clockwise from 3 o'clock, so 270 is 12 o'clock. In FILL mode,
        // useCenter makes these pie wedges instead of open arcs.
        canvas.drawArc(arcRect, 270, progress, style == Style.FILL, strokePaint);

        //draw arc top circle point
        dotPaint.setColor(progressColor);
        // The dot is centred at y = strokeWidth + 5 and has radius strokeWidth + 5, so it touches
        // the view's top edge. A stroke of 5 gives a 10 px dot centred at y 10.
        canvas.drawCircle(centerX, strokeWidth + 5, strokeWidth + 5, dotPaint);

        textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(text);
        // ascent is negative, so this sum is usually negative. With ascent -15 and descent 4 it is
        // -11, which puts the baseline 5.5 px below the centre and centres the glyphs vertically.
        float textHeight = textPaint.ascent() + textPaint.descent();
        // Uses the spec sizes stored in onMeasure rather than getWidth and getHeight.
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight / 2 - textHeight / 2, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Fits the largest centred square and insets it by strokeWidth. A 200 x 300 view with a
        // stroke of 5 gives (5, 55, 195, 245). A square view is inset by a further 5 px.
        if (viewHeight > viewWidth) {
            arcRect = new RectF(strokeWidth, viewHeight / 2 - viewWidth / 2 + strokeWidth,
                    viewWidth - strokeWidth, viewHeight / 2 + viewWidth / 2 - strokeWidth);
        } else if (viewWidth > viewHeight) {
            arcRect = new RectF(viewWidth / 2 - viewHeight / 2 + strokeWidth, strokeWidth,
                    viewWidth / 2 + viewHeight / 2 - strokeWidth, viewHeight - strokeWidth);
        } else {
            arcRect = new RectF(strokeWidth + 5, strokeWidth + 5, viewWidth - strokeWidth - 5, viewHeight - strokeWidth - 5);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param progress sweep angle of the progress arc, in degrees
     * @param text     show text
     */
    public void setProgress(int progress, String text) {
        // The value is not clamped; values of 360 or more leave only the progress arc.
        this.progress = progress;
        this.text = text;
        postInvalidate();
    }
}
