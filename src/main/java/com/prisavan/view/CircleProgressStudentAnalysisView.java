/*
 * Draws an animated ring gauge: a grey background ring, a yellow-orange gradient arc for progress
 * out of maxProgress, a centred number or caller text, a unit line below it, extra text above the
 * centre and optional grey text near the top. setProgressTexts and setProgressTextsWithCenter
 * store the labels, compute gradient stops from the target, then start a background thread that
 * raises progress and backgroundProgress one point every 25 ms and requests a redraw after each
 * step. Those fields are written by that thread and read by onDraw on the UI thread. Starting a
 * new animation, or detaching the view, interrupts the running one, which stops at its next sleep.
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

public class CircleProgressStudentAnalysisView extends View {

    private final Paint paint;

    private final RectF arcBounds;

    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Raised with the animation up to maxProgress/2 and then held; drawn as two arcs from top and
     * bottom, so at that half mark the grey ring is closed.
     */
    private int backgroundProgress = 0;
    private String centerText = ""; // 圆环中间文字，为空时显示进度值
    private String unitText = "      " + "分"; // 圆环中间文字后的单位
    /**
     * Drawn in light grey 80 px above the vertical centre; an empty string draws nothing.
     */
    private String bottomText = "";
    private String subText = null; //圆环正上方文字

    /**
     * Runs the progress animation; replaced, after interrupting the old one, each time new texts
     * are set.
     */
    private Thread animationThread;

    /**
     * Gradient stops from computeGradientPositions; null until a setter runs, in which case the
     * two colors spread evenly.
     */
    private float[] positions ;

    public int getMaxProgress() {
        return maxProgress;
    }

    public CircleProgressStudentAnalysisView(Context context, AttributeSet attrs) {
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
        canvas.drawArc(arcBounds, -90F, (float) backgroundProgress / (float) this.maxProgress * 360F, false, paint);
        canvas.drawArc(arcBounds, 90F, (float) backgroundProgress / (float) this.maxProgress * 360F, false, paint);

        // -- paint progress value - arc

        float progress;
        // Sweep in degrees; while animating with maxProgress 100 it grows 3.6° per step.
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
                new int[]{getContext().getResources().getColor(R.color.gfecc34), getContext().getResources().getColor(R.color.gf8a82f)}, positions);
        // 旋转画布90°，使渐变起点与圆弧起点一致
        canvas.rotate(90, width / 2, height / 2);
        paintArc.setShader(progressShader);
        // Drawn in the same quarter-turn rotated canvas as the shader, so the arc starts where the
        // gradient's first stop is.
        canvas.drawArc(arcBounds, 0F, progress, false, paintArc);
        canvas.rotate(-90, width / 2, height / 2);

        // -- paint progress text

        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        int textSize=height / 3;
        String showText = "" + this.progress;
        if (showText.length() > 3) {
            textSize = height / 4;
        } else if (showText.length() > 5) {
            textSize = height / 5;
        }

        // Measured before this draw sets any text size, so it uses the size left on the paint by
        // the previous draw's final setTextSize, or the paint default on the first draw.
        int textWidth = (int) paint.measureText(TextUtils.isEmpty(centerText) ? showText : centerText, 0, TextUtils.isEmpty(centerText) ? showText.length() : centerText.length());

        // 绘制单位文字及附加文字
        paint.setTypeface(Typeface.DEFAULT); // 普通字体
        paint.setColor(getContext().getResources().getColor(R.color.theme_bar_title));
        paint.setTextSize(textSize/4);
        paint.setColor(getContext().getResources().getColor(R.color.theme_bar_title));
        int unitTextWidth = (int) paint.measureText(unitText, 0, unitText.length());
        int bottomTextWidth = (int) paint.measureText(bottomText, 0, bottomText.length());
        // Unit line is centred on its own width, 50 px below the number's baseline.
        canvas.drawText(unitText, (width / 2)-unitTextWidth/2, (height / 2 + textSize / 3) +50, paint);
        paint.setColor(Color.parseColor("#e6e6e6"));
        // Baseline 80 px above the centre, so this text sits above the number.
        canvas.drawText(bottomText, (width / 2)-bottomTextWidth/2, height/2-80, paint);

        //设置上方text
        if (!TextUtils.isEmpty(subText)){
            paint.setColor(Color.parseColor("#cdcdcd"));
            paint.setTextSize(textSize/3);
            int subTextWidth = (int) paint.measureText(subText, 0, subText.length());
            canvas.drawText(subText, width/ 2-subTextWidth /2, (textSize/2+30) + 5, paint);
        }

        paint.setColor(getContext().getResources().getColor(R.color.theme_bar_title));
        paint.setTextSize(textSize);

        // Unlike the report ring, the centre string is centred on its own width alone.
        canvas.drawText(TextUtils.isEmpty(centerText) ? showText : centerText, width/ 2 - textWidth/2, (height / 2 + textSize / 3), paint);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setmTextType(String textType){
        subText = textType;

    }

    /**
     * 设置颜色渐变起始位置
     *
     * @param colorBarProgress 颜色渐变结束位置
     */
    private float[] computeGradientPositions(int colorBarProgress) {
        float step = colorBarProgress;
        // Two stops, one per gradient color; SweepGradient needs the stop array to match the color
        // array in length.
        int N = 2;
        float[] positions = new float[N];
        for (int i = 0; i < positions.length; i++) {
            // Float division, since step is a float; e.g. maxProgress 100 and colorBarProgress 80
            // give stops 0 and 0.4, so the blend completes at 40% of the turn and the second color
            // fills the rest.
            positions[i] = step/maxProgress * ((float) i / (float) positions.length);
        }
        return positions;
    }

    /**
     * progress is the target value; the labels are stored at once, while the arc and number reach
     * the target through the animation thread.
     */
    public void setProgressTexts(final int progress, String unit, String bottom) {
        positions = computeGradientPositions(progress);
        unitText = unit;
        bottomText = bottom;
        // Cleared so onDraw shows the counting number instead of a fixed text.
        centerText = "";
        // The old thread stops at its next sleep, after which only the new loop writes the fields.
        if (animationThread != null) {
            animationThread.interrupt();
        }
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One full run lasts about (maxProgress + 1) × 25 ms, e.g. about 2.5 s for 100,
                // whatever the target.
                for (int i = 0; i <= maxProgress; i++) { // 每帧增加进度1个点
                    if (i > maxProgress / 2) {
                        backgroundProgress = maxProgress / 2;
                    } else {
                        backgroundProgress = i;
                    }
                    // A target above maxProgress stops at maxProgress because i never exceeds it;
                    // a negative target leaves progress at its earlier value.
                    if (i <= progress) {
                        CircleProgressStudentAnalysisView.this.progress = i;
                    }
                    // postInvalidate because this loop runs off the UI thread, where invalidate
                    // must not be called.
                    postInvalidate();
                    try {
                        Thread.sleep(25); // 中间休眠25毫秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends the loop, leaving progress and backgroundProgress at
                        // the last values reached.
                        break;
                    }
                }
            }
        });
        animationThread.start();
    }

    /**
     * Same animation as setProgressTexts, but onDraw shows center in place of the counting number
     * while the arc still animates.
     */
    public void setProgressTextsWithCenter(final int progress, String unit, String center, String bottom) {
        positions = computeGradientPositions(progress);
        unitText = unit;
        bottomText = bottom;
        centerText = center;
        if (animationThread != null) {
            animationThread.interrupt();
        }
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= maxProgress; i++) { // 每帧增加进度1个点
                    if (i > maxProgress / 2) {
                        backgroundProgress = maxProgress / 2;
                    } else {
                        backgroundProgress = i;
                    }
                    if (i <= progress) {
                        CircleProgressStudentAnalysisView.this.progress = i;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(25); // 中间休眠25毫秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        animationThread.start();
    }
}
