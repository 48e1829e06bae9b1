package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

/** Cover of the micro-class list; same rounded network image as the home page covers. */
public class TestTipsImageView extends HomePageViewImageView {

    /**
     * Corners and clipping come entirely from HomePageViewImageView.
     */
    public TestTipsImageView(Context context) {
        super(context);
    }

    public TestTipsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
