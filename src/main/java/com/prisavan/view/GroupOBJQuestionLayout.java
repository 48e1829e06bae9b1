/*
 * Lets the user drag the layout up and down inside its parent by rewriting its top margin on each
 * move event. The first layout with a positive parent height records that height and a 25 dp
 * bottom limit, which bound the drag.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisavan.utils.DensityUtils;

public class GroupOBJQuestionLayout extends LinearLayout {

    private int lastTouchY;
    private int parentHeight;
    private int bottomLimit;

    public GroupOBJQuestionLayout(Context context) {
        super(context);
    }

    public GroupOBJQuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupOBJQuestionLayout(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int
            bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Setup repeats until the parent reports a height above zero, so a zero-height first pass
        // is retried on later layouts.
        if (parentHeight <= 0) {
            bottomLimit = DensityUtils.dpToPx(getContext(), 25.0F);
            ViewGroup parent = (ViewGroup) GroupOBJQuestionLayout.this.getParent();
            parentHeight = parent.getHeight();
        }
    }

    /**
     * Resets the top margin to 10 px; the layout params must be MarginLayoutParams.
     */
    public void applyTopMargin() {
        MarginLayoutParams params = (MarginLayoutParams) this
                .getLayoutParams();
        params.topMargin = 10;
        setLayoutParams(params);
        requestLayout();
    }


    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Raw screen y keeps the delta unaffected by the view moving under the finger.
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                MarginLayoutParams params = (MarginLayoutParams) this
                        .getLayoutParams();
                // Adds the finger's movement since the last event, then keeps the margin
                // non-negative and leaves at least bottomLimit of the parent below it; with parent
                // 1000 and limit 75, a margin of 950 becomes 925.
                int newTopVal = params.topMargin + y - lastTouchY;
                newTopVal = newTopVal < 0 ? 0 : newTopVal;
                if (parentHeight - newTopVal <= bottomLimit && parentHeight >= 0)
                {
                    newTopVal = parentHeight - bottomLimit;
                }
                params.topMargin = newTopVal;
                setLayoutParams(params);
                requestLayout();
                break;
            }
            case MotionEvent.ACTION_UP: {

                break;
            }
        }
        // Updated on every event, down included, so the first move measures from the touch-down
        // point; returning true consumes the whole gesture.
        lastTouchY = y;
        return true;
    }

}
