/*
 * Vertical wheel picker that draws a list of Pickers entries around a centre row, with text size
 * and alpha falling off with distance from the middle. Moves shift scrollOffset and rotate the
 * list by one entry each time the offset passes half a row spacing, so selectedIndex stays at the
 * middle while items cycle past it. On release a Timer task posts a message every 10 ms to the
 * handler, which steps the offset back to zero on the UI thread and then reports the centred item.
 * onMeasure derives the text sizes from the view height and sets ready, so nothing is drawn before
 * the first measure.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisavan.bean.Pickers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 3D滑轮控件｜自定义View
 */
public class PickerScrollView extends View {

	// text之间间距和minTextSize之比
	private static final float MARGIN_ALPHA = 2.8f;
	// 自动回滚到中间的速度
	private static final float SPEED = 2;

	/**
	 * Rotated in place by moves and setSelected, so the list passed to setData must allow remove
	 * and add, and the caller sees its order change.
	 */
	private List<Pickers> items;

	private int viewWidth;
	private int viewHeight;

	private float maxTextSize = 12;
	private float minTextSize = 8;

	private float maxAlpha = 255;
	private float minAlpha = 120;

	private int textColor = 0x333333;
	/**
	 * Vertical pixel shift of every row from its rest position, kept within about half a row
	 * spacing by handleMove; positive values move rows down.
	 */
	private float scrollOffset = 0;
	/**
	 * Index of the row drawn at the centre; setData and setSelected both leave it at items.size()
	 * / 2, e.g. 2 for five items.
	 */
	private int selectedIndex;

	private Paint paint;
	private ScrollTask scrollTask;
	private Timer timer;

	private float lastTouchY;

	public void setOnSelectListener(SelectListener listener) {
		selectListener = listener;
	}

	private boolean ready = false;

	/**
	 * Runs on the thread that created the view, so the timer thread never changes scrollOffset
	 * itself. Each message moves the offset SPEED pixels toward zero: an offset of 7 becomes 5, 3
	 * and then 1, which is below 2 and snaps to 0.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (Math.abs(scrollOffset) < 2) {
				scrollOffset = 0;
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					// Notification happens only when a running task brings the wheel to rest, not
					// when a touch ends with the offset already at zero.
					notifySelected();
				}
			} else {
				scrollOffset -= scrollOffset / Math.abs(scrollOffset)
						* SPEED;
			}

			invalidate();
		}

	};

	public PickerScrollView(Context context) {
		super(context);
		initPaints();
	}

	private void notifySelected() {
		if (selectListener != null) {
			selectListener.onSelect(items.get(selectedIndex));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ready && !items.isEmpty()) {
			drawItems(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// 根据view的高度确定字体大小
		maxTextSize = (viewHeight / 8f);
		minTextSize = maxTextSize / 2;
		// ready gates onDraw, since sizes and the centre are zero until the first measure.
		ready = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			// 初次接触屏幕，停止正在自动滑动的ScrollTask
			handleDown(event);
			break;

		case MotionEvent.ACTION_MOVE:
			handleMove(event);
			break;

		case MotionEvent.ACTION_UP:
			handleUp(event);
		}

		// Returning true claims the whole gesture, so MOVE and UP keep arriving after DOWN.
		return true;

	}

	public void setData(List<Pickers> items) {
		this.items = items;
		// An empty list gives index 0; drawing skips an empty list.
		selectedIndex = items.size() / 2;
		invalidate();
	}

	/**
	 * Rotates the list so the chosen entry lands at items.size() / 2 and selectedIndex ends there.
	 * Example: five items and selected 4 give distance -2, so two first-to-end moves carry that
	 * entry from index 4 to 2. The index must lie within the list.
	 */
	public void setSelected(int selected) {
		selectedIndex = selected;
		int distance = items.size() / 2 - selectedIndex;
		if (distance < 0) {
			for (int i = 0; i < -distance; i++) {
				moveFirstToEnd();
				selectedIndex--;
			}
		} else if (distance > 0) {
			for (int i = 0; i < distance; i++) {
				moveLastToFront();
				selectedIndex++;
			}
		}
		invalidate();
	}

