/*
 * Clips the layout, its background and its children to a rounded rectangle, with roundMode
 * choosing which corners are curved. draw saves the canvas, rebuilds the clip path only when the
 * size or radius has changed since the last build, clips, draws normally and restores. Mode 0
 * skips clipping entirely.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRectRelativeLayout extends RelativeLayout {
    private Path clipPath;
    private int cornerRadius;
    /**
     * 1 rounds all four corners, 2 the left pair, 3 the top pair, 4 the right pair and 5 the
     * bottom pair. Any other nonzero value leaves the clip path empty.
     */
    private int roundMode = 1;
    /**
     * Start at 0, so the first draw after initView always builds the path, because the radius is
     * already 30 by then.
     */
    private int lastWidth;
    private int lastHeight;
    private int lastCornerRadius;

    public RoundRectRelativeLayout(Context context) {
        super(context);
        initView();
    }

    public RoundRectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void updateClipPath() {
        // Only the size and radius are compared, so a new roundMode on its own does not rebuild
        // the path.
        if (getWidth() == lastWidth && getHeight() == lastHeight && lastCornerRadius == cornerRadius) {
            return;
        }

        lastWidth = getWidth();
        lastHeight = getHeight();
        lastCornerRadius = cornerRadius;

        clipPath.reset();

        switch (roundMode) {
            case 1:
                //四个圆角
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                break;
            case 2:
                //四个圆角中的左上角，左下角
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}, Path.Direction.CW);
                break;
            case 3:
                //四个圆角中的左上角，右上角
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CW);
                break;
            case 4:
                //四个圆角中的右上角，右下角
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, Path.Direction.CW);
                break;
            case 5:
                //四个圆角中的左下角，右下角
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
                break;
            default:
                break;
        }
    }

    private void initView() {
        // The white background lies inside the clip, so it shows the same rounded outline.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        clipPath = new Path();
        // The path is a single closed shape, so even-odd fill gives the same area as winding fill.
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        setCornerRadius(30);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount;
        if (roundMode == 0) {
            super.draw(canvas);
            return;
        }

        // Saving and restoring keep the clip limited to this layout's own draw call.
        saveCount = canvas.save();
        updateClipPath();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    /**
     * 设置圆角的模式
     */
    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
    }
}
