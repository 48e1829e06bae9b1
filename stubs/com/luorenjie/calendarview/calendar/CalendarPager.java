// Stand-in for the calendar view library's pager base: a ViewPager whose pages are grids of days
// (a month or a week), with a dot on the days found in the point map and the chosen day circled.
// Page CENTER is the page of today.
package com.luorenjie.calendarview.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import calendarmodel.CalendarDate;

abstract class CalendarPager extends ViewPager {
    static final int PAGES = 2401;
    static final int CENTER = PAGES / 2;

    private final int rows;
    private Map<String, Object> points = new HashMap<>();
    private CalendarDate selected = new CalendarDate();

    CalendarPager(Context context, AttributeSet attrs, int rows) {
        super(context, attrs);
        this.rows = rows;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new DayGrid(getContext(), position - CENTER);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        setCurrentItem(CENTER, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChange(CalendarDate.of(pageStart(position - CENTER)));
            }
        });
    }

    /** The first day of the page that is offset pages away from today's page. */
    abstract Calendar pageStart(int offset);

    /** How many pages away from today's page the date's page is. */
    abstract int offsetOf(CalendarDate date);

    /** Whether a day drawn on a page belongs to it (a month page also shows its neighbours' days). */
    abstract boolean inPage(Calendar pageStart, Calendar day);

    abstract void onDateClick(CalendarDate date);

    abstract void onPageChange(CalendarDate firstDay);

    /** Days to show a dot on, keyed "yyyy-MM-dd". */
    public void setMapPointList(Map<String, Object> points) {
        this.points = points == null ? new HashMap<>() : points;
        redraw();
    }

    public void jumpDate(int year, int month, int day) {
        jumpDate(year, month, day, false);
    }

    /** Chooses the day and turns to its page. */
    public void jumpDate(int year, int month, int day, boolean smoothScroll) {
        selected = new CalendarDate(year, month, day);
        setCurrentItem(CENTER + offsetOf(selected), smoothScroll);
        redraw();
    }

    private void redraw() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /** One page: rows of seven days starting on a Sunday. */
    private class DayGrid extends View {
        private final int offset;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayGrid(Context context, int offset) {
            super(context);
            this.offset = offset;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private Calendar firstCell() {
            Calendar day = pageStart(offset);
            day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
            return day;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            float cellHeight = getHeight() / (float) rows;
            float radius = Math.min(cellWidth, cellHeight) * 0.4f;
            paint.setTextSize(radius * 0.8f);
            Calendar start = pageStart(offset);
            Calendar day = firstCell();
            for (int i = 0; i < rows * 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                CalendarDate date = CalendarDate.of(day);
                float cx = (i % 7 + 0.5f) * cellWidth;
                float cy = (i / 7 + 0.5f) * cellHeight;
                boolean chosen = date.equals(selected);
                if (chosen) {
                    paint.setColor(Color.rgb(0xF0, 0x4B, 0x3C));
                    canvas.drawCircle(cx, cy, radius, paint);
                }
                paint.setColor(chosen ? Color.WHITE : inPage(start, day) ? Color.DKGRAY : Color.LTGRAY);
                canvas.drawText(String.valueOf(date.getDay()), cx, cy + paint.getTextSize() / 3, paint);
                if (points.containsKey(date.getDate())) {
                    paint.setColor(Color.rgb(0xF0, 0x4B, 0x3C));
                    canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.1f, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
                int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
                int row = Math.min(rows - 1, (int) (event.getY() * rows / getHeight()));
                Calendar day = firstCell();
                day.add(Calendar.DAY_OF_MONTH, row * 7 + column);
                if (inPage(pageStart(offset), day)) {
                    selected = CalendarDate.of(day);
                    redraw();
                    onDateClick(selected);
                }
            }
            return true;
        }
    }
}