	private void moveFirstToEnd() {
		Pickers first = items.get(0);
		items.remove(0);
		items.add(first);
	}

	private void moveLastToFront() {
		Pickers last = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, last);
	}

	private void initPaints() {
		timer = new Timer();

		items = new ArrayList<Pickers>();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);

	}

	/**
	 * 滑动处理
	 */
	private void handleMove(MotionEvent event) {
		scrollOffset += event.getY() - lastTouchY;

		// The threshold is half a row spacing (minTextSize * MARGIN_ALPHA); crossing it rotates
		// one entry and takes off a full spacing, so the rows look continuous. Example:
		// minTextSize 10 gives spacing 28 and threshold 14, and an offset of 15 becomes -13.
		if (scrollOffset > minTextSize * MARGIN_ALPHA / 2) {
			moveLastToFront();
			scrollOffset -= minTextSize * MARGIN_ALPHA;
		} else if (scrollOffset < -minTextSize * MARGIN_ALPHA / 2) {
			moveFirstToEnd();
			scrollOffset += minTextSize * MARGIN_ALPHA;
		}

		lastTouchY = event.getY();
		invalidate();
	}

	/**
	 * 抬起的处理
	 */
	private void handleUp(MotionEvent event) {
		// A near-zero offset needs no animation, so it is set exactly to 0 and no task starts.
		if (Math.abs(scrollOffset) < 0.0001) {
			scrollOffset = 0;
			return;
		}
		// Any earlier task is cancelled first so at most one task posts messages.
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		scrollTask = new ScrollTask(handler);
		// Zero delay and a 10 ms period post the first step at once.
		timer.schedule(scrollTask, 0, 10);
	}

	/**
	 * 按下的处理
	 */
	private void handleDown(MotionEvent event) {
		// Stopping the task on DOWN lets the finger catch the wheel mid-animation; the remaining
		// offset is kept and dragging continues from it.
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	public interface SelectListener {
		public void onSelect(Pickers item);
	}

	private SelectListener selectListener;

	class ScrollTask extends TimerTask {
		Handler handler;

		public ScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	public void setSelected(String date) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(date)) {
				setSelected(i);
				return;
			}
		}
	}

	/**
	 * 画文字
	 */
	private void drawItems(Canvas canvas) {
		// Distances are scaled against a quarter of the view height, so a row that far or farther
		// from the centre gets the minimum size and alpha.
		float scale = computeScale(viewHeight / 4f, scrollOffset);
		paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Subtracting the midpoint of the font's top and bottom centres the text on y, because
		// drawText takes a baseline.
		float baseline = (float) (y - (fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0));
		canvas.drawText(items.get(selectedIndex).getShowConetnt(), x, baseline,
				paint);

		int i = 1;
		// Entries before selectedIndex are drawn above the centre and entries after it below, each
		// pass one row farther out.
		while ((selectedIndex - i) >= 0) {
			drawItem(canvas, i, -1);
			i++;
		}

		i = 1;
		while ((selectedIndex + i) < items.size()) {
			drawItem(canvas, i, 1);
			i++;
		}

	}

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void drawItem(Canvas canvas, int offset, int type) {
		// Distance of the row offset rows from the centre, with type -1 above and +1 below.
		// Example: spacing 28, offset 2, scrollOffset 5 give d 61 and centre plus 61 below, but d
		// 51 and centre minus 51 above, so both rows shift down by 5.
		float d = minTextSize * MARGIN_ALPHA * offset + type * scrollOffset;
		float scale = computeScale(viewHeight / 4f, d);
		paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + type * d);
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		float baseline = (float) (y - (fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0));
		canvas.drawText(items.get(selectedIndex + type * offset)
				.getShowConetnt(), x, baseline, paint);
	}

	// 用y = 1 - x*x 做字体大小变化的曲线
	private float computeScale(float radius, float y) {
		// Example: a distance of half the radius gives x 0.5 and scale 0.75; any distance beyond
		// the radius clamps to 0.
		float x = y / radius;
		float scale = (float) (1 - Math.pow(x, 2));
		scale = scale < 0 ? 0 : scale;
		return scale;
	}
}
