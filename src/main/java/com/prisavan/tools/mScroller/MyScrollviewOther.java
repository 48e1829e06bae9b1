package com.prisavan.tools.mScroller;
public class MyScrollviewOther extends android.widget.ScrollView {
    public MyScrollviewOther(android.content.Context c) { super(c); }
    public MyScrollviewOther(android.content.Context ctx, android.util.AttributeSet a) { super(ctx, a); }
}
