/*
 * A horizontally scrolling row of TextView tabs that recolours, resizes and underlines whichever
 * tab is current. Every setter stores a value and calls applyStyle, which restyles all tabs from
 * the fields. onDraw then paints the underline below the current tab. select is the single place
 * that changes the current tab: it restyles, scrolls the tab toward the centre, and notifies the
 * listener only for taps and setCurrentItem calls. When a ViewPager is attached, page changes call
 * select without notifying, and setCurrentItem moves the pager after the tab row has already
 * changed.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable row of text tabs with an underline under the selected one. It follows a ViewPager
 * (setupWithViewPager) or stands alone (setTabTitles + OnTabSelectListener).
 */
public class ModifyTabLayout extends HorizontalScrollView {

    /** A tab was selected by a tap or setCurrentItem. */
    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }

    /**
     * The only child of the scroll view; the tabs are added to it in title order, so a tab's index
     * in it matches its index in tabs.
     */
    private final LinearLayout strip;
    private final List<TextView> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    /**
     * -1 means no tab is selected; select and applyStyle treat any out-of-range value the same
     * way.
     */
    private int current = -1;
    private int selectColor = Color.BLACK;
    private int unselectColor = Color.GRAY;
    private int selectBgRes;
    private int unselectBgRes;
    private float textSize = 14;
    /**
     * Any value of 0 or below makes the selected tab use textSize as well.
     */
    private float selectTextSize = -1;
    private int viewHeight = LayoutParams.MATCH_PARENT;
    private int lineWidth;
    private int lineHeight;
    private Drawable lineDrawable;
    private boolean wrapTabs = true;
    private int layoutWidth;
    /**
     * 0 means all tabs share layoutWidth; a positive value splits it among at most that many tabs.
     */
    private int tabsPerScreen;

    public ModifyTabLayout(Context context) {
        this(context, null);
    }

    public ModifyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip stretches to the scroll view's width when the tabs are narrower than it.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        lineDrawable = new android.graphics.drawable.ColorDrawable(selectColor);
        // A ViewGroup skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
    }

    public void setOnTabLayoutItemSelectListener(OnTabSelectListener l) {
        listener = l;
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i));
        }
        // Passing 0 clears any earlier visibleCount, so in non-wrap mode every pager tab gets an
        // equal share of the width.
        setTabTitles(titles, 0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Called without notifying, so pager swipes never reach OnTabSelectListener.
                select(position, false);
            }
        });
        // setTabTitles left current at -1, so this marks the pager's current page as selected.
        select(pager.getCurrentItem(), false);
    }

    /** Builds one tab per title; visibleCount > 0 fits that many tabs into the width. */
    public void setTabTitles(List<CharSequence> titles, int visibleCount) {
        tabsPerScreen = visibleCount;
        strip.removeAllViews();
        tabs.clear();
        // With -1, no tab is selected after a rebuild until select runs, either through
        // setCurrentItem or through the pager.
        current = -1;
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles.get(i));
            // 12 dp converted to pixels, for example 36 px at density 3.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            // Each click listener keeps its own copy of the loop index, so the tab reports its own
            // position.
            tab.setOnClickListener(v -> setCurrentItem(index));
            tabs.add(tab);
            strip.addView(tab);
        }
        applyStyle();
    }

    public TextView getTabTextView(int position) {
        // Throws IndexOutOfBoundsException for a position without a tab.
        return tabs.get(position);
    }

    public TextView getTabView(int position) {
        return getTabTextView(position);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int position) {
        // Selecting the tab first makes the pager's own onPageSelected callback find the position
        // unchanged, so the listener is called once.
        select(position, true);
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    private void select(int position, boolean notify) {
        // Out-of-range positions are ignored and nothing changes, including when the list of tabs
        // is empty.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        boolean changed = position != current;
        current = position;
        applyStyle();
        TextView tab = tabs.get(position);
        // Scrolls so the tab sits centred where possible. For example, tab left 600, tab width 200
        // and view width 1080 give 600 - 440 = 160. The target is clamped at 0 for tabs near the
        // start.
        smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        // The listener is only called when the selection really changed, so tapping the current
        // tab again is silent.
        if (notify && changed && listener != null) {
            listener.onTabSelected(position);
        }
    }

    /** wrap false: the tabs share the given width (tabsPerScreen of them at a time). */
    public void setTabWidthMode(boolean wrap, int width) {
        wrapTabs = wrap;
        layoutWidth = width;
        applyStyle();
    }

    public void setTabLayoutWidth(boolean wrap, int width) {
        setTabWidthMode(wrap, width);
    }

    public void initTabWidth(boolean wrap, int width) {
        setTabWidthMode(wrap, width);
    }

    public void setIndicatorMode(boolean wrap, int width) {
        setTabWidthMode(wrap, width);
    }

    public void setmTextColorSelectId(int colorRes) {
        selectColor = ContextCompat.getColor(getContext(), colorRes);
        applyStyle();
    }

    public void setmTextColorUnSelectId(int colorRes) {
        unselectColor = ContextCompat.getColor(getContext(), colorRes);
        applyStyle();
    }

    public void setmTextBgSelectResId(int drawableRes) {
        selectBgRes = drawableRes;
        applyStyle();
    }

    public void setmTextBgUnSelectResId(int drawableRes) {
        unselectBgRes = drawableRes;
        applyStyle();
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        textSize = sp;
        applyStyle();
    }

    /** Text size in sp of the selected tab. */
    public void setTextSelectSize(float sp) {
        selectTextSize = sp;
        applyStyle();
    }

    /** Tab height in pixels. */
    public void setViewHeight(int px) {
        viewHeight = px;
        applyStyle();
    }

    public void setBottomLineWidth(int px) {
        lineWidth = px;
        invalidate();
    }

    public void setBottomLineHeight(int px) {
        lineHeight = px;
        invalidate();
    }

    /** Drawable of the underline. */
    public void setBottomLineHeightBgResId(int drawableRes) {
        lineDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    private void applyStyle() {
        int count = tabs.size();
        // The visible count is capped at the number of tabs. For example, 4 per screen with only 3
        // tabs splits the width by 3.
        int perScreen = tabsPerScreen > 0 ? Math.min(tabsPerScreen, count) : count;
        // For example, wrap false, width 1080 and 4 per screen give 270 px per tab. In every other
        // case each tab wraps its own text.
        int tabWidth = !wrapTabs && layoutWidth > 0 && perScreen > 0 ? layoutWidth / perScreen : LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < count; i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == current;
            tab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, viewHeight));
            tab.setTextColor(selected ? selectColor : unselectColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected && selectTextSize > 0 ? selectTextSize : textSize);
            int bg = selected ? selectBgRes : unselectBgRes;
            // Backgrounds are left alone until either resource is set. After that, a side left at
            // 0 has its background cleared.
            if (selectBgRes != 0 || unselectBgRes != 0) {
                tab.setBackgroundResource(bg);
            }
            tab.setSelected(selected);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current < 0 || current >= tabs.size() || lineHeight <= 0 || lineDrawable == null) {
            return;
        }
        View tab = tabs.get(current);
        // When lineWidth is 0 or less, the underline spans the whole tab.
        int width = lineWidth > 0 ? lineWidth : tab.getWidth();
        // Centres the line under the tab. For example, tab left 600, tab width 200 and line width
        // 40 give left 680.
        int left = tab.getLeft() + (tab.getWidth() - width) / 2;
        // The line sits on the bottom edge of this view, lineHeight pixels tall.
        lineDrawable.setBounds(left, getHeight() - lineHeight, left + width, getHeight());
        lineDrawable.draw(canvas);
    }
}
