/*
 * Ring chart that draws each entry of values as a stroked arc, starting at canvas angle 90
 * (straight down) and going clockwise, with colours and labels taken by index from three-entry
 * arrays, so data may hold at most three values. setData sums the values into total and redraws;
 * onSizeChanged sets the centre, radius and arc bounds that drawing relies on. Each slice but the
 * last gets a rounded-up sweep, and the last takes whatever angle is left to close the circle. The
 * three-argument constructor reads text sizes, stroke width and colours from attributes before the
 * paints are built.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.Styleables;
import com.prisavan_health.R;

import java.util.Random;

/**
 * 饼状图控件｜自定义View
 *
 */
public class PieChart extends View {

	private Paint slicePaint;
	private Paint titlePaint;
	private Paint labelPaint;

	private Rect bounds = new Rect();
	private Rect textBounds = new Rect();

	private String[] labels = { "掌握", "薄弱", "熟悉" };
	private int[] values;

	/**
	 * Replaced by the sum of the data in setData and used as the divisor for each slice's share.
	 */
	private int total = 100;
	/**
	 * Field initialisers run after the View constructor, so getResources() is available here.
	 */
	private int[] colors = { getResources().getColor(R.color.gedf1f5),
			getResources().getColor(R.color.gfecc34),
			getResources().getColor(R.color.gff8212) };

	private RectF arcBounds;
	private float radius;

	private int centerX;
	private int centerY;

	private Random random = new Random();

	private float titleTextSize = 50;
	private float labelTextSize = 20;
	private int titleColor = 0xff000000;
	private int labelColor = 0xff000000;
	private float strokeWidth = 60;
	private Context context;

	/**
	 * Skips attribute reading and builds the paints from the field defaults.
	 */
	public PieChart(Context context) {
		super(context);
		initPaints();
	}

	public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				Styleables.PieView);

		// Each attribute falls back to the field's default when the layout does not set it.
		titleTextSize = a.getDimension(R.styleable.PieView_pie_b_titleTextSize, titleTextSize);
		labelTextSize = a.getDimension(R.styleable.PieView_pie_e_labelTextSize, labelTextSize);
		strokeWidth = a.getDimension(R.styleable.PieView_pie_c_strokeWidth, strokeWidth);
		titleColor = a.getColor(R.styleable.PieView_pie_a_titleColor, titleColor);
		labelColor = a.getColor(R.styleable.PieView_pie_d_labelColor, labelColor);

		// The TypedArray goes back to its pool here and must not be read afterwards.
		a.recycle();

		initPaints();
	}

	private void initPaints() {
		slicePaint = new Paint();
		slicePaint.setStrokeWidth(strokeWidth);
		slicePaint.setAntiAlias(true);
		slicePaint.setStyle(Paint.Style.STROKE);

		titlePaint = new Paint();
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(titleColor);

		labelPaint = new Paint();
		labelPaint.setStrokeWidth(2);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(labelColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSlices(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		context = getContext();
		// A side measured AT_MOST gets dpToPx(context, 1800), other sides take their spec size,
		// and when neither side is AT_MOST the result of super.onMeasure stands.
		if (widthMode == MeasureSpec.AT_MOST
				&& heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(dpToPx(context, 1800), dpToPx(context, 1800));
		} else if (widthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(dpToPx(context, 1800), heightSize);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(widthSize, dpToPx(context, 1800));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;

		// Integer division runs before the float conversion, so a 401-pixel shorter side gives
		// radius 100.
		radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 4;

		arcBounds = new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius);

	}

	public void setData(int[] data) {
		// Null or empty data is ignored, keeping the previous values and total.
		if (data == null || data.length == 0) {
			return;
		}

		values = data;
		total = 0;
		for (int value : values) {
			total += value;
		}
		invalidate();
	}

	private void drawSlices(Canvas canvas) {

		if (values == null || values.length == 0) {
			return;
		}

		int currDegree = 90;

		for (int i = 0; i < values.length; i++) {
			float sweep = 0;
			float part = (float) values[i] / total;

			if (i == values.length - 1) { // 计算最后一段
				// The last slice runs from the current angle to 450 (90 + 360). Example: values 2
				// and 5 give ceil(102.86) = 103 for the first slice, then 450 - 193 = 257 for the
				// last, 360 in all.
				sweep = (float) ((450 - currDegree));
			} else {
				sweep = (float) Math.ceil(360 * part);
			}
			drawSlice(canvas, currDegree, sweep, colors[i]); // Draw pie sector

			// Sweeps from ceil and from the last-slice subtraction are whole numbers, so the int
			// cast loses no degrees.
			currDegree = (int) (currDegree + sweep);

			// Zero values get no label call; the angle passed is the slice's mid-angle plus 90,
			// converting canvas angles to polarToPoint's convention, e.g. a slice from 90 to 180
			// gives 225.
			if (values[i] > 0) {
				drawLabel(
						canvas,
						currDegree
								+ 90 - (sweep / 2),
						i, part);
			}

		}

	}

	private void drawSlice(Canvas canvas, float currDegree, float sweep,
			int color) {
		slicePaint.setColor(color);
		// A nonzero sweep is widened by half a degree so neighbouring arcs overlap slightly
		// instead of meeting at an exact edge; a zero sweep stays empty.
		if (sweep != 0) {
			sweep += .5;
		}

		canvas.drawArc(arcBounds, currDegree, sweep, false, slicePaint);
	}

	/**
	 * Angles here start straight up and go clockwise on screen: x is the centre plus sin times
	 * radius and y the centre minus cos times radius, so 90 gives the rightmost point and 180 the
	 * lowest.
	 */
	private float[] polarToPoint(float degree) {
		float rad = (float) (Math.sin(Math.toRadians(degree)) * radius);
		float cx = (float) (Math.cos(Math.toRadians(degree)) * radius);
		int midX, midY;
		midX = centerX;
		midY = centerY;
		return new float[] { midX + rad, midY - cx };
	}

	// 只测量标签文字，不绘制
	private void drawLabel(Canvas canvas, float degree, int i, float percent) {
		float cx = polarToPoint(degree)[0]; // piece坐标
		float cy = polarToPoint(degree)[1];

		labelPaint.getTextBounds(labels[i], 0, labels[i].length(), textBounds);
		if (degree > 90 && degree < 180) {
			textBounds.height();
		} else if (degree == 180) {
			textBounds.height();
		} else if (degree > 180 && degree < 270) {
			textBounds.height();
		} else if (degree == 270) {
			textBounds.height();
		} else if (degree > 270 && degree < 360) {
			textBounds.height();
		} else if (degree == 360) {
			textBounds.height();
		} else if (degree > 360) {
			textBounds.height();
		}

	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
