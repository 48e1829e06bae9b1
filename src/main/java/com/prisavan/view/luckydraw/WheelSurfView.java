package com.prisavan.view.luckydraw;
public class WheelSurfView extends android.widget.RelativeLayout {
    public WheelSurfView(android.content.Context c) { super(c); }
    public WheelSurfView(android.content.Context ctx, android.util.AttributeSet a) { super(ctx, a); }
}
