/*
 * Draws a square ring gauge: a grey background ring, a blue gradient arc for the share of
 * maxProgress held in progress, and a centred number with a small unit label just after it, plus
 * optional grey text near the top. All geometry is recomputed from the view size on every onDraw.
 * The only public setters here are setMaxProgress and setmTextType; neither requests a redraw, so
 * their values show on the next draw.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan_health.R;

/**
 * 报告圆环
 */
public class CircleProgressReportView extends View {

    /**
     * Shared paint reused for the background ring and every text run; onDraw sets its color,
     * stroke, style and size before each use, so state left from one draw carries into the next.
     */
    private final Paint paint;

    /**
     * Ring bounds, reused across draws and inset by the stroke width on every side so the 8 px
     * stroke stays inside the view.
     */
    private final RectF arcBounds;

    /**
     * Denominator of every angle: a value equal to maxProgress maps to a full 360° sweep.
     */
    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Share of maxProgress drawn as grey ring; it is drawn twice, from the top and from the
     * bottom, so half of maxProgress already closes the circle.
     */
    private int backgroundProgress = 0;
    private String centerText = ""; // 圆环中间文字，为空时显示进度值
    /**
     * The leading spaces are part of the measured unit width, so they push the unit glyph to the
     * right of the number.
     */
    private String unitText = "      " + "分"; // 圆环中间文字后的单位
    private String subText = null; //圆环正上方文字

    private Thread animationThread;


    /**
     * Stop offsets for the sweep gradient; while null, SweepGradient spreads the two colors evenly
     * round the circle.
     */
    private float[] positions ;

    public int getMaxProgress() {
        return maxProgress;
    }

    public CircleProgressReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        arcBounds = new RectF();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationThread != null) {
            animationThread.interrupt();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int strokeWidth = 8;

        int width = this.getWidth();

        int height = this.getHeight();
        // A non-square view draws in its top-left square of side min(width, height); e.g. 300×200
        // gives a 200×200 ring.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        paint.setAntiAlias(true);
        paint.setColor(getContext().getResources().getColor(R.color.ge6e6e6));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // -- paint background circle
        arcBounds.left = strokeWidth;
        arcBounds.top = strokeWidth;
        arcBounds.right = width - strokeWidth;
        arcBounds.bottom = height - strokeWidth;
        // Example: backgroundProgress 50 of 100 gives 180° clockwise from the top plus 180° from
        // the bottom, together one full grey ring.
        canvas.drawArc(arcBounds, -90F, (float) backgroundProgress / (float) this.maxProgress * 360F, false, paint);
        canvas.drawArc(arcBounds, 90F, (float) backgroundProgress / (float) this.maxProgress * 360F, false, paint);

        // -- paint progress value - arc

        float progress;
        // Sweep angle in degrees; e.g. progress 75 of 100 gives 270°.
        progress = 0F + ((float) this.progress / (float) this.maxProgress) * 360F;

        Paint paintArc = new Paint();
        paintArc.setStrokeWidth(strokeWidth);
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setAntiAlias(true);

        arcBounds.left = strokeWidth;
        arcBounds.top = strokeWidth;
        arcBounds.right = width - strokeWidth;
        arcBounds.bottom = height - strokeWidth;
        // 设置色彩渐变
        Shader progressShader = new SweepGradient(width / 2, height / 2,
                new int[]{getContext().getResources().getColor(R.color.g3880e6), getContext().getResources().getColor(R.color.g02b1fc)}, positions);
        // 旋转画布90°，使渐变起点与圆弧起点一致
        canvas.rotate(90, width / 2, height / 2);

        paintArc.setShader(progressShader);
        // Start angle 0 is measured in the rotated canvas, a quarter turn clockwise from the usual
        // 3 o'clock, where the gradient's first color also sits because the shader is rotated with
        // it.
        canvas.drawArc(arcBounds, 0F, progress, false, paintArc);
        // Undoes the rotation so the text below is drawn upright.
        canvas.rotate(-90, width / 2, height / 2);

        // -- paint progress text

        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        // Text size starts at a third of the side and drops to a quarter for numbers longer than
        // three characters; e.g. side 300 gives 100 px, or 75 px for 1000.
        int textSize=height / 3;
        String showText = "" + this.progress;
        if (showText.length() > 3) {
            textSize = height / 4;
        } else if (showText.length() > 5) {
            textSize = height / 5;
        }

        // Measured at textSize, the size the center text is drawn at.
        paint.setTextSize(textSize);
        // Width of whichever string is shown in the centre: centerText if set, otherwise the
        // number.
        int textWidth = (int) paint.measureText(TextUtils.isEmpty(centerText) ? showText : centerText, 0, TextUtils.isEmpty(centerText) ? showText.length() : centerText.length());

        // 绘制单位文字
        paint.setTypeface(Typeface.DEFAULT); // 普通字体
        paint.setColor(getContext().getResources().getColor(R.color.g3880e6));
        paint.setTextSize(textSize/4);
        int unitTextWidth = (int) paint.measureText(unitText, 0, unitText.length());
        // Centres number and unit as one block of width textWidth + unitTextWidth + 4, then puts
        // the unit 4 px after the number; e.g. width 300, textWidth 100, unitTextWidth 40 gives
        // block start 78 and unit x 182, baseline 5 px below the number's.
        canvas.drawText(unitText, width/ 2-(unitTextWidth+textWidth +4)/2 + 4 + textWidth, (height / 2 + textSize / 3) + 5, paint);

        //设置上方text
        if (!TextUtils.isEmpty(subText)){
            paint.setColor(Color.parseColor("#cdcdcd"));
            paint.setTextSize(textSize/3);
            int subTextWidth = (int) paint.measureText(subText, 0, subText.length());
            // Baseline is textSize/2 + 35 px from the top, tied to the text size rather than the
            // ring centre.
            canvas.drawText(subText, width/ 2-subTextWidth /2, (textSize/2+30) + 5, paint);
        }

        paint.setColor(getContext().getResources().getColor(R.color.g3880e6));
        paint.setTextSize(textSize);

        // Drawn last, at the start of the block worked out for the unit, so number and unit read
        // as one centred group.
        canvas.drawText(TextUtils.isEmpty(centerText) ? showText : centerText, width / 2-(unitTextWidth+textWidth +4)/2, (height / 2 + textSize / 3), paint);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setmTextType(String textType){
        subText = textType;
    }
}
