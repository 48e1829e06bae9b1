/*
 * Draws a page indicator of short rounded line segments under a horizontally scrolled
 * RecyclerView, one segment per adapter item, centered in a strip reserved below every item. All
 * segments are drawn in a light color first. The first visible item's segment is then painted in
 * the highlight color, split with the next segment in proportion to how far that item has scrolled
 * out to the left. The layout manager must be a LinearLayoutManager.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan_health.R;

import app.adapter.IntelligentQuesbankAdapter;

public class CourseItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    /**
     * Taken from system metrics, so it is the device density, not one read from the given context.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int dotsHeight = (int) (16 * density); //不同分辨率的手机上导航点要能恰好容纳在里面

    private final float dotStrokeWidth = 2 * density; //点的大小
    private final float dotLength = 16 * density; //每条线段的长度
    private final float dotGap = 4 * density;

    /**
     * Eases the scroll fraction so the highlight moves slowly at the start and end of a swipe.
     */
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Paint paint;

    private IntelligentQuesbankAdapter adapter;

    public CourseItemDecoration(Context context, IntelligentQuesbankAdapter adapter) {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(dotStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        this.context = context;
        this.adapter = adapter;
    }

    @SuppressLint("ResourceAsColor")
    private void drawInactiveDots(Canvas c, float leftStart, float bottom, int itemCount) {
        float itemWidth = dotLength + dotGap;
        paint.setColor(context.getResources().getColor(R.color.f2f2f2));
        float start = leftStart;
        for (int i = 0; i < itemCount; i++) {
            c.drawLine(start, bottom, start + dotLength, bottom, paint);
            start += itemWidth;
        }
    }

    @SuppressLint("ResourceAsColor")
    private void drawActiveDots(Canvas c, float leftStart, float bottom, int activePosition, float activeOffset, int itemCount) {
        float itemWidth = dotLength + dotGap;
        paint.setColor(context.getResources().getColor(R.color.gf3c617));
        if (activeOffset == 0) {
            final float left = leftStart + itemWidth * activePosition;
            c.drawLine(left, bottom, left + dotLength, bottom, paint);
        } else {
            final float left = leftStart + activePosition * itemWidth;
            // Example: with activeOffset 0.5, the active segment is drawn from left + 8 dp to left
            // + 16 dp and the next one from its start to start + 8 dp, so the highlight always
            // spans one segment length.
            c.drawLine(left + activeOffset * dotLength, bottom, left + dotLength, bottom, paint);
            // The last position has no next segment, so only the shrinking part is drawn.
            if (activePosition < itemCount - 1) {
                final float nextStart = left + itemWidth;
                c.drawLine(nextStart, bottom, nextStart + activeOffset * dotLength, bottom, paint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        final int itemCount = adapter.getItemCount();

        // For 3 items this is 3 × 16 dp + 2 × 4 dp = 56 dp; the max keeps an empty adapter at 0
        // instead of −4 dp.
        float totalLength = dotLength * itemCount + Math.max(0, itemCount - 1) * dotGap;
        // Half the free width on each side centers the row; a row wider than the parent gives a
        // negative start.
        final float leftStart = (parent.getWidth() - totalLength) / 2f;
        final float bottom = parent.getHeight() - (float) dotsHeight / 2; //中心点 y 坐标

        drawInactiveDots(canvas, leftStart, bottom, itemCount);

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager.findFirstVisibleItemPosition();

        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // The first visible view's left edge is 0 or negative while it scrolls off, so negating it
        // and dividing by the view's width gives the fraction already scrolled.
        float activeChildDy = layoutManager.findViewByPosition(activePosition).getLeft();
        float width = layoutManager.findViewByPosition(activePosition).getWidth();
        // 当前项向左滑出的比例
        activeChildDy *= -1;
        float activeChildDyPercent = interpolator.getInterpolation(activeChildDy / width);

        drawActiveDots(canvas, leftStart, bottom, activePosition, activeChildDyPercent, itemCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the same bottom offset, which forms the strip the segments are drawn
        // into.
        outRect.set(0, 0, 0, dotsHeight);
    }

}
