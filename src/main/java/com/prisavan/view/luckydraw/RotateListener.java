package com.prisavan.view.luckydraw;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/** Events of {@link WheelSurfView}. */
public interface RotateListener {

    /** The wheel stopped on the sector at index (1-based), whose title is given. */
    void onRotateEnd(int index, String title);

    /** The start button in the middle of the wheel was pressed. */
    void onRotateStart(ImageView startButton);

    /** Each frame of the spin. */
    void onAnimationUpdate(ValueAnimator animation);
}
