package com.prisavan.view.widget;

import android.view.View;

/** Page events of {@link PagerLayoutManager}. */
public interface PagerListener {

    /** The first page has been laid out. */
    void onPageSelected(View view);

    /** Scrolling settled on the page at position; isNext when it was reached scrolling forward. */
    void onPageChanged(int position, boolean isNext, View view);

    /** The page left the screen; isNext when it left scrolling forward. */
    void onPageRelease(boolean isNext, int position, View view);
}
