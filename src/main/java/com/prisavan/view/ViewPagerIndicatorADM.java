/*
 * Works like the banner dot indicator and timed looping carousel, but the pages are ad fragments
 * the user can delete. One of setHomeData, setModuleData or setHomeTwoData records the hosting
 * screen and rebuilds the adapter; bindAutoScroll must already have stored the pager and
 * FragmentManager. When an ad fragment reports a delete, the item leaves dataList and the list is
 * written back to the app-wide ad data. The auto-scroll runnable is then removed and the recorded
 * host gets the shorter list to render again. Each new adapter carries a fresh generation number
 * in its item ids.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.BannerItemListener;

import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.fragments.AMFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.utils.EmptyChecker;
import com.prisavan_health.R;

import java.util.ArrayList;

public class ViewPagerIndicatorADM extends View {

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
    private ArrayList<ADMData.ListBean> dataList;
    private int bannerType;

    private BannerPagerAdapter pagerAdapter;
    /**
     * Counter raised once per adapter instance; getItemId packs it into each id.
     */
    private int adapterGeneration = 0;

    /**
     * Kept in a field so bindAutoScroll and a delete can remove the pending run by reference.
     */
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!userTouching) {
                if (autoScroll) {
                    try {
                        currentPosition = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            viewPager.postDelayed(this, carouselTime);
        }
    };

    private BannerItemListener deleteListener = new BannerItemListener() {
        @Override
        public void onDelete(int position) {
            // position is the ad's index in dataList, as passed to AMFragment.newInstance in
            // getItem; indexes at or past the end are ignored.
            if (EmptyChecker.isEmpty2(dataList)) return;
            if (position < dataList.size()) {
                dataList.remove(position);
                // Example: with three ads, deleting index 1 leaves two before the adapter is told
                // about the change.
                notifyDataChanged();
                App.getInstance().adData.setList(dataList);
                // Stops the timer so the old loop does not keep advancing while the host rebuilds
                // the banner; a later bindAutoScroll posts it again.
                viewPager.removeCallbacks(autoScrollRunnable);

                // The module host comes first; otherwise a home host is refreshed only when
                // findFragment is null, with homeFragmentTwo preferred over homeFragment.
                if (moduleHomeFragment != null) {
                    moduleHomeFragment.showAdBanner(dataList);
                } else if (findFragment == null) {
                    if (homeFragmentTwo != null) {
                        homeFragmentTwo.renderAdList(dataList);
                    } else {
                        homeFragment.showAdBanners(dataList);
                    }
                }
            }
        }
    };

    public ViewPagerIndicatorADM(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours are fixed resources here; no layout attributes are read.
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setColor(context.getResources().getColor(R.color.ge2e2e2));
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setColor(context.getResources().getColor(R.color.theme_bar_title));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //以轮播图中心对称绘制总页数的小圆点
        startX = (int) (getWidth() / 2 - (pageCount - 1) * 1.5 * dotRadius);
        // Geometry matches the banner indicator. Example: width 720, two pages and radius 10 give
        // startX = 360 - 15 = 345, with dots at 345 and 385.
        centerY = getHeight() / 5 * 4;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(startX + dotRadius * 4 * i, centerY, dotRadius, inactivePaint);
        }
        //绘制选中的小圆点,位置非起始点
        canvas.drawCircle(startX + activeOffsetX, centerY, dotRadius, activePaint);
    }

    public void setCarouselTime(int carouselTime) {
        if (carouselTime != this.carouselTime && carouselTime >= 2000) {
            this.carouselTime = carouselTime;
        }
    }

    public void setVisible(boolean visible) {
        autoScroll = visible;
    }

    private void setupAdapter() {
        pagerAdapter = new BannerPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        if (dataList.size() > 1) {
            viewPager.setCurrentItem(currentPosition, true);
            viewPager.setOffscreenPageLimit(2); //两边均缓存的页面数量
            viewPager.addOnPageChangeListener(new PageChangeListener());
        }
    }

    private void updateIndicator(int position, float positionOffset) {
        if (pageCount > 0) {
            // Holding the dot on the last page keeps it inside the row while the pager wraps.
            // Example with four pages: position 3, offset 0.4 gives 120, not 136.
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

        /**
         * Set when the adapter is constructed, so each adapter made by setupAdapter takes the next
         * value.
         */
        private final int generation = ++adapterGeneration;

        private BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags its cached fragments by this id, so the generation in the
            // upper 32 bits keeps a new adapter from reusing fragments built for an older list.
            // Example: generation 2, position 5 gives 2 * 2^32 + 5 = 8589934597.
            return ((long) generation << 32) | position;
        }

        //取模得到实际的广告项
        @Override
        public Fragment getItem(int position) {
            // Example: with two ads, page 9 shows ad 1. The fragment also receives realPosition,
            // so a delete names the right list index.
            int realPosition = position % pageCount;
            if (dataList != null) {
                try {
                    AMFragment fragment = AMFragment.newInstance(dataList.get(realPosition), bannerType, realPosition);
                    // Each ad fragment reports deletes back through deleteListener.
                    fragment.setListener(deleteListener);
                    return fragment;
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        //多于一张时返回大数以实现循环轮播
        @Override
        public int getCount() {
            return dataList.size() > 1 ? 100000 : (dataList.size() == 1 ? 1 : 0);
        }
    }

    private HomeFragment homeFragment;
    private HomeFragmentTwo homeFragmentTwo;
    private ModuleHomeFragment1 moduleHomeFragment;
    private FindFragment findFragment;

    public void setHomeData(ArrayList<ADMData.ListBean> dataList, int bannerType, HomeFragment fragment) {
        // showCloseButton is static on AMFragment, so this clears it for every later ad fragment;
        // the other two setters leave whatever value it already has.
        AMFragment.showCloseButton = false;
        this.bannerType = bannerType;
        this.homeFragment = fragment;
        currentPosition = 0;
        // Moves the old adapter back to page 0 before the list and adapter are replaced.
        if (viewPager != null)
            viewPager.setCurrentItem(currentPosition, true);
        this.dataList = dataList;
        // pageCount follows the new list before setupAdapter, since paging and the dot listener
        // divide by it.
        this.pageCount = this.dataList.size();
        setupAdapter();
    }

    public void setModuleData(ArrayList<ADMData.ListBean> dataList, int bannerType, ModuleHomeFragment1 fragment) {
        this.bannerType = bannerType;
        this.moduleHomeFragment = fragment;
        currentPosition = 0;
        if (viewPager != null)
            viewPager.setCurrentItem(currentPosition, true);
        this.dataList = dataList;
        this.pageCount = this.dataList.size();
        setupAdapter();
    }

    public void setHomeTwoData(ArrayList<ADMData.ListBean> dataList, int bannerType, HomeFragmentTwo fragment) {
        this.bannerType = bannerType;
        this.homeFragmentTwo = fragment;
        currentPosition = 0;
        if (viewPager != null)
            viewPager.setCurrentItem(currentPosition, true);
        this.dataList = dataList;
        this.pageCount = this.dataList.size();
        setupAdapter();


    }

    public void bindAutoScroll(FragmentManager fragmentManager, ViewPager viewPager) {
        this.viewPager = viewPager;
        this.fragmentManager = fragmentManager;
        // Removing first keeps at most one pending run of this runnable, even when bindAutoScroll
        // is called again.
        this.viewPager.removeCallbacks(autoScrollRunnable);
        this.viewPager.postDelayed(autoScrollRunnable, carouselTime);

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
                // Returning false leaves the touch to the pager; only userTouching changes, and
                // the timer checks it.
                return false;
            }
        });
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Maps the endless page index back to a real ad: page 10 with four ads becomes 2.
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
