/*
 * Draws an animated arch-shaped percentage gauge: a light track arc with a coloured progress arc
 * over it. setAngel or setAngelWithDuration clamps the target to 1..99, rebuilds the listeners,
 * the handler and a 0-to-1 ValueAnimator, and starts the animation. Each animation frame scales
 * the target into the progress field and invalidates. onDraw sizes the arc from the view's current
 * height, paints the track and then the progress into an offscreen bitmap, and copies that bitmap
 * to the screen.
 */
package com.prisavan.tools.arcView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan_health.R;

/**
 * 类说明：圆弧百分比View,支持通过setAngel() 和 setAngelWithDuration()设置百分比角度
 */
public class PercentView extends View {
    //圆弧层底层
    public float strokeWidth;
    //圆弧层高度
    public float trackStrokeWidth;
    //半径
    public float radiusPadding;
    private Paint progressPaint;
    private Paint trackPaint;
    //	圆弧角度
    private double progress;
    //	控件宽高
    private int viewWidth, viewHeight;
    // 圆弧的半径
    private float arcRadius;
    // 倾斜角度
    private double tiltAngle = 22.5;
    private Handler handler;
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Animator.AnimatorListener animatorListener;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    // 圆弧圆心点Y轴位置值
    private int arcCenterY;
    /**
     * Target clamped to 1..99 by the last setAngel call. progress climbs toward it, and it alone
     * picks the gradient and the end trim.
     */
    private double targetValue = 0;
    private int duration = 2000;
    //底层颜色跟上层弧度的颜色
    private int trackColor;
    public float radiusInset;
    private int progressColor;
    private int warnColor, dangerColor;
    private int highlightColor;
    private int accentColor;

