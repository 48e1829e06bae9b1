/*
 * Clips the image view's drawing to a rounded rectangle in which each of the four corners can have
 * its own radius. The radii are read from layout attributes at construction, and onLayout caches
 * the view size. onDraw builds a closed path from the radii and that size, clips the canvas to it,
 * and then lets the normal image drawing run inside the clip. When the view is too small for the
 * radii, no clip is applied.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisavan.Styleables;
import com.prisavan_health.R;

/**
 * 自定义圆形角ImageView 可指定四个角不同的角度值
 */
public class RoundAnyImageView extends AppCompatImageView {

    /**
     * Serves both as the fallback pixel value for every attribute lookup and as a marker for
     * "unset": a corner that reads back as 8 takes cornerRadius instead, so an explicit corner
     * value of exactly 8 pixels is replaced as well.
     */
    private int defaultRadius = 8;
    private int cornerRadius = 8;
    /**
     * Set only in onLayout, so both are 0 before the first layout and onDraw then skips the clip.
     */
    float width, height;

    /**
     * Chains to the three-argument constructor, which already reads the attributes; the extra
     * reads reassign the same fields with the same values.
     */
    public RoundAnyImageView(Context context) {
        this(context, null);
        readAttributes(context, null);
    }

    public RoundAnyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public RoundAnyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private int topLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;
    private int bottomLeftRadius;

    private void readAttributes(Context context, AttributeSet attrs) {
        // Below API 18, Canvas.clipPath is not supported on hardware-accelerated canvases, so the
        // view falls back to software drawing there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Any_Round_Image_View);
        //所有角都应用
        cornerRadius = array.getDimensionPixelOffset(R.styleable.Any_Round_Image_View_ari_a_cornerRadius, defaultRadius);
        //各角可单独设置，未设置时取统一圆角的数值
        topLeftRadius = array.getDimensionPixelOffset(R.styleable.Any_Round_Image_View_ari_c_topLeftRadius, defaultRadius);
        topRightRadius = array.getDimensionPixelOffset(R.styleable.Any_Round_Image_View_ari_e_topRightRadius, defaultRadius);
        bottomRightRadius = array.getDimensionPixelOffset(R.styleable.Any_Round_Image_View_ari_d_bottomRightRadius, defaultRadius);
        bottomLeftRadius = array.getDimensionPixelOffset(R.styleable.Any_Round_Image_View_ari_b_bottomLeftRadius, defaultRadius);
        // Example: cornerRadius set to 20 and top-left not set, so top-left reads the default 8
        // and becomes 20.
        if (defaultRadius == topLeftRadius)
            topLeftRadius = cornerRadius;
        if (defaultRadius == topRightRadius)
            topRightRadius = cornerRadius;
        if (defaultRadius == bottomRightRadius)
            bottomRightRadius = cornerRadius;
        if (defaultRadius == bottomLeftRadius)
            bottomLeftRadius = cornerRadius;
        // Returns the TypedArray to its pool, so it must come after all the reads above.
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Minimum size the corners need: the larger radius on each side, added together. Example:
        // left radii 10 and 20, right radii 30 and 5, so w = 20 + 30 = 50.
        int w = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(topRightRadius, bottomRightRadius);
        int h = Math.max(topLeftRadius, topRightRadius) + Math.max(bottomLeftRadius, bottomRightRadius);
        //高宽都需要超过设置的半径
        if (width >= w && height > h) {
            // The width may equal its minimum, but the height must exceed its minimum.
            Path path = new Path();
            // The path starts where the top-left curve ends and runs clockwise. Each quadTo uses
            // the true corner point as its control point, which gives a quadratic curve rather
            // than an exact circular arc.
            path.moveTo(topLeftRadius, 0);
            path.lineTo(width - topRightRadius, 0);
            path.quadTo(width, 0, width, topRightRadius);
            path.lineTo(width, height - bottomRightRadius);
            path.quadTo(width, height, width - bottomRightRadius, height);
            path.lineTo(bottomLeftRadius, height);
            path.quadTo(0, height, 0, height - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
}
