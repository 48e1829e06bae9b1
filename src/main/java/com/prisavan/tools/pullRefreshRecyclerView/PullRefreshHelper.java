package com.prisavan.tools.pullRefreshRecyclerView;

/** Switches the two pull gestures of a {@link PullRefreshView}. */
public class PullRefreshHelper {

    /**
     * Sets both gestures in one call; either flag may be false.
     */
    public static void setRefreshEnabled(PullRefreshView view, boolean refresh, boolean loadMore) {
        view.setRefreshEnabled(refresh);
        view.setLoadMoreEnabled(loadMore);
    }
}
