/*
 * Draws a circular progress indicator in the largest square that fits at the view's top-left. A
 * light track grows as two mirrored arcs, a colored arc on top of it shows the progress, and a
 * number or custom text is centered with a unit beside it and an optional line above.
 * animateProgress starts a background thread that raises progress and secondaryProgress one step
 * every 25 ms and asks for a redraw with postInvalidate, while onDraw only reads those fields.
 * Starting a new animation or detaching the view interrupts the running thread.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan_health.R;

public class RoundProgressBar extends View {
    /**
     * Divides every sweep angle and gradient position. It must be positive, because a float
     * division by 0 makes the angles non-finite.
     */
    private int maxProgress = 100;
    /**
     * Written by the animation thread and read in onDraw on the UI thread.
     */
    private int progress = 0;
    private int secondaryProgress = 0;
    private String text = "";
    /**
     * The six default spaces still have a measured width, so the number sits left of center as if
     * a unit were shown.
     */
    private String unit = "      ";
    private Thread progressThread;
    private String subText = null;
    private final RectF progressRect = new RectF();
    private final Paint paint = new Paint();
    /**
     * Null until animateProgress runs. SweepGradient spaces its colors evenly when the positions
     * array is null.
     */
    private float[] gradientPositions;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * [发送详情]
     */
    public void setmTextType(String subText) {
        this.subText = subText;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressThread != null) progressThread.interrupt();// 有时销毁时需要同时终结线程
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // 宽高不一致时取较小值作为正方形边长
        if (width != height) {
            // The square's side is the smaller dimension. It is drawn from the top-left, so a wide
            // view leaves empty space on the right.
            width = Math.min(width, height);
            height = width;
        }

        // 绘制提问数量进度
        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        paint.setColor(Color.parseColor("#e6e6e6")); // 设置画笔颜色
        paint.setStrokeWidth(5f); // 线宽
        paint.setStyle(Paint.Style.STROKE);
        // The 5-pixel inset matches the stroke width, which keeps the centered stroke inside the
        // view.
        progressRect.left = 5f; // 左上角x
        progressRect.top = 5f; // 左上角y
        progressRect.right = width - 5f; // 右下角x
        progressRect.bottom = height - 5f; // 右下角y
        // Both arcs sweep secondaryProgress/maxProgress of a full turn, one starting at the top
        // (-90) and one at the bottom (90). secondaryProgress is capped at half the maximum, so
        // together they close the circle. Example: maximum 100 and secondary 25 give two 90-degree
        // arcs.
        canvas.drawArc(progressRect, -90, (float) secondaryProgress / maxProgress * 360, false, paint); // 根据进度画圆弧
        canvas.drawArc(progressRect, 90, (float) secondaryProgress / maxProgress * 360, false, paint); // 根据进度画圆弧

        Paint paints = new Paint();
        // 设置圆的宽度
        paints.setStrokeWidth(5f);
        // 设置空心
        paints.setStyle(Paint.Style.STROKE);
        // 抗锯齿
        paints.setAntiAlias(true);
        progressRect.left = 5f; // 左上角x
        progressRect.top = 5f; // 左上角y
        progressRect.right = width - 5f; // 右下角x
        progressRect.bottom = height - 5f; // 右下角y
        int centerX = width / 2;
        int centerY = height / 2;
        // Both color entries are the same resource, so the gradient draws as one solid color
        // whatever the positions are.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                new int[]{
                        getContext().getResources().getColor(
                        R.color.gffaf02),
                        getContext().getResources().getColor(
                                R.color.gffaf02)},
                gradientPositions);
        paints.setShader(sweepGradient);
        // After the 90-degree turn, arc angle 0 points straight down, so progress grows from the
        // bottom. The turn is undone so that the text is not rotated.
        canvas.rotate(90, centerX, centerY);
        canvas.drawArc(progressRect, 0, (float) progress / maxProgress * 360, false, paints); // 根据进度画圆弧
        canvas.rotate(-90, centerX, centerY); //将画布旋转回来

        // 绘制文字
        paint.setStrokeWidth(2f); // 线宽
        paint.setStyle(Paint.Style.FILL);
        // 绘制提问数量文字
        int textSizeInt = 0;
        String progressStr = "" + progress;
        // More than three characters get a quarter of the height, and shorter strings get half.
        // Example: height 200 and "85" give 100.
        if (progressStr.length() > 3) {
            textSizeInt = height / 4;
        } else if (progressStr.length() > 5) {
            textSizeInt = height / 5;
        } else {
            textSizeInt = height / 2;
        }
        String progressTextStr = "";
        if (TextUtils.isEmpty(text)) {
            progressTextStr = progressStr;
        } else {
            progressTextStr = text;
        }
        // Measured with the text size the paint still holds at this point, which is the last size
        // set in the previous frame, or the default size on the first frame.
        int textWidth = (int) paint.measureText(progressTextStr, 0, TextUtils.isEmpty(text) ? progressStr.length() : text.length());
        paint.setTypeface(Typeface.DEFAULT); // 设置字体
        paint.setColor(getContext().getResources().getColor(
                R.color.gffaf02)); // 设置文字颜色
        // The unit is drawn at a third of textSizeInt in integer math. Example: 100 * 5 / 15 = 33.
        paint.setTextSize(textSizeInt * 5 / 15); // 设置字体大小
        int unitWidth = (int) paint.measureText(unit, 0, unit.length());
        // Centers text and unit as one block and puts the unit 6 pixels past the text's measured
        // width. The baseline sits textSizeInt/3 + 5 below the center.
        canvas.drawText(unit, centerX - (unitWidth + textWidth) / 2 + textWidth + 6, height / 2 + textSizeInt / 3 + 5, paint); // 绘制文字
        // 绘制发送详情文字
        if (!TextUtils.isEmpty(subText)) {
            paint.setColor(getContext().getResources().getColor(
                    R.color.gffaf02)); // 设置文字颜色
            paint.setTextSize(textSizeInt / 3); // 设置字体大小
            int subTextWidth = (int) paint.measureText(subText, 0, subText.length());
            // The optional line is centered horizontally near the top, on a baseline at
            // textSizeInt/2 + 20.
            canvas.drawText(subText, centerX - subTextWidth / 2, textSizeInt / 2 + 30 - 10, paint); // 绘制文字
        }
        paint.setColor(getContext().getResources().getColor(
                R.color.gffaf02)); // 设置文字颜色
        paint.setTextSize(textSizeInt / 2); // 设置字体大小
        // Starts at the left edge of the same centered block, on the same baseline as the unit, at
        // half of textSizeInt.
        canvas.drawText(!TextUtils.isEmpty(text) ? text : progressStr, centerX - (unitWidth + textWidth) / 2 - 2, height / 2 + textSizeInt / 3 + 5, paint); // 绘制文字
    }

    /**
     * Returns two stops, i/2 scaled by target/maxProgress. Example: target 60 and maximum 100 give
     * [0, 0.3].
     */
    private float[] computeGradientPositions(int subGradientPositionCount) {
        float[] array = new float[2];
        for (int i = 0; i < array.length; i++) {
            array[i] = (float) subGradientPositionCount / maxProgress * ((float) i / array.length);
        }
        return array;
    }

    /**
     * Stores the unit and text, then counts i from 0 to maxProgress in steps of 1. progress
     * follows i and stops at target, and a negative target leaves it at 0. The loop always runs
     * the full range, about (max + 1) * 25 ms.
     */
    public void animateProgress(final int target, String unit, String text) {
        gradientPositions = computeGradientPositions(target);
        this.unit = unit;
        this.text = text;
        if (progressThread != null) progressThread.interrupt();// 当中途结束的话需要停止上一个线程，再开启另一个任务
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int sleepTime = 25;// 每帧间隔
                int progressFps = 1;// 每帧步长
                int i = 0;
                for (; i <= maxProgress; i += progressFps) {
                    // The track follows i only up to half the maximum, because each of its two
                    // arcs covers at most 180 degrees.
                    if (i > maxProgress / 2) {
                        secondaryProgress = maxProgress / 2;
                    } else {
                        secondaryProgress = i;
                    }
                    if (i <= target) {
                        progress = i;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(sleepTime); // 让进度条动态刷新
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        progressThread.start();
    }
}
