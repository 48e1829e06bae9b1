package com.prisavan.view;
public class StudentAnalysisHistogram extends android.view.View {
    public StudentAnalysisHistogram(android.content.Context c) { super(c); }
    public StudentAnalysisHistogram(android.content.Context ctx, android.util.AttributeSet a) { super(ctx, a); }
}
