package com.prisavan.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Adapter positions of the items of a RecyclerView that are at least partly on screen. */
public class RecyclerViewVisibilityHelper {
    private final RecyclerView recyclerView;

    private RecyclerViewVisibilityHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewVisibilityHelper create(RecyclerView recyclerView) {
        return new RecyclerViewVisibilityHelper(recyclerView);
    }

    /** The smallest visible position, or RecyclerView.NO_POSITION when none is shown. */
    public int findFirstVisibleItemPosition() {
        return find(true);
    }

    /** The largest visible position, or RecyclerView.NO_POSITION when none is shown. */
    public int findLastVisibleItemPosition() {
        return find(false);
    }

    public int getFirstPosition() {
        return findFirstVisibleItemPosition();
    }

    public int getLastPosition() {
        return findLastVisibleItemPosition();
    }

    private int find(boolean first) {
        int found = RecyclerView.NO_POSITION;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            boolean visible = child.getRight() > 0 && child.getLeft() < recyclerView.getWidth()
                    && child.getBottom() > 0 && child.getTop() < recyclerView.getHeight();
            if (position != RecyclerView.NO_POSITION && visible
                    && (found == RecyclerView.NO_POSITION || (first ? position < found : position > found))) {
                found = position;
            }
        }
        return found;
    }
}
