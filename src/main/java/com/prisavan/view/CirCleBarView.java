package com.prisavan.view;
public class CirCleBarView extends android.view.View {
    public CirCleBarView(android.content.Context c) { super(c); }
    public CirCleBarView(android.content.Context ctx, android.util.AttributeSet a) { super(ctx, a); }
}
