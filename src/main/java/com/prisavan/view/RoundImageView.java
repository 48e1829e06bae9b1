/*
 * Draws the view's drawable into a rounded rectangle with corner radius borderRadius by filling it
 * with a BitmapShader. On each onDraw the drawable is turned into a bitmap, the bitmap is scaled
 * from the top-left corner until it covers the whole view, and the round rect is painted with that
 * shader. ImageView's own onDraw is never called, so its scaleType and image matrix have no
 * effect.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 完美控制自定义圆形角ImageView。
 */
public class RoundImageView extends ImageView {
    /**
     * Used as both the x and y corner radius in pixels. setBorderRadius does not request a redraw,
     * so a new value shows on the next draw.
     */
    private int borderRadius = 50;  // 圆形角度
    private BitmapShader shader;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size. A dimension of zero or less, such as a
     * ColorDrawable's -1, falls back to the view's size.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w;
            if (drawable.getIntrinsicWidth() <= 0) {
                w = getWidth();
            } else {
                w = drawable.getIntrinsicWidth();
            }
            int h;
            if (drawable.getIntrinsicHeight() <= 0) {
                h = getHeight();
            } else {
                h = drawable.getIntrinsicHeight();
            }
            // For a drawable that is not a BitmapDrawable, a new bitmap is allocated on every
            // draw.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bmp = toBitmap(drawable);
        shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        // Example: a 200x100 view and a 100x100 bitmap give max(2.0, 1.0) = 2.0. The bitmap is
        // scaled to 200x200, and because scaling starts at the origin, the bottom half falls
        // outside the view.
        if (!(bmp.getWidth() == getWidth() && bmp.getHeight() == getHeight())) {
            // 如果图片的宽或者高与view的宽高不匹配，计算出需要缩放的比例；缩放后的图片的宽高，一定要大于我们view的宽高；所以我们这里取大值；
            scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
        }
        // shader的变换矩阵，我们这里主要用于放大或者缩小
        matrix.setScale(scale, scale);
        // CLAMP would stretch the edge pixels into any uncovered area, but choosing the larger
        // ratio leaves none.
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        // 用我们自己的画笔画弧形view圆点位置为零点
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
    }
}
