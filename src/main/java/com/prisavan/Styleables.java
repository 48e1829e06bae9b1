/*
 * Re-exports the generated R.styleable attribute arrays from the app resource package under this
 * package, so view code can use them without importing R. Each field holds the same array object
 * as its R constant, because only the reference is assigned.
 */
package com.prisavan;

import com.prisavan_health.R;

/**
 * Attribute sets of the app's custom views (res/values/attrs.xml); each view reads them through
 * the matching R.styleable index constants.
 */
public class Styleables {
    /**
     * Field names match the declare-styleable names exactly, including case and underscores, so
     * renaming one in the resources breaks compilation here.
     */
    public static final int[] PlayerViewLayout = R.styleable.PlayerViewLayout;
    public static final int[] myEvaluationRatingBar = R.styleable.myEvaluationRatingBar;
    public static final int[] ViewPagerIndicator = R.styleable.ViewPagerIndicator;
    public static final int[] EmojiEveryWhere = R.styleable.EmojiEveryWhere;
    public static final int[] PieView = R.styleable.PieView;
    public static final int[] TencentCircleProgressBar = R.styleable.TencentCircleProgressBar;
    public static final int[] Any_Round_Image_View = R.styleable.Any_Round_Image_View;
    public static final int[] RecyclerViewBannerIndicator = R.styleable.RecyclerViewBannerIndicator;
    public static final int[] StatusBarHeightView = R.styleable.StatusBarHeightView;
}