    //设置百分比圆
    public void setData(Context context) {
        // Replaces the four sizes loaded by initPaints with other dimension resources; onDraw
        // reads these fields, so the change shows on the next redraw.
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip);
        trackStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_6_dip);
        radiusPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_6_dip);
        radiusInset = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2_dip);

    }

    public PercentView(Context context) {
        super(context);
        initPaints(context);
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // A full-size bitmap is drawn on each pass so the progress arc can be composited against
        // the track alone before it reaches the screen.
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        // Chooses the centre so that centre y times (1 + sin 22.5°) equals the height: for a
        // height of 138, 138 / 1.383 ≈ 99.8, truncated to 99.
        arcCenterY = (int) (viewHeight / (1 + Math.sin(Math.toRadians(tiltAngle))));
        // For example, a centre of 99 with a 4 px inset and 12 px padding gives a radius of 83.
        arcRadius = arcCenterY - radiusInset - radiusPadding;
        // The order matters: the progress paint uses SRC_ATOP, so it shows only where the track
        // has already put pixels into the bitmap.
        drawTrack(bitmapCanvas);
        drawProgress(progress, targetValue, bitmapCanvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Clamps the value (0.5 becomes 1, 150 becomes 99) and starts a fresh animation from zero
     * using the last stored duration.
     */
    public void setAngel(double value) {
        if (value < 1) {
            value = 1;
        } else if (value > 99) {
            value = 99;
        }
        targetValue = value;
        initListeners();
        initHandler();
        createAnimator();
        animator.start();
    }

    /**
     * Recreated on every call. The no-argument Handler binds to the calling thread's looper, so
     * listener removal after the end runs on that thread.
     */
    private void initHandler() {
        // Message 0 detaches listeners from the animator that has ended.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        ValueAnimator ended = (ValueAnimator) msg.obj;
                        ended.removeAllUpdateListeners();
                        ended.removeAllListeners();
                        break;
                    case 1:
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Must run before createAnimator, which attaches whatever listeners these fields hold. Each
     * frame sets progress to the fraction times the target: 0.5 with target 80 gives 40.
     */
    private void initListeners() {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate (ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                progress = percent * targetValue;
                invalidate();
            }
        };
        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart (Animator animation) {
            }

            @Override
            public void onAnimationRepeat (Animator animation) {

            }

            @Override
            public void onAnimationEnd (Animator animation) {
                // Sends the finished animator as the message object so the handler can detach its
                // listeners.
                handler.sendMessage(handler.obtainMessage(0, animation));
            }

            @Override
            public void onAnimationCancel (Animator animation) {

            }
        };
    }

    /**
     * Loads the stroke and radius sizes from dimension resources and fixes the colours used by the
     * track and the gradients.
     */
    private void initPaints(Context context) {
        progressPaint = new Paint();
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.RED);
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2_dip);
        trackStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_10_dip);
        radiusPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip);
        radiusInset = context.getResources().getDimensionPixelOffset(R.dimen.dimen_4_dip);
        // 圆弧的颜色
        trackColor = Color.parseColor("#F0F0F0");
        progressColor = Color.parseColor("#FEC101");
        warnColor = Color.parseColor("#ff5656");
        dangerColor = Color.parseColor("#fa4040");
        highlightColor = Color.parseColor("#FD2743");
        accentColor = Color.parseColor("#FF00FF");

    }


    /**
     * 绘制底层弧
     */
    private void drawTrack(Canvas canvas) {

        trackPaint.setColor(accentColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        // 设置笔刷的图形样式(圆形样式)
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // 设置抗锯齿
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(trackStrokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF(viewWidth / 2 - arcRadius, arcCenterY
                - arcRadius, viewWidth / 2 + arcRadius, arcCenterY
                + arcRadius);// 表示圆弧所在的矩形边界
        // Android angles run clockwise from 3 o'clock. The track starts at 160°, just below the
        // left horizontal, and sweeps 220° over the top to 20° below the right, leaving the bottom
        // open.
        canvas.drawArc(rectF, (float) (180 - arcOffset),
                (float) (180 + 2 * arcOffset), false, trackPaint);
    }

    /**
     * Degrees that the track extends below the horizontal on each side.
     */
    private double arcOffset = 20;

    /**
     * targetAngle receives the animated progress and value receives the final target, so the sweep
     * grows while the colour band stays the same throughout.
     */
    private void drawProgress(double targetAngle, double value, Canvas canvas) {
        // 225° per 100 percent: progress 50 gives 112.5°.
        double sweepAngle = 0.01 * targetAngle * 225;
        progressPaint.setColor(progressColor);
        // 设置笔刷的图形样式(圆形样式)
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // 设置抗锯齿
        progressPaint.setAntiAlias(true);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(
                PorterDuff.Mode.SRC_ATOP);
        progressPaint.setXfermode(porterDuffXfermode);
        // SweepGradient positions are fractions of a full turn clockwise from 3 o'clock. So 0.5 is
        // the left side, and 0.7 (252°) and 0.8 (288°) lie either side of the top of the arch.
        if (value >= 0 && value <= 20) {
            // plain progress colour, no gradient
        } else if (value > 20 && value <= 60) {
            int[] colors = new int[]{progressColor, warnColor};
            float[] pos = new float[]{0.5f, 0.7f};
            SweepGradient sweepGradient = new SweepGradient(
                    viewWidth / 2, arcCenterY, colors, pos);
            progressPaint.setShader(sweepGradient);
        } else if (value > 60 && value <= 90) {
            int[] colors = new int[]{progressColor, warnColor, dangerColor};
            float[] pos = new float[]{0.5f, 0.7f, 0.8f};
            SweepGradient sweepGradient = new SweepGradient(
                    viewWidth / 2, arcCenterY, colors, pos);
            progressPaint.setShader(sweepGradient);
        } else if (value > 90) {
            int[] colors = new int[]{highlightColor, progressColor,
                    progressColor, warnColor, dangerColor, highlightColor};
            float[] pos = new float[]{0.2f, 0.4f, 0.5f, 0.7f, 0.9f,
                    1.0f};
            SweepGradient sweepGradient = new SweepGradient(
                    viewWidth / 2, arcCenterY, colors, pos);
            progressPaint.setShader(sweepGradient);
        }
        // Above 20 the sweep is trimmed by tiltAngle minus arcOffset, which is 2.5°, and above 90
        // by 5°. Target 99 ends at 222.75 − 5 = 217.75°, inside the 220° track.
        if (value <= 10) {// 1<=E<=10
            drawArc((float) (180 - arcOffset), (float) sweepAngle, canvas);

        } else if (value > 10 && value <= 20) {
            drawArc((float) (180 - arcOffset), (float) sweepAngle, canvas);
        } else if (value > 20 && value <= 60) {
            drawArc((float) (180 - arcOffset), (float) (sweepAngle - (tiltAngle - arcOffset)), canvas);
        } else if (value > 60 && value <= 90) {
            drawArc((float) (180 - arcOffset), (float) (sweepAngle - (tiltAngle - arcOffset)), canvas);
        } else {
            drawArc((float) (180 - arcOffset), (float) (sweepAngle - (tiltAngle - arcOffset) * 2), canvas);
        }
    }

    /**
     * Uses the same bounding square as the track, so the progress arc lies exactly over it.
     */
    private void drawArc(float startAngle, float sweepAngle, Canvas canvas) {
        progressPaint.setStrokeWidth(trackStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF(viewWidth / 2 - arcRadius, arcCenterY
                - arcRadius, viewWidth / 2 + arcRadius, arcCenterY
                + arcRadius);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, progressPaint);
    }


    /**
     * Stores the duration first, so this animation and later setAngel calls use it.
     */
    public void setAngelWithDuration(double value, int duration) {
        this.duration = duration;
        if (value < 1) {
            value = 1;
        } else if (value > 99) {
            value = 99;
        }
        targetValue = value;
        initListeners();
        initHandler();
        createAnimator();
        animator.start();
    }


    /**
     * Builds a new animator from 0 to 1 over duration ms; any earlier animator is left running.
     */
    private void createAnimator() {
        animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
    }


}
