/*
 * Draws a row of page dots under a banner ViewPager and can drive that pager as an endlessly
 * looping, timed carousel of banner fragments. bindAutoScroll must come first, because it stores
 * the pager and FragmentManager that setBannerData and setViewPager then use to build the adapter.
 * The adapter reports a huge page count and maps each page to a banner by modulo. A repeating
 * runnable advances one page every carouselTime ms unless a finger is down or autoScroll is off,
 * and scroll callbacks move the highlighted dot. bindViewPager is a separate path that only tracks
 * a pager whose adapter comes from elsewhere.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.Styleables;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BannerItemFragment;
import com.prisavan_health.R;

import java.util.ArrayList;

public class ViewPagerIndicator extends View {

    private float dotRadius = 10; //小圆点半径
    private Paint inactivePaint;
    private Paint activePaint;
    private int pageCount = 0; //页数
    public boolean autoScroll = false; //标识是否自动转播
    private float activeOffsetX; //activePaint绘制点的偏移量
    private float startX;
    private float centerY;
    private int currentPosition = 0;
    private ViewPager viewPager;
    public FragmentManager fragmentManager;
    private int carouselTime = 5000;
    public boolean userTouching;
    private ArrayList<ViewPagerBanner> banners;
    private int bannerType;
    private String bannerSource;

    private BannerPagerAdapter pagerAdapter;

    /**
     * Reads colour resource ids from the layout attributes, falling back to theme_bar_title for
     * the active dot and ge2e2e2 for the others, and recycles the TypedArray once both are read.
     */
    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ViewPagerIndicator);
        int indicatorActiveColor = typedArray.getResourceId(R.styleable.ViewPagerIndicator_vpi_a_activeColor, R.color.theme_bar_title);
        int indicatorInactiveColor = typedArray.getResourceId(R.styleable.ViewPagerIndicator_vpi_b_inactiveColor, R.color.ge2e2e2);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setColor(ContextCompat.getColor(context, indicatorInactiveColor));
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setColor(ContextCompat.getColor(context, indicatorActiveColor));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //以轮播图中心对称绘制总页数的小圆点
        startX = (int) (getWidth() / 2 - (pageCount - 1) * 1.5 * dotRadius);
        // Integer division happens first: a height of 101 gives 101 / 5 * 4 = 80, not 80.8.
        centerY = getHeight() / 5 * 4;
        // Dots sit 4 * dotRadius apart. Example: width 1080, three pages and radius 10 give startX
        // = 540 - 2 * 1.5 * 10 = 510, so the dots land at 510, 550 and 590.
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(startX + dotRadius * 4 * i, centerY, dotRadius, inactivePaint);
        }
        //绘制选中的小圆点,位置非起始点
        canvas.drawCircle(startX + activeOffsetX, centerY, dotRadius, activePaint);
    }

    public void setCarouselTime(int carouselTime) {
        // Values under 2000 ms are ignored; the running timer reads this field on each repost, so
        // a change applies from the next step.
        if (carouselTime != this.carouselTime && carouselTime >= 2000) {
            this.carouselTime = carouselTime;
        }
    }

    public void setViewPager(ArrayList<ViewPagerBanner> banners) {
        // Every item gets the index banner layout id as bannerType and "1" as its source.
        setBannerData(banners, R.layout.item_fragment_banner_index, "1");
    }

    public void setVisible(boolean visible) {
        autoScroll = visible;
    }

    private void setupAdapter() {
        pagerAdapter = new BannerPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // With a single banner, the pager gets no dot listener and stays on its only page, so the
        // indicator never moves.
        if (banners.size() > 1) {
            viewPager.setCurrentItem(currentPosition, true);
            viewPager.setOffscreenPageLimit(2); //两边均缓存的页面数量
            viewPager.addOnPageChangeListener(new PageChangeListener());
        }
    }

    private void updateIndicator(int position, float positionOffset) {
        if (pageCount > 0) {
            // On the last real page the dot stays put instead of sliding past the row while the
            // pager wraps to page 0. Example with three pages: position 2, offset 0.7 gives 80
            // rather than 108; position 1, offset 0.5 gives 60.
            if (position == pageCount - 1) {
                activeOffsetX = (int) (position * 4 * dotRadius);
            } else {
                activeOffsetX = (int) ((position + positionOffset) * 4 * dotRadius);
            }
            invalidate();
        }
    }

    public void notifyDataChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private class BannerPagerAdapter extends FragmentPagerAdapter {

        private BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //取模得到实际的轮播项
        @Override
        public Fragment getItem(int position) {
            // Pages past the real count repeat the banners: with three banners, page 7 shows
            // banner 7 % 3 = 1.
            int realPosition = position % pageCount;
            if (banners != null) {
                try {
                    return BannerItemFragment.newInstance(banners.get(realPosition), bannerType, bannerSource);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        //多于一张时返回大数以实现循环轮播
        @Override
        public int getCount() {
            // A count of 100000 lets the timer keep calling setCurrentItem(current + 1) without
            // reaching an end; one banner gives a single static page and none gives an empty
            // pager.
            return banners.size() > 1 ? 100000 : (banners.size() == 1 ? 1 : 0);
        }
    }

    public void setBannerData(ArrayList<ViewPagerBanner> banners, int bannerType, String bannerSource) {
        this.bannerType = bannerType;
        currentPosition = 0;
        this.banners = banners;
        // pageCount must match the list before setupAdapter runs, because getItem and the scroll
        // listener divide by it.
        this.pageCount = this.banners.size();
        this.bannerSource = bannerSource;
        setupAdapter();
    }

    public void bindAutoScroll(FragmentManager fragmentManager, ViewPager viewPager) {
        this.viewPager = viewPager;
        this.fragmentManager = fragmentManager;
        // The runnable reposts itself after every run whether or not it scrolled, so the loop
        // keeps going while paused and resumes once autoScroll is true and no finger is down.
        this.viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!userTouching) {
                    if (autoScroll) {
                        try {
                            // Reads the pager's own page rather than the stored one, so the
                            // carousel continues from wherever a manual swipe left it.
                            currentPosition = ViewPagerIndicator.this.viewPager.getCurrentItem();
                            ViewPagerIndicator.this.viewPager.setCurrentItem(currentPosition + 1, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                ViewPagerIndicator.this.viewPager.postDelayed(this, carouselTime);
            }
        }, carouselTime);

        this.viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按住事件发生后执行代码的区域
                        userTouching = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //移动事件发生后执行代码的区域
                        userTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //松开事件发生后执行代码的区域
                        userTouching = false;
                        break;
                    default:
                        break;
                }
                // Returning false lets the pager still handle the touch; this listener only
                // records whether a finger is down.
                return false;
            }
        });
    }

    /**
     * Binds dots only, for a pager with its own adapter: pageCount comes from the caller, and no
     * banner adapter or timer is created.
     */
    public void bindViewPager(int pageCount, ViewPager viewPager) {
        this.viewPager = viewPager;
        this.pageCount = pageCount;
        this.viewPager.setCurrentItem(currentPosition, true);
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards the modulo below, which would throw when there are no pages.
            if (pageCount == 0) {
                return;
            }
            position = position % pageCount;
            updateIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
