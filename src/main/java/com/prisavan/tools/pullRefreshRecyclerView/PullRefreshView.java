package com.prisavan.tools.pullRefreshRecyclerView;
public class PullRefreshView extends android.widget.LinearLayout {
    public PullRefreshView(android.content.Context c) { super(c); }
    public PullRefreshView(android.content.Context ctx, android.util.AttributeSet a) { super(ctx, a); }
}
