package com.prisavan.tools.pullRefreshRecyclerView;
public class PullRefreshHelper {
}
